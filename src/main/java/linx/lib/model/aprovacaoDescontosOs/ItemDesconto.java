/*
 * Parses one discount item of a service order from a server JSON object. Codigo and Descricao must
 * be present, and the optional keys are copied only when present. Each value, numbers included, is
 * kept as text, and nothing here does arithmetic on it. The setters and toString work on the
 * fields the constructor filled; there is no JSON writer.
 */
package linx.lib.model.aprovacaoDescontosOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item (part or service) of a service order that carries a discount, as listed by
 * BUSCAR_ITENS_DESCONTOS_OS for the order selected in the discount search. Values are kept as the
 * text received, like the other service-order items.
 */
public class ItemDesconto {

	private String codigo;
	private String descricao;
	private String tipo;
	/**
	 * Quantity and the money fields are text, so a caller that adds or compares them must parse
	 * them first.
	 */
	private String quantidade;
	private String valorUnitario;
	private String porcentagemDesconto;
	private String valorDesconto;
	private String totalItem;

	/**
	 * Codigo and Descricao are required; whichever is missing first raises JSONException naming
	 * it. The other keys stay null when absent.
	 */
	public ItemDesconto(JSONObject json) throws JSONException {
		// The has check runs before getString so that a missing key raises the same "Missing key"
		// message the other models use, not the library's own message.
		if (!json.has(ItemDescontoKeys.CODIGO))
			throw new JSONException("Missing key: \"" + ItemDescontoKeys.CODIGO + "\".");
		// getString turns a numeric value into its text form, so a Codigo sent as 123 is stored as
		// "123".
		setCodigo(json.getString(ItemDescontoKeys.CODIGO));
		if (!json.has(ItemDescontoKeys.DESCRICAO))
			throw new JSONException("Missing key: \"" + ItemDescontoKeys.DESCRICAO + "\".");
		setDescricao(json.getString(ItemDescontoKeys.DESCRICAO));
		// Each optional key is read only when present. An absent key leaves its field null rather
		// than raising, so getters such as getTipo or getTotalItem can return null.
		if (json.has(ItemDescontoKeys.TIPO))
			setTipo(json.getString(ItemDescontoKeys.TIPO));
		if (json.has(ItemDescontoKeys.QUANTIDADE))
			setQuantidade(json.getString(ItemDescontoKeys.QUANTIDADE));
		if (json.has(ItemDescontoKeys.VALOR_UNITARIO))
			setValorUnitario(json.getString(ItemDescontoKeys.VALOR_UNITARIO));
		if (json.has(ItemDescontoKeys.PORCENTAGEM_DESCONTO))
			setPorcentagemDesconto(json.getString(ItemDescontoKeys.PORCENTAGEM_DESCONTO));
		if (json.has(ItemDescontoKeys.VALOR_DESCONTO))
			setValorDesconto(json.getString(ItemDescontoKeys.VALOR_DESCONTO));
		if (json.has(ItemDescontoKeys.TOTAL_ITEM))
			setTotalItem(json.getString(ItemDescontoKeys.TOTAL_ITEM));
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}

	public String getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(String valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public String getPorcentagemDesconto() {
		return porcentagemDesconto;
	}

	public void setPorcentagemDesconto(String porcentagemDesconto) {
		this.porcentagemDesconto = porcentagemDesconto;
	}

	public String getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(String valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public String getTotalItem() {
		return totalItem;
	}

	public void setTotalItem(String totalItem) {
		this.totalItem = totalItem;
	}

	/**
	 * Prints every field, including the optional ones left null, which shows which keys a reply
	 * lacked.
	 */
	@Override
	public String toString() {
		return "ItemDesconto [codigo=" + codigo + ", descricao=" + descricao + ", tipo=" + tipo + ", quantidade="
				+ quantidade + ", valorUnitario=" + valorUnitario + ", porcentagemDesconto=" + porcentagemDesconto
				+ ", valorDesconto=" + valorDesconto + ", totalItem=" + totalItem + "]";
	}

	/**
	 * These names must match the reply's keys exactly, including case. A misspelt optional key is
	 * silently skipped and its field stays null.
	 */
	private static class ItemDescontoKeys {
		private static final String CODIGO = "Codigo";
		private static final String DESCRICAO = "Descricao";
		private static final String TIPO = "Tipo";
		private static final String QUANTIDADE = "Quantidade";
		private static final String VALOR_UNITARIO = "ValorUnitario";
		private static final String PORCENTAGEM_DESCONTO = "PorcentagemDesconto";
		private static final String VALOR_DESCONTO = "ValorDesconto";
		private static final String TOTAL_ITEM = "TotalItem";
	}
}
