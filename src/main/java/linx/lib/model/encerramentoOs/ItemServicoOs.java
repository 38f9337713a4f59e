package linx.lib.model.encerramentoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service type of a service order ("ListaServicoOs" of OrdemServicoDetalhada): each type
 * (external, internal, warranty, revision) is billed separately, with its own billing client,
 * invoice client, transaction and totals. The closing screen shows one page per entry.
 */
public class ItemServicoOs {

	private String tipoServico;
	private String codTransacao;
	private String clienteFaturamento;
	private String descrClienteFaturamento;
	private String clienteNf;
	private String descrClienteNf;
	private double valTotalPecas;
	private double valTotalServicos;
	private double valFranquia;
	private double valTotal;
	private boolean franquiaEnabled;
	private boolean franquiaChecked;

	/**
	 * TipoServico is required and a missing key raises JSONException naming it. Codes and client
	 * descriptions stay null when absent (null means "not chosen yet"), amounts stay 0 and the
	 * franquia flags false.
	 */
	public ItemServicoOs(JSONObject json) throws JSONException {
		if (!json.has(ItemServicoOsKeys.TIPO_SERVICO))
			throw new JSONException("Missing key: \"" + ItemServicoOsKeys.TIPO_SERVICO + "\".");
		setTipoServico(json.getString(ItemServicoOsKeys.TIPO_SERVICO));
		if (json.has(ItemServicoOsKeys.COD_TRANSACAO))
			setCodTransacao(json.getString(ItemServicoOsKeys.COD_TRANSACAO));
		if (json.has(ItemServicoOsKeys.CLIENTE_FATURAMENTO))
			setClienteFaturamento(json.getString(ItemServicoOsKeys.CLIENTE_FATURAMENTO));
		if (json.has(ItemServicoOsKeys.DESCR_CLIENTE_FATURAMENTO))
			setDescrClienteFaturamento(json.getString(ItemServicoOsKeys.DESCR_CLIENTE_FATURAMENTO));
		if (json.has(ItemServicoOsKeys.CLIENTE_NF))
			setClienteNf(json.getString(ItemServicoOsKeys.CLIENTE_NF));
		if (json.has(ItemServicoOsKeys.DESCR_CLIENTE_NF))
			setDescrClienteNf(json.getString(ItemServicoOsKeys.DESCR_CLIENTE_NF));
		if (json.has(ItemServicoOsKeys.VAL_TOTAL_PECAS))
			setValTotalPecas(json.getDouble(ItemServicoOsKeys.VAL_TOTAL_PECAS));
		if (json.has(ItemServicoOsKeys.VAL_TOTAL_SERVICOS))
			setValTotalServicos(json.getDouble(ItemServicoOsKeys.VAL_TOTAL_SERVICOS));
		if (json.has(ItemServicoOsKeys.VAL_FRANQUIA))
			setValFranquia(json.getDouble(ItemServicoOsKeys.VAL_FRANQUIA));
		if (json.has(ItemServicoOsKeys.VAL_TOTAL))
			setValTotal(json.getDouble(ItemServicoOsKeys.VAL_TOTAL));
		if (json.has(ItemServicoOsKeys.FRANQUIA_ENABLED))
			setFranquiaEnabled(json.getBoolean(ItemServicoOsKeys.FRANQUIA_ENABLED));
		if (json.has(ItemServicoOsKeys.FRANQUIA_CHECKED))
			setFranquiaChecked(json.getBoolean(ItemServicoOsKeys.FRANQUIA_CHECKED));
	}

	public String getTipoServico() {
		return tipoServico;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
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

	public void setClienteFaturamento(String clienteFaturamento) {
		this.clienteFaturamento = clienteFaturamento;
	}

	public String getDescrClienteFaturamento() {
		return descrClienteFaturamento;
	}

	public void setDescrClienteFaturamento(String descrClienteFaturamento) {
		this.descrClienteFaturamento = descrClienteFaturamento;
	}

	public String getClienteNf() {
		return clienteNf;
	}

	public void setClienteNf(String clienteNf) {
		this.clienteNf = clienteNf;
	}

	public String getDescrClienteNf() {
		return descrClienteNf;
	}

	public void setDescrClienteNf(String descrClienteNf) {
		this.descrClienteNf = descrClienteNf;
	}

	public double getValTotalPecas() {
		return valTotalPecas;
	}

	public void setValTotalPecas(double valTotalPecas) {
		this.valTotalPecas = valTotalPecas;
	}

	public double getValTotalServicos() {
		return valTotalServicos;
	}

	public void setValTotalServicos(double valTotalServicos) {
		this.valTotalServicos = valTotalServicos;
	}

	public double getValFranquia() {
		return valFranquia;
	}

	public void setValFranquia(double valFranquia) {
		this.valFranquia = valFranquia;
	}

	public double getValTotal() {
		return valTotal;
	}

	public void setValTotal(double valTotal) {
		this.valTotal = valTotal;
	}

	public boolean isFranquiaEnabled() {
		return franquiaEnabled;
	}

	public void setFranquiaEnabled(boolean franquiaEnabled) {
		this.franquiaEnabled = franquiaEnabled;
	}

	public boolean isFranquiaChecked() {
		return franquiaChecked;
	}

	public void setFranquiaChecked(boolean franquiaChecked) {
		this.franquiaChecked = franquiaChecked;
	}

	@Override
	public String toString() {
		return "ItemServicoOs [tipoServico=" + tipoServico + ", codTransacao=" + codTransacao + ", clienteFaturamento="
				+ clienteFaturamento + ", clienteNf=" + clienteNf + ", valTotalPecas=" + valTotalPecas
				+ ", valTotalServicos=" + valTotalServicos + ", valFranquia=" + valFranquia + ", valTotal=" + valTotal
				+ ", franquiaEnabled=" + franquiaEnabled + ", franquiaChecked=" + franquiaChecked + "]";
	}

	private static class ItemServicoOsKeys {
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String COD_TRANSACAO = "CodTransacao";
		private static final String CLIENTE_FATURAMENTO = "ClienteFaturamento";
		private static final String DESCR_CLIENTE_FATURAMENTO = "DescrClienteFaturamento";
		private static final String CLIENTE_NF = "ClienteNf";
		private static final String DESCR_CLIENTE_NF = "DescrClienteNf";
		private static final String VAL_TOTAL_PECAS = "ValTotalPecas";
		private static final String VAL_TOTAL_SERVICOS = "ValTotalServicos";
		private static final String VAL_FRANQUIA = "ValFranquia";
		private static final String VAL_TOTAL = "ValTotal";
		private static final String FRANQUIA_ENABLED = "FranquiaEnabled";
		private static final String FRANQUIA_CHECKED = "FranquiaChecked";
	}
}
