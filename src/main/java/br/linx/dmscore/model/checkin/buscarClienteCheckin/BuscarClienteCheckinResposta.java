package br.linx.dmscore.model.checkin.buscarClienteCheckin;

import java.util.List;

/**
 * Reply of buscarClienteCheckin: the clients found (key Cliente). The list may be null or empty
 * when nobody matches.
 */
public class BuscarClienteCheckinResposta {
    private List<Cliente> cliente;

    public BuscarClienteCheckinResposta() {
    }

    public List<Cliente> getCliente() {
        return cliente;
    }
}
