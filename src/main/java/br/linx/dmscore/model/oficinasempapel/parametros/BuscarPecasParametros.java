package br.linx.dmscore.model.oficinasempapel.parametros;

/**
 * Body of buscarPeca: parts of the branch whose description contains descricao, for the given
 * check-in. codigoPeca (null for none) narrows the search to one part code; buscaExata asks for an
 * exact match instead of a partial one.
 */
public class BuscarPecasParametros {
    private int empresa;
    private int revenda;
    private int codigoCheckin;
    private String descricao;
    private String codigoPeca;
    private boolean buscaExata;

    public BuscarPecasParametros(int empresa, int revenda, int codigoCheckin, String descricao, String codigoPeca,
                                 boolean buscaExata) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.codigoCheckin = codigoCheckin;
        this.descricao = descricao;
        this.codigoPeca = codigoPeca;
        this.buscaExata = buscaExata;
    }

    @Override
    public String toString() {
        return "BuscarPecasParametros [empresa=" + empresa + ", revenda=" + revenda
                + ", codigoCheckin=" + codigoCheckin + ", descricao=" + descricao
                + ", codigoPeca=" + codigoPeca + ", buscaExata=" + buscaExata + "]";
    }
}
