package br.linx.dmscore.model.faturamento;

/**
 * Transaction type that may be used for a typed (free description) vehicle entry invoice
 * (key TipoTransacao).
 */
public class TipoTransacao {
    private String tipoTransacao;

    public TipoTransacao() {
    }

    public String getTipoTransacao() {
        return tipoTransacao;
    }

    @Override
    public String toString() {
        return "TipoTransacao [tipoTransacao=" + tipoTransacao + "]";
    }
}
