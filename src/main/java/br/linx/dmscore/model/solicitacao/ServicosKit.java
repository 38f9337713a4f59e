package br.linx.dmscore.model.solicitacao;

/**
 * Service of a kit: service code, description, time units (used as the quantity) and values
 * (keys Servico, Descricao, UnidadeTempo, ValorUnitario, ValorTotal).
 */
public class ServicosKit {
    private Integer servico;
    private String descricao;
    private Double unidadeTempo;
    private Double valorUnitario;
    private Double valorTotal;

    public ServicosKit() {
    }

    public Integer getServico() {
        return servico;
    }

    public String getDescricao() {
        return descricao;
    }

    public Double getUnidadeTempo() {
        return unidadeTempo;
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    @Override
    public String toString() {
        return "ServicosKit [servico=" + servico + ", descricao=" + descricao + ", unidadeTempo=" + unidadeTempo
                + ", valorUnitario=" + valorUnitario + ", valorTotal=" + valorTotal + "]";
    }
}
