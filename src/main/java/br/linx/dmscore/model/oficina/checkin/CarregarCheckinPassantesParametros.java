/*
 * Request holder whose three values are set once by the constructor, with no accessors; toString
 * prints them all.
 */
package br.linx.dmscore.model.oficina.checkin;

/**
 * Body of carregarCheckinPassantes: the branch whose walk-in check-ins are listed.
 */
public class CarregarCheckinPassantesParametros {
    private int empresa;
    private int revenda;
    /**
     * Text code, unlike the int empresa and revenda codes; nothing here checks it for null.
     */
    private String bandeira;

    public CarregarCheckinPassantesParametros(int empresa, int revenda, String bandeira) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.bandeira = bandeira;
    }

    @Override
    public String toString() {
        return "CarregarCheckinPassantesParametros [empresa=" + empresa + ", revenda=" + revenda
                + ", bandeira=" + bandeira + "]";
    }
}
