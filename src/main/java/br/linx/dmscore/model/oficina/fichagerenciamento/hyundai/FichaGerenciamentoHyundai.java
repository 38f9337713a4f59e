/*
 * Plain data holder: lists and texts start null and problemaSolucionado starts false until Gson or
 * the setters fill them. Gson reads and writes the fields directly by their fixed keys, so the
 * accessors only serve app code. dataTecnico, responsavelTecnico and dataFinal have setters but no
 * getters, so app code can only read them back through JSON or toString.
 */
package br.linx.dmscore.model.oficina.fichagerenciamento.hyundai;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Hyundai management sheet of an OS: delivery and pre-delivery checklist marks, contact dates,
 * the technician and quality signatures and whether the problem was solved. The app sends it as
 * JSON text (plain Gson) inside FichaGerenciamento and gets it back as an object; the keys are
 * fixed by @SerializedName so both ways use the same UpperCamel names.
 */
public class FichaGerenciamentoHyundai {
    /**
     * One mark per delivery checklist item. The list has no initializer, so it is null on a new
     * object and also after parsing JSON that lacks the key.
     */
    @SerializedName("EntregaList")
    private List<Boolean> entregaList;
    @SerializedName("PreEntregaList")
    private List<Boolean> preEntregaList;
    /**
     * Dates are kept as free text; nothing here checks or parses their format.
     */
    @SerializedName("DataTecnico")
    private String dataTecnico;
    @SerializedName("ResponsavelTecnico")
    private String responsavelTecnico;
    @SerializedName("DataContatoUm")
    private String dataContatoUm;
    @SerializedName("DataContatoDois")
    private String dataContatoDois;
    @SerializedName("DataFinal")
    private String dataFinal;
    @SerializedName("ResponsavelQualidade")
    private String responsavelQualidade;
    /**
     * Primitive, so a sheet without this key still reads as false rather than null.
     */
    @SerializedName("ProblemaSolucionado")
    private boolean problemaSolucionado;
    @SerializedName("DataAssCon")
    private String dataAssCon;

    /**
     * Gson can build the object through this constructor before filling the fields.
     */
    public FichaGerenciamentoHyundai() {
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in the sheet
     * and in its next serialization.
     */
    public List<Boolean> getEntregaList() {
        return entregaList;
    }

    public void setEntregaList(List<Boolean> entregaList) {
        this.entregaList = entregaList;
    }

    public List<Boolean> getPreEntregaList() {
        return preEntregaList;
    }

    public void setPreEntregaList(List<Boolean> preEntregaList) {
        this.preEntregaList = preEntregaList;
    }

    public void setDataTecnico(String dataTecnico) {
        this.dataTecnico = dataTecnico;
    }

    public void setResponsavelTecnico(String responsavelTecnico) {
        this.responsavelTecnico = responsavelTecnico;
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

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public String getResponsavelQualidade() {
        return responsavelQualidade;
    }

    public void setResponsavelQualidade(String responsavelQualidade) {
        this.responsavelQualidade = responsavelQualidade;
    }

    /**
     * Uses the get prefix rather than is, so code looking for isProblemaSolucionado will not find
     * it.
     */
    public boolean getProblemaSolucionado() {
        return problemaSolucionado;
    }

    public void setProblemaSolucionado(boolean problemaSolucionado) {
        this.problemaSolucionado = problemaSolucionado;
    }

    public String getDataAssCon() {
        return dataAssCon;
    }

    public void setDataAssCon(String dataAssCon) {
        this.dataAssCon = dataAssCon;
    }

    @Override
    public String toString() {
        return "FichaGerenciamentoHyundai [entregaList=" + entregaList + ", preEntregaList=" + preEntregaList
                + ", dataTecnico=" + dataTecnico + ", responsavelTecnico=" + responsavelTecnico
                + ", dataContatoUm=" + dataContatoUm + ", dataContatoDois=" + dataContatoDois
                + ", dataFinal=" + dataFinal + ", responsavelQualidade=" + responsavelQualidade
                + ", problemaSolucionado=" + problemaSolucionado + ", dataAssCon=" + dataAssCon + "]";
    }
}
