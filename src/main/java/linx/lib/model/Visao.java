/*
 * Holds a photo path, a description and a list of ParteVeiculo entries. It is built from direct
 * values, from a JSON object, or empty and then filled through setters. The JSON constructor turns
 * each element of the PartesVeiculo array into a ParteVeiculo through that class's own JSON
 * constructor.
 */
package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Visao {
	private String caminhoFoto;
	private String descricaoVisaoVeiculo;
	private List<ParteVeiculo> partesVeiculo;
	
	public Visao(String caminhoFoto, String descricaoVisaoVeiculo, List<ParteVeiculo> partesVeiculo) {
		this.caminhoFoto = caminhoFoto;
		this.descricaoVisaoVeiculo = descricaoVisaoVeiculo;
		this.partesVeiculo = partesVeiculo;
	}
	
	/**
	 * CaminhoFoto and DescricaoVisaoVeiculo are copied only when present and stay null otherwise.
	 * PartesVeiculo is required: getJSONArray throws JSONException when the key is absent or its
	 * value is not an array.
	 */
	public Visao(JSONObject visao) throws JSONException {
		if (visao.has("CaminhoFoto")) {
			this.setCaminhoFoto(visao.getString("CaminhoFoto"));
		}
		
		if (visao.has("DescricaoVisaoVeiculo")){
			this.setDescricaoVisaoVeiculo (visao.getString("DescricaoVisaoVeiculo")) ; 
		}
		
		JSONArray partesVeiculoJsArray = visao.getJSONArray("PartesVeiculo");
		
		int partesVeiculoLength = partesVeiculoJsArray.length();
		this.partesVeiculo = new ArrayList<ParteVeiculo>();
		
		// Each array element must be a JSON object and is passed to ParteVeiculo in array order.
		// An empty array gives an empty list, not null.
		for (int i = 0; i < partesVeiculoLength; i++) {
			JSONObject jsPartesVeiculo = partesVeiculoJsArray.getJSONObject(i);
				
			this.partesVeiculo.add(new ParteVeiculo(jsPartesVeiculo));
		}
	}

	/**
	 * Leaves every field null, the list included, so partesVeiculo must be set before anything
	 * iterates it.
	 */
	public Visao() {

	}

	public String getCaminhoFoto() {
		return caminhoFoto;
	}
	public void setCaminhoFoto(String caminhoFoto) {
		this.caminhoFoto = caminhoFoto;
	}
	public String getDescricaoVisaoVeiculo() {
		return descricaoVisaoVeiculo;
	}
	public void setDescricaoVisaoVeiculo(String descricaoVisaoVeiculo) {
		this.descricaoVisaoVeiculo = descricaoVisaoVeiculo;
	}
	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public List<ParteVeiculo> getPartesVeiculo() {
		return partesVeiculo;
	}
	public void setPartesVeiculo(List<ParteVeiculo> partesVeiculo) {
		this.partesVeiculo = partesVeiculo;
	}

	@Override
	public String toString() {
		return "Visao [caminhoFoto=" + caminhoFoto + ", descricaoVisaoVeiculo="
				+ descricaoVisaoVeiculo + ", partesVeiculo=" + partesVeiculo
				+ "]";
	}
}
