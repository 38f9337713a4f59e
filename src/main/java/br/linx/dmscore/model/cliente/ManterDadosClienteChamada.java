/*
 * Plain request holder: the constructor sets every field once and there is no setter or getter, so
 * callers build a new object per call, and toString lists all six values.
 */
package br.linx.dmscore.model.cliente;

import br.linx.dmscore.model.checkin.buscarClienteCheckin.Cliente;

/**
 * Body of manterDadosCliente: inserts (modo "I") or updates (modo "A") the client for the given
 * user and branch.
 */
public class ManterDadosClienteChamada {
    private int codigoUsuario;
    private String modo;
    /**
     * Printed through Cliente's own toString, so that part of the output depends on that class.
     */
    private Cliente cliente;
    private int empresa;
    private int revenda;
    private String bandeira;

    public ManterDadosClienteChamada(int codigoUsuario, String modo, Cliente cliente, int empresa, int revenda,
                                     String bandeira) {
        this.codigoUsuario = codigoUsuario;
        this.modo = modo;
        this.cliente = cliente;
        this.empresa = empresa;
        this.revenda = revenda;
        this.bandeira = bandeira;
    }

    @Override
    public String toString() {
        return "ManterDadosClienteChamada [codigoUsuario=" + codigoUsuario + ", modo=" + modo
                + ", cliente=" + cliente + ", empresa=" + empresa + ", revenda=" + revenda
                + ", bandeira=" + bandeira + "]";
    }
}
