/*
 * Holds the filters of a service-order search request and turns them into a JSONObject to send.
 * Callers fill the fields through setters, then call toJson. toJson writes each string filter
 * under its wire key and nests the branch and result-range objects through their own toJsonObject
 * methods. The order of setter calls does not matter, but both nested objects must be present
 * before serialising.
 */
package linx.lib.model.valorizacaoOs;

import linx.lib.model.Filial;
import linx.lib.model.IntervaloResultado;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe model do objeto da API BuscarOsChamada.
 */
public class BuscarOsChamada {
    
	/**
	 * String filters go straight to JSONObject.put. org.json removes a key when its value is null,
	 * so a filter left unset is simply absent from the request, not sent as null.
	 */
	private String codigoOs;
	private String nomeCliente;
	private String placa;
	private Filial filial;
	private String chassi;
	private String status;
	/**
	 * Result window sent with the search; toJson dereferences it, so it has to be set before
	 * serialising.
	 */
	private IntervaloResultado intervaloResultado;

	public IntervaloResultado getIntervaloResultado() {
		return intervaloResultado;
	}

	public void setIntervaloResultado(IntervaloResultado intervaloResultado) {
		this.intervaloResultado = intervaloResultado;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}
	
	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	
	public String getCodigoOs() {
		return codigoOs;
	}
	
	public void setCodigoOs(String codigoOs) {
		this.codigoOs = codigoOs;
	}
	
	public String getPlaca() {
		return placa;
	}
	
	public void setPlaca(String placa) {
		this.placa = placa;
	}
		
    public Filial getFilial(){
        return filial;
    }
    public void setFilial(Filial filial){
       this.filial = filial;
    }
	
    public void setChassi(String chassi) {
        this.chassi = chassi;
    }
    
    public String getChassi() {
        return chassi;
    }
	
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * filial and intervaloResultado must both be non-null here, because toJsonObject is called on
     * each without a check. If either is null, a NullPointerException is thrown and no JSON is
     * returned. A JSONException from the nested serialisers propagates unchanged.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(BuscarOsChamadaKeys.NOME_CLIENTE, this.nomeCliente);
        json.put(BuscarOsChamadaKeys.CODIGO_OS, this.codigoOs);
        json.put(BuscarOsChamadaKeys.PLACA, this.placa);
        json.put(BuscarOsChamadaKeys.FILIAL, this.filial.toJsonObject());
        json.put(BuscarOsChamadaKeys.CHASSI, this.chassi);
        json.put(BuscarOsChamadaKeys.STATUS, this.status);
        json.put(BuscarOsChamadaKeys.INTERVALO_RESULTADO, this.intervaloResultado.toJsonObject());

        return json;
    }

    /**
     * Wire names shared by toJson only; changing a value here changes the request format.
     */
    private static class BuscarOsChamadaKeys {
        private static final String NOME_CLIENTE = "NomeCliente";
        private static final String CODIGO_OS = "CodigoOs";
        private static final String PLACA = "Placa";
        private static final String FILIAL = "Filial";
        private static final String CHASSI = "Chassi";
        private static final String STATUS = "Status";
        private static final String INTERVALO_RESULTADO = "IntervaloResultado";
    }
}
