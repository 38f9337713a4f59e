/*
 * Represents one service entry and can be built from JSON, from explicit values or from an Android
 * Parcel. It holds OS and lancamento numbers, service codes, descriptions, a plate, schedule and
 * end dates, and two hour figures. The JSON constructor reads every field first under a lowercase
 * key and then under a capitalized key, so a payload in either spelling fills the object.
 * writeToParcel and the Parcel constructor are a matched pair that must write and read the same
 * fields in the same order and types. Getters and setters hold values as given, with no
 * conversion.
 */
package br.hyundai.linx.oficina.CDT;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ListaServicos implements  Parcelable {

    /**
     * Fields keep Java defaults until set: null for strings, 0 for the ints and 0.0 for the
     * doubles. An entry missing from the JSON ends up with these values.
     */
    private String situacao;
    private String dta_agenda;
    private String dta_termino;
    private int indice;
    private String tipo_servico;
    private int nro_lancamento;
    private int nro_os;
    private int servico;
    private String modelo_servico;
    private String maodeobra;
    private String des_resumida;
    private String placa;
    private double hora_vendida;
    private double hora_padrao;

    /**
     * Reads fields in the exact order writeToParcel writes them: indice, situacao, dta_agenda,
     * tipo_servico, nro_lancamento, nro_os, servico, modelo_servico, maodeobra, des_resumida,
     * placa, hora_vendida, hora_padrao, dta_termino. A Parcel carries no field names, so any
     * change must be made at the same position in both methods, or every later read gets the wrong
     * value.
     */
    protected ListaServicos(Parcel in) {
        indice = in.readInt();
        situacao = in.readString();
        dta_agenda = in.readString();
        tipo_servico = in.readString();
        nro_lancamento = in.readInt();
        nro_os = in.readInt();
        servico = in.readInt();
        modelo_servico = in.readString();
        maodeobra = in.readString();
        des_resumida = in.readString();
        placa = in.readString();
        hora_vendida = in.readDouble();
        hora_padrao = in.readDouble();
        // dta_termino is read last, matching its last place in writeToParcel, although it is
        // declared second among the fields.
        dta_termino = in.readString();

    }

    /**
     * Android finds this public static CREATOR by name to rebuild instances from a Parcel;
     * newArray supplies typed arrays for parcelled lists.
     */
    public static final Creator<ListaServicos> CREATOR = new Creator<ListaServicos>() {
        @Override
        public ListaServicos createFromParcel(Parcel in) {
            return new ListaServicos(in);
        }

        @Override
        public ListaServicos[] newArray(int size) {
            return new ListaServicos[size];
        }
    };

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    public ListaServicos() {
    }

    /**
     * Fields found under neither key keep their defaults. A value that cannot be read as the
     * requested type throws JSONException and aborts construction.
     */
    public ListaServicos(JSONObject json) throws JSONException {

        // For example, {"indice":1,"Indice":2} sets indice to 1 here and then to 2 in the
        // capitalized pass below, so the capitalized key wins when both are present.
        if (json.has(ListaServicosKeys.INDICE)) {
            this.setIndice(json.getInt(ListaServicosKeys.INDICE));
        }


        if (json.has(ListaServicosKeys.SITUACAO)) {
            this.setSituacao(json.getString(ListaServicosKeys.SITUACAO));
        }



        if (json.has(ListaServicosKeys.DTA_AGENDA)) {
            this.setDta_agenda(json.getString(ListaServicosKeys.DTA_AGENDA));
        }

        if (json.has(ListaServicosKeys.NRO_OS)) {
            this.setNro_os(json.getInt(ListaServicosKeys.NRO_OS));
        }

        if (json.has(ListaServicosKeys.NRO_LANCAMENTO)) {
            this.setNro_lancamento(json.getInt(ListaServicosKeys.NRO_LANCAMENTO));
        }

        // MODE_SERVICO holds the key "modelo_servico", which feeds the modelo_servico field.
        if (json.has(ListaServicosKeys.MODE_SERVICO)) {
            this.setModelo_servico(json.getString(ListaServicosKeys.MODE_SERVICO));
        }


        if (json.has(ListaServicosKeys.MAO_DE_OBRA)) {
            this.setMaodeobra(json.getString(ListaServicosKeys.MAO_DE_OBRA));
        }

        if (json.has(ListaServicosKeys.DES_RESUMIDA)) {
            this.setDes_resumida(json.getString(ListaServicosKeys.DES_RESUMIDA));
        }

        if (json.has(ListaServicosKeys.HORA_VENDIDA)) {
            this.setHora_vendida(json.getDouble(ListaServicosKeys.HORA_VENDIDA));
        }

        if (json.has(ListaServicosKeys.HORA_PADRAO)) {
            this.setHora_padrao(json.getDouble(ListaServicosKeys.HORA_PADRAO));
        }


        if (json.has(ListaServicosKeys.DTA_TERMINO)) {
            this.setDta_termino(json.getString(ListaServicosKeys.DTA_TERMINO));
        }

        if (json.has(ListaServicosKeys.TIPO_SERVICO)) {
            this.setTipo_servico(json.getString(ListaServicosKeys.TIPO_SERVICO));
        }

        if (json.has(ListaServicosKeys.SERVICO)) {
            this.setServico(json.getInt(ListaServicosKeys.SERVICO));
        }

        if (json.has(ListaServicosKeys.PLACA)) {
            this.setPlaca(json.getString(ListaServicosKeys.PLACA));
        }

        //key upper case
        if (json.has(ListaServicosUpperKeys.INDICE)) {
            // This pass runs after all the lowercase reads, so for every field it overwrites any
            // value taken from the lowercase key.
            this.setIndice(json.getInt(ListaServicosUpperKeys.INDICE));
        }

        if (json.has(ListaServicosUpperKeys.SITUACAO)) {
            this.setSituacao(json.getString(ListaServicosUpperKeys.SITUACAO));
        }

        if (json.has(ListaServicosUpperKeys.DTA_AGENDA)) {
            this.setDta_agenda(json.getString(ListaServicosUpperKeys.DTA_AGENDA));
        }

        if (json.has(ListaServicosUpperKeys.NRO_OS)) {
            this.setNro_os(json.getInt(ListaServicosUpperKeys.NRO_OS));
        }

        if (json.has(ListaServicosUpperKeys.NRO_LANCAMENTO)) {
            this.setNro_lancamento(json.getInt(ListaServicosUpperKeys.NRO_LANCAMENTO));
        }

        if (json.has(ListaServicosUpperKeys.MODE_SERVICO)) {
            this.setModelo_servico(json.getString(ListaServicosUpperKeys.MODE_SERVICO));
        }

        if (json.has(ListaServicosUpperKeys.MAO_DE_OBRA)) {
            this.setMaodeobra(json.getString(ListaServicosUpperKeys.MAO_DE_OBRA));
        }

        if (json.has(ListaServicosUpperKeys.DES_RESUMIDA)) {
            this.setDes_resumida(json.getString(ListaServicosUpperKeys.DES_RESUMIDA));
        }

        if (json.has(ListaServicosUpperKeys.HORA_VENDIDA)) {
            this.setHora_vendida(json.getDouble(ListaServicosUpperKeys.HORA_VENDIDA));
        }

        if (json.has(ListaServicosUpperKeys.HORA_PADRAO)) {
            this.setHora_padrao(json.getDouble(ListaServicosUpperKeys.HORA_PADRAO));
        }

        if (json.has(ListaServicosUpperKeys.DTA_TERMINO)) {
            this.setDta_termino(json.getString(ListaServicosUpperKeys.DTA_TERMINO));
        }

        if (json.has(ListaServicosUpperKeys.TIPO_SERVICO)) {
            this.setTipo_servico(json.getString(ListaServicosUpperKeys.TIPO_SERVICO));
        }

        if (json.has(ListaServicosUpperKeys.SERVICO)) {
            this.setServico(json.getInt(ListaServicosUpperKeys.SERVICO));
        }

        if (json.has(ListaServicosUpperKeys.PLACA)) {
            this.setPlaca(json.getString(ListaServicosUpperKeys.PLACA));
        }

    }

    /**
     * These are the lowercase key names. JSON lookups are case-sensitive, so they match only this
     * exact spelling.
     */
    private static class ListaServicosKeys {

        public static final String SITUACAO = "situacao";
        public static final String DTA_AGENDA = "dta_agenda";
        public static final String TIPO_SERVICO = "tipo_servico";
        public static final String INDICE = "indice";
        public static final String NRO_OS = "nro_os";
        public static final String NRO_LANCAMENTO = "nro_lancamento";
        public static final String MODE_SERVICO = "modelo_servico";
        public static final String MAO_DE_OBRA = "maodeobra";
        public static final String DES_RESUMIDA = "des_resumida";
        public static final String HORA_VENDIDA = "hora_vendida";
        public static final String HORA_PADRAO = "hora_padrao";
        public static final String DTA_TERMINO = "dta_termino";
        public static final String SERVICO = "servico";
        public static final String PLACA = "placa";

    }


    /**
     * Only the first letter is capitalized, as in "Nro_os". A key such as "NRO_OS" or "nro_Os"
     * matches neither key set and is ignored.
     */
    private static class ListaServicosUpperKeys {

        public static final String SITUACAO = "Situacao";
        public static final String DTA_AGENDA = "Dta_agenda";
        public static final String TIPO_SERVICO = "Tipo_servico";
        public static final String INDICE = "Indice";
        public static final String NRO_OS = "Nro_os";
        public static final String NRO_LANCAMENTO = "Nro_lancamento";
        public static final String MODE_SERVICO = "Modelo_servico";
        public static final String MAO_DE_OBRA = "Maodeobra";
        public static final String DES_RESUMIDA = "Des_resumida";
        public static final String HORA_VENDIDA = "Hora_vendida";
        public static final String HORA_PADRAO = "Hora_padrao";
        public static final String DTA_TERMINO = "Dta_termino";
        public static final String SERVICO = "Servico";
        public static final String PLACA = "Placa";

    }

    /**
     * Takes arguments in an order unlike both the field order and the Parcel order, with indice
     * after placa. nro_lancamento, nro_os and servico are adjacent ints, so swapping them at a
     * call site compiles without error.
     */
    public ListaServicos(String dta_agenda, String dta_termino, String situacao, String tipo_servico, int nro_lancamento, int nro_os, int servico,
                         String modelo_servico, String maodeobra, String des_resumida, String placa,
                         int indice, double hora_vendida,
                         double hora_padrao) {
        this.dta_agenda = dta_agenda;
        this.dta_termino = dta_termino;
        this.situacao = situacao;
        this.tipo_servico = tipo_servico;
        this.nro_lancamento = nro_lancamento;
        this.nro_os = nro_os;
        this.servico = servico;
        this.modelo_servico = modelo_servico;
        this.maodeobra = maodeobra;
        this.des_resumida = des_resumida;
        this.placa = placa;
        this.indice = indice;
        this.hora_vendida = hora_vendida;
        this.hora_padrao = hora_padrao;


    }

    /**
     * Returns 0 because no file descriptors or other special objects are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used. writeString accepts null and readString later returns null, so unset
     * strings survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(indice);
        dest.writeString(situacao);
        dest.writeString(dta_agenda);
        dest.writeString(tipo_servico);
        dest.writeInt(nro_lancamento);
        dest.writeInt(nro_os);
        dest.writeInt(servico);
        dest.writeString(modelo_servico);
        dest.writeString(maodeobra);
        dest.writeString(des_resumida);
        dest.writeString(placa);
        dest.writeDouble(hora_vendida);
        dest.writeDouble(hora_padrao);
        dest.writeString(dta_termino);
    }

    public String getDta_agenda() {
        return dta_agenda;
    }

    public void setDta_agenda(String dta_agenda) {
        this.dta_agenda = dta_agenda;
    }

    public String getDta_termino() {
        return dta_termino;
    }

    public void setDta_termino(String dta_termino) {
        this.dta_termino = dta_termino;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getTipo_servico() {
        return tipo_servico;
    }

    public void setTipo_servico(String tipo_servico) {
        this.tipo_servico = tipo_servico;
    }

    public int getNro_lancamento() {
        return nro_lancamento;
    }

    public void setNro_lancamento(int nro_lancamento) {
        this.nro_lancamento = nro_lancamento;
    }

    public int getNro_os() {
        return nro_os;
    }

    public void setNro_os(int nro_os) {
        this.nro_os = nro_os;
    }

    public int getServico() {
        return servico;
    }

    public void setServico(int servico) {
        this.servico = servico;
    }

    public String getModelo_servico() {
        return modelo_servico;
    }

    public void setModelo_servico(String modelo_servico) {
        this.modelo_servico = modelo_servico;
    }

    public String getMaodeobra() {
        return maodeobra;
    }

    public void setMaodeobra(String maodeobra) {
        this.maodeobra = maodeobra;
    }

    public String getDes_resumida() {
        return des_resumida;
    }

    public void setDes_resumida(String des_resumida) {
        this.des_resumida = des_resumida;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    /**
     * indice is set only from JSON, the full constructor, a Parcel or this setter; nothing in this
     * class derives it from a list position.
     */
    public int getIndice() {
        return indice;
    }

    public void setIndice(int indice) {
        this.indice = indice;
    }

    public double getHora_vendida() {
        return hora_vendida;
    }

    /**
     * Hour values are stored as given, without rounding or range checks.
     */
    public void setHora_vendida(double hora_vendida) {
        this.hora_vendida = hora_vendida;
    }

    public double getHora_padrao() {
        return hora_padrao;
    }

    public void setHora_padrao(double hora_padrao) {
        this.hora_padrao = hora_padrao;
    }
}
