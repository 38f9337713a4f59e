/*
 * Collects a proposta decision through setters and turns it into the JSON request body only when
 * toJsonObject is called. Every setter should run before that call. filial is required, because
 * toJsonObject calls its own toJsonObject.
 */
package linx.lib.model.aprovacaoProposta;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decision on a proposta: Decisao true approves; false with Renegociar true sends it back for
 * renegotiation; both false rejects it.
 */
public class AprovarRejeitarPropostaChamada {

	private Filial filial;
	private String codigoProposta;
	private String codigoUsuario;
	private boolean decisao;
	private boolean renegociar;

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public void setCodigoProposta(String codigoProposta) {
		this.codigoProposta = codigoProposta;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public void setDecisao(boolean decisao) {
		this.decisao = decisao;
	}

	public void setRenegociar(boolean renegociar) {
		this.renegociar = renegociar;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		// The branch is nested as its own JSON object under Filial. If it was never set, this line
		// throws NullPointerException.
		json.put(AprovarRejeitarPropostaChamadaKeys.FILIAL, filial.toJsonObject());
		// In org.json, putting a null value removes the key, so an unset code is left out of the
		// body, not sent as null.
		json.put(AprovarRejeitarPropostaChamadaKeys.CODIGO_PROPOSTA, codigoProposta);
		json.put(AprovarRejeitarPropostaChamadaKeys.CODIGO_USUARIO, codigoUsuario);
		// The flags go out as JSON booleans and default to false. Sending without calling
		// setDecisao or setRenegociar therefore sends a rejection.
		json.put(AprovarRejeitarPropostaChamadaKeys.DECISAO, decisao);
		json.put(AprovarRejeitarPropostaChamadaKeys.RENEGOCIAR, renegociar);
		return json;
	}

	private static class AprovarRejeitarPropostaChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_PROPOSTA = "CodigoProposta";
		private static final String CODIGO_USUARIO = "CodigoUsuario";
		private static final String DECISAO = "Decisao";
		private static final String RENEGOCIAR = "Renegociar";
	}
}
