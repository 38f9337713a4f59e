/*
 * Holds one marker at x,y coordinates with an id, a type and a list of CaminhoFotoHyundai entries,
 * read from and written to JSON. The JSON constructor treats every key as optional, so missing
 * ones keep their defaults. It creates the list only when NroEvidencias holds an array; otherwise
 * the list stays null. toJson walks that list and writes all five keys, turning each entry into
 * JSON through CaminhoFotoHyundai.toJson.
 */
package linx.lib.model.checkin;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvidenciaMarcacao {

    private int id;
    private String tipo;
    private float x;
    private float y;
    private List<CaminhoFotoHyundai> sequenciaEvidencia;

    /**
     * Starts with an empty list so entries can be added at once; the JSON constructor does not
     * call this one.
     */
    public EvidenciaMarcacao() {
        this.sequenciaEvidencia = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y){
        this.y = y;
    }

    /**
     * Appends at the end; duplicates are kept.
     */
    public void addSequenciaEvidencia(CaminhoFotoHyundai fotoHyundai) {
        this.sequenciaEvidencia.add(fotoHyundai);
    }

    public List<CaminhoFotoHyundai> getSequenciaEvidencia() {
        return sequenciaEvidencia;
    }

    /**
     * Keeps the caller's list object itself, so later changes made through either reference are
     * seen by both.
     */
    public void setSequenciaEvidencia(List<CaminhoFotoHyundai> sequenciaEvidencia) {
        this.sequenciaEvidencia = sequenciaEvidencia;
    }

    public EvidenciaMarcacao(JSONObject dadosEvidenciaMarcacaoJson) throws JSONException, ParseException {
        if(dadosEvidenciaMarcacaoJson.has(EvidenciaMarcacaoKeys.ID)) setId(dadosEvidenciaMarcacaoJson.getInt(EvidenciaMarcacaoKeys.ID));
        if(dadosEvidenciaMarcacaoJson.has(EvidenciaMarcacaoKeys.TIPO)) setTipo(dadosEvidenciaMarcacaoJson.getString(EvidenciaMarcacaoKeys.TIPO));
        // getDouble keeps a fractional coordinate, e.g. 12.7 is stored as 12.7. toJson writes the
        // float back.
        if(dadosEvidenciaMarcacaoJson.has(EvidenciaMarcacaoKeys.X)) setX((float) dadosEvidenciaMarcacaoJson.getDouble(EvidenciaMarcacaoKeys.X));
        if(dadosEvidenciaMarcacaoJson.has(EvidenciaMarcacaoKeys.Y)) setY((float) dadosEvidenciaMarcacaoJson.getDouble(EvidenciaMarcacaoKeys.Y));
        // optJSONArray returns null for a value that is not an array, so, for example, a number
        // under NroEvidencias is skipped instead of throwing.
        if(dadosEvidenciaMarcacaoJson.has(EvidenciaMarcacaoKeys.NRO_EVIDENCIAS)) {
            JSONArray sequenciasjson = dadosEvidenciaMarcacaoJson.optJSONArray(EvidenciaMarcacaoKeys.NRO_EVIDENCIAS);
            if(sequenciasjson != null) {
                setSequenciaEvidencia(sequenciasjson);
            }
        }
    }

    private static class EvidenciaMarcacaoKeys {
        private static final String ID = "ID";
        private static final String TIPO = "Tipo";
        private static final String X = "X";
        private static final String Y = "Y";
        private static final String NRO_EVIDENCIAS = "NroEvidencias";
    }

    /**
     * Needs a non-null list, since every entry is serialized in list order.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject evidenciaJson = new JSONObject();

        JSONArray sequenciaEvidenciaArray = new JSONArray();

        for(CaminhoFotoHyundai fotoHyundai : this.sequenciaEvidencia) {
            sequenciaEvidenciaArray.put(fotoHyundai.toJson());
        }

        evidenciaJson.put(EvidenciaMarcacaoKeys.ID, this.id);
        evidenciaJson.put(EvidenciaMarcacaoKeys.TIPO, this.tipo);
        // The float widens to double, so 12.7f is written as 12.699999809265137.
        evidenciaJson.put(EvidenciaMarcacaoKeys.X, this.x);
        evidenciaJson.put(EvidenciaMarcacaoKeys.Y, this.y);
        evidenciaJson.put(EvidenciaMarcacaoKeys.NRO_EVIDENCIAS, sequenciaEvidenciaArray);
        return evidenciaJson;
    }


    /**
     * Replaces the current list with a new one. If an element is not a JSON object, getJSONObject
     * throws and the entries already added remain.
     */
    public void setSequenciaEvidencia(JSONArray sequenciaSequenciaJson) throws JSONException {
        this.sequenciaEvidencia = new ArrayList<>();

        for(int i = 0; i < sequenciaSequenciaJson.length(); i++) {
            this.sequenciaEvidencia.add(new CaminhoFotoHyundai(sequenciaSequenciaJson.getJSONObject(i)));
        }
    }
}
