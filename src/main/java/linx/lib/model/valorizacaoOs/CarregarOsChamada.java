/*
 * Carries the parameters of a request that loads one service order, namely its code, the branch
 * and the usuario, and turns them into a JSONObject through toJson for sending.
 */
package linx.lib.model.valorizacaoOs;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe model do objeto da API CarregarOsChamada.
 */
public class CarregarOsChamada {

	private String codigoOs;
	
	private Filial filial;

	private String usuario;
		
	public String getCodigoOs() {
		return codigoOs;
	}
	
	public Filial getFilial() {
		return filial;
	}
	
	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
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
	
    /**
     * filial must be set first, since its toJsonObject is called without a null check. A null
     * codigoOs or usuario is dropped by put, so that key is missing from the result.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();        
        json.put(CarregarOsChamadaKeys.CODIGO_OS, this.codigoOs);
        json.put(CarregarOsChamadaKeys.FILIAL, this.filial.toJsonObject());
        json.put(CarregarOsChamadaKeys.USUARIO, this.usuario);
        
        return json;
    }

    @Override
    public String toString() {
        // The branch is rendered here by Filial's own toString, not by its JSON form, so this text
        // is meant for logs, not for the wire.
        return "CarregarOsChamada [codigoOs=" + codigoOs + ", filial=" + filial
                + ", usuario=" + usuario + "]";
    }

    private static class CarregarOsChamadaKeys {
        private static final String CODIGO_OS = "CodigoOs";
        private static final String FILIAL = "Filial";
        private static final String USUARIO = "Usuario";
    }
}
