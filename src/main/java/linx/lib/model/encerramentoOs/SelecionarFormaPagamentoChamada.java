/*
 * Builds the JSON body for adding a payment condition to a service type. Callers fill the fields
 * through setters and call toJson once all of them are set. Scalar fields go out as flat keys, and
 * the advances go out as an array built by calling toJson on each Adiantamento in list order.
 * Nothing is read back into this object.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Filial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of SELECIONAR_FORMA_PAGAMENTO: adds a payment condition with its value to a service type.
 */
public class SelecionarFormaPagamentoChamada {

	private Filial filial;
	private String codigoOs;
	private String tipoServico;
	private int usuario;
	private int condicaoPagamento;
	/**
	 * The percentage and the value are sent side by side. toJson does not derive one from the
	 * other, so the caller supplies both.
	 */
	private double pagtoPct;
	private double pagtoVlr;
	private String dataVencimento;
	private int tipoOperacao;
	private boolean cancelar;
	private boolean usaAprovacao;
	private String usuarioAprovacao;
	/**
	 * Starts as an empty list, so a request with no advances still serializes and writes
	 * Adiantamentos as an empty array.
	 */
	private List<Adiantamento> adiantamentos = new ArrayList<>();

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	public void setUsuario(int usuario) {
		this.usuario = usuario;
	}

	public void setCondicaoPagamento(int condicaoPagamento) {
		this.condicaoPagamento = condicaoPagamento;
	}

	public void setPagtoPct(double pagtoPct) {
		this.pagtoPct = pagtoPct;
	}

	public void setPagtoVlr(double pagtoVlr) {
		this.pagtoVlr = pagtoVlr;
	}

	public void setDataVencimento(String dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public void setTipoOperacao(int tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public void setCancelar(boolean cancelar) {
		this.cancelar = cancelar;
	}

	public void setUsaAprovacao(boolean usaAprovacao) {
		this.usaAprovacao = usaAprovacao;
	}

	public void setUsuarioAprovacao(String usuarioAprovacao) {
		this.usuarioAprovacao = usuarioAprovacao;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list appear in
	 * the next toJson. Passing null makes the loop in toJson throw NullPointerException.
	 */
	public void setAdiantamentos(List<Adiantamento> adiantamentos) {
		this.adiantamentos = adiantamentos;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// filial must be set before this call, because toJsonObject is invoked on it directly.
		json.put(SelecionarFormaPagamentoChamadaKeys.FILIAL, this.filial.toJsonObject());
		json.put(SelecionarFormaPagamentoChamadaKeys.CODIGO_OS, this.codigoOs);
		json.put(SelecionarFormaPagamentoChamadaKeys.TIPO_SERVICO, this.tipoServico);
		json.put(SelecionarFormaPagamentoChamadaKeys.USUARIO, this.usuario);
		json.put(SelecionarFormaPagamentoChamadaKeys.CONDICAO_PAGAMENTO, this.condicaoPagamento);
		// JSONObject.put rejects NaN and infinite doubles with JSONException, so pagtoPct and
		// pagtoVlr must be finite numbers.
		json.put(SelecionarFormaPagamentoChamadaKeys.PAGTO_PCT, this.pagtoPct);
		json.put(SelecionarFormaPagamentoChamadaKeys.PAGTO_VLR, this.pagtoVlr);
		// A null dataVencimento or usuarioAprovacao is left out, because put with a null value
		// removes the key instead of writing JSON null.
		json.put(SelecionarFormaPagamentoChamadaKeys.DATA_VENCIMENTO, this.dataVencimento);
		json.put(SelecionarFormaPagamentoChamadaKeys.TIPO_OPERACAO, this.tipoOperacao);
		json.put(SelecionarFormaPagamentoChamadaKeys.CANCELAR, this.cancelar);
		json.put(SelecionarFormaPagamentoChamadaKeys.USA_APROVACAO, this.usaAprovacao);
		json.put(SelecionarFormaPagamentoChamadaKeys.USUARIO_APROVACAO, this.usuarioAprovacao);
		// The array is built fresh on each call; with two advances in the list it gets two
		// elements, in the same order.
		JSONArray adiantamentos = new JSONArray();
		for (Adiantamento item : this.adiantamentos) {
			adiantamentos.put(item.toJson());
		}
		json.put(SelecionarFormaPagamentoChamadaKeys.ADIANTAMENTOS, adiantamentos);
		return json;
	}

	private static class SelecionarFormaPagamentoChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_OS = "CodigoOs";
		private static final String TIPO_SERVICO = "TipoServico";
		private static final String USUARIO = "Usuario";
		private static final String CONDICAO_PAGAMENTO = "CondicaoPagamento";
		private static final String PAGTO_PCT = "PagtoPct";
		private static final String PAGTO_VLR = "PagtoVlr";
		private static final String DATA_VENCIMENTO = "DataVencimento";
		private static final String TIPO_OPERACAO = "TipoOperacao";
		private static final String CANCELAR = "Cancelar";
		private static final String USA_APROVACAO = "UsaAprovacao";
		private static final String USUARIO_APROVACAO = "UsuarioAprovacao";
		private static final String ADIANTAMENTOS = "Adiantamentos";
	}
}
