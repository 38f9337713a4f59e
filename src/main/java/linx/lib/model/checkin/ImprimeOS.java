package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of ImpressaoOS: generates the OS document (by OS or by schedule number) and, with
 * Email set, sends it to the comma separated addresses of ListaEmail.
 */
@Setter
public class ImprimeOS {

    private Filial filial;
    private int codUsuario;
    private int nroOS;
    private int nroAgenda;
    private boolean email;
    private String listaEmail;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(ImprimeOSKeys.FILIAL, filial != null ? filial.toJsonObject() : null);
        obj.put(ImprimeOSKeys.COD_USUARIO, codUsuario);
        obj.put(ImprimeOSKeys.NRO_OS, nroOS);
        obj.put(ImprimeOSKeys.NRO_AGENDA, nroAgenda);
        obj.put(ImprimeOSKeys.EMAIL, email);
        obj.put(ImprimeOSKeys.LISTA_EMAIL, listaEmail);
        return obj;
    }

    private static class ImprimeOSKeys {
        private static final String FILIAL = "Filial";
        private static final String COD_USUARIO = "CodUsuario";
        private static final String NRO_OS = "NroOS";
        private static final String NRO_AGENDA = "NroAgenda";
        private static final String EMAIL = "Email";
        private static final String LISTA_EMAIL = "ListaEmail";
    }
}
