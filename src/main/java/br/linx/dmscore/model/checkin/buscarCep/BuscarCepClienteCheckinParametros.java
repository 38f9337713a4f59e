package br.linx.dmscore.model.checkin.buscarCep;

/**
 * Body of buscarCepClienteCheckin: the postal code, digits only.
 */
public class BuscarCepClienteCheckinParametros {
    private String cep;

    public BuscarCepClienteCheckinParametros(String cep) {
        this.cep = cep;
    }

    @Override
    public String toString() {
        return "BuscarCepClienteCheckinParametros [cep=" + cep + "]";
    }
}
