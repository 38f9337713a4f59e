/*
 * Holds a filial, a mechanic code, two date strings, an OS number and a lancamento number, and
 * serializes them with toJson under the key names in IniciarCDTChamadaKeys. Setters store values
 * unchanged. The Filial is nested as the JSON object its own toJsonObject builds.
 */
package br.hyundai.linx.oficina.CDT;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class IniciarCDTChamada {

    private Filial Filial;

    /**
     * The int fields default to 0 and toJson always writes them, so an unset number goes out as 0
     * rather than being left out.
     */
    private int CodigoMecanico;
    /**
     * Date fields are plain strings sent as given; no format is checked here.
     */
    private String DataInicioCDT;
    private String DataProcessamento;
    private int nroOs;
    private int nroLancamento;

    public Filial getFilial() {
        return Filial;
    }

    public void setFilial(Filial filial) {
        this.Filial = filial;
    }

    public int getCodigoMecanico() {
        return CodigoMecanico;
    }

    public void setCodigoMecanico(int codigoMecanico) {
        this.CodigoMecanico = codigoMecanico;
    }

    public String getDataProcessamento() {
        return DataProcessamento;
    }

    public void setDataProcessamento(String dataProcessamento) {
        DataProcessamento = dataProcessamento;
    }

    public int getNroOs() {
        return nroOs;
    }

    public void setNroOs(int nroOs) {
        this.nroOs = nroOs;
    }

    public int getNroLancamento() {
        return nroLancamento;
    }

    public void setNroLancamento(int nroLancamento) {
        this.nroLancamento = nroLancamento;
    }

    public String getDataInicioCDT() {
        return DataInicioCDT;
    }

    public void setDataInicioCDT(String dataInicioCDT) {
        DataInicioCDT = dataInicioCDT;
    }

    /**
     * Filial must be set first, because a null Filial makes the toJsonObject call throw
     * NullPointerException. A null date string is passed to put, which in org.json removes the
     * key, so that date is left out of the output rather than written as null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(IniciarCDTChamadaKeys.CODIGO_MECANICO, this.CodigoMecanico);
        jsonObject.put(IniciarCDTChamadaKeys.DATA_INICIO_CDT, this.DataInicioCDT);
        jsonObject.put(IniciarCDTChamadaKeys.DATA_PROCESSAMENTO, this.DataProcessamento);
        jsonObject.put(IniciarCDTChamadaKeys.FILIAL,  this.Filial.toJsonObject());
        jsonObject.put(IniciarCDTChamadaKeys.NRO_OS, this.nroOs);
        jsonObject.put(IniciarCDTChamadaKeys.NRO_LANCAMENTO, this.nroLancamento);

        return jsonObject;
    }

    @Override
    public String toString() {
        return "IniciarCDTChamada [Filial=" + Filial + ", CodigoMecanico=" + CodigoMecanico + ", DataProcessamento=" + DataProcessamento + ", NroOs" + nroOs + ",NroLancamento" + nroLancamento + ", DataInicioCDT" + DataInicioCDT + "]";
    }

    /**
     * These are the key names toJson writes; each value is the exact JSON key in the output.
     */
    public class IniciarCDTChamadaKeys{
        public static final String FILIAL = "Filial";
        public static final String CODIGO_MECANICO = "CodigoMecanico";
        public static final String DATA_PROCESSAMENTO = "DataProcessamento";
        public static final String NRO_OS = "NroOs";
        public static final String NRO_LANCAMENTO = "NroLancamento";
        public static final String DATA_INICIO_CDT = "DataInicioCDT";

    }

}
