/*
 * Reads one service type of an O.S. from a JSON object, including its nested items and payment
 * forms. These are turned into ItemOrdemServico and FormaPagamento objects in array order. Totals,
 * taxes and clients have only getters, while the transaction, discounts, total, deductible flag
 * and payment limit have setters and can be replaced after reading. getItens and
 * getFormasPagamento return the live internal lists, so adding or removing through them changes
 * this object.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service type of an O.S. being closed (external, internal, warranty...): each is billed on its
 * own, with its transaction, invoice and billing clients, items, discounts, taxes and payment forms.
 * Each is one page of the closing screen.
 */
public class ServicoOs {

	private String tipoServico;
	private String codTransacao;
	private String clienteFaturamento;
	private String descrClienteFaturamento;
	private String clienteNf;
	private String descrClienteNf;
	/**
	 * Both lists start empty and have no setters, so when Itens or FormasPagamento is absent the
	 * getters still return an empty list rather than null.
	 */
	private List<ItemOrdemServico> itens = new ArrayList<>();
	private List<FormaPagamento> formasPagamento = new ArrayList<>();
	/**
	 * The money fields mix boxed Double and primitive double. Boxed ones stay null when their key
	 * is absent, so code that unboxes them, for example adding valIpi to a total, throws
	 * NullPointerException unless it checks for null first. Primitive ones fall back to 0.0.
	 */
	private Double valTotalPecas;
	private Double valTotalServicos;
	/**
	 * Read exactly as sent; the constructor does not sum it from the items' totals.
	 */
	private double totalItens;
	private Double valBaseCalcPecas;
	private Double valBaseCalcServicos;
	/**
	 * Parts and services each keep a discount percentage and a discount amount in separate fields.
	 * The setters change one without recomputing the other, so after setPerDescPecas the value in
	 * valDescPecas stays as it was until it is set separately.
	 */
	private double perDescPecas;
	private double valDescPecas;
	private double perDescServ;
	private double valDescServ;
	private Double valPisCofins;
	private Double valIpi;
	private Double valAdicional;
	private Double valIcmsComDesconto;
	private Double valIcmsRetido;
	private Double valInssRetido;
	private Double valIr;
	private Double valPCC;
	private Double valIssRetido;
	private Double valFranquia;
	/**
	 * Read as sent and replaceable through setValTotal; nothing here recomputes it when discounts
	 * or payment forms change.
	 */
	private Double valTotal;
	/**
	 * Two separate flags read from the server: franquiaChecked can be changed through its setter,
	 * while franquiaEnabled stays as read.
	 */
	private boolean franquiaEnabled;
	private boolean franquiaChecked;
	/**
	 * Stays null when ValorMaximoFormaPagamento is absent, so null here means no value was sent,
	 * not a limit of zero.
	 */
	private Double valorMaximoFormaPagamento;

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public ServicoOs(JSONObject json) throws JSONException {
		// Every scalar key is guarded by isNull, which is true both for a missing key and for JSON
		// null. A value of the wrong kind makes the getter throw JSONException, and the whole
		// ServicoOs fails to build.
		if (!json.isNull(ServicoOsKeys.TIPO_SERVICO))
			this.tipoServico = json.getString(ServicoOsKeys.TIPO_SERVICO);
		if (!json.isNull(ServicoOsKeys.COD_TRANSACAO))
			this.codTransacao = json.getString(ServicoOsKeys.COD_TRANSACAO);
		if (!json.isNull(ServicoOsKeys.CLIENTE_FATURAMENTO))
			this.clienteFaturamento = json.getString(ServicoOsKeys.CLIENTE_FATURAMENTO);
		if (!json.isNull(ServicoOsKeys.DESCR_CLIENTE_FATURAMENTO))
			this.descrClienteFaturamento = json.getString(ServicoOsKeys.DESCR_CLIENTE_FATURAMENTO);
		if (!json.isNull(ServicoOsKeys.CLIENTE_NF))
			this.clienteNf = json.getString(ServicoOsKeys.CLIENTE_NF);
		if (!json.isNull(ServicoOsKeys.DESCR_CLIENTE_NF))
			this.descrClienteNf = json.getString(ServicoOsKeys.DESCR_CLIENTE_NF);
		// Each element must be a JSON object; getJSONObject throws for anything else, so one bad
		// entry aborts the parse and the items read so far are lost with this object.
		if (!json.isNull(ServicoOsKeys.ITENS)) {
			JSONArray array = json.getJSONArray(ServicoOsKeys.ITENS);
			for (int i = 0; i < array.length(); i++) {
				// Items keep the server's order: a three-element Itens array yields a list of size
				// three, with index i matching element i.
				this.itens.add(new ItemOrdemServico(array.getJSONObject(i)));
			}
		}
		// Parsed the same way as the items; an empty array gives an empty list, the same result as
		// a missing key.
		if (!json.isNull(ServicoOsKeys.FORMAS_PAGAMENTO)) {
			JSONArray array = json.getJSONArray(ServicoOsKeys.FORMAS_PAGAMENTO);
			for (int i = 0; i < array.length(); i++) {
				this.formasPagamento.add(new FormaPagamento(array.getJSONObject(i)));
			}
		}
		if (!json.isNull(ServicoOsKeys.VAL_TOTAL_PECAS))
			this.valTotalPecas = json.getDouble(ServicoOsKeys.VAL_TOTAL_PECAS);
		if (!json.isNull(ServicoOsKeys.VAL_TOTAL_SERVICOS))
			this.valTotalServicos = json.getDouble(ServicoOsKeys.VAL_TOTAL_SERVICOS);
		if (!json.isNull(ServicoOsKeys.TOTAL_ITENS))
			this.totalItens = json.getDouble(ServicoOsKeys.TOTAL_ITENS);
		if (!json.isNull(ServicoOsKeys.VAL_BASE_CALC_PECAS))
			this.valBaseCalcPecas = json.getDouble(ServicoOsKeys.VAL_BASE_CALC_PECAS);
		if (!json.isNull(ServicoOsKeys.VAL_BASE_CALC_SERVICOS))
			this.valBaseCalcServicos = json.getDouble(ServicoOsKeys.VAL_BASE_CALC_SERVICOS);
		if (!json.isNull(ServicoOsKeys.PER_DESC_PECAS))
			this.perDescPecas = json.getDouble(ServicoOsKeys.PER_DESC_PECAS);
		if (!json.isNull(ServicoOsKeys.VAL_DESC_PECAS))
			this.valDescPecas = json.getDouble(ServicoOsKeys.VAL_DESC_PECAS);
		if (!json.isNull(ServicoOsKeys.PER_DESC_SERV))
			this.perDescServ = json.getDouble(ServicoOsKeys.PER_DESC_SERV);
		if (!json.isNull(ServicoOsKeys.VAL_DESC_SERV))
			this.valDescServ = json.getDouble(ServicoOsKeys.VAL_DESC_SERV);
		if (!json.isNull(ServicoOsKeys.VAL_PIS_COFINS))
			this.valPisCofins = json.getDouble(ServicoOsKeys.VAL_PIS_COFINS);
		if (!json.isNull(ServicoOsKeys.VAL_IPI))
			this.valIpi = json.getDouble(ServicoOsKeys.VAL_IPI);
		if (!json.isNull(ServicoOsKeys.VAL_ADICIONAL))
			this.valAdicional = json.getDouble(ServicoOsKeys.VAL_ADICIONAL);
		if (!json.isNull(ServicoOsKeys.VAL_ICMS_COM_DESCONTO))
			this.valIcmsComDesconto = json.getDouble(ServicoOsKeys.VAL_ICMS_COM_DESCONTO);
		if (!json.isNull(ServicoOsKeys.VAL_ICMS_RETIDO))
			this.valIcmsRetido = json.getDouble(ServicoOsKeys.VAL_ICMS_RETIDO);
		if (!json.isNull(ServicoOsKeys.VAL_INSS_RETIDO))
			this.valInssRetido = json.getDouble(ServicoOsKeys.VAL_INSS_RETIDO);
		if (!json.isNull(ServicoOsKeys.VAL_IR))
			this.valIr = json.getDouble(ServicoOsKeys.VAL_IR);
		if (!json.isNull(ServicoOsKeys.VAL_PCC))
			this.valPCC = json.getDouble(ServicoOsKeys.VAL_PCC);
		if (!json.isNull(ServicoOsKeys.VAL_ISS_RETIDO))
			this.valIssRetido = json.getDouble(ServicoOsKeys.VAL_ISS_RETIDO);
		if (!json.isNull(ServicoOsKeys.VAL_FRANQUIA))
			this.valFranquia = json.getDouble(ServicoOsKeys.VAL_FRANQUIA);
		if (!json.isNull(ServicoOsKeys.VAL_TOTAL))
			this.valTotal = json.getDouble(ServicoOsKeys.VAL_TOTAL);
		// getBoolean accepts JSON true or false, or the strings true and false in any case.
		// Anything else, such as the number 1, throws JSONException.
		if (!json.isNull(ServicoOsKeys.FRANQUIA_ENABLED))
			this.franquiaEnabled = json.getBoolean(ServicoOsKeys.FRANQUIA_ENABLED);
		if (!json.isNull(ServicoOsKeys.FRANQUIA_CHECKED))
			this.franquiaChecked = json.getBoolean(ServicoOsKeys.FRANQUIA_CHECKED);
		if (!json.isNull(ServicoOsKeys.VALOR_MAXIMO_FORMA_PAGAMENTO))
			this.valorMaximoFormaPagamento = json.getDouble(ServicoOsKeys.VALOR_MAXIMO_FORMA_PAGAMENTO);
	}

