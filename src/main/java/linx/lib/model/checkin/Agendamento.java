/*
 * Pairs a time of day with the Agenda entries booked at it. From JSON, Horario is parsed with the
 * pattern HH:mm, and Agendas becomes a list built by Agenda's JSON constructor. toJson reverses
 * both steps, formatting the time with the same pattern, so "08:30" is written back as "08:30".
 */
package linx.lib.model.checkin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import linx.lib.util.TextFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Agendamento {
    private Date horario;
    private List<Agenda> agendas;

    public Agendamento() {
        this.agendas = new ArrayList<>();
    }

    public Agendamento(JSONObject root) throws JSONException, ParseException {
        if (!root.has(AgendamentoKeys.HORARIO))
            throw new JSONException("Missing key: \"" + AgendamentoKeys.HORARIO + "\".");

        setHorario(root.getString(AgendamentoKeys.HORARIO));

        if (!root.has(AgendamentoKeys.AGENDAS))
            throw new JSONException("Missing key: \"" + AgendamentoKeys.AGENDAS + "\".");

        // When Agendas does not hold an array, the list stays null.
        JSONArray agendas = root.optJSONArray(AgendamentoKeys.AGENDAS);

        if (agendas != null)
            setAgendas(agendas);
    }

    public Agendamento(Date horario, List<Agenda> agendas) {
        this.horario = horario;
        this.agendas = agendas;
    }

    public Date getHorario() {
        return horario;
    }

    /**
     * toJson does not call this method; it formats the time with its own HH:mm formatter.
     */
    public String getFormattedHorario() {
        return TextFormatter.formatTime(this.horario);
    }

    public List<Agenda> getAgendas() {
        return agendas;
    }

    public void setHorario(Date horario) {
        this.horario = horario;
    }

    /**
     * The parsed Date carries only hour and minute, on 1 January 1970 in the default time zone.
     * Parsing is lenient, so "25:10" becomes 01:10 on the following day. A string that does not
     * start with a time throws ParseException.
     */
    public void setHorario(String horario) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
        this.horario = format.parse(horario);
    }

    public void setAgendas(List<Agenda> agendas) {
        this.agendas = agendas;
    }

    /**
     * Replaces the list with a new one. Each element goes through Agenda's JSON constructor, and a
     * missing key or parse error there stops the loop and propagates.
     */
    public void setAgendas(JSONArray array) throws JSONException, ParseException {
        int _tamanho = array.length();
        this.agendas = new ArrayList<>();

        for (int i = 0; i < _tamanho; i++) {
            this.agendas.add(new Agenda(array.getJSONObject(i)));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONArray agendas = new JSONArray();

        for (Agenda a : this.agendas)
            agendas.put(a.toJson());

        SimpleDateFormat format = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));

        JSONObject root = new JSONObject();
        // horario must be non-null here, or format() throws.
        root.put(AgendamentoKeys.HORARIO, format.format(this.horario));
        root.put(AgendamentoKeys.AGENDAS, agendas);

        return root;
    }

    @Override
    public String toString() {
        return "Agendamento [horario=" + horario + ", agendas=" + agendas
                + "]";
    }

    private static class AgendamentoKeys {
        private static final String HORARIO = "Horario";
        private static final String AGENDAS = "Agendas";
    }
}
