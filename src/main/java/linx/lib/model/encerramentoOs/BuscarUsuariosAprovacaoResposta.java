/*
 * Parses the answer listing approving users: RespostaServico takes the nested Resposta, then each
 * UsuariosAprovacao element becomes a UsuarioAprovacao.
 */
package linx.lib.model.encerramentoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of BUSCAR_USUARIOS_APROVACAO.
 */
public class BuscarUsuariosAprovacaoResposta extends RespostaServico {

	private List<UsuarioAprovacao> usuariosAprovacao = new ArrayList<>();

	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public BuscarUsuariosAprovacaoResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
		// A missing or null array leaves the list empty rather than null, so callers can iterate
		// without a check.
		if (!json.isNull(BuscarUsuariosAprovacaoRespostaKeys.USUARIOS_APROVACAO)) {
			JSONArray array = json.getJSONArray(BuscarUsuariosAprovacaoRespostaKeys.USUARIOS_APROVACAO);
			for (int i = 0; i < array.length(); i++) {
				// Elements are parsed in order; one that is not a JSON object makes getJSONObject
				// throw and ends the parse.
				this.usuariosAprovacao.add(new UsuarioAprovacao(array.getJSONObject(i)));
			}
		}
	}

	public List<UsuarioAprovacao> getUsuariosAprovacao() {
		return usuariosAprovacao;
	}

	private static class BuscarUsuariosAprovacaoRespostaKeys {
		private static final String USUARIOS_APROVACAO = "UsuariosAprovacao";
	}
}
