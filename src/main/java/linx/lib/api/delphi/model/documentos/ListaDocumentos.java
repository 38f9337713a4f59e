/*
 * Document-list reply: a status plus the documents found.
 */
package linx.lib.api.delphi.model.documentos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import linx.lib.api.delphi.model.DelphiResponse;

public class ListaDocumentos {

    /**
     * DelphiResponse reads "Resposta" again inside this key, so the error code and messages sit
     * two levels deep, under "Resposta" twice.
     */
    @SerializedName("Resposta")
    private DelphiResponse delphiResponse;
    @SerializedName("ListaDocumentos")
    private ArrayList<Documento> documentos;

    public DelphiResponse getDelphiResponse() {
        return delphiResponse;
    }

    public ArrayList<Documento> getDocumentos() {
        return documentos;
    }


}
