/*
 * Request body built in one constructor call and written out by Gson; the fields are public, so
 * callers may change them before the object is serialized.
 */
package linx.lib.api.delphi.model.documentos;

import com.google.gson.annotations.SerializedName;

import linx.lib.api.model.Filial;

public class EnviarEmailModel {

    @SerializedName(value="Filial")
    public Filial filial;
    @SerializedName(value = "Contato")
    public String contato;
    @SerializedName(value = "NroOs")
    public Integer nroOs;
    @SerializedName(value = "DiretorioArquivo")
    public String diretorioArquivo;
    @SerializedName(value="EmailEnvio")
    public String emailEnvio;


    /**
     * Stores every argument as given, nulls included; the Filial reference is kept, not copied.
     */
    public EnviarEmailModel(Filial filial, String contato, Integer nroOs, String diretorioArquivo, String emailEnvio)
    {
        this.filial = filial;
        this.contato = contato;
        this.nroOs = nroOs;
        this.diretorioArquivo = diretorioArquivo;
        this.emailEnvio = emailEnvio;
    }

}
