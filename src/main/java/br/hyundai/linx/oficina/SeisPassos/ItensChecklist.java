/*
 * Models one checklist item. It is parsed from JSON that must contain seven keys, written back
 * under the same keys by toJson, and passed between Android components as a Parcelable. The JSON
 * constructor, toJson and the key class share the same names, so parsing and serializing stay
 * symmetric. The Parcel constructor and writeToParcel must keep the same field order. isChecked is
 * set only by the five-argument constructor and setChecked, and it is neither parcelled nor
 * written to JSON, so it comes back false after either round trip.
 */
package br.hyundai.linx.oficina.SeisPassos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.checkin.Evidencia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItensChecklist implements Parcelable {
    private List<Evidencia> evidencia;
    /**
     * Defaults to an empty string, so a default-constructed item has a non-null ok.
     */
    private String ok = "";
    private String descricao;
    private int item;
    private String acao;
    private String valor;
    private String observacao;
    private boolean isChecked;
    private boolean rbOk;

    public ItensChecklist() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: evidencia, ok, descricao,
     * item, acao, valor, observacao. Reordering either side alone would assign values to the wrong
     * fields.
     */
    @SuppressWarnings("unchecked")
    protected ItensChecklist(Parcel in) {
        // read back with readValue to match writeValue in writeToParcel
        evidencia = (List<Evidencia>) in.readValue(Evidencia.class.getClassLoader());
        ok = in.readString();
        descricao = in.readString();
        item = in.readInt();
        acao = in.readString();
        valor = in.readString();
        observacao = in.readString();
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     * evidencia, valor and observacao stay null with this constructor.
     */
    public ItensChecklist(String ok, String descricao, int item, String acao, Boolean isChecked) {
        this.ok = ok;
        this.descricao = descricao;
        this.acao = acao;
        this.item = item;
        this.isChecked = isChecked;
    }

    /**
     * Keys are checked in the order Ok, Evidencias, Acao, Item, Descricao, Valor, Observacao. The
     * first one missing in that order is reported, for example Missing key: "Acao", and no later
     * key is read.
     */
    public ItensChecklist(JSONObject jsonObject) throws JSONException {
        String expectedKey;

        expectedKey = ItensChecklistKeys.OK;
        if (!jsonObject.has(expectedKey)) {
            throw new JSONException("Missing key: \"" + expectedKey + "\".");
        }
        this.setOk(jsonObject.getString(expectedKey));

        expectedKey = ItensChecklistKeys.EVIDENCIA;
        if (!jsonObject.has(expectedKey)) {
            throw new JSONException("Missing key: \"" + expectedKey + "\".");
        }
        // Evidencias must be a JSON array whose elements are objects.
        this.setEvidencia(jsonObject.getJSONArray(expectedKey));

        expectedKey = ItensChecklistKeys.ACAO;
        if (!jsonObject.has(expectedKey)) {
            throw new JSONException("Missing key: \"" + expectedKey + "\".");
        }
        this.setAcao(jsonObject.getString(expectedKey));


        expectedKey = ItensChecklistKeys.ITEM;
        if (!jsonObject.has(expectedKey)) {
            throw new JSONException("Missing key: \"" + expectedKey + "\".");
        }
        this.setItem(jsonObject.getInt(expectedKey));


        expectedKey = ItensChecklistKeys.DESCRICAO;
        if (!jsonObject.has(expectedKey)) {
            throw new JSONException("Missing key: \"" + expectedKey + "\".");
        }
        this.setDescricao(jsonObject.getString(expectedKey));

        expectedKey = ItensChecklistKeys.VALOR;
        if (!jsonObject.has(expectedKey)) {
            throw new JSONException("Missing key: \"" + expectedKey + "\".");
        }
        this.setValor(jsonObject.getString(expectedKey));

        expectedKey = ItensChecklistKeys.OBSERVACAO;
        if (!jsonObject.has(expectedKey)) {
            throw new JSONException("Missing key: \"" + expectedKey + "\".");
        }
        this.setObservacao(jsonObject.getString(expectedKey));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records the list together with its type, which is what lets readValue in the
        // Parcel constructor rebuild it.
        dest.writeValue(evidencia);
        dest.writeString(ok);
        dest.writeString(descricao);
        dest.writeInt(item);
        dest.writeString(acao);
        dest.writeString(valor);
        dest.writeString(observacao);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so there are no special contents to
        // report.
        return 0;
    }

    /**
     * The Parcelable framework looks up this static field to rebuild items and arrays from a
     * Parcel.
     */
    public static final Creator<ItensChecklist> CREATOR = new Creator<ItensChecklist>() {
        @Override
        public ItensChecklist createFromParcel(Parcel in) {
            return new ItensChecklist(in);
        }

        @Override
        public ItensChecklist[] newArray(int size) {
            return new ItensChecklist[size];
        }
    };

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }


    public String getOk() {
        return ok;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }


    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getAcao() {
        return acao;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }

    public List<Evidencia> getEvidencia() {
        return evidencia;
    }

    public void setEvidencia(List<Evidencia> evidencia) {
        this.evidencia = evidencia;
    }

    /**
     * Always creates a new list, so an empty array gives an empty list and the elements keep their
     * JSON order.
     */
    public void setEvidencia(JSONArray jsonArray) throws JSONException {
        this.evidencia = new ArrayList<>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            this.evidencia.add(new Evidencia(jsonArray.getJSONObject(i)));
        }
    }

    /**
     * evidencia must be non-null, because iterating a null list throws NullPointerException. An
     * item built by the five-argument constructor therefore needs setEvidencia first. org.json
     * drops a key whose value is null, so null String fields are left out of the output.
     */
    public  JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray evidenciaObject = new JSONArray();
        for (Evidencia evidencias : evidencia) {
            evidenciaObject.put(evidencias.toJson());
        }

        jsonObject.put(ItensChecklistKeys.OBSERVACAO, observacao);
        jsonObject.put(ItensChecklistKeys.DESCRICAO, descricao);
        jsonObject.put(ItensChecklistKeys.ACAO, acao);
        jsonObject.put(ItensChecklistKeys.EVIDENCIA, evidenciaObject);
        jsonObject.put(ItensChecklistKeys.OK, ok);
        jsonObject.put(ItensChecklistKeys.ITEM, item);
        jsonObject.put(ItensChecklistKeys.VALOR, valor);

        return jsonObject;
    }

    /**
     * Shared by the JSON constructor and toJson. Note that the evidence key is the plural
     * "Evidencias".
     */
    private static class ItensChecklistKeys {
        public static final String OK = "Ok";
        public static final String DESCRICAO = "Descricao";
        public static final String ITEM = "Item";
        public static final String VALOR = "Valor";
        public static final String EVIDENCIA = "Evidencias";
        public static final String ACAO = "Acao";
        public static final String OBSERVACAO = "Observacao";
        public static final String IS_CHECKED = "Checado";
    }

    @Override
    public String toString() {
        return "Descricao=" + descricao +
                ", Acao=" + acao +
                ", Evidencia={" + evidencia + '}' +
                ", Ok=" + ok +
                ", Item=" + item +
                ", Valor=" + valor +
                ", Observacao=" + observacao;
    }
}
