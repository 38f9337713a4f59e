package linx.lib.model.valorizacaoOs;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Totals line of a service order (Franquia, IcmsRetido): discount, tax and total amounts. Like
 * ItemOrdemServico, values are kept as the text received; callers turn them into BigDecimal.
 */
public class ItemTotal {

	private String valorDesconto;
	private String valorImposto;
	private String totalItem;

	/**
	 * All three keys are required; whichever is missing first raises JSONException naming it. An
	 * empty value becomes "0" so callers can build a BigDecimal from it.
	 */
	public ItemTotal(JSONObject json) throws JSONException {
		if (!json.has(ItemTotalKeys.VALOR_DESCONTO))
			throw new JSONException("Missing key: \"" + ItemTotalKeys.VALOR_DESCONTO + "\".");
		setValorDesconto(valorOuZero(json.getString(ItemTotalKeys.VALOR_DESCONTO)));
		if (!json.has(ItemTotalKeys.VALOR_IMPOSTO))
			throw new JSONException("Missing key: \"" + ItemTotalKeys.VALOR_IMPOSTO + "\".");
		setValorImposto(valorOuZero(json.getString(ItemTotalKeys.VALOR_IMPOSTO)));
		if (!json.has(ItemTotalKeys.TOTAL_ITEM))
			throw new JSONException("Missing key: \"" + ItemTotalKeys.TOTAL_ITEM + "\".");
		setTotalItem(valorOuZero(json.getString(ItemTotalKeys.TOTAL_ITEM)));
	}

	private static String valorOuZero(String valor) {
		return valor.isEmpty() ? BigDecimal.ZERO.toString() : valor;
	}

	public String getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(String valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public String getValorImposto() {
		return valorImposto;
	}

	public void setValorImposto(String valorImposto) {
		this.valorImposto = valorImposto;
	}

	public String getTotalItem() {
		return totalItem;
	}

	public void setTotalItem(String totalItem) {
		this.totalItem = totalItem;
	}

	@Override
	public String toString() {
		return "ItemTotal [valorDesconto=" + valorDesconto + ", valorImposto=" + valorImposto + ", totalItem="
				+ totalItem + "]";
	}

	private static class ItemTotalKeys {
		public static final String VALOR_DESCONTO = "ValorDesconto";
		public static final String VALOR_IMPOSTO = "ValorImposto";
		public static final String TOTAL_ITEM = "TotalItem";
	}
}
