/*
 * Holds one price quote and converts it to and from JSON with the same three keys, so the output
 * of toJsonObject feeds the JSON constructor back.
 */
package linx.lib.model.avaliacaoSeminovo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A price quote the evaluator typed (shop and value), kept with the evaluation on the device.
 */
public class Cotacao {

	private int codigoCotacao;
	private String descricaoCotacao;
	private String valorCotacao;

	public Cotacao() {
	}

	/**
	 * All three keys are required, and CodigoCotacao must be an integer or numeric text; otherwise
	 * JSONException is thrown.
	 */
	public Cotacao(JSONObject json) throws JSONException {
		codigoCotacao = json.getInt("CodigoCotacao");
		descricaoCotacao = json.getString("DescricaoCotacao");
		valorCotacao = json.getString("ValorCotacao");
	}

	/**
	 * codigoCotacao, which has no getter and leaves this object only through this JSON, is written
	 * as a number; it is 0 unless setCodigoCotacao was called.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("CodigoCotacao", codigoCotacao);
		json.put("DescricaoCotacao", descricaoCotacao);
		json.put("ValorCotacao", valorCotacao);
		return json;
	}

	public void setCodigoCotacao(int codigoCotacao) {
		this.codigoCotacao = codigoCotacao;
	}

	public String getDescricaoCotacao() {
		return descricaoCotacao;
	}

	public void setDescricaoCotacao(String descricaoCotacao) {
		this.descricaoCotacao = descricaoCotacao;
	}

	public String getValorCotacao() {
		return valorCotacao;
	}

	public void setValorCotacao(String valorCotacao) {
		this.valorCotacao = valorCotacao;
	}
}
