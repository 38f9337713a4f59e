package linx.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row of the AvaliacaoSemiNovo table: the data of one used-vehicle evaluation kept on the device,
 * keyed by the evaluation code.
 */
public class AvaliacaoSeminovoBancoLocal extends ModelBase {

	private String codigoAvaliacaoSemiNovo;
	private JSONObject dados;

	public AvaliacaoSeminovoBancoLocal() {
	}

	public String getCodigoAvaliacaoSemiNovo() {
		return codigoAvaliacaoSemiNovo;
	}

	public void setCodigoAvaliacaoSemiNovo(String codigoAvaliacaoSemiNovo) {
		this.codigoAvaliacaoSemiNovo = codigoAvaliacaoSemiNovo;
	}

	public JSONObject getDados() {
		return dados;
	}

	public void setDados(JSONObject dados) {
		this.dados = dados;
	}

	/**
	 * Takes the text stored in the dados column. Text that is not a JSON object leaves dados null.
	 */
	public void setDados(String dados) {
		try {
			this.dados = new JSONObject(dados);
		} catch (JSONException e) {
			this.dados = null;
		}
	}
}
