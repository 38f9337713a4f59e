/*
 * Holds the branch, user and date for a CDT request and turns them into a JSON object keyed by the
 * CDTchamadaKeys names.
 */
package br.hyundai.linx.oficina.CDT;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class CDTchamada {

	private Filial filial;
	private String usuario;
	private String data;

	public Filial getFilial() {
		return filial;
	}

	public void setFilial(Filial filial) {
		this.filial = filial;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public class CDTchamadaKeys{

		public static final String FILIAL = "Filial";
		public static final String USUARIO = "Usuario";
		public static final String DATA = "Data";
	}
	

	/***
	 * Transforma os parâmetros desse objeto em um JSONObject.
	 * @return
	 * @throws JSONException 
	 */
	public JSONObject toJson() throws JSONException {
		// filial must be set before calling, since toJsonObject is called on it directly and a
		// null filial throws NullPointerException. A null usuario or data leaves that key out,
		// because JSONObject.put with a null value removes the mapping.
		JSONObject cdtChamadaJson = new JSONObject();
		
		//Filial
		JSONObject filialJson = filial.toJsonObject();
		cdtChamadaJson.put(CDTchamadaKeys.FILIAL, filialJson);
		
		//Usuario
		cdtChamadaJson.put(CDTchamadaKeys.USUARIO, usuario);
		
		//Data
		cdtChamadaJson.put(CDTchamadaKeys.DATA, data);
		
		return cdtChamadaJson;
	}

	@Override
	public String toString() {
		return "CarregarAgendaMecanico [Filial=" + filial + ", Usuario=" + usuario
				+ ", Data=" + data + "]";
	}

}
