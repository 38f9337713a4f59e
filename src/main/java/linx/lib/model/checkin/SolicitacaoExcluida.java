/*
 * Holds the exclusion record of an automatic solicitation: a numeric solicitation code, an
 * exclusion code and a description. It is filled from JSON, a Parcel or the constructor arguments,
 * and toJson writes the same three keys back, so parsed output can be parsed again. Unlike
 * Solicitacao, the exclusion code is kept as a String.
 */
package linx.lib.model.checkin;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class SolicitacaoExcluida implements Parcelable {

	private static abstract class SolicitacaoExcluidaKey {
		public static final String CODIGO_SOLICITACAO_AUTOMATICA = "CodigoSolicitacaoAutomatica";
		public static final String CODIGO_EXCLUSAO = "CodigoExclusao";
		public static final String DESCRICAO_EXCLUSAO = "DescricaoExclusao";
	}
	
	private int codigoSolicitacaoAutomatica;
	/**
	 * Kept as a String, so a numeric JSON value is read through getString and stored as its text
	 * form.
	 */
	private String codigoExclusao;
	private String descricaoExclusao;
	
	public SolicitacaoExcluida(int codigoSolicitacaoAutomatica,
			String codigoExclusao, String descricaoExclusao) {
		this.codigoSolicitacaoAutomatica = codigoSolicitacaoAutomatica;
		this.codigoExclusao = codigoExclusao;
		this.descricaoExclusao = descricaoExclusao;
	}
	
	/**
	 * Leaves every field at its default (0 and null) until the setters run.
	 */
	public SolicitacaoExcluida() { }
	
	/**
	 * Reads in the exact order writeToParcel writes: the int first, then the two strings.
	 */
	public SolicitacaoExcluida(Parcel in) {
		this.codigoSolicitacaoAutomatica = in.readInt();
		this.codigoExclusao = in.readString();
		this.descricaoExclusao = in.readString();
	}

	/**
	 * All three keys are required, and a missing one throws JSONException before any later field
	 * is read.
	 */
	public SolicitacaoExcluida(JSONObject json) throws JSONException, ParseException {
		if(!json.has(SolicitacaoExcluidaKey.CODIGO_SOLICITACAO_AUTOMATICA))
			throw new JSONException("Missing key: \"" + SolicitacaoExcluidaKey.CODIGO_SOLICITACAO_AUTOMATICA + "\".");
		this.setCodigoSolicitacaoAutomatica(json.getInt(SolicitacaoExcluidaKey.CODIGO_SOLICITACAO_AUTOMATICA));
		
		if(!json.has(SolicitacaoExcluidaKey.CODIGO_EXCLUSAO))
			throw new JSONException("Missing key: \"" + SolicitacaoExcluidaKey.CODIGO_EXCLUSAO + "\".");
		this.setCodigoExclusao(json.getString(SolicitacaoExcluidaKey.CODIGO_EXCLUSAO));
		
		if(!json.has(SolicitacaoExcluidaKey.DESCRICAO_EXCLUSAO))
			throw new JSONException("Missing key: \"" + SolicitacaoExcluidaKey.DESCRICAO_EXCLUSAO + "\".");
		this.setDescricaoExclusao(json.getString(SolicitacaoExcluidaKey.DESCRICAO_EXCLUSAO));
	}
	
	/**
	 * A null codigoExclusao or descricaoExclusao drops its key from the output, and the JSON
	 * constructor would then reject that object.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonSolicitacaoExcluida = new JSONObject();
		jsonSolicitacaoExcluida.put(SolicitacaoExcluidaKey.CODIGO_SOLICITACAO_AUTOMATICA, this.codigoSolicitacaoAutomatica);
		jsonSolicitacaoExcluida.put(SolicitacaoExcluidaKey.CODIGO_EXCLUSAO, this.codigoExclusao);
		jsonSolicitacaoExcluida.put(SolicitacaoExcluidaKey.DESCRICAO_EXCLUSAO, this.descricaoExclusao);
		
		return jsonSolicitacaoExcluida;
	}

	public int getCodigoSolicitacaoAutomatica() {
		return codigoSolicitacaoAutomatica;
	}

	public void setCodigoSolicitacaoAutomatica(int codigoSolicitacaoAutomatica) {
		this.codigoSolicitacaoAutomatica = codigoSolicitacaoAutomatica;
	}

	public String getCodigoExclusao() {
		return codigoExclusao;
	}

	public void setCodigoExclusao(String codigoExclusao) {
		this.codigoExclusao = codigoExclusao;
	}

	public String getDescricaoExclusao() {
		return descricaoExclusao;
	}

	public void setDescricaoExclusao(String descricaoExclusao) {
		this.descricaoExclusao = descricaoExclusao;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Changing this order requires the same change in the Parcel constructor.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.codigoSolicitacaoAutomatica);
		parcel.writeString(this.codigoExclusao);
		parcel.writeString(this.descricaoExclusao);
	}
	
	public static final Parcelable.Creator<SolicitacaoExcluida> CREATOR = new Parcelable.Creator<SolicitacaoExcluida>() {
		public SolicitacaoExcluida[] newArray(int size) {
			return new SolicitacaoExcluida[size];
		}

		public SolicitacaoExcluida createFromParcel(Parcel source) {
			return new SolicitacaoExcluida(source);
		}
	};

	@Override
	public String toString() {
		return "SolicitacaoExcluida [codigoSolicitacaoAutomatica="
				+ codigoSolicitacaoAutomatica + ", codigoExclusao="
				+ codigoExclusao + ", descricaoExclusao=" + descricaoExclusao
				+ "]";
	}

}
