package br.linx.dmscore.model.oficina.checkin;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.Resposta;
import linx.lib.model.checkin.Consultor;

/**
 * Reply of carregarCheckinPassantes: the result envelope and the consultants, each with its
 * walk-in check-ins (keys Resposta, Consultores).
 */
public class CarregarCheckinPassantesResposta {
    private Resposta resposta;
    private List<Consultor> consultores = new ArrayList<>();

    public CarregarCheckinPassantesResposta() {
    }

    public Resposta getResposta() {
        return resposta;
    }

    public List<Consultor> getConsultores() {
        return consultores;
    }
}
