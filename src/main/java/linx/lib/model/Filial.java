/*
 * Represents a branch that is identified by a dotted code such as "12.3". It is built from JSON in
 * either a full or a short form and written back in matching forms. The full form is chosen when
 * the JSON has a "Padrao" key and also reads the name, the default flag, the integer feature list
 * and "PPSoHabilitado". Otherwise only "CodigoFilial" and "Bandeira" are read. Four accessors
 * split the code at its dot: two return the parts as text and two parse them as integers.
 */
package linx.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filial {
	
	private String codigoFilial;
	private String nomeFilial;
	private String bandeira;
	private boolean padrao;
	private boolean PPSoHabilitado;
	private List<Integer> funcionalidades;
	
	public Filial() {
		super();
		this.funcionalidades = new ArrayList<Integer>();
	}

	/**
	 * In the full form every listed key is required: getString, getBoolean and getJSONArray each
	 * throw JSONException when their key is missing.
	 */
	public Filial(JSONObject json) throws JSONException {
		this();
		if(json.has("Padrao")){
			this.setCodigoFilial(json.getString("CodigoFilial"));
			this.setNomeFilial(json.getString("NomeFilial"));
			this.setBandeira(json.getString("Bandeira"));
			this.setPadrao(json.getBoolean("Padrao"));
			this.setFuncionalidades(json.getJSONArray("Funcionalidades"));
			this.setPPSoHabilitado(json.getBoolean("PPSoHabilitado"));
		}else{
			this.setCodigoFilial(json.getString("CodigoFilial"));
			this.setBandeira(json.getString("Bandeira"));
		}
	}
	
	/**
	 * Writes the short form, which matches the branch of the JSON constructor that runs when there
	 * is no "Padrao" key.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("CodigoFilial", this.getCodigoFilial());
		json.put("Bandeira", this.getBandeira());
		return json;
	}
	
	/**
	 * Unlike the other constructors, this one leaves funcionalidades null. A list must therefore
	 * be set through setFuncionalidades(List) before toJson or setFuncionalidades(JSONArray) is
	 * used.
	 */
	public Filial(String codigoFilial, String bandeira) {
		super();
		this.setBandeira(bandeira);
		this.setCodigoFilial(codigoFilial);
	}
	
	public boolean isPPSoHabilitado() {
		return PPSoHabilitado;
	}

	public void setPPSoHabilitado(boolean pPSoHabilitado) {
		PPSoHabilitado = pPSoHabilitado;
	}
	
	/**
	 * @return the codigoFilial
	 */
	public String getCodigoFilial() {
		return codigoFilial;
	}

	/**
	 * @return the nomeFilial
	 */
	public String getNomeFilial() {
		return nomeFilial;
	}

	/**
	 * @return the bandeira
	 */
	public String getBandeira() {
		return bandeira;
	}

	public boolean isPadrao() {
		return padrao;
	}

	public List<Integer> getFuncionalidades() {
		return funcionalidades;
	}

	/**
	 * @param codigoFilial the codigoFilial to set
	 */
	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	/**
	 * @param nomeFilial the nomeFilial to set
	 */
	public void setNomeFilial(String nomeFilial) {
		this.nomeFilial = nomeFilial;
	}

	/**
	 * @param bandeira the bandeira to set
	 */
	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public void setPadrao(boolean padrao) {
		this.padrao = padrao;
	}

	public void setFuncionalidades(List<Integer> funcionalidades) {
		this.funcionalidades = funcionalidades;
	}
	
	/**
	 * Clears and refills the current list in place instead of assigning a new one, so a list
	 * passed earlier to setFuncionalidades(List) is itself changed. A null array leaves the list
	 * empty.
	 */
	public void setFuncionalidades(JSONArray json) throws JSONException {
		this.funcionalidades.clear();
		
		if(json != null){
			for (int i = 0, l = json.length(); i < l; i++)
				this.funcionalidades.add(json.getInt(i));
		}
	}

	/**
	 * The dot is escaped because split takes a regex. For "12.3" this returns "12"; for a code
	 * with no dot it returns the whole code.
	 */
	public String getCodigoEmpresa(){
		String id[] = codigoFilial.split("\\.");
		String codigoEmpresa = "";
		if(id.length >= 1)
			codigoEmpresa = id[0];
		return codigoEmpresa;
	}
	
	/**
	 * For "12.3" this returns "3"; for a code with no dot it returns "".
	 */
	public String getCodigoRevenda(){
		String id[] = codigoFilial.split("\\.");
		String codigoRevenda = "";
		if(id.length >= 2)
			codigoRevenda = id[1];
		return codigoRevenda;
	}

	/**
	 * For "12.3", indexOf gives 2, substring(0, 2) gives "12" and the method returns 12. Without a
	 * dot, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public int getEmpresa(){
		Integer indexPonto = codigoFilial.indexOf('.');
		String empresa = codigoFilial.substring(0, indexPonto);
		return Integer.parseInt(empresa);
	}
	
	/**
	 * For "12.3", substring(3) gives "3" and the method returns 3. Without a dot, substring(0) is
	 * the whole code, so "12" returns 12.
	 */
	public int getRevenda(){
		Integer indexPonto = codigoFilial.indexOf('.');
		String revenda = codigoFilial.substring(indexPonto+1);
		return Integer.parseInt(revenda);
	}
	
	@Override
	public String toString() {
		return this.nomeFilial;
		
	}
	
	public String toJsonString() throws JSONException{
		JSONObject jsonFilial;
		jsonFilial = new JSONObject();
		jsonFilial.put("CodigoFilial", codigoFilial);
		return jsonFilial.toString();
	}
	
	/**
	 * Retorno um JSONObject equivalente a essa Filial
	 * @return JSONObject correspondente
	 * @throws JSONException 
	 */
	public JSONObject toJson() throws JSONException {
		// Writes every field under the same keys the full-form constructor reads, so the output
		// can be parsed back into an equivalent Filial.
		JSONArray jsonFuncionalidades = new JSONArray();
		for(Integer funcionalidade: this.funcionalidades){
			jsonFuncionalidades.put((int) funcionalidade);
		}
		JSONObject json = new JSONObject();
		json.put("CodigoFilial", this.getCodigoFilial());
		json.put("NomeFilial", this.getNomeFilial());
		json.put("Bandeira", this.getBandeira());
		json.put("Padrao", this.isPadrao());
		json.put("Funcionalidades", jsonFuncionalidades);
		json.put("PPSoHabilitado", this.isPPSoHabilitado());
		
		return json;
	}
}
