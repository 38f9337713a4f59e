package br.linx.dmscore.model.oficina.fichagerenciamento;

/**
 * Body of manterFichaGerenciamento: the management sheet of one OS, identified by branch and OS
 * number. ficha holds the brand sheet (FichaGerenciamentoHyundai) as JSON text; contato is the
 * sheet's contact number, null when not known.
 */
public class FichaGerenciamento {
    private int empresa;
    private int revenda;
    private int nroOs;
    private String ficha;
    private Integer contato;

    public FichaGerenciamento(int empresa, int revenda, int nroOs, String ficha, Integer contato) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.nroOs = nroOs;
        this.ficha = ficha;
        this.contato = contato;
    }

    public int getEmpresa() {
        return empresa;
    }

    public int getRevenda() {
        return revenda;
    }

    public int getNroOs() {
        return nroOs;
    }

    public void setFicha(String ficha) {
        this.ficha = ficha;
    }

    @Override
    public String toString() {
        return "FichaGerenciamento [empresa=" + empresa + ", revenda=" + revenda + ", nroOs=" + nroOs
                + ", ficha=" + ficha + ", contato=" + contato + "]";
    }
}
