/*
 * Parses the payer list answer: the nested Resposta goes to RespostaServico, then each element of
 * FontesPagadoras becomes a FontePagadora, in array order.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of BUSCAR_FONTES_PAGADORAS.
 */
public class BuscarFontesPagadorasResposta extends RespostaServico {

	private List<FontePagadora> fontesPagadoras = new ArrayList<>();

	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public BuscarFontesPagadorasResposta(JSONObject json) throws JSONException {
		// Unlike the list, Resposta is required; getJSONObject throws JSONException when it is
		// absent.
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
		if (!json.isNull(BuscarFontesPagadorasRespostaKeys.FONTES_PAGADORAS)) {
			JSONArray array = json.getJSONArray(BuscarFontesPagadorasRespostaKeys.FONTES_PAGADORAS);
			for (int i = 0; i < array.length(); i++) {
				this.fontesPagadoras.add(new FontePagadora(array.getJSONObject(i)));
			}
		}
	}

	/**
	 * Returns the internal list itself, so changes made by the caller are seen here; it is empty,
	 * never null, when nothing came back.
	 */
	public List<FontePagadora> getFontesPagadoras() {
		return fontesPagadoras;
	}

	private static class BuscarFontesPagadorasRespostaKeys {
		private static final String FONTES_PAGADORAS = "FontesPagadoras";
	}
}
