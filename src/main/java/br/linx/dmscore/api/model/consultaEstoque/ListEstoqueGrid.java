package br.linx.dmscore.api.model.consultaEstoque;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicles of the stock grid. When the search has more results than were loaded, the grid ends
 * with a "more results" cell.
 */
public class ListEstoqueGrid {
    private List<Estoque> estoque;
    private boolean maisResultados;

    /**
     * Keeps the caller's list by reference, so vehicles added to it later show up in the grid.
     */
    public ListEstoqueGrid(List<Estoque> estoque, boolean maisResultados) {
        this.estoque = estoque;
        this.maisResultados = maisResultados;
    }

    /**
     * Builds the grid cells anew from the current vehicles, one per vehicle in list order, plus
     * the "more results" cell at the end when there are more results.
     */
    public List<VeiculoAdapter> listVeiculoAdapter() {
        List<VeiculoAdapter> lista = new ArrayList<>();
        for (Estoque e : estoque)
            lista.add(new VeiculoAdapter(e));
        if (maisResultados)
            lista.add(VeiculoAdapter.carregando());
        return lista;
    }
}
