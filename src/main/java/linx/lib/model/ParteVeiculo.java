/*
 * Describes one vehicle part by a numeric code, a description and a list of Regiao entries. It can
 * be built from values or from a JSON object in which "CodigoParteVeiculo" and
 * "DescricaoParteVeiculo" are required. The optional "Regioes" array is converted one element at a
 * time through Regiao's JSON constructor.
 */
package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParteVeiculo {
	private int codigoParteVeiculo;
	private String descricaoParteVeiculo;
	private List<Regiao> regioes;

	/**
	 * Leaves regioes null. The JSON constructor, by contrast, always sets a list, which is empty
	 * when "Regioes" is absent.
	 */
	public ParteVeiculo(int codigoParteVeiculo, String descricaoParteVeiculo) {
		this.codigoParteVeiculo = codigoParteVeiculo;
		this.descricaoParteVeiculo = descricaoParteVeiculo;
	}

	public ParteVeiculo(JSONObject json) throws JSONException {
		this.setCodigoParteVeiculo(json.getInt("CodigoParteVeiculo"));
		this.setDescricaoParteVeiculo(json.getString("DescricaoParteVeiculo"));
		this.regioes = new ArrayList<Regiao>();
		if(json.has("Regioes")){
			JSONArray jsonArrayRegioes = json.getJSONArray("Regioes");
			int length = jsonArrayRegioes.length();
			for(int i = 0; i < length; i++){
				this.regioes.add(new Regiao(jsonArrayRegioes.getJSONObject(i)));
			}
		}
	}
	
	public ParteVeiculo(){}
	
	public int getCodigoParteVeiculo() {
		return codigoParteVeiculo;
	}

	public void setCodigoParteVeiculo(int codigoParteVeiculo) {
		this.codigoParteVeiculo = codigoParteVeiculo;
	}

	public String getDescricaoParteVeiculo() {
		return descricaoParteVeiculo;
	}

	public void setDescricaoParteVeiculo(String descricaoParteVeiculo) {
		this.descricaoParteVeiculo = descricaoParteVeiculo;
	}

	public List<Regiao> getRegioes() {
		return regioes;
	}

	public void setRegioes(List<Regiao> regioes) {
		this.regioes = regioes;
	}

	@Override
	public String toString() {
		return "ParteVeiculo [codigoParteVeiculo=" + codigoParteVeiculo + ", descricaoParteVeiculo="
				+ descricaoParteVeiculo + ", regioes=" + regioes + "]";
	}

}
