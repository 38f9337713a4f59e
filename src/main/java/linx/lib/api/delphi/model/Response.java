/*
 * Status block holding an error code and the server's messages.
 */
package linx.lib.api.delphi.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {

    @SerializedName(value = "Erro")
    private String erro;
    @SerializedName(value = "Mensagens")
    private List<String> mensagens;

    /**
     * Only a present code other than "0" is an error; a null code or "0" means success.
     */
    public Boolean hasError(){
        return erro != null && !erro.equals("0");
    }

    public String getErro() {
        return erro;
    }

    public List<String> getMensagens() {
        return mensagens;
    }

}
