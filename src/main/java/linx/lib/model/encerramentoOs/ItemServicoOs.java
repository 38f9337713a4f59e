package linx.lib.model.encerramentoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service type of a service order ("ListaServicoOs" of OrdemServicoDetalhada): each type
 * (external, internal, warranty, revision) is billed separately, with its own billing client,
 * invoice client, transaction and totals.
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
		this.tipoServico = json.getString(ItemServicoOsKeys.TIPO_SERVICO);
		if (json.has(ItemServicoOsKeys.COD_TRANSACAO))
			this.codTransacao = json.getString(ItemServicoOsKeys.COD_TRANSACAO);
		if (json.has(ItemServicoOsKeys.CLIENTE_FATURAMENTO))
			this.clienteFaturamento = json.getString(ItemServicoOsKeys.CLIENTE_FATURAMENTO);
		if (json.has(ItemServicoOsKeys.DESCR_CLIENTE_FATURAMENTO))
			this.descrClienteFaturamento = json.getString(ItemServicoOsKeys.DESCR_CLIENTE_FATURAMENTO);
		if (json.has(ItemServicoOsKeys.CLIENTE_NF))
			this.clienteNf = json.getString(ItemServicoOsKeys.CLIENTE_NF);
		if (json.has(ItemServicoOsKeys.DESCR_CLIENTE_NF))
			this.descrClienteNf = json.getString(ItemServicoOsKeys.DESCR_CLIENTE_NF);
		if (json.has(ItemServicoOsKeys.VAL_TOTAL_PECAS))
			this.valTotalPecas = json.getDouble(ItemServicoOsKeys.VAL_TOTAL_PECAS);
		if (json.has(ItemServicoOsKeys.VAL_TOTAL_SERVICOS))
			this.valTotalServicos = json.getDouble(ItemServicoOsKeys.VAL_TOTAL_SERVICOS);
		if (json.has(ItemServicoOsKeys.VAL_FRANQUIA))
			this.valFranquia = json.getDouble(ItemServicoOsKeys.VAL_FRANQUIA);
		if (json.has(ItemServicoOsKeys.VAL_TOTAL))
			this.valTotal = json.getDouble(ItemServicoOsKeys.VAL_TOTAL);
		if (json.has(ItemServicoOsKeys.FRANQUIA_ENABLED))
			this.franquiaEnabled = json.getBoolean(ItemServicoOsKeys.FRANQUIA_ENABLED);
		if (json.has(ItemServicoOsKeys.FRANQUIA_CHECKED))
			this.franquiaChecked = json.getBoolean(ItemServicoOsKeys.FRANQUIA_CHECKED);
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
