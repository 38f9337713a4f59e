/*
 * Parses a discount items reply: the nested "Resposta" object goes to RespostaServico, and the
 * required ItensDesconto array is turned into ItemDesconto objects in array order.
 */
package linx.lib.model.aprovacaoDescontosOs;

import java.util.ArrayList;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarItensDescontoOsResposta extends RespostaServico {
	public static final String NOME_OPERACAO = "buscarItensDescontoOsResposta";
	public static final int VALIDADE_OPERACAO = 10;
	
	private ArrayList<ItemDesconto> itensDesconto;

	public ArrayList<ItemDesconto> getItensDesconto () {
		return this.itensDesconto;
	}
	
	public void setItensDesconto (ArrayList<ItemDesconto> itensDesconto) {
		this.itensDesconto = itensDesconto;
	}
	
	/**
	 * Builds a new list, so any earlier items are replaced. Each element must be a JSON object,
	 * otherwise getJSONObject throws JSONException and the parse stops partway.
	 */
	public void setItensDesconto (JSONArray jsonArray) throws JSONException {
		this.itensDesconto = new ArrayList<ItemDesconto>();
		
		int jsonArrayLength = jsonArray.length();
		
		for (int i = 0; i < jsonArrayLength; i++) {
			JSONObject itemDescontoJs = jsonArray.getJSONObject(i);
			
			this.itensDesconto.add(
				new ItemDesconto(itemDescontoJs));
		}	
		
		this.setItensDesconto(this.itensDesconto);
	}

	public BuscarItensDescontoOsResposta(JSONObject output) throws JSONException {
		super(output.getJSONObject("Resposta"));
		
		// An absent key throws JSONException. A present value that is not an array, such as JSON
		// null, makes optJSONArray return null and leaves itensDesconto null.
		if(output.has(BuscarItensDescontoOsRespostaKeys.ITENS_DESCONTO)) {
			JSONArray js = output.optJSONArray(BuscarItensDescontoOsRespostaKeys.ITENS_DESCONTO);
			if(js != null) this.setItensDesconto(js);
		} else {
			throw new JSONException("Missing key: \"" + BuscarItensDescontoOsRespostaKeys.ITENS_DESCONTO + "\".");
		}
	}
	
	private static class BuscarItensDescontoOsRespostaKeys {	
		private static final String ITENS_DESCONTO = "ItensDesconto";
	}
}
