/*
 * Describes a vehicle type by a code, a description and a list of Visao views. It can be built
 * from values or from JSON in which "VisoesVeiculo" is turned one element at a time into Visao
 * objects. The static getCodigoParteVeiculo searches a list of types for a matching code and then
 * reads the first part of that type's first view.
 */
package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipoVeiculo {
	private int codigoTipoVeiculo;
	private String descricaoTipoVeiculo;
	private List<Visao> visoesVeiculo;
	
	public TipoVeiculo(int codigoTipoVeiculo, String descricaoTipoVeiculo, List<Visao> visoesVeiculo) {
		this.codigoTipoVeiculo = codigoTipoVeiculo;
		this.descricaoTipoVeiculo = descricaoTipoVeiculo;
		this.visoesVeiculo = visoesVeiculo;
	}

	/**
	 * All three keys are required. getJSONArray throws JSONException when "VisoesVeiculo" is
	 * missing, so the whole type fails to parse.
	 */
	public TipoVeiculo(JSONObject json) throws JSONException {
		this.setCodigoTipoVeiculo(json.getInt("CodigoTipoVeiculo"));
		this.setDescricaoTipoVeiculo(json.getString("DescricaoTipoVeiculo"));
		JSONArray jsonArrayVisoesVeiculo = json.getJSONArray("VisoesVeiculo");
		this.visoesVeiculo = new ArrayList<Visao>();
		int length = jsonArrayVisoesVeiculo.length();
		for(int i = 0; i < length; i++){
			this.visoesVeiculo.add(new Visao(jsonArrayVisoesVeiculo.getJSONObject(i)));
		}
	}
	
	public TipoVeiculo(){}
	
	public int getCodigoTipoVeiculo() {
		return codigoTipoVeiculo;
	}

	public void setCodigoTipoVeiculo(int codigoTipoVeiculo) {
		this.codigoTipoVeiculo = codigoTipoVeiculo;
	}

	public String getDescricaoTipoVeiculo() {
		return descricaoTipoVeiculo;
	}

	public void setDescricaoTipoVeiculo(String descricaoTipoVeiculo) {
		this.descricaoTipoVeiculo = descricaoTipoVeiculo;
	}

	public List<Visao> getVisoesVeiculo() {
		return visoesVeiculo;
	}

	public void setVisoesVeiculo(List<Visao> visoesVeiculo) {
		this.visoesVeiculo = visoesVeiculo;
	}
	
	/**
	 * Retorna o código da primeira parte da primeira visão do tipo de veículo informado,
	 * ou -1 se o tipo não estiver na lista.
	 */
	public static int getCodigoParteVeiculo(List<TipoVeiculo> tiposVeiculo, int codigoTipoVeiculo) {
		// Stays -1 when the list is empty or no type matches. The first match wins and the loop
		// stops. The matching type must have at least one view with at least one part, because
		// get(0) on an empty list throws IndexOutOfBoundsException.
		int codigoParteVeiculo = -1;
		for (TipoVeiculo tipoVeiculo : tiposVeiculo) {
			if (tipoVeiculo.getCodigoTipoVeiculo() == codigoTipoVeiculo) {
				codigoParteVeiculo = tipoVeiculo.getVisoesVeiculo().get(0).getPartesVeiculo().get(0).getCodigoParteVeiculo();
				break;
			}
		}
		return codigoParteVeiculo;
	}

	@Override
	public String toString() {
		return this.descricaoTipoVeiculo;
	}
	
}