	public String getTipoServico() {
		return tipoServico;
	}

	public String getCodTransacao() {
		return codTransacao;
	}

	public void setCodTransacao(String codTransacao) {
		this.codTransacao = codTransacao;
	}

	public String getClienteFaturamento() {
		return clienteFaturamento;
	}

	public String getDescrClienteFaturamento() {
		return descrClienteFaturamento;
	}

	public String getClienteNf() {
		return clienteNf;
	}

	public String getDescrClienteNf() {
		return descrClienteNf;
	}

	/**
	 * Returns the internal list itself, so changes made through it affect this object and any
	 * other holder of the same list.
	 */
	public List<ItemOrdemServico> getItens() {
		return itens;
	}

	/**
	 * Like getItens, this hands out the live list, so removing a payment form through it removes
	 * it from the service type.
	 */
	public List<FormaPagamento> getFormasPagamento() {
		return formasPagamento;
	}

	public Double getValTotalPecas() {
		return valTotalPecas;
	}

	public Double getValTotalServicos() {
		return valTotalServicos;
	}

	/**
	 * Only replaces the stored number; the items are not touched.
	 */
	public void setTotalItens(double totalItens) {
		this.totalItens = totalItens;
	}

	public Double getValBaseCalcPecas() {
		return valBaseCalcPecas;
	}

