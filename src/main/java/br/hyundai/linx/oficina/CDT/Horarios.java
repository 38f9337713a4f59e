/*
 * Turns a JSON object of up to eight time-of-day strings into LocalTime fields: two turnos and two
 * intervalos, each with a start and an end. The constructor looks up each fixed key, reads its
 * value as a string and hands it to the matching setter. The setter parses it with LocalTime.parse
 * in ISO form, such as "08:00" or "08:00:30". Keys absent from the JSON leave their field null.
 * The two turno-start setters pass blank text straight to the parser, which throws, while the
 * other six setters turn blank text into null.
 */
package br.hyundai.linx.oficina.CDT;

import java.time.LocalTime;

import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is assigned only through a setter, and the only constructor needs a JSONObject, so
 * each instance starts from JSON.
 */
public class Horarios {

    /**
     * Each field stays null until its setter runs with non-blank text, so callers of the getters
     * must handle null for any time the JSON did not supply.
     */
    private LocalTime horaInicioTurno1;
    private LocalTime horaInicioTurno2;
    private LocalTime horaInicioIntervalo1;
    private LocalTime horaInicioIntervalo2;
    private LocalTime horaFimTurno1;
    private LocalTime horaFimTurno2;
    private LocalTime horaFimIntervalo1;
    private LocalTime horaFimIntervalo2;

    public LocalTime getHoraInicioTurno1() {
        return horaInicioTurno1;
    }

    /**
     * There is no blank check here, unlike the six setters below. An empty or whitespace-only
     * string reaches LocalTime.parse and throws DateTimeParseException, and so does a one-digit
     * hour: "7:30" fails while "07:30" gives 07:30.
     */
    public void setHoraInicioTurno1(String horaInicioTurno1) throws ParseException {
        this.horaInicioTurno1 = LocalTime.parse(horaInicioTurno1);
    }

    public LocalTime getHoraInicioTurno2() {
        return horaInicioTurno2;
    }

    /**
     * This uses the same strict parsing as setHoraInicioTurno1, so blank input throws rather than
     * clearing the field.
     */
    public void setHoraInicioTurno2(String horaInicioTurno2) throws ParseException {
        this.horaInicioTurno2 = LocalTime.parse(horaInicioTurno2);
    }

    public LocalTime getHoraInicioIntervalo1() {
        return horaInicioIntervalo1;
    }

    /**
     * StringUtils.isBlank is true for null, empty and whitespace-only text, so "  " stores null
     * instead of throwing. Only non-blank text is parsed, and malformed text such as "12h00" still
     * throws DateTimeParseException.
     */
    public void setHoraInicioIntervalo1(String horaInicioIntervalo1) {
        if(StringUtils.isBlank(horaInicioIntervalo1)){
            this.horaInicioIntervalo1 = null;
        }else{
            this.horaInicioIntervalo1 = LocalTime.parse(horaInicioIntervalo1);
        }
    }

    public LocalTime getHoraInicioIntervalo2() {
        return horaInicioIntervalo2;
    }

    public void setHoraInicioIntervalo2(String horaInicioIntervalo2) {
        if(StringUtils.isBlank(horaInicioIntervalo2)){
            this.horaInicioIntervalo2 = null;
        }else {
            this.horaInicioIntervalo2 = LocalTime.parse(horaInicioIntervalo2);
        }
    }

    public LocalTime getHoraFimTurno1() {
        return horaFimTurno1;
    }

    /**
     * Blank input clears the end time to null, the same rule used for both turno ends and both
     * intervalo bounds.
     */
    public void setHoraFimTurno1(String horaFimTurno1) {
        if(StringUtils.isBlank(horaFimTurno1)){
            this.horaFimTurno1 = null;
        }else {
            this.horaFimTurno1 = LocalTime.parse(horaFimTurno1);
        }
    }

    public LocalTime getHoraFimTurno2() {
        return horaFimTurno2;
    }

