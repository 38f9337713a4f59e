package br.linx.dmscore.model.aberturaos;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of obterPrioridadeVeiculo: the priorities in the order the spinner shows them
 * (key ListPrioridadeVeiculo).
 */
public class ObterPrioridadeVeiculoResposta {
    private List<PrioridadeVeiculo> listPrioridadeVeiculo = new ArrayList<>();

    public ObterPrioridadeVeiculoResposta() {
    }

    public List<PrioridadeVeiculo> getListPrioridadeVeiculo() {
        return listPrioridadeVeiculo;
    }
}
