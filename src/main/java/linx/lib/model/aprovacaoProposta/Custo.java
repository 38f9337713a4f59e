/*
 * Holds one cost line read from JSON and lets it travel between Android components as a
 * Parcelable; the JSON constructor, writeToParcel and the Parcel constructor handle the same four
 * fields.
 */
package linx.lib.model.aprovacaoProposta;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cost line of a proposta's margin: the sign ("+" or "-") it enters the result with, a
 * description and its value at present cost and at historical cost.
 */
public class Custo implements Parcelable {

	private String sinalCusto;
	private String descricaoCusto;
	private double valorPresente;
	private double valorHistorico;

	/**
	 * Every key is optional: missing strings become empty, and missing or non-numeric values
	 * become 0, so none of these reads throws for a malformed line.
	 */
	public Custo(JSONObject json) throws JSONException {
		this.sinalCusto = json.optString(CustoKeys.SINAL_CUSTO, "");
		this.descricaoCusto = json.optString(CustoKeys.DESCRICAO_CUSTO, "");
		this.valorPresente = json.optDouble(CustoKeys.VALOR_PRESENTE, 0);
		this.valorHistorico = json.optDouble(CustoKeys.VALOR_HISTORICO, 0);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them (two strings, then present
	 * and historical value); changing one side without the other shifts every later field.
	 */
	public Custo(Parcel in) {
		this.sinalCusto = in.readString();
		this.descricaoCusto = in.readString();
		this.valorPresente = in.readDouble();
		this.valorHistorico = in.readDouble();
	}

	public String getSinalCusto() {
		return sinalCusto;
	}

	public String getDescricaoCusto() {
		return descricaoCusto;
	}

	public double getValorPresente() {
		return valorPresente;
	}

	public double getValorHistorico() {
		return valorHistorico;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sinalCusto);
		dest.writeString(descricaoCusto);
		dest.writeDouble(valorPresente);
		dest.writeDouble(valorHistorico);
	}

	/**
	 * Lets Android rebuild Custo objects, for instance inside the typed list that Proposta writes
	 * to a Parcel.
	 */
	public static final Parcelable.Creator<Custo> CREATOR = new Parcelable.Creator<Custo>() {
		@Override
		public Custo createFromParcel(Parcel source) {
			return new Custo(source);
		}

		@Override
		public Custo[] newArray(int size) {
			return new Custo[size];
		}
	};

	private static class CustoKeys {
		private static final String SINAL_CUSTO = "SinalCusto";
		private static final String DESCRICAO_CUSTO = "DescricaoCusto";
		private static final String VALOR_PRESENTE = "ValorPresente";
		private static final String VALOR_HISTORICO = "ValorHistorico";
	}
}
