/*
 * Holds one item of a service type read from JSON; ServicoOs creates one per element of its Itens
 * array. Code, description, type, quantity and unit value are read-only after construction. The
 * discount fields, the item total and the two flags have setters, so they can be replaced in
 * memory after reading.
 */
package linx.lib.model.encerramentoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part ("P") or service ("S") item of a service type of an O.S. being closed.
 */
public class ItemOrdemServico {

	/**
	 * Boxed, so an item without NroLancamento keeps null instead of 0; the int returned by getInt
	 * is autoboxed on assignment.
	 */
	private Integer nroLancamento;
	private String codigo;
	private String descricao;
	private String tipo;
	/**
	 * Primitive, so a missing Quantidade reads as 0.0.
	 */
	private double quantidade;
	/**
	 * Boxed, unlike quantidade, so null marks a missing ValorUnitario; unboxing it in arithmetic
	 * while it is null throws NullPointerException.
	 */
	private Double valorUnitario;
	/**
	 * The discount percentage and discount amount are stored separately and as different kinds.
	 * porcentagemDesconto is primitive and defaults to 0.0, while valorDesconto is boxed and stays
	 * null when absent, so a caller must check it before unboxing.
	 */
	private double porcentagemDesconto;
	private Double valorDesconto;
	/**
	 * Read exactly as sent: the constructor does not compute it from quantity, unit value or
	 * discount, and setTotalItem replaces it without touching the other fields.
	 */
	private double totalItem;
	private String acrescimoDesconto;
	private boolean descontoIndividual;
	private boolean aguardandoAprovacao;

	/**
	 * Leaves every reference field null and every primitive number at 0, for building an item
	 * without JSON.
	 */
	public ItemOrdemServico() {
	}

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public ItemOrdemServico(JSONObject json) throws JSONException {
		// Each key is read only when it is present and not JSON null. A present value of the wrong
		// type throws JSONException from the getter and aborts construction.
		if (!json.isNull(ItemOrdemServicoKeys.NRO_LANCAMENTO))
			this.nroLancamento = json.getInt(ItemOrdemServicoKeys.NRO_LANCAMENTO);
		if (!json.isNull(ItemOrdemServicoKeys.CODIGO))
			this.codigo = json.getString(ItemOrdemServicoKeys.CODIGO);
		if (!json.isNull(ItemOrdemServicoKeys.DESCRICAO))
			this.descricao = json.getString(ItemOrdemServicoKeys.DESCRICAO);
		if (!json.isNull(ItemOrdemServicoKeys.TIPO))
			this.tipo = json.getString(ItemOrdemServicoKeys.TIPO);
		if (!json.isNull(ItemOrdemServicoKeys.QUANTIDADE))
			this.quantidade = json.getDouble(ItemOrdemServicoKeys.QUANTIDADE);
		if (!json.isNull(ItemOrdemServicoKeys.VALOR_UNITARIO))
			this.valorUnitario = json.getDouble(ItemOrdemServicoKeys.VALOR_UNITARIO);
		if (!json.isNull(ItemOrdemServicoKeys.PORCENTAGEM_DESCONTO))
			this.porcentagemDesconto = json.getDouble(ItemOrdemServicoKeys.PORCENTAGEM_DESCONTO);
		if (!json.isNull(ItemOrdemServicoKeys.VALOR_DESCONTO))
			this.valorDesconto = json.getDouble(ItemOrdemServicoKeys.VALOR_DESCONTO);
		if (!json.isNull(ItemOrdemServicoKeys.TOTAL_ITEM))
			this.totalItem = json.getDouble(ItemOrdemServicoKeys.TOTAL_ITEM);
		if (!json.isNull(ItemOrdemServicoKeys.ACRESCIMO_DESCONTO))
			this.acrescimoDesconto = json.getString(ItemOrdemServicoKeys.ACRESCIMO_DESCONTO);
		if (!json.isNull(ItemOrdemServicoKeys.DESCONTO_INDIVIDUAL))
			this.descontoIndividual = json.getBoolean(ItemOrdemServicoKeys.DESCONTO_INDIVIDUAL);
		if (!json.isNull(ItemOrdemServicoKeys.AGUARDANDO_APROVACAO))
			this.aguardandoAprovacao = json.getBoolean(ItemOrdemServicoKeys.AGUARDANDO_APROVACAO);
	}

	public Integer getNroLancamento() {
		return nroLancamento;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getTipo() {
		return tipo;
	}

	public double getQuantidade() {
		return quantidade;
	}

	public Double getValorUnitario() {
		return valorUnitario;
	}

	public double getPorcentagemDesconto() {
		return porcentagemDesconto;
	}

	public void setPorcentagemDesconto(double porcentagemDesconto) {
		this.porcentagemDesconto = porcentagemDesconto;
	}

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public double getTotalItem() {
		return totalItem;
	}

	public void setTotalItem(double totalItem) {
		this.totalItem = totalItem;
	}

	public String getAcrescimoDesconto() {
		return acrescimoDesconto;
	}

	public boolean isDescontoIndividual() {
		return descontoIndividual;
	}

	public void setDescontoIndividual(boolean descontoIndividual) {
		this.descontoIndividual = descontoIndividual;
	}

	public boolean isAguardandoAprovacao() {
		return aguardandoAprovacao;
	}

	public void setAguardandoAprovacao(boolean aguardandoAprovacao) {
		this.aguardandoAprovacao = aguardandoAprovacao;
	}

	/**
	 * Used only by the JSON constructor; a key whose spelling differs from the incoming JSON is
	 * treated as missing.
	 */
	private static class ItemOrdemServicoKeys {
		private static final String NRO_LANCAMENTO = "NroLancamento";
		private static final String CODIGO = "Codigo";
		private static final String DESCRICAO = "Descricao";
		private static final String TIPO = "Tipo";
		private static final String QUANTIDADE = "Quantidade";
		private static final String VALOR_UNITARIO = "ValorUnitario";
		private static final String PORCENTAGEM_DESCONTO = "PorcentagemDesconto";
		private static final String VALOR_DESCONTO = "ValorDesconto";
		private static final String TOTAL_ITEM = "TotalItem";
		private static final String ACRESCIMO_DESCONTO = "AcrescimoDesconto";
		private static final String DESCONTO_INDIVIDUAL = "DescontoIndividual";
		private static final String AGUARDANDO_APROVACAO = "AguardandoAprovacao";
	}
}
