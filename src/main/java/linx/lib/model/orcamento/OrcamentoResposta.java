/*
 * Parses a budget reply: an array of OficinaSolicitacao requests plus six overall totals. The
 * constructor requires each key before reading it and throws JSONException at the first one
 * missing. Each array element is parsed by the OficinaSolicitacao constructor, so one invalid
 * request aborts the whole reply.
 */
package linx.lib.model.orcamento;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrcamentoResposta {

    public OrcamentoResposta(JSONObject objeto) throws JSONException {
        if (!objeto.has(OrcamentoRespostaKeys.OFICINA_SOLICITACAO))
            throw new JSONException("Missing key: \"" + OrcamentoRespostaKeys.OFICINA_SOLICITACAO + "\".");
        // The JSONArray argument picks the private overload, which parses every request in the
        // array.
        setOficinaSolicitacao(objeto.getJSONArray(OrcamentoRespostaKeys.OFICINA_SOLICITACAO));
        if (!objeto.has(OrcamentoRespostaKeys.TOTAL_PECAS))
            throw new JSONException("Missing key: \"" + OrcamentoRespostaKeys.TOTAL_PECAS + "\".");
        setTotalPecas(objeto.getDouble(OrcamentoRespostaKeys.TOTAL_PECAS));
        if (!objeto.has(OrcamentoRespostaKeys.TOTAL_PECAS_LIQUIDO))
            throw new JSONException("Missing key: \"" + OrcamentoRespostaKeys.TOTAL_PECAS_LIQUIDO + "\".");
        setTotalPecasLiquido(objeto.getDouble(OrcamentoRespostaKeys.TOTAL_PECAS_LIQUIDO));
        if (!objeto.has(OrcamentoRespostaKeys.TOTAL_SERVICO))
            throw new JSONException("Missing key: \"" + OrcamentoRespostaKeys.TOTAL_SERVICO + "\".");
        // The service totals come from TotalServico and TotalServicoLiquido, in the singular,
        // unlike the TotalServicos keys each OficinaSolicitacao reads.
        setTotalServicos(objeto.getDouble(OrcamentoRespostaKeys.TOTAL_SERVICO));
        if (!objeto.has(OrcamentoRespostaKeys.TOTAL_SERVICO_LIQUIDO))
            throw new JSONException("Missing key: \"" + OrcamentoRespostaKeys.TOTAL_SERVICO_LIQUIDO + "\".");
        setTotalServicosLiquido(objeto.getDouble(OrcamentoRespostaKeys.TOTAL_SERVICO_LIQUIDO));
        if (!objeto.has(OrcamentoRespostaKeys.TOTAL))
            throw new JSONException("Missing key: \"" + OrcamentoRespostaKeys.TOTAL + "\".");
        // The overall totals are stored as sent. They are not derived from the totals of the
        // individual requests.
        setTotal(objeto.getDouble(OrcamentoRespostaKeys.TOTAL));
        if (!objeto.has(OrcamentoRespostaKeys.TOTAL_LIQUIDO))
            throw new JSONException("Missing key: \"" + OrcamentoRespostaKeys.TOTAL_LIQUIDO + "\".");
        setTotalLiquido(objeto.getDouble(OrcamentoRespostaKeys.TOTAL_LIQUIDO));
    }

    /**
     * Builds a new list in array order, so an empty array gives an empty list rather than null.
     */
    private void setOficinaSolicitacao(JSONArray oficina) throws JSONException {
        this.oficinaSolicitacao = new ArrayList<>();
        for (int i = 0; i < oficina.length(); i++)
            this.oficinaSolicitacao.add(new OficinaSolicitacao(oficina.getJSONObject(i)));
    }

    private List<OficinaSolicitacao> oficinaSolicitacao;
    private double totalPecas;
    private double totalPecasLiquido;
    private double totalServicos;
    private double totalServicosLiquido;
    private double total;
    private double totalLiquido;

    /**
     * Returns the stored list itself, so changes made by a caller are seen by this object.
     */
    public List<OficinaSolicitacao> getOficinaSolicitacao() {
        return oficinaSolicitacao;
    }

    /**
     * Public overload for lists already built. It stores the reference unchanged.
     */
    public void setOficinaSolicitacao(List<OficinaSolicitacao> oficinaSolicitacao) {
        this.oficinaSolicitacao = oficinaSolicitacao;
    }

    public double getTotalPecas() {
        return totalPecas;
    }

    public void setTotalPecas(double totalPecas) {
        this.totalPecas = totalPecas;
    }

    public double getTotalPecasLiquido() {
        return totalPecasLiquido;
    }

    public void setTotalPecasLiquido(double totalPecasLiquido) {
        this.totalPecasLiquido = totalPecasLiquido;
    }

    public double getTotalServicos() {
        return totalServicos;
    }

    public void setTotalServicos(double totalServicos) {
        this.totalServicos = totalServicos;
    }

    public double getTotalServicosLiquido() {
        return totalServicosLiquido;
    }

    public void setTotalServicosLiquido(double totalServicosLiquido) {
        this.totalServicosLiquido = totalServicosLiquido;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotalLiquido() {
        return totalLiquido;
    }

    public void setTotalLiquido(double totalLiquido) {
        this.totalLiquido = totalLiquido;
    }

    private static final class OrcamentoRespostaKeys {

        private static final String OFICINA_SOLICITACAO = "OficinaSolicitacao";
        private static final String TOTAL_PECAS = "TotalPecas";
        /**
         * The JSON key is TotalPecasLiquidas, which differs from the TotalPecasLiquido key read
         * inside each request.
         */
        private static final String TOTAL_PECAS_LIQUIDO = "TotalPecasLiquidas";
        private static final String TOTAL_SERVICO = "TotalServico";
        private static final String TOTAL_SERVICO_LIQUIDO = "TotalServicoLiquido";
        private static final String TOTAL = "Total";
        private static final String TOTAL_LIQUIDO = "TotalLiquido";
    }
}
