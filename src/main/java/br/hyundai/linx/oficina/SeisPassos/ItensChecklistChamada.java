/*
 * Builds the request body sent to fetch a step's checklist items, made of the branch,
 * OrdemServico, Passo and NroCheckin. toJson writes them under the keys in the inner key class.
 */
package br.hyundai.linx.oficina.SeisPassos;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class ItensChecklistChamada {
    private Filial filial;
    private int ordemServico;
    private int passo;
    private int nroCheckin;

    public Filial getFilial() {
        return filial;
    }

    public void setFilial(Filial filial) {
        this.filial = filial;
    }

    public int getOrdemServico() {
        return ordemServico;
    }

    public void setOrdemServico(int ordemServico) {
        this.ordemServico = ordemServico;
    }

    public int getPasso() {
        return passo;
    }

    public void setPasso(int passo) {
        this.passo = passo;
    }

    public int getNroCheckin() {
        return nroCheckin;
    }

    public void setNroCheckin(int nroCheckin) {
        this.nroCheckin = nroCheckin;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // filial must be set before calling toJson, otherwise toJsonObject is called on null and
        // throws NullPointerException.
        jsonObject.put(ItensChecklistChamadaKeys.FILIAL, this.filial.toJsonObject());
        jsonObject.put(ItensChecklistChamadaKeys.ORDEM_SERVICO, this.ordemServico);
        jsonObject.put(ItensChecklistChamadaKeys.PASSO, this.passo);
        jsonObject.put(ItensChecklistChamadaKeys.NRO_CHECKIN, this.nroCheckin);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "ManterCheckinChamada [filial=" + this.filial + ", passo=" + this.passo + ", ordemServico=" + this.ordemServico + "]";
    }

    /**
     * Declared as an inner class, but its constants are compile-time strings reachable through the
     * class name without an outer instance.
     */
    public class ItensChecklistChamadaKeys {
        public static final String FILIAL = "Filial";
        public static final String ORDEM_SERVICO = "OrdemServico";
        public static final String PASSO = "Passo";
        public static final String NRO_CHECKIN = "NroCheckin";
    }
}
