/*
 * Groups one consultant's code, name and status with a list of Agendamento entries, each of which
 * holds Agenda objects. The JSON constructor requires all four keys. It builds the nested
 * Agendamento and Agenda objects through their own JSON constructors, so a parse error in any
 * nested entry aborts the whole object. toJson walks the same nesting and calls toJson on each
 * Agendamento. The no-argument constructor starts with an empty list, while the JSON constructor
 * leaves the list null when Agendamentos is not an array.
 */
package linx.lib.model.checkin;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import linx.lib.model.StatusUsuario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaRecepcao {
    private String codigoConsultor;
    private String nomeConsultor;
    private StatusUsuario statusConsultor;
    private List<Agendamento> agendamentos;

    public AgendaRecepcao() {
        this.agendamentos = new ArrayList<>();
    }

    public AgendaRecepcao(JSONObject root) throws JSONException, ParseException {
        if (!root.has(AgendaRecepcaoKeys.CODIGO_CONSULTOR))
            throw new JSONException("Missing key: \"" + AgendaRecepcaoKeys.CODIGO_CONSULTOR + "\".");

        setCodigoConsultor(root.getString(AgendaRecepcaoKeys.CODIGO_CONSULTOR));

        if (!root.has(AgendaRecepcaoKeys.NOME_CONSULTOR))
            throw new JSONException("Missing key: \"" + AgendaRecepcaoKeys.NOME_CONSULTOR + "\".");

        setNomeConsultor(root.getString(AgendaRecepcaoKeys.NOME_CONSULTOR));

        if (!root.has(AgendaRecepcaoKeys.STATUS_CONSULTOR))
            throw new JSONException("Missing key: \"" + AgendaRecepcaoKeys.STATUS_CONSULTOR + "\".");

        // The raw int is converted through StatusUsuario.fromInt, and toJson turns it back into an
        // int with value().
        setStatusConsultor(root.getInt(AgendaRecepcaoKeys.STATUS_CONSULTOR));

        if (!root.has(AgendaRecepcaoKeys.AGENDAMENTOS))
            throw new JSONException("Missing key: \"" + AgendaRecepcaoKeys.AGENDAMENTOS + "\".");

        // optJSONArray returns null when the key holds something other than an array, such as JSON
        // null. The list then stays null, so a list must be set before adicionarAgendamento or
        // toJson is called.
        JSONArray agendamentos = root.optJSONArray(AgendaRecepcaoKeys.AGENDAMENTOS);

        if (agendamentos != null)
            setAgendamentos(agendamentos);
    }

    public String getCodigoConsultor() {
        return codigoConsultor;
    }

    public String getNomeConsultor() {
        return nomeConsultor;
    }

    public StatusUsuario getStatusConsultor() {
        return statusConsultor;
    }

    public List<Agendamento> getAgendamentos() {
        return agendamentos;
    }

    public void setCodigoConsultor(String codigoConsultor) {
        this.codigoConsultor = codigoConsultor;
    }

    public void setNomeConsultor(String nomeConsultor) {
        this.nomeConsultor = nomeConsultor;
    }

    public void setStatusConsultor(int statusConsultor) {
        this.statusConsultor = StatusUsuario.fromInt(statusConsultor);
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setAgendamentos(List<Agendamento> agendamentos) {
        this.agendamentos = agendamentos;
    }

    /**
     * Appends to the current list, which must be non-null; the no-argument constructor provides an
     * empty one.
     */
    public void adicionarAgendamento(Agendamento agendamento) {
        this.agendamentos.add(agendamento);
    }

    /**
     * Replaces the list with a fresh one before parsing, so earlier entries are dropped. Elements
     * are parsed in array order. If one fails, the exception propagates and the field keeps only
     * the entries parsed before it.
     */
    public void setAgendamentos(JSONArray array) throws JSONException, ParseException {
        this.agendamentos = new ArrayList<>();
        Agendamento agendamento;

        for (int i = 0, _tamanho = array.length(); i < _tamanho; i++) {
            agendamento = new Agendamento(array.getJSONObject(i));

            this.agendamentos.add(agendamento);
        }
    }

    /**
     * statusConsultor must be set before this runs, because value() is called on it.
     */
    public JSONObject toJson() throws JSONException {
        JSONArray agendamentos = new JSONArray();

        for (Agendamento ag : this.agendamentos)
            agendamentos.put(ag.toJson());

        JSONObject root = new JSONObject();
        root.put(AgendaRecepcaoKeys.CODIGO_CONSULTOR, this.codigoConsultor);
        root.put(AgendaRecepcaoKeys.NOME_CONSULTOR, this.nomeConsultor);
        root.put(AgendaRecepcaoKeys.STATUS_CONSULTOR, this.statusConsultor.value());
        root.put(AgendaRecepcaoKeys.AGENDAMENTOS, agendamentos);

        return root;
    }

    @Override
    public String toString() {
        return "AgendaRecepcao [codigoConsultor=" + codigoConsultor
                + ", nomeConsultor=" + nomeConsultor + ", statusConsultor="
                + statusConsultor + ", agendamentos=" + agendamentos + "]";
    }

    private static class AgendaRecepcaoKeys {
        private static final String CODIGO_CONSULTOR = "CodigoConsultor";
        private static final String NOME_CONSULTOR = "NomeConsultor";
        private static final String STATUS_CONSULTOR = "StatusConsultor";
        private static final String AGENDAMENTOS = "Agendamentos";
    }
}
