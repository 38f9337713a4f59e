/*
 * Carries one discount calculation or removal for a service type of an O.S., filled either through
 * setters or by the JSON constructor from a stored copy. The constructor reads every key that
 * toJson writes, using the same names from the shared key class, so a request written with toJson
 * can be rebuilt later. Keys that toJson leaves out because their value was null come back at the
 * field defaults, and the same happens to any key missing from the stored data.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of CALCULAR_LIMPAR_DESCONTO: a discount on one item (NroLancamento > 0) or on the parts and
 * services of a service type (NroLancamento 0), or its removal (LimparDesconto). It is also kept in
 * the preferences while an approval is pending, so it parses back from its own JSON.
 */
public class CalcularLimparDescontoChamada {

	private Filial filial;
	private String codigoOs;
	private String tipoServico;
	/**
	 * Plain int: an absent NroLancamento reads back as 0, which selects the service-type case
	 * described above.
	 */
	private int nroLancamento;
	private int codigoUsuario;
	/**
	 * Boxed so it can stay unset: toJson drops a null value from the output, and the constructor
	 * then leaves it null again, whereas the int fields would come back as 0.
	 */
	private Integer tipoOperacao;
	/**
	 * The four discount amounts default to 0.0 and are always written, so item and service
	 * discounts are sent together in one request.
	 */
	private double percDescItem;
	private double valDescItem;
	private double percDescServ;
	private double valDescServ;
	private String observacaoDesconto;
	private boolean limparDesconto;
	private boolean cancelar;
	private String codigoRequisicaoAprovacao;
	private String usuarioAprovacao;

