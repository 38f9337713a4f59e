package br.linx.dmscore.model.checkin.buscarClienteCheckin;

/**
 * Body of buscarClienteCheckin: search by CPF/CNPJ and person type ("F" or "J"), or by client
 * code when it is not 0.
 */
public class BuscarClienteCheckinParametros {
    private String cpfCnpj;
    private String tpPessoa;
    private int codigoCliente;

    public BuscarClienteCheckinParametros(String cpfCnpj, String tpPessoa, int codigoCliente) {
        this.cpfCnpj = cpfCnpj;
        this.tpPessoa = tpPessoa;
        this.codigoCliente = codigoCliente;
    }

    @Override
    public String toString() {
        return "BuscarClienteCheckinParametros [cpfCnpj=" + cpfCnpj + ", tpPessoa=" + tpPessoa
                + ", codigoCliente=" + codigoCliente + "]";
    }
}
