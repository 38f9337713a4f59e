/*
 * Builds a detailed service order from a JSON object in a single constructor pass. The constructor
 * throws JSONException at the first missing key among DataEmissao, TelefoneCliente and
 * EnderecoCliente, checked in that order. Complaints and service lines are optional and are turned
 * element by element into Reclamacao and ServicoOs objects, while Franquia and IcmsRetido become
 * ItemTotal objects. The REINF codes and the IR, PCC and OS totals are read leniently, so a
 * payload without them still builds. After construction the object only holds data: getters return
 * the stored fields and setters replace them.
 */
package linx.lib.model.valorizacaoOs;

import java.util.ArrayList;
import java.util.List;

import linx.lib.model.encerramentoOs.ServicoOs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdemServicoDetalhada {
    private String dataEmissao;
    private String telefoneCliente;
    private String enderecoCliente;
    /**
     * Null, not an empty list, when the Reclamacoes key is absent or its value is not a JSON
     * array, so callers must check before iterating.
     */
    private ArrayList<Reclamacao> reclamacoes;
    private ItemTotal franquia;
    private ItemTotal icmsRetido;
    private List<ServicoOs> listaServicoOs;
    private String codigosPagtoIRReinf;
    private String codigosPagtoPCCReinf;
    private double valorTotalIR;
    private double valorTotalPCC;
    /**
     * Boxed so that an absent key leaves null, unlike valorTotalIR and valorTotalPCC, which fall
     * back to 0.
     */
    private Double valSubtotalOs;
    private Double valTotalDescontosOs;
    private Double valTotalOs;

    public OrdemServicoDetalhada(JSONObject json) throws JSONException {
        if (!json.has(OrdemServicoDetalhadaKeys.DATA_EMISSAO))
            throw new JSONException("Missing key: \"" + OrdemServicoDetalhadaKeys.DATA_EMISSAO + "\".");
        this.setDataEmissao(json.getString(OrdemServicoDetalhadaKeys.DATA_EMISSAO));
        if (!json.has(OrdemServicoDetalhadaKeys.TELEFONE_CLIENTE))
            throw new JSONException("Missing key: \"" + OrdemServicoDetalhadaKeys.TELEFONE_CLIENTE + "\".");
        this.setTelefoneCliente(json.getString(OrdemServicoDetalhadaKeys.TELEFONE_CLIENTE));
        if (!json.has(OrdemServicoDetalhadaKeys.ENDERECO_CLIENTE))
            throw new JSONException("Missing key: \"" + OrdemServicoDetalhadaKeys.ENDERECO_CLIENTE + "\".");
        this.setEnderecoCliente(json.getString(OrdemServicoDetalhadaKeys.ENDERECO_CLIENTE));
        if (json.has(OrdemServicoDetalhadaKeys.RECLAMACOES)) {
            // optJSONArray returns null instead of throwing when the value is not an array, so a
            // present but non-array value is skipped and the field stays null.
            JSONArray reclamacoes = json.optJSONArray(OrdemServicoDetalhadaKeys.RECLAMACOES);
            if (reclamacoes != null) this.setReclamacoes(reclamacoes);
        }
        // The value is read with getString and then parsed again as a new JSONObject, so the value
        // as getString renders it must parse as a JSON object; anything else makes the constructor
        // throw JSONException.
        if (json.has(OrdemServicoDetalhadaKeys.FRANQUIA))
            this.setFranquia(new ItemTotal(new JSONObject(json.getString(OrdemServicoDetalhadaKeys.FRANQUIA))));
        if (json.has(OrdemServicoDetalhadaKeys.ICMS_RETIDO))
            this.setIcmsRetido(new ItemTotal(new JSONObject(json.getString(OrdemServicoDetalhadaKeys.ICMS_RETIDO))));
        if (json.has(OrdemServicoDetalhadaKeys.LISTA_SERVICO_OS)) {
            JSONArray listaServicoOs = json.optJSONArray(OrdemServicoDetalhadaKeys.LISTA_SERVICO_OS);
            if (listaServicoOs != null) this.setListaServicoOs(listaServicoOs);
        }
        // The closing screen's totals and REINF codes (carregarOsEncerrar); absent in carregarOs.
        this.codigosPagtoIRReinf = json.optString(OrdemServicoDetalhadaKeys.CODIGOS_PAGTO_IR_REINF, null);
        this.codigosPagtoPCCReinf = json.optString(OrdemServicoDetalhadaKeys.CODIGOS_PAGTO_PCC_REINF, null);
        // optDouble returns 0 both when the key is missing and when its value cannot be read as a
        // number, so a 0 here does not tell those cases apart.
        this.valorTotalIR = json.optDouble(OrdemServicoDetalhadaKeys.VALOR_TOTAL_IR, 0);
        this.valorTotalPCC = json.optDouble(OrdemServicoDetalhadaKeys.VALOR_TOTAL_PCC, 0);
        // A missing key leaves the field null, but a present value that is not numeric makes
        // getDouble throw JSONException.
        if (json.has(OrdemServicoDetalhadaKeys.VAL_SUBTOTAL_OS))
            this.valSubtotalOs = json.getDouble(OrdemServicoDetalhadaKeys.VAL_SUBTOTAL_OS);
        if (json.has(OrdemServicoDetalhadaKeys.VAL_TOTAL_DESCONTOS_OS))
            this.valTotalDescontosOs = json.getDouble(OrdemServicoDetalhadaKeys.VAL_TOTAL_DESCONTOS_OS);
        if (json.has(OrdemServicoDetalhadaKeys.VAL_TOTAL_OS))
            this.valTotalOs = json.getDouble(OrdemServicoDetalhadaKeys.VAL_TOTAL_OS);
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getTelefoneCliente() {
        return telefoneCliente;
    }

    public void setTelefoneCliente(String telefoneCliente) {
        this.telefoneCliente = telefoneCliente;
    }

    public String getEnderecoCliente() {
        return enderecoCliente;
    }

    public void setEnderecoCliente(String enderecoCliente) {
        this.enderecoCliente = enderecoCliente;
    }

    public ArrayList<Reclamacao> getReclamacoes() {
        return reclamacoes;
    }

    public void setReclamacoes(ArrayList<Reclamacao> reclamacoes) {
        this.reclamacoes = reclamacoes;
    }

    /**
     * Always starts a fresh list, so each call replaces any earlier complaints; an element that is
     * not an object makes getJSONObject throw, which aborts the constructor.
     */
    private void setReclamacoes(JSONArray jsonArray) throws JSONException {
        this.reclamacoes = new ArrayList<>();
        int tam = jsonArray.length();
        for (int i = 0; i < tam; i++) {
            this.reclamacoes.add(new Reclamacao(jsonArray.getJSONObject(i)));
        }
    }

    public ItemTotal getFranquia() {
        return franquia;
    }

    public void setFranquia(ItemTotal franquia) {
        this.franquia = franquia;
    }

    public ItemTotal getIcmsRetido() {
        return icmsRetido;
    }

    public void setIcmsRetido(ItemTotal icmsRetido) {
        this.icmsRetido = icmsRetido;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public List<ServicoOs> getListaServicoOs() {
        return listaServicoOs;
    }

    public void setListaServicoOs(List<ServicoOs> listaServicoOs) {
        this.listaServicoOs = listaServicoOs;
    }

    /**
     * Public, so it can also be called after construction; the field points to the new list before
     * the loop runs, so if an element is not an object the exception leaves the field holding only
     * the items read so far.
     */
    public void setListaServicoOs(JSONArray jsonArray) throws JSONException {
        this.listaServicoOs = new ArrayList<>();
        int tam = jsonArray.length();
        for (int i = 0; i < tam; i++) {
            this.listaServicoOs.add(new ServicoOs(jsonArray.getJSONObject(i)));
        }
    }

    public String getCodigosPagtoIRReinf() {
        return codigosPagtoIRReinf;
    }

    public String getCodigosPagtoPCCReinf() {
        return codigosPagtoPCCReinf;
    }

    public double getValorTotalIR() {
        return valorTotalIR;
    }

    public double getValorTotalPCC() {
        return valorTotalPCC;
    }

    public Double getValSubtotalOs() {
        return valSubtotalOs;
    }

    public Double getValTotalDescontosOs() {
        return valTotalDescontosOs;
    }

    public Double getValTotalOs() {
        return valTotalOs;
    }

    /**
     * Prints the customer fields, complaints, ItemTotal values and service list; the REINF codes
     * and totals are not included.
     */
    @Override
    public String toString() {
        return "OrdemServicoDetalhada [dataEmissao=" + dataEmissao + ", telefoneCliente=" + telefoneCliente + ", enderecoCliente="
                + enderecoCliente + ", reclamacoes=" + reclamacoes + ", franquia=" + franquia + ", icmsRetido=" + icmsRetido
                + ", listaServicoOs=" + listaServicoOs + "]";
    }

    /**
     * Key spellings must match the payload exactly, because org.json lookups are case-sensitive.
     */
    private static class OrdemServicoDetalhadaKeys {
        public static final String DATA_EMISSAO = "DataEmissao";
        public static final String TELEFONE_CLIENTE = "TelefoneCliente";
        public static final String ENDERECO_CLIENTE = "EnderecoCliente";
        public static final String RECLAMACOES = "Reclamacoes";
        public static final String FRANQUIA = "Franquia";
        public static final String ICMS_RETIDO = "IcmsRetido";
        public static final String LISTA_SERVICO_OS = "ListaServicoOs";
        public static final String CODIGOS_PAGTO_IR_REINF = "CodigosPagtoIRReinf";
        public static final String CODIGOS_PAGTO_PCC_REINF = "CodigosPagtoPCCReinf";
        public static final String VALOR_TOTAL_IR = "ValorTotalIR";
        public static final String VALOR_TOTAL_PCC = "ValorTotalPCC";
        public static final String VAL_SUBTOTAL_OS = "ValSubtotalOs";
        public static final String VAL_TOTAL_DESCONTOS_OS = "ValTotalDescontosOs";
        public static final String VAL_TOTAL_OS = "ValTotalOs";
    }
}