	/**
	 * Used when the request is built step by step through setters; every field starts as null, 0
	 * or false.
	 */
	public CalcularLimparDescontoChamada() {
	}

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public CalcularLimparDescontoChamada(JSONObject json) throws JSONException {
		// Each key is read only when present and not JSON null, so partial data still parses; a
		// value of the wrong type makes the getter throw JSONException and aborts the whole
		// constructor.
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.FILIAL))
			this.filial = new Filial(json.getJSONObject(CalcularLimparDescontoChamadaKeys.FILIAL));
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.CODIGO_OS))
			this.codigoOs = json.getString(CalcularLimparDescontoChamadaKeys.CODIGO_OS);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.TIPO_SERVICO))
			this.tipoServico = json.getString(CalcularLimparDescontoChamadaKeys.TIPO_SERVICO);
		// getInt keeps only the integer part of a fractional number, e.g. 3.8 gives 3.
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.NRO_LANCAMENTO))
			this.nroLancamento = json.getInt(CalcularLimparDescontoChamadaKeys.NRO_LANCAMENTO);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.CODIGO_USUARIO))
			this.codigoUsuario = json.getInt(CalcularLimparDescontoChamadaKeys.CODIGO_USUARIO);
		// A stored 0 becomes Integer 0, which differs from the null left by an absent key.
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.TIPO_OPERACAO))
			this.tipoOperacao = json.getInt(CalcularLimparDescontoChamadaKeys.TIPO_OPERACAO);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.PERC_DESC_ITEM))
			this.percDescItem = json.getDouble(CalcularLimparDescontoChamadaKeys.PERC_DESC_ITEM);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.VAL_DESC_ITEM))
			this.valDescItem = json.getDouble(CalcularLimparDescontoChamadaKeys.VAL_DESC_ITEM);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.PERC_DESC_SERV))
			this.percDescServ = json.getDouble(CalcularLimparDescontoChamadaKeys.PERC_DESC_SERV);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.VAL_DESC_SERV))
			this.valDescServ = json.getDouble(CalcularLimparDescontoChamadaKeys.VAL_DESC_SERV);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.OBSERVACAO_DESCONTO))
			this.observacaoDesconto = json.getString(CalcularLimparDescontoChamadaKeys.OBSERVACAO_DESCONTO);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.LIMPAR_DESCONTO))
			this.limparDesconto = json.getBoolean(CalcularLimparDescontoChamadaKeys.LIMPAR_DESCONTO);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.CANCELAR))
			this.cancelar = json.getBoolean(CalcularLimparDescontoChamadaKeys.CANCELAR);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.CODIGO_REQUISICAO_APROVACAO))
			this.codigoRequisicaoAprovacao = json.getString(CalcularLimparDescontoChamadaKeys.CODIGO_REQUISICAO_APROVACAO);
		if (!json.isNull(CalcularLimparDescontoChamadaKeys.USUARIO_APROVACAO))
			this.usuarioAprovacao = json.getString(CalcularLimparDescontoChamadaKeys.USUARIO_APROVACAO);
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public String getCodigoOs() {
		return codigoOs;
	}

	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}

	public String getTipoServico() {
		return tipoServico;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	public int getNroLancamento() {
		return nroLancamento;
	}

	public void setNroLancamento(int nroLancamento) {
		this.nroLancamento = nroLancamento;
	}

	public void setCodigoUsuario(int codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	/**
	 * Can return null; assigning it to an int unboxes it and throws NullPointerException.
	 */
	public Integer getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(Integer tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public double getPercDescItem() {
		return percDescItem;
	}

	public void setPercDescItem(double percDescItem) {
		this.percDescItem = percDescItem;
	}

	public double getValDescItem() {
		return valDescItem;
	}

	public void setValDescItem(double valDescItem) {
		this.valDescItem = valDescItem;
	}

	public double getPercDescServ() {
		return percDescServ;
	}

	public void setPercDescServ(double percDescServ) {
		this.percDescServ = percDescServ;
	}

	public void setValDescServ(double valDescServ) {
		this.valDescServ = valDescServ;
	}

	public String getObservacaoDesconto() {
		return observacaoDesconto;
	}

	public void setObservacaoDesconto(String observacaoDesconto) {
		this.observacaoDesconto = observacaoDesconto;
	}

	public boolean isLimparDesconto() {
		return limparDesconto;
	}

	/**
	 * Setting this does not reset the discount amounts; they are still written alongside it.
	 */
	public void setLimparDesconto(boolean limparDesconto) {
		this.limparDesconto = limparDesconto;
	}

	public boolean isCancelar() {
		return cancelar;
	}

	public void setCancelar(boolean cancelar) {
		this.cancelar = cancelar;
	}

	public String getCodigoRequisicaoAprovacao() {
		return codigoRequisicaoAprovacao;
	}

	public void setCodigoRequisicaoAprovacao(String codigoRequisicaoAprovacao) {
		this.codigoRequisicaoAprovacao = codigoRequisicaoAprovacao;
	}

	public void setUsuarioAprovacao(String usuarioAprovacao) {
		this.usuarioAprovacao = usuarioAprovacao;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// filial must be set first, by setFilial or by a Filial key in the stored JSON, otherwise
		// this throws NullPointerException.
		json.put(CalcularLimparDescontoChamadaKeys.FILIAL, this.filial.toJsonObject());
		// Null strings here and below are not written as JSON null; put removes the key instead.
		json.put(CalcularLimparDescontoChamadaKeys.CODIGO_OS, this.codigoOs);
		json.put(CalcularLimparDescontoChamadaKeys.TIPO_SERVICO, this.tipoServico);
		json.put(CalcularLimparDescontoChamadaKeys.NRO_LANCAMENTO, this.nroLancamento);
		json.put(CalcularLimparDescontoChamadaKeys.CODIGO_USUARIO, this.codigoUsuario);
		json.put(CalcularLimparDescontoChamadaKeys.TIPO_OPERACAO, this.tipoOperacao);
		// put throws JSONException for NaN or infinite doubles, so such a value in any discount
		// field aborts serialization.
		json.put(CalcularLimparDescontoChamadaKeys.PERC_DESC_ITEM, this.percDescItem);
		json.put(CalcularLimparDescontoChamadaKeys.VAL_DESC_ITEM, this.valDescItem);
		json.put(CalcularLimparDescontoChamadaKeys.PERC_DESC_SERV, this.percDescServ);
		json.put(CalcularLimparDescontoChamadaKeys.VAL_DESC_SERV, this.valDescServ);
		json.put(CalcularLimparDescontoChamadaKeys.OBSERVACAO_DESCONTO, this.observacaoDesconto);
		// Both flags are always present in the output, false unless set.
		json.put(CalcularLimparDescontoChamadaKeys.LIMPAR_DESCONTO, this.limparDesconto);
		json.put(CalcularLimparDescontoChamadaKeys.CANCELAR, this.cancelar);
		json.put(CalcularLimparDescontoChamadaKeys.CODIGO_REQUISICAO_APROVACAO, this.codigoRequisicaoAprovacao);
		json.put(CalcularLimparDescontoChamadaKeys.USUARIO_APROVACAO, this.usuarioAprovacao);
		return json;
	}

	/**
	 * The single source of key names for both directions; renaming one here changes what stored
	 * copies must contain to be read back.
	 */
	private static class CalcularLimparDescontoChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_OS = "CodigoOs";
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String NRO_LANCAMENTO = "NroLancamento";
		private static final String CODIGO_USUARIO = "CodigoUsuario";
		private static final String TIPO_OPERACAO = "TipoOperacao";
		private static final String PERC_DESC_ITEM = "PercDescItem";
		private static final String VAL_DESC_ITEM = "ValDescItem";
		private static final String PERC_DESC_SERV = "PercDescServ";
		private static final String VAL_DESC_SERV = "ValDescServ";
		private static final String OBSERVACAO_DESCONTO = "ObservacaoDesconto";
		private static final String LIMPAR_DESCONTO = "LimparDesconto";
		private static final String CANCELAR = "Cancelar";
		private static final String CODIGO_REQUISICAO_APROVACAO = "CodigoRequisicaoAprovacao";
		private static final String USUARIO_APROVACAO = "UsuarioAprovacao";
	}
}