	public Double getValBaseCalcServicos() {
		return valBaseCalcServicos;
	}

	public double getPerDescPecas() {
		return perDescPecas;
	}

	public void setPerDescPecas(double perDescPecas) {
		this.perDescPecas = perDescPecas;
	}

	public double getValDescPecas() {
		return valDescPecas;
	}

	public void setValDescPecas(double valDescPecas) {
		this.valDescPecas = valDescPecas;
	}

	public double getPerDescServ() {
		return perDescServ;
	}

	public void setPerDescServ(double perDescServ) {
		this.perDescServ = perDescServ;
	}

	public double getValDescServ() {
		return valDescServ;
	}

	public void setValDescServ(double valDescServ) {
		this.valDescServ = valDescServ;
	}

	public Double getValPisCofins() {
		return valPisCofins;
	}

	public Double getValIpi() {
		return valIpi;
	}

	public Double getValAdicional() {
		return valAdicional;
	}

	public Double getValIcmsComDesconto() {
		return valIcmsComDesconto;
	}

	public Double getValIcmsRetido() {
		return valIcmsRetido;
	}

	public Double getValInssRetido() {
		return valInssRetido;
	}

	public Double getValIr() {
		return valIr;
	}

	public Double getValPCC() {
		return valPCC;
	}

	public Double getValIssRetido() {
		return valIssRetido;
	}

