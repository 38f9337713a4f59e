/*
 * Models a service order summary that is built from a JSON object and passed between Android
 * components as a Parcelable. The JSON constructor requires eleven keys and treats CodigoCliente
 * as optional, filling twelve string fields. The Parcel constructor and writeToParcel copy those
 * same twelve fields in one fixed order, and CREATOR is what the Android framework calls to
 * rebuild instances and arrays from a Parcel. Because the Parcel format is purely positional, a
 * field added or moved must be changed at the same position in both the Parcel constructor and
 * writeToParcel.
 */
package linx.lib.model.valorizacaoOs;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdemServico implements Parcelable {

    /***************************************
     * Parcelable related functionality
     **************************************/

    public static final Creator<OrdemServico> CREATOR = new Creator<OrdemServico>() {
        // Used by the framework to allocate typed arrays; every entry starts out null.
        @Override
        public OrdemServico[] newArray(int size) {
            return new OrdemServico[size];
        }

        @Override
        public OrdemServico createFromParcel(Parcel in) {
            return new OrdemServico(in);
        }
    };

    /**
     * Reads the strings in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so a mismatch shifts every later value into the wrong field; for example, swapping
     * two reads would put the placa into veiculo and vice versa.
     */
    public OrdemServico(Parcel in){
        nomeCliente = in.readString();
        codigoOs = in.readString();
        nomeConsultor = in.readString();
        placa = in.readString();
        veiculo = in.readString();
        anoFabricacaoModelo = in.readString();
        dtaAbertura = in.readString();
        total = in.readString();
        chassi = in.readString();
        status = in.readString();
        codigoCliente = in.readString();
        cliente = in.readString();
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors needing special
     * handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nomeCliente);
        dest.writeString(codigoOs);
        dest.writeString(nomeConsultor);
        dest.writeString(placa);
        dest.writeString(veiculo);
        dest.writeString(anoFabricacaoModelo);
        dest.writeString(dtaAbertura);
        dest.writeString(total);
        dest.writeString(chassi);
        dest.writeString(status);
        dest.writeString(codigoCliente);
        dest.writeString(cliente);
    }

	/**
	 * Every value is held as a string, including the total and the opening date, without parsing.
	 */
	private String nomeCliente;
	private String codigoOs;
	private String nomeConsultor;
	private String placa;
	private String veiculo;
	private String anoFabricacaoModelo;
	private String dtaAbertura;
	private String total;
	private String chassi;
	private String status;
	private String codigoCliente;
	private String cliente;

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
	public String getNomeConsultor() {
		return nomeConsultor;
	}
	public void setNomeConsultor(String nomeConsultor) {
		this.nomeConsultor = nomeConsultor;
	}
	public String getPlaca() {
		return placa;
	}
	public void setPlaca(String placa) {
		this.placa = placa;
	}
	public String getVeiculo() {
		return veiculo;
	}
	public void setVeiculo(String veiculo) {
		this.veiculo = veiculo;
	}
	public String getAnoFabricacaoModelo() {
		return anoFabricacaoModelo;
	}
	public void setAnoFabricacaoModelo(String anoFabricacaoModelo) {
		this.anoFabricacaoModelo = anoFabricacaoModelo;
	}
	public String getDtaAbertura() {
		return dtaAbertura;
	}
	public void setDtaAbertura(String dtaAbertura) {
		this.dtaAbertura = dtaAbertura;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
	public void setChassi(String chassi) {
		this.chassi = chassi;
	}
	
	public String getChassi() {
		return chassi;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getCodigoCliente() {
        return codigoCliente;
    }
	public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }
	public String getCliente() {
        return cliente;
    }
	public void setCliente(String cliente) {
        this.cliente = cliente;
    }
	/**
	 * Checks required keys in declaration order and stops at the first missing one with a
	 * JSONException naming it. Fields are set through setters as they are read, but on a throw the
	 * partly filled object is never returned to the caller.
	 */
	public OrdemServico(JSONObject jsonObject) throws JSONException {
	    if(!jsonObject.has(OrdemServicoKeys.NOME_CLIENTE)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.NOME_CLIENTE + "\".");
        } else{
            this.setNomeCliente(jsonObject.getString(OrdemServicoKeys.NOME_CLIENTE));
        }
	    if(!jsonObject.has(OrdemServicoKeys.CODIGO_OS)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.CODIGO_OS + "\".");
        } else{
            this.setCodigoOs(jsonObject.getString(OrdemServicoKeys.CODIGO_OS));
        }
	    if(!jsonObject.has(OrdemServicoKeys.NOME_CONSULTOR)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.NOME_CONSULTOR + "\".");
        } else{
            this.setNomeConsultor(jsonObject.getString(OrdemServicoKeys.NOME_CONSULTOR));
        }
	    if(!jsonObject.has(OrdemServicoKeys.PLACA)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.PLACA + "\".");
        } else{
            this.setPlaca(jsonObject.getString(OrdemServicoKeys.PLACA));
        }
	    if(!jsonObject.has(OrdemServicoKeys.VEICULO)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.VEICULO + "\".");
        } else{
            this.setVeiculo(jsonObject.getString(OrdemServicoKeys.VEICULO));
        }
	    if(!jsonObject.has(OrdemServicoKeys.ANO_FABRICACAO_MODELO)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.ANO_FABRICACAO_MODELO + "\".");
        } else{
            this.setAnoFabricacaoModelo(jsonObject.getString(OrdemServicoKeys.ANO_FABRICACAO_MODELO));
        }
	    if(!jsonObject.has(OrdemServicoKeys.DTA_ABERTURA)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.DTA_ABERTURA + "\".");
        } else{
            this.setDtaAbertura(jsonObject.getString(OrdemServicoKeys.DTA_ABERTURA));
        }
	    if(!jsonObject.has(OrdemServicoKeys.TOTAL)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.TOTAL + "\".");
        } else{
            this.setTotal(jsonObject.getString(OrdemServicoKeys.TOTAL));
        }
	    if(!jsonObject.has(OrdemServicoKeys.CHASSI)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.CHASSI + "\".");
        } else{
            this.setChassi(jsonObject.getString(OrdemServicoKeys.CHASSI));
        }
	    if(!jsonObject.has(OrdemServicoKeys.STATUS)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.STATUS + "\".");
        } else{
            this.setStatus(jsonObject.getString(OrdemServicoKeys.STATUS));
        }
	    
	    // CodigoCliente is optional
	    if(jsonObject.has(OrdemServicoKeys.CODIGO_CLIENTE)){
            // When the key is absent, codigoCliente stays null; toString then prints it as 'null',
            // and the Parcel round trip keeps it null.
            this.setCodigoCliente(jsonObject.getString(OrdemServicoKeys.CODIGO_CLIENTE));
        }
	    // Cliente is required even though it comes after the optional key, so an object without it
	    // fails only after every earlier field has been read.
	    if(!jsonObject.has(OrdemServicoKeys.CLIENTE)){
            throw new JSONException("Missing key: \"" + OrdemServicoKeys.CLIENTE + "\".");
        } else{
            this.setCliente(jsonObject.getString(OrdemServicoKeys.CLIENTE));
        }
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes so that an empty value shows as '' in logs,
        // making it easy to tell apart from a missing one.
        return "OrdemServico{" +
                "nomeCliente='" + nomeCliente + '\'' +
                ", codigoOs='" + codigoOs + '\'' +
                ", nomeConsultor='" + nomeConsultor + '\'' +
                ", placa='" + placa + '\'' +
                ", veiculo='" + veiculo + '\'' +
                ", anoFabricacaoModelo='" + anoFabricacaoModelo + '\'' +
                ", dtaAbertura='" + dtaAbertura + '\'' +
                ", total='" + total + '\'' +
                ", chassi='" + chassi + '\'' +
                ", status='" + status + '\''+
                ", codigoCliente='" + codigoCliente + '\''+
                ", cliente=" + cliente +
                "]";
    }

    /**
     * Wire names read by the JSON constructor; CODIGO_CLIENTE is the only one whose absence is
     * tolerated.
     */
    private static class OrdemServicoKeys{
        public static final String NOME_CLIENTE = "NomeCliente";
        public static final String CODIGO_OS = "CodigoOs";
        public static final String NOME_CONSULTOR = "NomeConsultor";
        public static final String PLACA = "Placa";
        public static final String VEICULO = "Veiculo";
        public static final String ANO_FABRICACAO_MODELO = "AnoFabricacaoModelo";
        public static final String DTA_ABERTURA = "DtaAbertura";
        public static final String TOTAL = "Total";
        public static final String CHASSI = "Chassi";
        public static final String STATUS = "Status";
        public static final String CODIGO_CLIENTE = "CodigoCliente";
        public static final String CLIENTE = "Cliente";
    }
}
