/*
 * Receives the address the server found for a postal code. Gson fills the five string fields from
 * their UpperCamel keys, and the getters only read them back.
 */
package br.linx.dmscore.model.checkin.buscarCep;

/**
 * Address found for a postal code (keys TipoVia, Endereco, Bairro, Cidade, Estado).
 */
public class BuscarCepClienteCheckinResposta {
    private String tipoVia;
    private String endereco;
    private String bairro;
    private String cidade;
    private String estado;

    /**
     * Gson uses this no-argument constructor, so any key the reply leaves out stays null.
     */
    public BuscarCepClienteCheckinResposta() {
    }

    public String getTipoVia() {
        return tipoVia;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public String getEstado() {
        return estado;
    }

    @Override
    public String toString() {
        return "BuscarCepClienteCheckinResposta [tipoVia=" + tipoVia + ", endereco=" + endereco
                + ", bairro=" + bairro + ", cidade=" + cidade + ", estado=" + estado + "]";
    }
}
