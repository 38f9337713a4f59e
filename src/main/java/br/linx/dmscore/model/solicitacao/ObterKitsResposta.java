package br.linx.dmscore.model.solicitacao;

import java.util.ArrayList;
import java.util.List;

/**
 * One kit returned by obterKits: its code, description, total value and the parts and services
 * it holds (keys Kit, Descricao, ValorTotal, Pecas, Servicos).
 */
public class ObterKitsResposta {
    private Integer kit;
    private String descricao;
    private Double valorTotal;
    private List<PecasKit> pecas = new ArrayList<>();
    private List<ServicosKit> servicos = new ArrayList<>();

    public ObterKitsResposta() {
    }

    public Integer getKit() {
        return kit;
    }

    public String getDescricao() {
        return descricao;
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    public List<PecasKit> getPecas() {
        return pecas;
    }

    public List<ServicosKit> getServicos() {
        return servicos;
    }

    @Override
    public String toString() {
        return "ObterKitsResposta [kit=" + kit + ", descricao=" + descricao + ", valorTotal=" + valorTotal
                + ", pecas=" + pecas + ", servicos=" + servicos + "]";
    }
}
