package linx.lib.model.fichaAtendimento;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of carregarCamposFichaAtendimento (FormasContato, OrigensTrafego, FamiliasVeiculos,
 * ConsultoresVenda) and of carregarStatusConsultorVenda (ConsultoresVenda only). Absent lists come
 * back empty.
 */
public class CarregarCamposFichaAtendimentoResposta extends RespostaServico {

	private List<OpcaoFichaAtendimento> formasContato = new ArrayList<OpcaoFichaAtendimento>();
	private List<OpcaoFichaAtendimento> origensTrafego = new ArrayList<OpcaoFichaAtendimento>();
	private List<OpcaoFichaAtendimento> familiasVeiculos = new ArrayList<OpcaoFichaAtendimento>();
	private ArrayList<ConsultorVenda> consultoresVenda = new ArrayList<ConsultorVenda>();

	public CarregarCamposFichaAtendimentoResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject(RespostaServicoKeys.RESPOSTA));

		lerOpcoes(output.optJSONArray(Keys.FORMAS_CONTATO), formasContato, "CodigoFormaContato", "DescricaoFormaContato");
		lerOpcoes(output.optJSONArray(Keys.ORIGENS_TRAFEGO), origensTrafego, "CodigoOrigemTrafego", "DescricaoOrigemTrafego");
		lerOpcoes(output.optJSONArray(Keys.FAMILIAS_VEICULOS), familiasVeiculos, "CodigoFamiliaVeiculo", "DescricaoFamiliaVeiculo");

		JSONArray consultores = output.optJSONArray(Keys.CONSULTORES_VENDA);
		if (consultores != null) {
			for (int i = 0; i < consultores.length(); i++) {
				consultoresVenda.add(new ConsultorVenda(consultores.getJSONObject(i)));
			}
		}
	}

	private static void lerOpcoes(JSONArray array, List<OpcaoFichaAtendimento> destino, String chaveCodigo, String chaveDescricao) throws JSONException {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				destino.add(new OpcaoFichaAtendimento(array.getJSONObject(i), chaveCodigo, chaveDescricao));
			}
		}
	}

	public List<OpcaoFichaAtendimento> getFormasContato() {
		return formasContato;
	}

	public List<OpcaoFichaAtendimento> getOrigensTrafego() {
		return origensTrafego;
	}

	public List<OpcaoFichaAtendimento> getFamiliasVeiculos() {
		return familiasVeiculos;
	}

	public ArrayList<ConsultorVenda> getConsultoresVenda() {
		return consultoresVenda;
	}

	private static class Keys {
		private static final String FORMAS_CONTATO = "FormasContato";
		private static final String ORIGENS_TRAFEGO = "OrigensTrafego";
		private static final String FAMILIAS_VEICULOS = "FamiliasVeiculos";
		private static final String CONSULTORES_VENDA = "ConsultoresVenda";
	}
}
