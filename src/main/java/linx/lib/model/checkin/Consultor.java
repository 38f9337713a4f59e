package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.StatusUsuario;

/**
 * Service consultant shown as a column of the agenda board and as a row of the walk-in list.
 * It is filled by the screens (agenda board, check-in) or by Gson from the server reply, whose
 * keys are CodigoConsultor, NomeConsultor, StatusConsultor, Ativo, TotalAtendimentos and
 * CheckinsPassantes.
 */
public class Consultor implements Parcelable {

	public static final Parcelable.Creator<Consultor> CREATOR = new Parcelable.Creator<Consultor>() {
		@Override
		public Consultor createFromParcel(Parcel source) {
			return new Consultor(source);
		}

		@Override
		public Consultor[] newArray(int size) {
			return new Consultor[size];
		}
	};

	private String codigoConsultor;
	private String nomeConsultor;
	private StatusUsuario statusConsultor;
	private boolean ativo;
	private int totalAtendimentos;
	/**
	 * Starts empty, so a placeholder consultant can back an empty walk-in list.
	 */
	private List<CheckinPassante> checkinsPassantes = new ArrayList<CheckinPassante>();

	public Consultor() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. A status written as -1 (null) comes
	 * back as null.
	 */
	public Consultor(Parcel in) {
		this.codigoConsultor = in.readString();
		this.nomeConsultor = in.readString();
		this.statusConsultor = StatusUsuario.fromInt(in.readInt());
		this.ativo = in.readInt() == 1;
		this.totalAtendimentos = in.readInt();
		in.readTypedList(this.checkinsPassantes, CheckinPassante.CREATOR);
	}

	public String getCodigoConsultor() {
		return codigoConsultor;
	}

	public void setCodigoConsultor(String codigoConsultor) {
		this.codigoConsultor = codigoConsultor;
	}

	public String getNomeConsultor() {
		return nomeConsultor;
	}

	public void setNomeConsultor(String nomeConsultor) {
		this.nomeConsultor = nomeConsultor;
	}

	public StatusUsuario getStatusConsultor() {
		return statusConsultor;
	}

	public void setStatusConsultor(StatusUsuario statusConsultor) {
		this.statusConsultor = statusConsultor;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public int getTotalAtendimentos() {
		return totalAtendimentos;
	}

	public List<CheckinPassante> getCheckinsPassantes() {
		return checkinsPassantes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.codigoConsultor);
		dest.writeString(this.nomeConsultor);
		dest.writeInt(this.statusConsultor != null ? this.statusConsultor.value() : -1);
		dest.writeInt(this.ativo ? 1 : 0);
		dest.writeInt(this.totalAtendimentos);
		dest.writeTypedList(this.checkinsPassantes);
	}

	@Override
	public String toString() {
		return "Consultor [codigoConsultor=" + codigoConsultor + ", nomeConsultor=" + nomeConsultor
				+ ", statusConsultor=" + statusConsultor + ", ativo=" + ativo
				+ ", totalAtendimentos=" + totalAtendimentos
				+ ", checkinsPassantes=" + checkinsPassantes + "]";
	}
}
