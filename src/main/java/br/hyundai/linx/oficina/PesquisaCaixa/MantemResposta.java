/*
 * Groups the integer codes of one response, its respondeu flag and its list of ItemResposta
 * objects, and serialises them into one JSON object. Each item's own toJson output is nested in an
 * array. Fields are filled only through setters, and toJson reads them all in one pass, so the
 * item list must be set before toJson is called.
 */
package br.hyundai.linx.oficina.PesquisaCaixa;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MantemResposta  {
    private int empresa;
    private int revenda;
    private int questionario;
    private int cliente;
    private int contato;
    private boolean respondeu;
    private int nota;
    private int dispositivo;
    private int nroOS;
    /**
     * Must be non-null before toJson runs, because it is iterated directly. An empty list yields
     * an empty "ItemRespostas" array. The getter returns the same list instance that was set, not
     * a copy.
     */
    private List<ItemResposta> itemRespostaList;

    public JSONObject toJson() throws JSONException {
        JSONObject pesquisaJO = new JSONObject();

        // Aninhando itens
        JSONArray itemRespostasJA = new JSONArray();
        // Items are added in list order, so list index i matches array index i. For example, items
        // with Questao 1 and 2 yield a two-element array in that order.
        for (ItemResposta itemResposta: this.itemRespostaList) {
            itemRespostasJA.put(itemResposta.toJson());
        }

        // Every field is written whether or not its setter was called, so unset ints appear as 0
        // and respondeu as false.
        pesquisaJO.put(MantemRespostaKeys.EMPRESA, this.empresa);
        pesquisaJO.put(MantemRespostaKeys.REVENDA, this.revenda);
        pesquisaJO.put(MantemRespostaKeys.QUESTIONARIO, this.questionario);
        pesquisaJO.put(MantemRespostaKeys.CLIENTE, this.cliente);
        pesquisaJO.put(MantemRespostaKeys.CONTATO, this.contato);
        pesquisaJO.put(MantemRespostaKeys.DISPOSITIVO, this.dispositivo);
        pesquisaJO.put(MantemRespostaKeys.ITEM_RESPOSTAS, itemRespostasJA);
        pesquisaJO.put(MantemRespostaKeys.NOTA, this.nota);
        pesquisaJO.put(MantemRespostaKeys.NRO_OS, this.nroOS);
        // respondeu is the only boolean and is written as JSON true or false, not as a number.
        pesquisaJO.put(MantemRespostaKeys.RESPONDEU, this.respondeu);

        return pesquisaJO;
    }

    /**
     * Getters and Setters
     */

    public int getEmpresa() {
        return empresa;
    }

    public void setEmpresa(int empresa) {
        this.empresa = empresa;
    }

    public int getRevenda() {
        return revenda;
    }

    public void setRevenda(int revenda) {
        this.revenda = revenda;
    }

    public int getQuestionario() {
        return questionario;
    }

    public void setQuestionario(int questionario) {
        this.questionario = questionario;
    }

    public int getCliente() {
        return cliente;
    }

    public void setCliente(int cliente) {
        this.cliente = cliente;
    }

    public int getContato() {
        return contato;
    }

    public void setContato(int contato) {
        this.contato = contato;
    }

    public boolean isRespondeu() {
        return respondeu;
    }

    public void setRespondeu(boolean respondeu) {
        this.respondeu = respondeu;
    }

    public int getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(int dispositivo) {
        this.dispositivo = dispositivo;
    }

    public List<ItemResposta> getItemRespostaList() {
        return itemRespostaList;
    }

    public void setItemRespostaList(List<ItemResposta> itemRespostaList) {
        this.itemRespostaList = itemRespostaList;
    }

    public int getNota() {
        return nota;
    }

    public void setNota(int nota) {
        this.nota = nota;
    }

    public int getNroOS() {
        return nroOS;
    }

    public void setNroOS(int nroOS) {
        this.nroOS = nroOS;
    }

    /**
     * Classe auxiliar para o padrão de codigo
     */

    private static class MantemRespostaKeys {

        /**
         * Each key is used once, in toJson. EMPRESA and REVENDA have the same spelling as the keys
         * in Empresa, so both classes produce the same names for these two values.
         */
        private static final String EMPRESA = "Empresa";
        private static final String REVENDA = "Revenda";
        private static final String QUESTIONARIO = "Questionario";
        private static final String CLIENTE = "Cliente";
        private static final String CONTATO = "Contato";
        private static final String RESPONDEU = "Respondeu";
        private static final String DISPOSITIVO = "Dispositivo";
        private static final String ITEM_RESPOSTAS = "ItemRespostas";
        private static final String NOTA = "Nota";
        private static final String NRO_OS = "NroOS";

    }
}
