/*
 * Holds one advance payment read from a service answer and lets the caller change how much of it
 * is selected. toJson writes all three values back under the same keys the constructor reads.
 */
package linx.lib.model.encerramentoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An advance payment of the client that a payment form can use up.
 */
public class Adiantamento {

	private String desOrigem;
	private double valor;
	/**
	 * The only field with a setter, and toJson sends its current value.
	 */
	private double valorSelecionado;

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public Adiantamento(JSONObject json) throws JSONException {
		// isNull is true both for an absent key and for an explicit JSON null.
		if (!json.isNull(AdiantamentoKeys.DES_ORIGEM))
			this.desOrigem = json.getString(AdiantamentoKeys.DES_ORIGEM);
		if (!json.isNull(AdiantamentoKeys.VALOR))
			this.valor = json.getDouble(AdiantamentoKeys.VALOR);
		if (!json.isNull(AdiantamentoKeys.VALOR_SELECIONADO))
			this.valorSelecionado = json.getDouble(AdiantamentoKeys.VALOR_SELECIONADO);
	}

	public String getDesOrigem() {
		return desOrigem;
	}

	public double getValor() {
		return valor;
	}

	public double getValorSelecionado() {
		return valorSelecionado;
	}

	public void setValorSelecionado(double valorSelecionado) {
		this.valorSelecionado = valorSelecionado;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// A null desOrigem leaves the key out, because put with a null value removes the mapping;
		// the two doubles are always written.
		json.put(AdiantamentoKeys.DES_ORIGEM, this.desOrigem);
		json.put(AdiantamentoKeys.VALOR, this.valor);
		json.put(AdiantamentoKeys.VALOR_SELECIONADO, this.valorSelecionado);
		return json;
	}

	private static class AdiantamentoKeys {
		private static final String DES_ORIGEM = "DesOrigem";
		private static final String VALOR = "Valor";
		private static final String VALOR_SELECIONADO = "ValorSelecionado";
	}
}
