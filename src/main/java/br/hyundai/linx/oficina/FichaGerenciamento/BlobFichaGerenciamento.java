/*
 * Holds the state of a management sheet form and maps it to and from JSON with camel-case keys: a
 * solved flag, two responsible names, several date strings and two ordered lists of booleans for
 * pre-delivery and delivery. The JSON constructor copies only keys that are present, and it fills
 * the lists through the JSONArray overloads of the list setters, each of which builds a fresh
 * ArrayList. toJson always emits both arrays, writing an empty array when a list is null, so a
 * null list and an empty list serialize identically. Dates are stored and written as plain strings
 * and are never parsed here.
 */
package br.hyundai.linx.oficina.FichaGerenciamento;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlobFichaGerenciamento {

    /**
     * The signature-date key "DataAssinaturaCon" does not match the field name dataAssCon, so
     * search by the constant rather than the field when tracing where that value travels.
     */
    private static final class BlobFichaGerenciamentoKeys{
        private static final String PROBLEMA_SOLUCIONADO ="ProblemaSolucionado";
        private static final String RESPONSAVEL_QUALIDADE = "ResponsavelQualidade";
        private static final String RESPONSAVEL_TECNICO = "ResponsavelTecnico";
        private static final String DATA_TECNICO = "DataTecnico";
        private static final String DATA_CONTATO_UM = "DataContatoUm";
        private static final String DATA_CONTATO_DOIS = "DataContatoDois";
        private static final String DATA_FINAL = "DataFinal";
        private static final String LISTA_PRE_ENTREGA = "PreEntrega";
        private static final String LISTA_ENTREGA = "Entrega";
        private static final String DATA_ASSINATURA_CONSULTOR = "DataAssinaturaCon";
    }

    /**
     * Defaults to false when the key is absent, and toJson always writes it, so a sheet read
     * without the key comes back out with "ProblemaSolucionado":false.
     */
    private boolean problemaSolucionado;

    // responsavel qualidade
    private String responsavelQualidade;

    // responsavel tecnico
    private String responsavelTecnico;

    // data tecnico
    private String dataTecnico;

    // data contato um
    private String dataContatoUm;

    //data contato dois
    private String dataContatoDois;

    //data final
    private String dataFinal;

    private String dataAssCon;

    /**
     * Stays null until one of the setPreEntregaList overloads runs; toJson tolerates null by
     * emitting an empty array.
     */
    private List<Boolean> preEntregaList;

    private List<Boolean> entregaList;

    public BlobFichaGerenciamento() {
    }

    /**
     * getBoolean accepts true or false and the strings "true" or "false"; any other value throws
     * JSONException. getJSONArray also throws when a list key holds a non-array value, unlike
     * Diagnosticos, which uses optJSONArray and skips such a value.
     */
    public BlobFichaGerenciamento(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has(BlobFichaGerenciamentoKeys.PROBLEMA_SOLUCIONADO))  setProblemaSolucionado(jsonObject.getBoolean(BlobFichaGerenciamentoKeys.PROBLEMA_SOLUCIONADO));
        if(jsonObject.has(BlobFichaGerenciamentoKeys.RESPONSAVEL_QUALIDADE))  setResponsavelQualidade(jsonObject.getString(BlobFichaGerenciamentoKeys.RESPONSAVEL_QUALIDADE));
        if(jsonObject.has(BlobFichaGerenciamentoKeys.RESPONSAVEL_TECNICO))  setResponsavelTecnico(jsonObject.getString(BlobFichaGerenciamentoKeys.RESPONSAVEL_TECNICO));
        if(jsonObject.has(BlobFichaGerenciamentoKeys.DATA_TECNICO))  setDataTecnico(jsonObject.getString(BlobFichaGerenciamentoKeys.DATA_TECNICO));
        if(jsonObject.has(BlobFichaGerenciamentoKeys.DATA_CONTATO_UM))  setDataContatoUm(jsonObject.getString(BlobFichaGerenciamentoKeys.DATA_CONTATO_UM));
        if(jsonObject.has(BlobFichaGerenciamentoKeys.DATA_CONTATO_DOIS))  setDataContatoDois(jsonObject.getString(BlobFichaGerenciamentoKeys.DATA_CONTATO_DOIS));
        if(jsonObject.has(BlobFichaGerenciamentoKeys.DATA_FINAL))  setDataFinal(jsonObject.getString(BlobFichaGerenciamentoKeys.DATA_FINAL));

        // The two lists are independent, so reading Entrega before PreEntrega has no effect on the
        // result.
        if(jsonObject.has(BlobFichaGerenciamentoKeys.LISTA_ENTREGA)) {
            JSONArray array = jsonObject.getJSONArray(BlobFichaGerenciamentoKeys.LISTA_ENTREGA);

            if(array != null) {
                setEntregaList(array);
            }
        }

        if(jsonObject.has(BlobFichaGerenciamentoKeys.LISTA_PRE_ENTREGA)) {
            JSONArray array = jsonObject.getJSONArray(BlobFichaGerenciamentoKeys.LISTA_PRE_ENTREGA);

            if(array != null) {
                setPreEntregaList(array);
            }
        }

        if(jsonObject.has(BlobFichaGerenciamentoKeys.DATA_ASSINATURA_CONSULTOR))  setDataAssCon(jsonObject.getString(BlobFichaGerenciamentoKeys.DATA_ASSINATURA_CONSULTOR));

    }

    /**
     * The arrays are built before the object is filled, so a null list still produces its key with
     * an empty array.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArrayEntrega = new JSONArray();
        JSONArray jsonArrayPreEntrega = new JSONArray();

        if(entregaList != null) {
            for(Boolean verdade: entregaList) {
                jsonArrayEntrega.put(verdade);
            }
        }

        if(preEntregaList != null) {
            for(Boolean verdade: preEntregaList) {
                jsonArrayPreEntrega.put(verdade);
            }
        }

        jsonObject.put(BlobFichaGerenciamentoKeys.PROBLEMA_SOLUCIONADO, problemaSolucionado);
        jsonObject.put(BlobFichaGerenciamentoKeys.RESPONSAVEL_QUALIDADE, responsavelQualidade);
        jsonObject.put(BlobFichaGerenciamentoKeys.RESPONSAVEL_TECNICO, responsavelTecnico);
        jsonObject.put(BlobFichaGerenciamentoKeys.DATA_TECNICO, dataTecnico);
        jsonObject.put(BlobFichaGerenciamentoKeys.DATA_CONTATO_UM, dataContatoUm);
        jsonObject.put(BlobFichaGerenciamentoKeys.DATA_CONTATO_DOIS, dataContatoDois);
        jsonObject.put(BlobFichaGerenciamentoKeys.DATA_FINAL, dataFinal);
        jsonObject.put(BlobFichaGerenciamentoKeys.LISTA_PRE_ENTREGA, jsonArrayPreEntrega);
        jsonObject.put(BlobFichaGerenciamentoKeys.LISTA_ENTREGA, jsonArrayEntrega);
        jsonObject.put(BlobFichaGerenciamentoKeys.DATA_ASSINATURA_CONSULTOR, dataAssCon);

        return jsonObject;
    }

    public String getDataAssCon() {
        return dataAssCon;
    }

    public void setDataAssCon(String dataAssCon) {
        this.dataAssCon = dataAssCon;
    }

    public boolean isProblemaSolucionado() {
        return problemaSolucionado;
    }

    public void setProblemaSolucionado(boolean problemaSolucionado) {
        this.problemaSolucionado = problemaSolucionado;
    }

    public String getResponsavelQualidade() {
        return responsavelQualidade;
    }

    public void setResponsavelQualidade(String responsavelQualidade) {
        this.responsavelQualidade = responsavelQualidade;
    }

    public String getResponsavelTecnico() {
        return responsavelTecnico;
    }

    public void setResponsavelTecnico(String responsavelTecnico) {
        this.responsavelTecnico = responsavelTecnico;
    }

    public String getDataTecnico() {
        return dataTecnico;
    }

    public void setDataTecnico(String dataTecnico) {
        this.dataTecnico = dataTecnico;
    }

    public String getDataContatoUm() {
        return dataContatoUm;
    }

    public void setDataContatoUm(String dataContatoUm) {
        this.dataContatoUm = dataContatoUm;
    }

    public String getDataContatoDois() {
        return dataContatoDois;
    }

    public void setDataContatoDois(String dataContatoDois) {
        this.dataContatoDois = dataContatoDois;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public List<Boolean> getPreEntregaList() {
        return preEntregaList;
    }

    /**
     * Keeps the caller's list reference as given, so later changes made by the caller through that
     * list show up in the next toJson.
     */
    public void setPreEntregaList(List<Boolean> preEntregaList) {
        this.preEntregaList = preEntregaList;
    }

    /**
     * Assigns a new list before looping, so a bad element stops the fill partway. For example,
     * [true,"x"] leaves preEntregaList as [true] and then throws JSONException.
     */
    public void setPreEntregaList(JSONArray preEntrega) throws JSONException {
        preEntregaList = new ArrayList<>();
        for(int i = 0, size = preEntrega.length(); i < size; i++) {
            preEntregaList.add(preEntrega.getBoolean(i));
        }
    }

    public List<Boolean> getEntregaList() {
        return entregaList;
    }

    public void setEntregaList(List<Boolean> entregaList) {
        this.entregaList = entregaList;
    }

    /**
     * Behaves like the PreEntrega overload: it replaces the list rather than appending to it, and
     * it keeps whatever elements were read before a failing element.
     */
    public void setEntregaList(JSONArray entrega) throws JSONException {
        entregaList = new ArrayList<>();
        for(int i = 0, size = entrega.length(); i < size; i++) {
            entregaList.add(entrega.getBoolean(i));
        }
    }
}
