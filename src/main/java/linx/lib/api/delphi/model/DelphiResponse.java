/*
 * Holds the status read from the "Resposta" key; a missing status counts as an error.
 */
package linx.lib.api.delphi.model;

import com.google.gson.annotations.SerializedName;

public class DelphiResponse {

    @SerializedName(value = "Resposta")
    private Response response;

    public Response getResponse(){
        return response;
    }

    public Boolean hasError(){
        return response == null || response.hasError();
    }

    /**
     * A null message list yields "null"; otherwise the list's toString is used, e.g. "[a, b]".
     */
    public String errorDescription(){
        return (response == null ? "Servidor sem resposta" : String.valueOf(response.getMensagens()));
    }
}
