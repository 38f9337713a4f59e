package br.linx.dmscore.model.aberturaos;

/**
 * Vehicle priority offered when an OS is opened (keys Codigo, Descricao). Code 0 stands for
 * "no priority".
 */
public class PrioridadeVeiculo {
    private int codigo;
    private String descricao;

    public PrioridadeVeiculo() {
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    @Override
    public String toString() {
        return "PrioridadeVeiculo [codigo=" + codigo + ", descricao=" + descricao + "]";
    }
}