	public Double getValFranquia() {
		return valFranquia;
	}

	public Double getValTotal() {
		return valTotal;
	}

	/**
	 * Accepts null, which any caller that unboxes the total has to handle.
	 */
	public void setValTotal(Double valTotal) {
		this.valTotal = valTotal;
	}

	public boolean isFranquiaEnabled() {
		return franquiaEnabled;
	}

	public boolean isFranquiaChecked() {
		return franquiaChecked;
	}

	public void setFranquiaChecked(boolean franquiaChecked) {
		this.franquiaChecked = franquiaChecked;
	}

	public Double getValorMaximoFormaPagamento() {
		return valorMaximoFormaPagamento;
	}

	/**
	 * null is allowed and gives the same state as a service type read without a limit.
	 */
	public void setValorMaximoFormaPagamento(Double valorMaximoFormaPagamento) {
		this.valorMaximoFormaPagamento = valorMaximoFormaPagamento;
	}

	/**
	 * Used only by the constructor; a key spelled differently from the incoming JSON counts as
	 * missing and leaves its field at the default.
	 */
	private static class ServicoOsKeys {
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String COD_TRANSACAO = "CodTransacao";
		private static final String CLIENTE_FATURAMENTO = "ClienteFaturamento";
		private static final String DESCR_CLIENTE_FATURAMENTO = "DescrClienteFaturamento";
		private static final String CLIENTE_NF = "ClienteNf";
		private static final String DESCR_CLIENTE_NF = "DescrClienteNf";
		private static final String ITENS = "Itens";
		private static final String FORMAS_PAGAMENTO = "FormasPagamento";
		private static final String VAL_TOTAL_PECAS = "ValTotalPecas";
		private static final String VAL_TOTAL_SERVICOS = "ValTotalServicos";
		private static final String TOTAL_ITENS = "TotalItens";
		private static final String VAL_BASE_CALC_PECAS = "ValBaseCalcPecas";
		private static final String VAL_BASE_CALC_SERVICOS = "ValBaseCalcServicos";
		private static final String PER_DESC_PECAS = "PerDescPecas";
		private static final String VAL_DESC_PECAS = "ValDescPecas";
		private static final String PER_DESC_SERV = "PerDescServ";
		private static final String VAL_DESC_SERV = "ValDescServ";
		private static final String VAL_PIS_COFINS = "ValPisCofins";
		private static final String VAL_IPI = "ValIpi";
		private static final String VAL_ADICIONAL = "ValAdicional";
		private static final String VAL_ICMS_COM_DESCONTO = "ValIcmsComDesconto";
		private static final String VAL_ICMS_RETIDO = "ValIcmsRetido";
		private static final String VAL_INSS_RETIDO = "ValInssRetido";
		private static final String VAL_IR = "ValIr";
		private static final String VAL_PCC = "ValPCC";
		private static final String VAL_ISS_RETIDO = "ValIssRetido";
		private static final String VAL_FRANQUIA = "ValFranquia";
		private static final String VAL_TOTAL = "ValTotal";
		private static final String FRANQUIA_ENABLED = "FranquiaEnabled";
		private static final String FRANQUIA_CHECKED = "FranquiaChecked";
		private static final String VALOR_MAXIMO_FORMA_PAGAMENTO = "ValorMaximoFormaPagamento";
	}
}
