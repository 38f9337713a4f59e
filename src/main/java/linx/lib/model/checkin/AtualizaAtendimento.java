package linx.lib.model.checkin;

import linx.lib.model.Filial;
import lombok.Setter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of atualizaAtendimento: whether the client waits ("S"/"N") and the delivery forecast
 * ("dd/MM/yyyy HH:mm:ss") of the contact.
 */
@Setter
public class AtualizaAtendimento {

    private Filial filial;
    private int contato;
    private String clienteAguarda;
    private String dtaPrevisao;

    /**
     * A null value drops its key from the object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(AtualizaAtendimentoKeys.FILIAL, filial != null ? filial.toJsonObject() : null);
        obj.put(AtualizaAtendimentoKeys.CONTATO, contato);
        obj.put(AtualizaAtendimentoKeys.CLIENTE_AGUARDA, clienteAguarda);
        obj.put(AtualizaAtendimentoKeys.DTA_PREVISAO, dtaPrevisao);
        return obj;
    }

    private static class AtualizaAtendimentoKeys {
        private static final String FILIAL = "Filial";
        private static final String CONTATO = "Contato";
        private static final String CLIENTE_AGUARDA = "ClienteAguarda";
        private static final String DTA_PREVISAO = "DtaPrevisao";
    }
}
