/*
 * Builds a workshop service from a JSON object, checking the two required keys itself so that the
 * error names the missing one. Every value is stored through the setters. Getters and setters
 * expose each field, and toString lists all five.
 */
package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Workshop service found by buscarServicos, turned into an ItemSolicitacao of type SERVICO when
 * the consultant adds it to a request. valorUnitario is kept as the text received.
 */
public class Servico {

	private String codigoServico;
	private String codigoServicoPublico;
	private String descricao;
	private double quantidadeItem;
	/**
	 * Kept as text. getString turns a numeric JSON value into its text form, e.g. 12.5 becomes
	 * "12.5".
	 */
	private String valorUnitario;

	/**
	 * The no-argument constructor leaves quantidadeItem at 0.0, unlike the JSON constructor's
	 * default of 1.
	 */
	public Servico() {
	}

	/**
	 * CodigoServico and Descricao are required; whichever is missing first raises JSONException
	 * naming it. CodigoServicoPublico and ValorUnitario stay null when absent, and QuantidadeItem
	 * defaults to 1.
	 */
	public Servico(JSONObject json) throws JSONException {
		// The has check runs before getString so that the exception message carries the key name.
		// CodigoServico is checked before Descricao, so JSON lacking both reports CodigoServico.
		if (!json.has(ServicoKeys.CODIGO_SERVICO))
			throw new JSONException("Missing key: \"" + ServicoKeys.CODIGO_SERVICO + "\".");
		setCodigoServico(json.getString(ServicoKeys.CODIGO_SERVICO));
		if (!json.has(ServicoKeys.DESCRICAO))
			throw new JSONException("Missing key: \"" + ServicoKeys.DESCRICAO + "\".");
		setDescricao(json.getString(ServicoKeys.DESCRICAO));
		if (json.has(ServicoKeys.CODIGO_SERVICO_PUBLICO))
			setCodigoServicoPublico(json.getString(ServicoKeys.CODIGO_SERVICO_PUBLICO));
		if (json.has(ServicoKeys.VALOR_UNITARIO))
			setValorUnitario(json.getString(ServicoKeys.VALOR_UNITARIO));
		// getDouble throws when QuantidadeItem is present but cannot be read as a number, so an
		// optional key can still fail the whole parse.
		setQuantidadeItem(json.has(ServicoKeys.QUANTIDADE_ITEM) ? json.getDouble(ServicoKeys.QUANTIDADE_ITEM) : 1);
	}

	public String getCodigoServico() {
		return codigoServico;
	}

	public void setCodigoServico(String codigoServico) {
		this.codigoServico = codigoServico;
	}

	public String getCodigoServicoPublico() {
		return codigoServicoPublico;
	}

	public void setCodigoServicoPublico(String codigoServicoPublico) {
		this.codigoServicoPublico = codigoServicoPublico;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getQuantidadeItem() {
		return quantidadeItem;
	}

	public void setQuantidadeItem(double quantidadeItem) {
		this.quantidadeItem = quantidadeItem;
	}

	public String getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(String valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	@Override
	public String toString() {
		// Every field is printed even when null, e.g. an absent CodigoServicoPublico shows as
		// codigoServicoPublico=null.
		return "Servico [codigoServico=" + codigoServico + ", codigoServicoPublico=" + codigoServicoPublico
				+ ", descricao=" + descricao + ", quantidadeItem=" + quantidadeItem + ", valorUnitario="
				+ valorUnitario + "]";
	}

	private static class ServicoKeys {
		private static final String CODIGO_SERVICO = "CodigoServico";
		private static final String CODIGO_SERVICO_PUBLICO = "CodigoServicoPublico";
		private static final String DESCRICAO = "Descricao";
		private static final String QUANTIDADE_ITEM = "QuantidadeItem";
		private static final String VALOR_UNITARIO = "ValorUnitario";
	}
}
