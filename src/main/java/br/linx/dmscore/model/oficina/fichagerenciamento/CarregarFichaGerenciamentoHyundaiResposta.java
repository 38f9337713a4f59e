package br.linx.dmscore.model.oficina.fichagerenciamento;

import br.linx.dmscore.model.oficina.fichagerenciamento.hyundai.FichaGerenciamentoHyundai;

/**
 * Reply of carregarFichaGerenciamentoHyundai: the stored sheet of the OS (key Ficha), null when
 * none has been saved yet.
 */
public class CarregarFichaGerenciamentoHyundaiResposta {
    private FichaGerenciamentoHyundai ficha;

    public CarregarFichaGerenciamentoHyundaiResposta() {
    }

    public FichaGerenciamentoHyundai getFicha() {
        return ficha;
    }
}
