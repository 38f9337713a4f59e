package br.linx.dmscore.model.agenda;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import linx.lib.model.checkin.StatusAgenda;

/**
 * Board settings sent with the agendas: first and last time of the day, slot length in minutes
 * and the legend of agenda statuses (keys HoraInicio, HoraFim, Intervalo, StatusAgenda).
 */
public class ParametrosAgenda {
    private Date horaInicio;
    private Date horaFim;
    private int intervalo;
    /**
     * Mutable, the board appends its own legend entries to it.
     */
    private List<StatusAgenda> statusAgenda = new ArrayList<>();

    public ParametrosAgenda() {
    }

    public Date getHoraInicio() {
        return horaInicio;
    }

    public Date getHoraFim() {
        return horaFim;
    }

    public int getIntervalo() {
        return intervalo;
    }

    public void setIntervalo(int intervalo) {
        this.intervalo = intervalo;
    }

    public List<StatusAgenda> getStatusAgenda() {
        return statusAgenda;
    }

    @Override
    public String toString() {
        return "ParametrosAgenda [horaInicio=" + horaInicio + ", horaFim=" + horaFim
                + ", intervalo=" + intervalo + ", statusAgenda=" + statusAgenda + "]";
    }
}
