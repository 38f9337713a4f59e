/*
 * Gson data model holding five question values, each a string read from or written to a fixed
 * PascalCase JSON key given by its @SerializedName. Every field has a plain getter and setter,
 * plus a with-method that sets the same field and returns this, so several values can be set in
 * one chained expression. The @Expose markers matter only when the Gson instance is built to
 * exclude unannotated fields; all five fields carry them, so none is dropped in that mode.
 */
package linx.lib.api.linxdms.model.checkinoficina;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Perguntas {

    /**
     * The JSON key differs from the Java name only by its first letter's case; renaming the field
     * is safe, but changing the annotation value changes the wire format.
     */
    @SerializedName("PerguntaVerificaGeralNFVei")
    @Expose
    private String perguntaVerificaGeralNFVei;
    @SerializedName("PerguntaLiberadoContratoManutencao")
    @Expose
    private String perguntaLiberadoContratoManutencao;
    @SerializedName("PerguntaAutorizacaoAtendimento")
    @Expose
    private String perguntaAutorizacaoAtendimento;
    @SerializedName("PerguntaMecanicoUsuario")
    @Expose
    private String perguntaMecanicoUsuario;
    @SerializedName("PerguntaGeraContato")
    @Expose
    private String perguntaGeraContato;

    public String getPerguntaVerificaGeralNFVei() {
        return perguntaVerificaGeralNFVei;
    }

    public void setPerguntaVerificaGeralNFVei(String perguntaVerificaGeralNFVei) {
        this.perguntaVerificaGeralNFVei = perguntaVerificaGeralNFVei;
    }

    /**
     * Sets the field exactly as the setter does and returns this same instance, not a copy, so
     * chained calls all change one object.
     */
    public Perguntas withPerguntaVerificaGeralNFVei(String perguntaVerificaGeralNFVei) {
        this.perguntaVerificaGeralNFVei = perguntaVerificaGeralNFVei;
        return this;
    }

    public String getPerguntaLiberadoContratoManutencao() {
        return perguntaLiberadoContratoManutencao;
    }

    public void setPerguntaLiberadoContratoManutencao(String perguntaLiberadoContratoManutencao) {
        this.perguntaLiberadoContratoManutencao = perguntaLiberadoContratoManutencao;
    }

    public Perguntas withPerguntaLiberadoContratoManutencao(String perguntaLiberadoContratoManutencao) {
        this.perguntaLiberadoContratoManutencao = perguntaLiberadoContratoManutencao;
        return this;
    }

    public String getPerguntaAutorizacaoAtendimento() {
        return perguntaAutorizacaoAtendimento;
    }

    public void setPerguntaAutorizacaoAtendimento(String perguntaAutorizacaoAtendimento) {
        this.perguntaAutorizacaoAtendimento = perguntaAutorizacaoAtendimento;
    }

    public Perguntas withPerguntaAutorizacaoAtendimento(String perguntaAutorizacaoAtendimento) {
        this.perguntaAutorizacaoAtendimento = perguntaAutorizacaoAtendimento;
        return this;
    }

    public String getPerguntaMecanicoUsuario() {
        return perguntaMecanicoUsuario;
    }

    public void setPerguntaMecanicoUsuario(String perguntaMecanicoUsuario) {
        this.perguntaMecanicoUsuario = perguntaMecanicoUsuario;
    }

    public Perguntas withPerguntaMecanicoUsuario(String perguntaMecanicoUsuario) {
        this.perguntaMecanicoUsuario = perguntaMecanicoUsuario;
        return this;
    }

    public String getPerguntaGeraContato() {
        return perguntaGeraContato;
    }

    public void setPerguntaGeraContato(String perguntaGeraContato) {
        this.perguntaGeraContato = perguntaGeraContato;
    }

    public Perguntas withPerguntaGeraContato(String perguntaGeraContato) {
        this.perguntaGeraContato = perguntaGeraContato;
        return this;
    }

}
