/*
 * Parses the reply that feeds the evaluation form. After the envelope goes to the superclass, four
 * optional arrays are read in turn, and each element becomes a TipoVeiculo, ItemChecklist,
 * ComponenteVeiculo or NotaComponenteVeiculo.
 */
package linx.lib.model.avaliacaoSeminovo;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;
import linx.lib.model.TipoVeiculo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of carregarCamposAvaliacaoSeminovo: vehicle types with their views, checklist items,
 * vehicle components and the conservation grades a component may get.
 */
public class CarregarCamposAvaliacaoSeminovoResposta extends RespostaServico {

	private List<TipoVeiculo> tiposVeiculo = new ArrayList<TipoVeiculo>();
	private List<ItemChecklist> itensChecklist = new ArrayList<ItemChecklist>();
	private List<ComponenteVeiculo> componenteVeiculos = new ArrayList<ComponenteVeiculo>();
	private List<NotaComponenteVeiculo> notasComponenteVeiculo = new ArrayList<NotaComponenteVeiculo>();

	public CarregarCamposAvaliacaoSeminovoResposta(JSONObject json) throws JSONException {
		super(json.getJSONObject("Resposta"));
		// The null test sits in each loop condition, so a missing or non-array key leaves that
		// list empty without stopping the others.
		JSONArray array = json.optJSONArray("TiposVeiculo");
		for (int i = 0; array != null && i < array.length(); i++) {
			tiposVeiculo.add(new TipoVeiculo(array.getJSONObject(i)));
		}
		array = json.optJSONArray("ItensChecklist");
		for (int i = 0; array != null && i < array.length(); i++) {
			itensChecklist.add(new ItemChecklist(array.getJSONObject(i)));
		}
		array = json.optJSONArray("ComponentesVeiculo");
		// ComponenteVeiculo requires both of its keys, so one incomplete component makes this
		// constructor throw JSONException, and no partial reply is returned.
		for (int i = 0; array != null && i < array.length(); i++) {
			componenteVeiculos.add(new ComponenteVeiculo(array.getJSONObject(i)));
		}
		array = json.optJSONArray("NotasComponenteVeiculo");
		for (int i = 0; array != null && i < array.length(); i++) {
			notasComponenteVeiculo.add(new NotaComponenteVeiculo(array.getJSONObject(i)));
		}
	}

	public List<TipoVeiculo> getTiposVeiculo() {
		return tiposVeiculo;
	}

	public List<ItemChecklist> getItensChecklist() {
		return itensChecklist;
	}

	/**
	 * Every getter returns the internal list, never null, and changes made through it affect this
	 * reply.
	 */
	public List<ComponenteVeiculo> getComponenteVeiculos() {
		return componenteVeiculos;
	}

	public List<NotaComponenteVeiculo> getNotasComponenteVeiculo() {
		return notasComponenteVeiculo;
	}
}
