/*
 * Reads one accessory from JSON and carries it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must keep the same field order, description then value, or
 * the fields are swapped or misread.
 */
package linx.lib.model.aprovacaoProposta;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accessory sold with the vehicle of a proposta: its description and value.
 */
public class Acessorio implements Parcelable {

	private String descricaoAcessorio;
	private double valorAcessorio;

	public Acessorio(JSONObject json) throws JSONException {
		// No key is required. A missing description gives empty text, and a missing or non-numeric
		// ValorAcessorio gives 0.
		this.descricaoAcessorio = json.optString(AcessorioKeys.DESCRICAO_ACESSORIO, "");
		this.valorAcessorio = json.optDouble(AcessorioKeys.VALOR_ACESSORIO, 0);
	}

	/**
	 * Reads in the order writeToParcel writes: the string first, then the double.
	 */
	public Acessorio(Parcel in) {
		this.descricaoAcessorio = in.readString();
		this.valorAcessorio = in.readDouble();
	}

	public String getDescricaoAcessorio() {
		return descricaoAcessorio;
	}

	public double getValorAcessorio() {
		return valorAcessorio;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(descricaoAcessorio);
		dest.writeDouble(valorAcessorio);
	}

	/**
	 * The platform finds this field by the name CREATOR to rebuild accessories, one at a time or
	 * as arrays, from a Parcel.
	 */
	public static final Parcelable.Creator<Acessorio> CREATOR = new Parcelable.Creator<Acessorio>() {
		@Override
		public Acessorio createFromParcel(Parcel source) {
			return new Acessorio(source);
		}

		@Override
		public Acessorio[] newArray(int size) {
			return new Acessorio[size];
		}
	};

	private static class AcessorioKeys {
		private static final String DESCRICAO_ACESSORIO = "DescricaoAcessorio";
		private static final String VALOR_ACESSORIO = "ValorAcessorio";
	}
}
