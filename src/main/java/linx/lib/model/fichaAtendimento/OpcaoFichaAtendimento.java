package linx.lib.model.fichaAtendimento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code/description option of the ficha de atendimento (forma de contato, origem de tráfego,
 * família de veículo). Each list names its own keys, e.g. CodigoFormaContato and
 * DescricaoFormaContato. toString gives the description, so it can back a spinner directly.
 */
public class OpcaoFichaAtendimento {

	private String codigo;
	private String descricao;

	public OpcaoFichaAtendimento(JSONObject json, String chaveCodigo, String chaveDescricao) throws JSONException {
		this.codigo = json.getString(chaveCodigo);
		this.descricao = json.getString(chaveDescricao);
	}

	public String getCodigo() {
		return codigo;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
