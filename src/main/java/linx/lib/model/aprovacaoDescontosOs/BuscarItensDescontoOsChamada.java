/*
 * Holds a branch, a user code and a recursion flag for a discount items query, and writes them as
 * a JSON object through toJson under fixed keys.
 */
package linx.lib.model.aprovacaoDescontosOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscarItensDescontoOsChamada {
	
	private Filial filial;
	
	private String codigoUsuario;
	
	private boolean recursivo;
	
	public Filial getFilial () {
		return this.filial;
	}
	
	public void setFilial (Filial filial) {
		this.filial = filial;
	}
	
	public String getCodigoUsuario () {
		return this.codigoUsuario;
	}
	
	public void setCodigoUsuario (String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}
	
	public boolean isRecursivo () {
		return this.recursivo;
	}
	
	public void setRecursivo (boolean recursivo) {
		this.recursivo = recursivo;
	}
	
	/**
	 * filial must be set before this is called, because toJsonObject is called on it with no null
	 * check. A null codigoUsuario is dropped from the output by org.json, while recursivo is
	 * always written and is false by default.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject output = new JSONObject();
		
		output.put(BuscarItensDescontoOsChamadaKeys.FILIAL, this.filial.toJsonObject());
		output.put(BuscarItensDescontoOsChamadaKeys.CODIGO_USUARIO, this.codigoUsuario);
		output.put(BuscarItensDescontoOsChamadaKeys.RECURSIVO, this.recursivo);
		
		return output;
	}
	
	
	
	private static class BuscarItensDescontoOsChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_USUARIO = "CodigoUsuario";
		private static final String RECURSIVO = "Recursivo";
	}
}
