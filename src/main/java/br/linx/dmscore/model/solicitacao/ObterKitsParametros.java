/*
 * Request holder filled once by the constructor and never changed. It has no accessors, so its
 * values reach the call only through serialization of the fields. toString prints every field.
 */
package br.linx.dmscore.model.solicitacao;

/**
 * Body of obterKits: service kits (packages) of the branch whose description contains
 * descricaoPacote, for the vehicle model, service type, client and agenda of the request.
 */
public class ObterKitsParametros {
    private int empresa;
    private int revenda;
    /**
     * Text matched against kit descriptions.
     */
    private String descricaoPacote;
    private String codigoModeloVeiculo;
    private String codigoTipoServico;
    /**
     * Wrapper type, so a request without a client can pass null here.
     */
    private Integer codigoCliente;
    /**
     * A primitive, so this code is always sent and is 0 when the caller has nothing else.
     */
    private int codigoAgenda;

    public ObterKitsParametros(int empresa, int revenda, String descricaoPacote, String codigoModeloVeiculo,
                               String codigoTipoServico, Integer codigoCliente, int codigoAgenda) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.descricaoPacote = descricaoPacote;
        this.codigoModeloVeiculo = codigoModeloVeiculo;
        this.codigoTipoServico = codigoTipoServico;
        this.codigoCliente = codigoCliente;
        this.codigoAgenda = codigoAgenda;
    }

    @Override
    public String toString() {
        return "ObterKitsParametros [empresa=" + empresa + ", revenda=" + revenda
                + ", descricaoPacote=" + descricaoPacote + ", codigoModeloVeiculo=" + codigoModeloVeiculo
                + ", codigoTipoServico=" + codigoTipoServico + ", codigoCliente=" + codigoCliente
                + ", codigoAgenda=" + codigoAgenda + "]";
    }
}
