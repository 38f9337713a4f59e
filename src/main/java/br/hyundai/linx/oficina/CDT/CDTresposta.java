package br.hyundai.linx.oficina.CDT;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.RespostaServico;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service response. The base class reads the nested "Resposta" object, and the remaining fields
 * are optional top-level keys.
 */
public class CDTresposta extends RespostaServico {

	/**
	 * @NomeMecanico - "NomeMecanico" 
	 * Preenchido apenas se vier na resposta.
	 */
	private String nomeMecanico;
	

	/**
	 * @ListaServicos - Servicos advindos de uma CDT.
	 * Preenchido apenas se vier na resposta.
	 */	
	private List<ListaServicos> listaServicos;
	
	/**
	 * @Horario - null se o servidor não retornar esta informação
	 */	
	private Horarios horarios; 
	
	/**
	 * @CodigoMecanico - zero por default, preenchido apenas se vier na resposta
	 */		
	private int codigoMecanico;
	
	
	public String getNomeMecanico() {
		return nomeMecanico;
	}

	public void setNomeMecanico(String nomeMecanico) {
		this.nomeMecanico = nomeMecanico;
	}
	

	public int getCodigoMecanico() {
		return codigoMecanico;
	}

	public void setCodigoMecanico(int codigoMecanico) {
		this.codigoMecanico = codigoMecanico;
	}
	

	public List<ListaServicos> getListaServicos() {
		return listaServicos;
	}

	/**
	 * Stores the list as given. The JSONArray overload builds a new list instead.
	 */
	public void setListaServicos(ArrayList<ListaServicos> listaServicos) {
		this.listaServicos = listaServicos;
	}
	

	public CDTresposta(JSONObject response) throws JSONException, ParseException {
		// Throws JSONException when "Resposta" is missing, before any optional key is read.
		super(response.getJSONObject("Resposta"));
		if(response.has(CDTrespostaKeys.NOME_MECANICO))
			this.setNomeMecanico(response.getString(CDTrespostaKeys.NOME_MECANICO));
			
		if(response.has(CDTrespostaKeys.LISTA_SERVICOS))
			this.setListaServicos(response.getJSONArray(CDTrespostaKeys.LISTA_SERVICOS));
		
		// The key is "Horario" (singular). Exceptions from Horarios propagate out of this
		// constructor.
		if(response.has(CDTrespostaKeys.HORARIOS))
			this.setHorarios(response.getJSONObject(CDTrespostaKeys.HORARIOS));
		
		// A value that is not numeric throws JSONException.
		if(response.has(CDTrespostaKeys.CODIGO_MECANICO))
			this.setCodigoMecanico(response.getInt(CDTrespostaKeys.CODIGO_MECANICO ));
		
	}

	
	
	private static class CDTrespostaKeys {
		private static final String HORARIOS = "Horario";
		private static final String LISTA_SERVICOS = "ListaServicos";
		private static final String CODIGO_MECANICO = "CodigoMecanico";
		private static final String NOME_MECANICO = "NomeMecanico";
		
	}

	
	/**
	 * Monta a lista de servicos a partir de um JSONArray.
	 * @param ListaServicosJson
	 * @throws JSONException 
	 */		
	public void setListaServicos(JSONArray ListaServicosJson) throws JSONException {
		// The field is replaced before the loop. An empty array gives an empty list, not null. An
		// element that is not an object throws JSONException and leaves the field holding only the
		// entries parsed so far.
		this.listaServicos = new ArrayList<ListaServicos>();
		for (int i = 0, lenLista = ListaServicosJson.length(); i < lenLista; i++) {
			JSONObject arrayitem = ListaServicosJson.getJSONObject(i);
			this.listaServicos.add(new ListaServicos(arrayitem));
		}		
	}
	

	public Horarios getHorarios() {
		return horarios;
	}

	public void setHorarios(Horarios horarios) {
		this.horarios = horarios;
	}
	
	/**
	 * Sobrecarga de metodo: monta os Horarios a partir de um JSONObject.
	 * @param horarioJson
	 * @throws ParseException 
	 * @throws JSONException 
	 */	
	public void setHorarios(JSONObject horarioJson) throws JSONException, ParseException {
		this.horarios = new Horarios(horarioJson);
		
	}

}
