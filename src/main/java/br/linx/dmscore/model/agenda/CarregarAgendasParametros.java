package br.linx.dmscore.model.agenda;

/**
 * Body of carregarAgendas: branch (empresa, revenda, bandeira) and the day, as text, whose
 * agenda board is wanted.
 */
public class CarregarAgendasParametros {
    private Integer empresa;
    private Integer revenda;
    private String dataAgenda;
    private String bandeira;

    public CarregarAgendasParametros(Integer empresa, Integer revenda, String dataAgenda, String bandeira) {
        this.empresa = empresa;
        this.revenda = revenda;
        this.dataAgenda = dataAgenda;
        this.bandeira = bandeira;
    }

    @Override
    public String toString() {
        return "CarregarAgendasParametros [empresa=" + empresa + ", revenda=" + revenda
                + ", dataAgenda=" + dataAgenda + ", bandeira=" + bandeira + "]";
    }
}
