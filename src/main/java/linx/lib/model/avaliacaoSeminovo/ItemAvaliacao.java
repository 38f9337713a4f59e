/*
 * Holds one repair as the evaluation screens edit it, with plain setters and getters and
 * Parcelable support so it can cross Android components; writeToParcel and the private Parcel
 * constructor move the same nine fields in the same order.
 */
package linx.lib.model.avaliacaoSeminovo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A repair of an evaluation as the screens show and edit it (the price as typed text, the photo
 * as a Uri); passed between the evaluation and the repair screen as an extra.
 */
public class ItemAvaliacao implements Parcelable {

	private String codigoAvaliacaoSeminovo;
	private String codigoFilial;
	/**
	 * codigoParteVeiculo and sequenciaReparo default to 0 until set; the text fields default to
	 * null.
	 */
	private int codigoParteVeiculo;
	private int sequenciaReparo;
	private String local;
	private String observacao;
	private String preco;
	/**
	 * The photo is held twice, as a path string and as a Uri, and each travels separately through
	 * the Parcel.
	 */
	private String caminhoFoto;
	private Uri foto;

	public ItemAvaliacao() {
	}

	/**
	 * Private, so only CREATOR rebuilds an item from a Parcel. The reads must follow writeToParcel
	 * exactly: two strings, two ints, four strings, then the Uri.
	 */
	private ItemAvaliacao(Parcel in) {
		codigoAvaliacaoSeminovo = in.readString();
		codigoFilial = in.readString();
		codigoParteVeiculo = in.readInt();
		sequenciaReparo = in.readInt();
		local = in.readString();
		observacao = in.readString();
		preco = in.readString();
		caminhoFoto = in.readString();
		// The Uri class loader lets readParcelable recreate the Uri written by writeParcelable; a
		// null foto round-trips as null.
		foto = in.readParcelable(Uri.class.getClassLoader());
	}

	public static final Parcelable.Creator<ItemAvaliacao> CREATOR = new Parcelable.Creator<ItemAvaliacao>() {
		public ItemAvaliacao createFromParcel(Parcel source) {
			return new ItemAvaliacao(source);
		}

		public ItemAvaliacao[] newArray(int size) {
			return new ItemAvaliacao[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(codigoAvaliacaoSeminovo);
		dest.writeString(codigoFilial);
		dest.writeInt(codigoParteVeiculo);
		dest.writeInt(sequenciaReparo);
		dest.writeString(local);
		dest.writeString(observacao);
		dest.writeString(preco);
		dest.writeString(caminhoFoto);
		// writeParcelable stores the class name of the Uri before its data, which is why the
		// reader needs a class loader.
		dest.writeParcelable(foto, flags);
	}

	public String getCodigoAvaliacaoSeminovo() {
		return codigoAvaliacaoSeminovo;
	}

	public void setCodigoAvaliacaoSeminovo(String codigoAvaliacaoSeminovo) {
		this.codigoAvaliacaoSeminovo = codigoAvaliacaoSeminovo;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public int getCodigoParteVeiculo() {
		return codigoParteVeiculo;
	}

	public void setCodigoParteVeiculo(int codigoParteVeiculo) {
		this.codigoParteVeiculo = codigoParteVeiculo;
	}

	public int getSequenciaReparo() {
		return sequenciaReparo;
	}

	public void setSequenciaReparo(int sequenciaReparo) {
		this.sequenciaReparo = sequenciaReparo;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getPreco() {
		return preco;
	}

	public void setPreco(String preco) {
		this.preco = preco;
	}

	public String getCaminhoFoto() {
		return caminhoFoto;
	}

	public void setCaminhoFoto(String caminhoFoto) {
		this.caminhoFoto = caminhoFoto;
	}

	public Uri getFoto() {
		return foto;
	}

	public void setFoto(Uri foto) {
		this.foto = foto;
	}
}
