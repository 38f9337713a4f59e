/*
 * Parses a discount search reply. The nested "Resposta" object goes to RespostaServico, then the
 * DescontosOs array becomes a list of DescontoOrdemServico and TotalRegistros becomes an int. Both
 * keys are required, and a missing one raises JSONException after the base class has already read
 * its part.
 */
package linx.lib.model.aprovacaoDescontosOs;

import java.util.ArrayList;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarDescontoOsResposta extends RespostaServico {
	public static final String NOME_OPERACAO = "buscarDescontoOsResposta";
	public static final int VALIDADE_OPERACAO = 10;
	
	private ArrayList<DescontoOrdemServico> descontos;

	private int totalRegistros;
	
	public ArrayList<DescontoOrdemServico> getDescontos () {
		return this.descontos;
	}
	
	public void setDescontos (ArrayList<DescontoOrdemServico> itensDesconto) {
		this.descontos = itensDesconto;
	}
	
	/**
	 * Replaces the list with a new one filled in array order. An element that is not a JSON
	 * object, or that lacks a field DescontoOrdemServico requires, throws JSONException and stops
	 * the parse.
	 */
	public void setDescontos (JSONArray jsonArray) throws JSONException {
		this.descontos = new ArrayList<DescontoOrdemServico>();
		
		int jsonArrayLength = jsonArray.length();
		
		for (int i = 0; i < jsonArrayLength; i++) {
			JSONObject descontoJs = jsonArray.getJSONObject(i);
			
			this.descontos.add(
				new DescontoOrdemServico(descontoJs));
		}	
		
		this.setDescontos(this.descontos);
	}

	public int getTotalRegistros() {
		return totalRegistros;
	}

	public void setTotalRegistros(int totalRegistros) {
		this.totalRegistros = totalRegistros;
	}

	public BuscarDescontoOsResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject("Resposta"));

		if (output.has(BuscarDescontoOsRespostaKeys.DESCONTOS_OS)) {
			// optJSONArray gives null when the key is present but its value is not an array, for
			// example JSON null. In that case descontos stays null instead of the parse failing.
			JSONArray js = output.optJSONArray(BuscarDescontoOsRespostaKeys.DESCONTOS_OS);
			if (js != null) this.setDescontos(js);
		} else {
			throw new JSONException("Missing key: \"" + BuscarDescontoOsRespostaKeys.DESCONTOS_OS + "\".");
		}
		
		if (output.has(BuscarDescontoOsRespostaKeys.TOTAL_REGISTROS)) {
			// getInt throws JSONException when the value cannot be converted to an int.
			this.setTotalRegistros(output.getInt(BuscarDescontoOsRespostaKeys.TOTAL_REGISTROS));
		} else {
			throw new JSONException("Missing key: \"" + BuscarDescontoOsRespostaKeys.TOTAL_REGISTROS + "\".");
		}
	}
	
	private static class BuscarDescontoOsRespostaKeys {	
		private static final String DESCONTOS_OS = "DescontosOs";
		
		private static final String TOTAL_REGISTROS = "TotalRegistros";
	}
}
