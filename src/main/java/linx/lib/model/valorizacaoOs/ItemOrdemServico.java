/*
 * Represents one line item of a service order received as JSON, keeping every value as the raw
 * string from the payload, including quantities, prices and dates. The constructor requires eleven
 * keys, checks them in a fixed order and throws a JSONException naming the first one absent. Only
 * the discount value and the tax value are normalised, with an empty string replaced by "0". No
 * number or date parsing happens here, so formatting and arithmetic are left to callers.
 * nroReclamacao is not part of the JSON mapping and is filled only through its setter.
 */
package linx.lib.model.valorizacaoOs;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemOrdemServico {
    /**
     * Each value is stored as text exactly as received. A number-like string such as "12.50" is
     * kept unparsed, and nothing checks that it is numeric at all.
     */
    private String codigo;
    private String descricao;
    private String romaneio;
    private String data;
    private String solicitante;
    private String quantidade;
    private String valorUnitario;
    private String porcentagemDesconto;
    private String valorDesconto;
    private String valorImposto;
    private String totalItem;

    /**
     * Not read by the JSON constructor and not printed by toString; it stays null until
     * setNroReclamacao is called.
     */
    private String nroReclamacao;

    /**
     * Keys are checked one by one before reading. The first absent key aborts construction with a
     * message naming it, for example "Missing key: \"Romaneio\"." when only that key is missing.
     */
    public ItemOrdemServico(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.has(ItemOrdemServicoKeys.CODIGO)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.CODIGO + "\".");
        } else{
            this.setCodigo(jsonObject.getString(ItemOrdemServicoKeys.CODIGO));
        }
        if(!jsonObject.has(ItemOrdemServicoKeys.DESCRICAO)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.DESCRICAO + "\".");
        } else{
            this.setDescricao(jsonObject.getString(ItemOrdemServicoKeys.DESCRICAO));
        }
        if(!jsonObject.has(ItemOrdemServicoKeys.ROMANEIO)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.ROMANEIO + "\".");
        } else{
            this.setRomaneio(jsonObject.getString(ItemOrdemServicoKeys.ROMANEIO));
        }
        if(!jsonObject.has(ItemOrdemServicoKeys.DATA)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.DATA + "\".");
        } else{
            this.setData(jsonObject.getString(ItemOrdemServicoKeys.DATA));
        }
        if(!jsonObject.has(ItemOrdemServicoKeys.SOLICITANTE)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.SOLICITANTE + "\".");
        } else{
            this.setSolicitante(jsonObject.getString(ItemOrdemServicoKeys.SOLICITANTE));
        }
        if(!jsonObject.has(ItemOrdemServicoKeys.QUANTIDADE)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.QUANTIDADE + "\".");
        } else{
            this.setQuantidade(jsonObject.getString(ItemOrdemServicoKeys.QUANTIDADE));
        }
        if(!jsonObject.has(ItemOrdemServicoKeys.VALOR_UNITARIO)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.VALOR_UNITARIO + "\".");
        } else{
            this.setValorUnitario(jsonObject.getString(ItemOrdemServicoKeys.VALOR_UNITARIO));
        }
        // The discount percentage is stored as received, so an empty string here stays empty and
        // is not turned into "0".
        if(!jsonObject.has(ItemOrdemServicoKeys.PORCENTAGEM_DESCONTO)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.PORCENTAGEM_DESCONTO + "\".");
        } else{
            this.setPorcentagemDesconto(jsonObject.getString(ItemOrdemServicoKeys.PORCENTAGEM_DESCONTO));
        }
        if(!jsonObject.has(ItemOrdemServicoKeys.VALOR_DESCONTO)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.VALOR_DESCONTO + "\".");
        } else{
        	// An empty discount value is replaced by BigDecimal.ZERO.toString(), which is "0", so
        	// a caller that parses it gets zero instead of a parse error. For example "" becomes
        	// "0", while "15.00" is kept unchanged. A string of spaces is not empty and passes
        	// through as is.
        	String valorDescFormatado = jsonObject.getString(ItemOrdemServicoKeys.VALOR_DESCONTO).isEmpty() == true
        			? BigDecimal.ZERO.toString() : jsonObject.getString(ItemOrdemServicoKeys.VALOR_DESCONTO);
            this.setValorDesconto(valorDescFormatado);
        }
        if(!jsonObject.has(ItemOrdemServicoKeys.VALOR_IMPOSTO)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.VALOR_IMPOSTO + "\".");
        } else{
        	// Same rule for the tax value: "" is stored as "0", and any non-empty text is stored
        	// unchanged.
        	String valorImpFormatado = jsonObject.getString(ItemOrdemServicoKeys.VALOR_IMPOSTO).isEmpty() == true
        			? BigDecimal.ZERO.toString() : jsonObject.getString(ItemOrdemServicoKeys.VALOR_IMPOSTO);
        		this.setValorImposto(valorImpFormatado);
        }
        if(!jsonObject.has(ItemOrdemServicoKeys.TOTAL_ITEM)){
            throw new JSONException("Missing key: \"" + ItemOrdemServicoKeys.TOTAL_ITEM + "\".");
        } else{
            // Total of the item is taken verbatim; it is not recomputed from quantity, unit price,
            // discount and tax, so it may disagree with them.
            this.setTotalItem(jsonObject.getString(ItemOrdemServicoKeys.TOTAL_ITEM));
        }
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getRomaneio() {
        return romaneio;
    }

    public void setRomaneio(String romaneio) {
        this.romaneio = romaneio;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSolicitante() {
        return solicitante;
    }

    public void setSolicitante(String solicitante) {
        this.solicitante = solicitante;
    }

    public String getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(String quantidade) {
        this.quantidade = quantidade;
    }

    public String getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(String valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public String getPorcentagemDesconto() {
        return porcentagemDesconto;
    }

    public void setPorcentagemDesconto(String porcentagemDesconto) {
        this.porcentagemDesconto = porcentagemDesconto;
    }

    public String getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(String valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public String getValorImposto() {
        return valorImposto;
    }

    public void setValorImposto(String valorImposto) {
        this.valorImposto = valorImposto;
    }

    public String getTotalItem() {
        return totalItem;
    }

    public void setTotalItem(String totalItem) {
        this.totalItem = totalItem;
    }

    public String getNroReclamacao() {
        return nroReclamacao;
    }

    public void setNroReclamacao(String nroReclamacao) {
        this.nroReclamacao = nroReclamacao;
    }

    @Override
    public String toString() {
        // Lists the eleven JSON-mapped fields for logging; values appear unquoted, so an empty
        // field shows as nothing after the equals sign.
        return "ItemOrdemServico [codigo=" + codigo + ", descricao="
                + descricao + ", romaneio=" + romaneio + ", data=" + data
                + ", solicitante=" + solicitante + ", quantidade=" + quantidade
                + ", valorUnitario=" + valorUnitario
                + ", porcentagemDesconto=" + porcentagemDesconto
                + ", valorDesconto=" + valorDesconto + ", valorImposto="
                + valorImposto + ", totalItem=" + totalItem + "]";
    }

    /**
     * Wire names read by the constructor; the eleven keys here are exactly the ones it requires.
     */
    private static class ItemOrdemServicoKeys{
        public static final String CODIGO = "Codigo";
        public static final String DESCRICAO = "Descricao";
        public static final String ROMANEIO = "Romaneio";
        public static final String DATA = "Data";
        public static final String SOLICITANTE = "Solicitante";
        public static final String QUANTIDADE = "Quantidade";
        public static final String VALOR_UNITARIO = "ValorUnitario";
        public static final String PORCENTAGEM_DESCONTO = "PorcentagemDesconto";
        public static final String VALOR_DESCONTO = "ValorDesconto";
        public static final String VALOR_IMPOSTO = "ValorImposto";
        public static final String TOTAL_ITEM = "TotalItem";
    }
}
