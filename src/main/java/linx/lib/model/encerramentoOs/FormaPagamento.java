/*
 * Holds one payment condition read from a JSON object; ServicoOs builds one per element of its
 * FormasPagamento array. All fields are filled by the constructor. Only the value and the due date
 * can be changed afterwards through setters; the other fields are read-only.
 */
package linx.lib.model.encerramentoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment condition, as offered for a service type or as chosen for it (with its value).
 */
public class FormaPagamento {

	private int condicao;
	private String descricao;
	private String tipo;
	private int nroDias;
	private double percentual;
	/**
	 * Primitive, so an absent or null Valor reads as 0.0 and cannot be told apart from a real
	 * zero.
	 */
	private double valor;
	/**
	 * Stays null when DataVencimento is absent, and setDataVencimento also accepts null.
	 */
	private String dataVencimento;
	private boolean habilitaVencimento;

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public FormaPagamento(JSONObject json) throws JSONException {
		// Each key is read only when isNull is false, which excludes both a missing key and a JSON
		// null. A present value of the wrong kind, such as non-numeric text under Condicao, makes
		// the getter throw JSONException, and the object is not built.
		if (!json.isNull(FormaPagamentoKeys.CONDICAO))
			this.condicao = json.getInt(FormaPagamentoKeys.CONDICAO);
		if (!json.isNull(FormaPagamentoKeys.DESCRICAO))
			this.descricao = json.getString(FormaPagamentoKeys.DESCRICAO);
		if (!json.isNull(FormaPagamentoKeys.TIPO))
			this.tipo = json.getString(FormaPagamentoKeys.TIPO);
		if (!json.isNull(FormaPagamentoKeys.NRO_DIAS))
			this.nroDias = json.getInt(FormaPagamentoKeys.NRO_DIAS);
		if (!json.isNull(FormaPagamentoKeys.PERCENTUAL))
			this.percentual = json.getDouble(FormaPagamentoKeys.PERCENTUAL);
		if (!json.isNull(FormaPagamentoKeys.VALOR))
			this.valor = json.getDouble(FormaPagamentoKeys.VALOR);
		if (!json.isNull(FormaPagamentoKeys.DATA_VENCIMENTO))
			this.dataVencimento = json.getString(FormaPagamentoKeys.DATA_VENCIMENTO);
		if (!json.isNull(FormaPagamentoKeys.HABILITA_VENCIMENTO))
			this.habilitaVencimento = json.getBoolean(FormaPagamentoKeys.HABILITA_VENCIMENTO);
	}

	public int getCondicao() {
		return condicao;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getTipo() {
		return tipo;
	}

	public int getNroDias() {
		return nroDias;
	}

	public double getPercentual() {
		return percentual;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public String getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(String dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public boolean isHabilitaVencimento() {
		return habilitaVencimento;
	}

	/**
	 * These keys are used only by the constructor, since the class writes no JSON. A key spelled
	 * differently from the incoming JSON is treated as missing and leaves its field at the
	 * default.
	 */
	private static class FormaPagamentoKeys {
		private static final String CONDICAO = "Condicao";
		private static final String DESCRICAO = "Descricao";
		private static final String TIPO = "Tipo";
		private static final String NRO_DIAS = "NroDias";
		private static final String PERCENTUAL = "Percentual";
		private static final String VALOR = "Valor";
		private static final String DATA_VENCIMENTO = "DataVencimento";
		private static final String HABILITA_VENCIMENTO = "HabilitaVencimento";
	}
}
