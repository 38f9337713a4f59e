/*
 * Builds one service line of a budget from a JSON object, copying eleven required fields into
 * typed properties that are then read or changed through plain getters and setters. The only
 * constructor checks each key in a fixed order and throws a JSONException naming the first key
 * that is absent, so no instance is handed back with only some fields filled from JSON.
 * Whole-number keys are read with getInt, quantity and money or percentage values with getDouble,
 * and the description with getString. Key names live in a private nested constants class, so they
 * are visible only inside this class.
 */
package linx.lib.model.orcamento;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicoOrcamento {

    /**
     * Identifier fields are copied exactly as the JSON holds them; no range or positivity check is
     * made, so zero or negative values are kept.
     */
    private int empresa;
    private int revenda;
    private int contato;
    private int numeroSolicitacao;
    private int numeroLancamento;
    private int servico;
    /**
     * Quantities and amounts are stored as double, so decimal values such as 0.1 are kept in
     * binary floating point and may not compare exactly. The discount value and the discount
     * percentage are stored independently, and no relation between them is enforced.
     */
    private double quantidade;
    private double valorUnitario;
    private double valorDesconto;
    private double percentualDesconto;
    private String descricaoServico;

    /**
     * Each key is tested with has before it is read, so an absent key produces the custom "Missing
     * key" message. A key that is present but holds a value the getter cannot convert still fails,
     * through the JSONException raised by getInt, getDouble or getString itself.
     */
    public ServicoOrcamento(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.has(ServicoOrcamentoKeys.EMPRESA)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.EMPRESA + "\".");
        } else {
            setEmpresa(jsonObject.getInt(ServicoOrcamentoKeys.EMPRESA));
        }

        if(!jsonObject.has(ServicoOrcamentoKeys.REVENDA)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.REVENDA + "\".");
        } else {
            setRevenda(jsonObject.getInt(ServicoOrcamentoKeys.REVENDA));
        }

        if(!jsonObject.has(ServicoOrcamentoKeys.CONTATO)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.CONTATO + "\".");
        } else {
            setContato(jsonObject.getInt(ServicoOrcamentoKeys.CONTATO));
        }

        if(!jsonObject.has(ServicoOrcamentoKeys.NUMERO_SOLICITACAO)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.NUMERO_SOLICITACAO + "\".");
        } else {
            setNumeroSolicitacao(jsonObject.getInt(ServicoOrcamentoKeys.NUMERO_SOLICITACAO));
        }

        if(!jsonObject.has(ServicoOrcamentoKeys.NUMERO_LANCAMENTO)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.NUMERO_LANCAMENTO + "\".");
        } else {
            setNumeroLancamento(jsonObject.getInt(ServicoOrcamentoKeys.NUMERO_LANCAMENTO));
        }

        if(!jsonObject.has(ServicoOrcamentoKeys.SERVICO)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.SERVICO + "\".");
        } else {
            setServico(jsonObject.getInt(ServicoOrcamentoKeys.SERVICO));
        }

        // The description is checked after the service code and before the quantity. When several
        // keys are missing, only the first in this order is reported: an object lacking both the
        // description and Quantidade fails naming the description key.
        if(!jsonObject.has(ServicoOrcamentoKeys.DESCRICAO_SERVICO)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.DESCRICAO_SERVICO + "\".");
        } else {
            setDescricaoServico(jsonObject.getString(ServicoOrcamentoKeys.DESCRICAO_SERVICO));
        }

        if(!jsonObject.has(ServicoOrcamentoKeys.QUANTIDADE)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.QUANTIDADE + "\".");
        } else {
            setQuantidade(jsonObject.getDouble(ServicoOrcamentoKeys.QUANTIDADE));
        }

        if(!jsonObject.has(ServicoOrcamentoKeys.VALOR_UNITARIO)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.VALOR_UNITARIO + "\".");
        } else {
            setValorUnitario(jsonObject.getDouble(ServicoOrcamentoKeys.VALOR_UNITARIO));
        }

        if(!jsonObject.has(ServicoOrcamentoKeys.VALOR_DESCONTO)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.VALOR_DESCONTO + "\".");
        } else {
            setValorDesconto(jsonObject.getDouble(ServicoOrcamentoKeys.VALOR_DESCONTO));
        }

        // Last required key; reaching the end of the constructor means all eleven values were
        // found and converted.
        if(!jsonObject.has(ServicoOrcamentoKeys.PERCENTUAL_DESCONTO)){
            throw new JSONException("Missing key: \"" + ServicoOrcamentoKeys.PERCENTUAL_DESCONTO + "\".");
        } else {
            setPercentualDesconto(jsonObject.getDouble(ServicoOrcamentoKeys.PERCENTUAL_DESCONTO));
        }
    }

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

    public int getContato() {
        return contato;
    }

    public void setContato(int contato) {
        this.contato = contato;
    }

    public int getNumeroSolicitacao() {
        return numeroSolicitacao;
    }

    public void setNumeroSolicitacao(int numeroSolicitacao) {
        this.numeroSolicitacao = numeroSolicitacao;
    }

    public int getNumeroLancamento() {
        return numeroLancamento;
    }

    public void setNumeroLancamento(int numeroLancamento) {
        this.numeroLancamento = numeroLancamento;
    }

    public int getServico() {
        return servico;
    }

    public void setServico(int servico) {
        this.servico = servico;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public double getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public double getPercentualDesconto() {
        return percentualDesconto;
    }

    public void setPercentualDesconto(double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
    }

    public String getDescricaoServico() {
        return descricaoServico;
    }

    public void setDescricaoServico(String descricaoServico) {
        this.descricaoServico = descricaoServico;
    }

    /**
     * Wire names used only by the constructor. The description constant maps to the literal
     * Desricao, so incoming objects must carry the description under that exact spelling or
     * construction fails.
     */
    private static final class ServicoOrcamentoKeys {
        private static final String EMPRESA = "Empresa";
        private static final String REVENDA = "Revenda";
        private static final String CONTATO = "Contato";
        private static final String NUMERO_SOLICITACAO = "NumeroSolicitacao";
        private static final String NUMERO_LANCAMENTO = "NumeroLancamento";
        private static final String SERVICO = "Servico";
        private static final String QUANTIDADE = "Quantidade";
        private static final String VALOR_UNITARIO = "ValorUnitario";
        private static final String VALOR_DESCONTO = "ValorDesconto";
        private static final String PERCENTUAL_DESCONTO = "PercentualDesconto";
        private static final String DESCRICAO_SERVICO = "Desricao";
    }

}
