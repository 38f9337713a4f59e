/*
 * Wraps a service reply: the constructor hands the nested "Resposta" object to RespostaServico and
 * throws JSONException when that key is missing or not an object.
 */
package linx.lib.model.aprovacaoDescontosOs;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class AprovarRejeitarDescontoResposta extends RespostaServico {
	public static final String NOME_OPERACAO = "aprovarRejeitarDescontoResposta";
	public static final int VALIDADE_OPERACAO = 10;

	public AprovarRejeitarDescontoResposta(JSONObject jsonObject) throws JSONException {
		super(jsonObject.getJSONObject("Resposta"));
	}
}
