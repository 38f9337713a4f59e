package br.linx.dmscore.model.cliente;

/**
 * Reply of manterDadosCliente: the code of the saved client, new or existing (key CodigoCliente).
 */
public class ManterDadosClienteResposta {
    private int codigoCliente;

    public ManterDadosClienteResposta() {
    }

    public int getCodigoCliente() {
        return codigoCliente;
    }
}
