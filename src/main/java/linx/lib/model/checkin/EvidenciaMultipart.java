/*
 * Carries the image data inherited from Multipart (mode, image name, image URI) plus check-in,
 * vehicle-part, checklist and OS-number fields, and lets the object travel between Android
 * components as a Parcelable. writeToParcel flattens the three inherited values and then the
 * class's own fields. The Parcel constructor, reached through CREATOR, reads them back in exactly
 * the same order. Both lists must change together whenever a field is added or moved. The
 * remaining members are plain getters and setters.
 */
package linx.lib.model.checkin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import linx.lib.model.ModoOperacao;
import linx.lib.model.Multipart;

public class EvidenciaMultipart extends Multipart implements Parcelable {

	/**
	 * Android uses this to rebuild instances from a Parcel; createFromParcel delegates to the
	 * Parcel constructor, so it reads back exactly what writeToParcel wrote.
	 */
	public static final Creator<EvidenciaMultipart> CREATOR = new Creator<EvidenciaMultipart>() {
		
		@Override
		public EvidenciaMultipart[] newArray(int size) {
			
			return new EvidenciaMultipart[size];
		}

		@Override
		public EvidenciaMultipart createFromParcel(Parcel source) {
			
			return new EvidenciaMultipart(source);
		}
	};
	
	private String codigoFilial;
	private int codigoCheckin;
	private int sequenciaEvidencia;
	private String observacao;
	private int codigoTipoVeiculo;
	private int codigoParteVeiculo;
	private String descricaoParteVeiculo;
	private int position;
	/**
	 * Crosses the Parcel as the int 1 or 0, because writeToParcel stores it with writeInt rather
	 * than as a boolean.
	 */
	private boolean demo;
	
	private int codigoItemChecklist;
	private int positionChecklist;
	
	private int nroOS;
	
	public EvidenciaMultipart() {
		
	}
	
	public String getCodigoFilial() {
		return codigoFilial;
	}

	public int getCodigoCheckin() {
		return codigoCheckin;
	}

	public int getSequenciaEvidencia() {
		return sequenciaEvidencia;
	}

	public String getObservacao() {
		return observacao;
	}

	public int getCodigoItemChecklist() {
		return codigoItemChecklist;
	}
	
	public void setCodigoItemChecklist(int codigoItem) {
		this.codigoItemChecklist = codigoItem;
	}
	
	public int getPositionChecklist() {
		return positionChecklist;
	}
	
	public void setPositionChecklist(int positionItem) {
		this.positionChecklist = positionItem;
	}
	
	public int getCodigoTipoVeiculo() {
		return codigoTipoVeiculo;
	}

	public void setCodigoTipoVeiculo(int codigoTipoVeiculo) {
		this.codigoTipoVeiculo = codigoTipoVeiculo;
	}

	public int getCodigoParteVeiculo() {
		return codigoParteVeiculo;
	}

	public String getDescricaoParteVeiculo() {
		return descricaoParteVeiculo;
	}

	public int getPosition() {
		return position;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public void setCodigoCheckin(int codigoCheckin) {
		this.codigoCheckin = codigoCheckin;
	}

	public void setSequenciaEvidencia(int sequenciaEvidencia) {
		this.sequenciaEvidencia = sequenciaEvidencia;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public void setCodigoParteVeiculo(int codigoParteVeiculo) {
		this.codigoParteVeiculo = codigoParteVeiculo;
	}

	public void setDescricaoParteVeiculo(String descricaoParteVeiculo) {
		this.descricaoParteVeiculo = descricaoParteVeiculo;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getNroOS() {
		return nroOS;
	}

	public void setNroOS(int nroOS) {
		this.nroOS = nroOS;
	}

	/**
	 * Parcel reads are positional, so values are read in the exact order writeToParcel writes
	 * them: the three inherited fields first, then the own fields. Reordering either method shifts
	 * every later value into the wrong field.
	 */
	public EvidenciaMultipart(Parcel p) {
		
		this();
		
		// Mode is rebuilt from the string that writeToParcel produced with modo().
		this.mode = ModoOperacao.fromString(p.readString());
		this.imageName = p.readString();
		// Always yields a Uri object, never null. writeToParcel writes a missing imageUri as the
		// text of Uri.EMPTY, which is parsed back here into a Uri.
		this.imageUri = Uri.parse(p.readString());
		
		this.codigoFilial = p.readString();
		this.codigoCheckin = p.readInt();
		this.sequenciaEvidencia = p.readInt();
		this.observacao = p.readString();
		this.codigoTipoVeiculo = p.readInt();
		this.codigoParteVeiculo = p.readInt();
		this.descricaoParteVeiculo = p.readString();
		this.position = p.readInt();
		// Any stored value other than 1 becomes false; writeToParcel only ever writes 1 or 0.
		this.demo = p.readInt() == 1;
		
		this.codigoItemChecklist = p.readInt();
		this.positionChecklist = p.readInt();
		
		this.nroOS = p.readInt();
	}

	@Override
	public int describeContents() {
		
		// None of the written values are file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// mode must be set before parceling, since modo() is called on it directly.
		dest.writeString(this.mode.modo());
		dest.writeString(this.imageName);
		// A null URI is replaced by the text of Uri.EMPTY, so the reader's Uri.parse always
		// receives a string.
		dest.writeString(this.imageUri != null ? this.imageUri.toString() : Uri.EMPTY.toString());
		
		dest.writeString(this.codigoFilial);
		dest.writeInt(this.codigoCheckin);
		dest.writeInt(this.sequenciaEvidencia);
		dest.writeString(this.observacao);
		dest.writeInt(this.codigoTipoVeiculo);
		dest.writeInt(this.codigoParteVeiculo);
		dest.writeString(this.descricaoParteVeiculo);
		dest.writeInt(this.position);
		dest.writeInt(this.demo ? 1 : 0);
		
		dest.writeInt(this.codigoItemChecklist);
		dest.writeInt(this.positionChecklist);
		
		dest.writeInt(this.nroOS);
	}

	public boolean isDemo() {
		
		return demo;
	}
	
	public void setDemo(boolean demo) {
		
		this.demo = demo;
	}

	@Override
	public String toString() {
		// Lists the own fields plus imageName; mode and imageUri are left out.
		return "EvidenciaMultipart [codigoFilial=" + codigoFilial
				+ ", codigoCheckin=" + codigoCheckin + ", sequenciaEvidencia="
				+ sequenciaEvidencia + ", observacao=" + observacao
				+ ", codigoTipoVeiculo=" + codigoTipoVeiculo
				+ ", codigoParteVeiculo=" + codigoParteVeiculo
				+ ", descricaoParteVeiculo=" + descricaoParteVeiculo
				+ ", position=" + position + ", demo=" + demo
				+ ", codigoItemChecklist=" + codigoItemChecklist
				+ ", positionChecklist=" + positionChecklist + ", imageName="
				+ imageName + ", nroOS=" + nroOS + "]";
	}
}
