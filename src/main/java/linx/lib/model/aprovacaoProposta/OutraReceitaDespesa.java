/*
 * Holds one extra revenue or expense line, filled from JSON and passed between Android components
 * as a Parcelable; the JSON constructor, writeToParcel and the Parcel constructor handle the same
 * three fields.
 */
package linx.lib.model.aprovacaoProposta;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other revenue ("+") or expense ("-") of a proposta, with its description and value.
 */
public class OutraReceitaDespesa implements Parcelable {

	private String sinalOutras;
	private String descricaoOutras;
	private double valorOutras;

	/**
	 * All three keys are optional: a missing sign or description becomes empty, and a missing or
	 * non-numeric value becomes 0.
	 */
	public OutraReceitaDespesa(JSONObject json) throws JSONException {
		this.sinalOutras = json.optString(OutraReceitaDespesaKeys.SINAL_OUTRAS, "");
		this.descricaoOutras = json.optString(OutraReceitaDespesaKeys.DESCRICAO_OUTRAS, "");
		this.valorOutras = json.optDouble(OutraReceitaDespesaKeys.VALOR_OUTRAS, 0);
	}

	/**
	 * Must read sign, description and value in the order writeToParcel writes them, or the fields
	 * shift.
	 */
	public OutraReceitaDespesa(Parcel in) {
		this.sinalOutras = in.readString();
		this.descricaoOutras = in.readString();
		this.valorOutras = in.readDouble();
	}

	public String getSinalOutras() {
		return sinalOutras;
	}

	public String getDescricaoOutras() {
		return descricaoOutras;
	}

	public double getValorOutras() {
		return valorOutras;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sinalOutras);
		dest.writeString(descricaoOutras);
		dest.writeDouble(valorOutras);
	}

	/**
	 * Used by Android, for instance when Proposta reads its typed list of these lines back from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<OutraReceitaDespesa> CREATOR = new Parcelable.Creator<OutraReceitaDespesa>() {
		@Override
		public OutraReceitaDespesa createFromParcel(Parcel source) {
			return new OutraReceitaDespesa(source);
		}

		@Override
		public OutraReceitaDespesa[] newArray(int size) {
			return new OutraReceitaDespesa[size];
		}
	};

	private static class OutraReceitaDespesaKeys {
		private static final String SINAL_OUTRAS = "SinalOutras";
		private static final String DESCRICAO_OUTRAS = "DescricaoOutras";
		private static final String VALOR_OUTRAS = "ValorOutras";
	}
}
