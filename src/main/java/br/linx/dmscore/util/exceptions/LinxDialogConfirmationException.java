package br.linx.dmscore.util.exceptions;

/**
 * The server needs the user's yes/no before it goes on. textoConfirmacao is the question to show;
 * informacoesComplementares names the flag the answer sets (e.g. "GerarNF").
 */
public class LinxDialogConfirmationException extends RuntimeException {

    private final String textoConfirmacao;
    private final String informacoesComplementares;

    public LinxDialogConfirmationException(String textoConfirmacao, String informacoesComplementares) {
        super(textoConfirmacao);
        this.textoConfirmacao = textoConfirmacao;
        this.informacoesComplementares = informacoesComplementares;
    }

    public String getTextoConfirmacao() {
        return textoConfirmacao;
    }

    public String getInformacoesComplementares() {
        return informacoesComplementares;
    }
}
