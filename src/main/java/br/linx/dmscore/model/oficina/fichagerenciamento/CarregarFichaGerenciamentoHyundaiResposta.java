package br.linx.dmscore.model.oficina.fichagerenciamento;

import br.linx.dmscore.model.oficina.fichagerenciamento.hyundai.FichaGerenciamentoHyundai;

/**
 * Reply of carregarFichaGerenciamentoHyundai: the stored sheet of the OS (key Ficha); an OS whose
 * sheet was never saved gets an empty one (FichaGerenciamentoActivity writes into it unchecked).
 */
public class CarregarFichaGerenciamentoHyundaiResposta {
    private FichaGerenciamentoHyundai ficha;

    public CarregarFichaGerenciamentoHyundaiResposta() {
    }

    public FichaGerenciamentoHyundai getFicha() {
        if (ficha == null) {
            ficha = new FichaGerenciamentoHyundai();
        }
        return ficha;
    }
}
