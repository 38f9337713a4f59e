package br.linx.dmscore.model.agenda;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Resposta;
import linx.lib.model.checkin.AgendaRecepcao;

/**
 * Reply of carregarAgendas: the result envelope, the board settings and one AgendaRecepcao per
 * consultant (keys Resposta, ParametrosAgenda, AgendasRecepcao).
 */
public class CarregarAgendasResposta {
    private Resposta resposta;
    private ParametrosAgenda parametrosAgenda;
    private List<AgendaRecepcao> agendasRecepcao = new ArrayList<>();

    public CarregarAgendasResposta() {
    }

    public Resposta getResposta() {
        return resposta;
    }

    public ParametrosAgenda getParametrosAgenda() {
        return parametrosAgenda;
    }

    public List<AgendaRecepcao> getAgendasRecepcao() {
        return agendasRecepcao;
    }
}
