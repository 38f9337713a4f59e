package br.linx.dmscore.model.oficina.checkin.cliente;

/**
 * Body of trocaProprietarioVeiculo: makes codigoCliente the owner of the vehicle identified by
 * placa (the chassi or plate typed in the check-in) for the given check-in.
 */
public class TrocarProprietarioVeiculoParametros {
    private int empresa;
    private int revenda;
    private int codigoCheckin;
    private String nome;
    private String placa;
    private int codigoCliente;

    public TrocarProprietarioVeiculoParametros(int empresa, int revenda, int codigoCheckin, String nome,
                                               String placa, int codigoCliente) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.codigoCheckin = codigoCheckin;
        this.nome = nome;
        this.placa = placa;
        this.codigoCliente = codigoCliente;
    }

    @Override
    public String toString() {
        return "TrocarProprietarioVeiculoParametros [empresa=" + empresa + ", revenda=" + revenda
                + ", codigoCheckin=" + codigoCheckin + ", nome=" + nome + ", placa=" + placa
                + ", codigoCliente=" + codigoCliente + "]";
    }
}