    public void setHoraFimTurno2(String horaFimTurno2) {
        if(StringUtils.isBlank(horaFimTurno2)){
            this.horaFimTurno2 = null;
        }else {
            this.horaFimTurno2 = LocalTime.parse(horaFimTurno2);
        }
    }

    public LocalTime getHoraFimIntervalo1() {
        return horaFimIntervalo1;
    }

    public void setHoraFimIntervalo1(String horaFimIntervalo1) {
        if(StringUtils.isBlank(horaFimIntervalo1)){
            this.horaFimIntervalo1 = null;
        }else {
            this.horaFimIntervalo1 = LocalTime.parse(horaFimIntervalo1);
        }
    }

    public LocalTime getHoraFimIntervalo2() {
        return horaFimIntervalo2;
    }

    public void setHoraFimIntervalo2(String horaFimIntervalo2) {
        if(StringUtils.isBlank(horaFimIntervalo2)){
            this.horaFimIntervalo2 = null;
        }else {
            this.horaFimIntervalo2 = LocalTime.parse(horaFimIntervalo2);
        }
    }

    //region Keys
    private static class HorariosKeys {
        /**
         * These are the exact, case-sensitive JSON key names the constructor reads. The start keys
         * use the short form "Ini", so a key spelled any other way is not matched and its field
         * stays null.
         */
        private static final String HORA_INICIO_TURNO_1 = "HoraIniTurno1";
        private static final String HORA_INICIO_TURNO_2 = "HoraIniTurno2";
        private static final String HORA_INICIO_INTERVALO_1 = "HoraIniIntervalo1";
        private static final String HORA_INICIO_INTERVALO_2 = "HoraIniIntervalo2";
        private static final String HORA_FIM_TURNO_1 = "HoraFimTurno1";
        private static final String HORA_FIM_TURNO_2 = "HoraFimTurno2";
        private static final String HORA_FIM_INTERVALO_1 = "HoraFimIntervalo1";
        private static final String HORA_FIM_INTERVALO_2 = "HoraFimIntervalo2";

    }
    //endregion

    public Horarios(JSONObject jsonObject) throws JSONException, ParseException {
        // Each key is optional: has() guards the read, so a missing key skips its setter and
        // leaves the field null. A setter that throws aborts the whole constructor, so one bad
        // time rejects the object.
        if(jsonObject.has(HorariosKeys.HORA_INICIO_TURNO_1)){
            this.setHoraInicioTurno1(jsonObject.getString(HorariosKeys.HORA_INICIO_TURNO_1));
        }
        if(jsonObject.has(HorariosKeys.HORA_INICIO_TURNO_2)){
            this.setHoraInicioTurno2(jsonObject.getString(HorariosKeys.HORA_INICIO_TURNO_2));
        }
        if(jsonObject.has(HorariosKeys.HORA_INICIO_INTERVALO_1)){
            this.setHoraInicioIntervalo1(jsonObject.getString(HorariosKeys.HORA_INICIO_INTERVALO_1));
        }
        if(jsonObject.has(HorariosKeys.HORA_INICIO_INTERVALO_2)){
            this.setHoraInicioIntervalo2(jsonObject.getString(HorariosKeys.HORA_INICIO_INTERVALO_2));
        }
        if(jsonObject.has(HorariosKeys.HORA_FIM_TURNO_1)){
            this.setHoraFimTurno1(jsonObject.getString(HorariosKeys.HORA_FIM_TURNO_1));
        }
        if(jsonObject.has(HorariosKeys.HORA_FIM_TURNO_2)){
            this.setHoraFimTurno2(jsonObject.getString(HorariosKeys.HORA_FIM_TURNO_2));
        }
        if(jsonObject.has(HorariosKeys.HORA_FIM_INTERVALO_1)){
            this.setHoraFimIntervalo1(jsonObject.getString(HorariosKeys.HORA_FIM_INTERVALO_1));
        }
        if(jsonObject.has(HorariosKeys.HORA_FIM_INTERVALO_2)){
            this.setHoraFimIntervalo2(jsonObject.getString(HorariosKeys.HORA_FIM_INTERVALO_2));
        }
    }
}
