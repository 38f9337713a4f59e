/*
 * Request body naming a branch, a check-in number and a service-order number, which toJson turns
 * into one JSON object. Fields are filled through setters and read only when toJson runs.
 */
package linx.lib.model.checkin;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class ListaEvidencias{

	private static class ListaEvidenciasKeys{
        private static final String FILIAL = "Filial";
		private static final String NUMERO_CHECKIN = "NroCheckin";
		private static final String NUMERO_OS = "NroOs";
	}

    private Filial filial;
	private String nroCheckin;
	private String nroOS;

    /**
     * filial must be set before this call, because its toJson is called directly. A null number is
     * left out, since org.json's put removes the key for a null value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ListaEvidenciasKeys.FILIAL, this.filial.toJson());
        jsonObject.put(ListaEvidenciasKeys.NUMERO_CHECKIN, this.nroCheckin);
        jsonObject.put(ListaEvidenciasKeys.NUMERO_OS, this.nroOS);
        return jsonObject;
    }

    public Filial getFilial() { return filial; }

    public void setFilial(Filial filial) { this.filial = filial; }

	public String getNroCheckin() {
		return nroCheckin;
	}

	public void setNroCheckin(String nroCheckin) {
		this.nroCheckin = nroCheckin;
	}

	public String getNroOS() {
		return nroOS;
	}

	public void setNroOS(String nroOS) {
		this.nroOS = nroOS;
	}

}
