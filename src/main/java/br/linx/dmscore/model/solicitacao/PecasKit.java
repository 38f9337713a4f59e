/*
 * Read-only reply item: the fields are filled from the JSON keys and exposed only through getters,
 * and toString prints them all.
 */
package br.linx.dmscore.model.solicitacao;

/**
 * Part of a kit: stock item code (internal and public), description, quantity and values (keys
 * ItemEstoque, ItemEstoquePublico, Descricao, Quantidade, ValorUnitario, ValorTotal).
 */
public class PecasKit {
    /**
     * Numeric internal code, paired with the text code shown to users in itemEstoquePublico.
     */
    private Integer itemEstoque;
    private String itemEstoquePublico;
    private String descricao;
    /**
     * Quantities and values are Double wrappers, so a missing key leaves null, and unboxing a null
     * into a double throws NullPointerException. Nothing here computes valorTotal from the
     * quantity and unit value.
     */
    private Double quantidade;
    private Double valorUnitario;
    private Double valorTotal;

    public PecasKit() {
    }

    public Integer getItemEstoque() {
        return itemEstoque;
    }

    public String getItemEstoquePublico() {
        return itemEstoquePublico;
    }

    public String getDescricao() {
        return descricao;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public Double getValorUnitario() {
        return valorUnitario;
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    @Override
    public String toString() {
        return "PecasKit [itemEstoque=" + itemEstoque + ", itemEstoquePublico=" + itemEstoquePublico
                + ", descricao=" + descricao + ", quantidade=" + quantidade
                + ", valorUnitario=" + valorUnitario + ", valorTotal=" + valorTotal + "]";
    }
}
