/*
 * Wraps a service reply: the constructor hands the nested "Resposta" object to RespostaServico and
 * throws JSONException when that key is missing or not an object.
 */
package linx.lib.model.aprovacaoDescontosOs;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

public class AprovarItensDescontoOsResposta extends RespostaServico {
	public static final String NOME_OPERACAO = "aprovarItensDescontoOsResposta";
	public static final int VALIDADE_OPERACAO = 10;

	public AprovarItensDescontoOsResposta(JSONObject jsonObject) throws JSONException {
		super(jsonObject.getJSONObject("Resposta"));
	}
}
