/*
 * One document entry filled by Gson from "Caminho" and "Nome" and only read through getters.
 */
package linx.lib.api.delphi.model.documentos;

import com.google.gson.annotations.SerializedName;

public class Documento {

    @SerializedName("Caminho")
    private String caminho;
    @SerializedName("Nome")
    private String nome;

    public String getCaminho() {
        return caminho;
    }

    public String getNome() {
        return nome;
    }
}
