/*
 * Holds one part line of a workshop budget request, read from a JSON object by its constructor.
 * The constructor checks and reads eleven keys in a fixed order: six integer identifiers, a
 * description and four numbers. It throws JSONException at the first missing key. After that it is
 * a plain holder whose getters and setters store and return values with no checks and no derived
 * amounts.
 */
package linx.lib.model.orcamento;

import org.json.JSONException;
import org.json.JSONObject;

public class PecaOrcamento {

	public PecaOrcamento(JSONObject objeto) throws JSONException {
		if (!objeto.has(PecaOrcamentoKeys.EMPRESA))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.EMPRESA + "\".");
		// has only proves the key exists. getInt throws JSONException when the value cannot be
		// read as an integer, and that ends the parse of this part and of the request that
		// contains it.
		setEmpresa(objeto.getInt(PecaOrcamentoKeys.EMPRESA));
		if (!objeto.has(PecaOrcamentoKeys.REVENDA))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.REVENDA + "\".");
		setRevenda(objeto.getInt(PecaOrcamentoKeys.REVENDA));
		if (!objeto.has(PecaOrcamentoKeys.CONTATO))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.CONTATO + "\".");
		setContato(objeto.getInt(PecaOrcamentoKeys.CONTATO));
		if (!objeto.has(PecaOrcamentoKeys.NUMERO_SOLICITACAO))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.NUMERO_SOLICITACAO + "\".");
		setNumeroSolicitacao(objeto.getInt(PecaOrcamentoKeys.NUMERO_SOLICITACAO));
		if (!objeto.has(PecaOrcamentoKeys.NUMERO_LANCAMENTO))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.NUMERO_LANCAMENTO + "\".");
		setNumeroLancamento(objeto.getInt(PecaOrcamentoKeys.NUMERO_LANCAMENTO));
		if (!objeto.has(PecaOrcamentoKeys.ITEM_ESTOQUE))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.ITEM_ESTOQUE + "\".");
		setItemEstoque(objeto.getInt(PecaOrcamentoKeys.ITEM_ESTOQUE));
		if (!objeto.has(PecaOrcamentoKeys.DESCRICAO_PECA))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.DESCRICAO_PECA + "\".");
		// The description is read with getString and stored without trimming or length checks.
		setDescricaoPeca(objeto.getString(PecaOrcamentoKeys.DESCRICAO_PECA));
		if (!objeto.has(PecaOrcamentoKeys.QUANTIDADE))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.QUANTIDADE + "\".");
		// Quantidade is read as a double, so fractional amounts such as 1.5 are kept.
		setQuantidade(objeto.getDouble(PecaOrcamentoKeys.QUANTIDADE));
		if (!objeto.has(PecaOrcamentoKeys.VALOR_UNITARIO))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.VALOR_UNITARIO + "\".");
		// Unit price and discount are stored as read. Nothing here works out a line total, for
		// example 2 × 10.0 − 3.0 = 17.0, from them.
		setValorUnitario(objeto.getDouble(PecaOrcamentoKeys.VALOR_UNITARIO));
		if (!objeto.has(PecaOrcamentoKeys.VALOR_DESCONTO))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.VALOR_DESCONTO + "\".");
		// The fixed discount value and the percentage are kept as two separate fields. The code
		// never checks one against the other.
		setValorDesconto(objeto.getDouble(PecaOrcamentoKeys.VALOR_DESCONTO));
		if (!objeto.has(PecaOrcamentoKeys.PERCENTUAL_DESCONTO))
			throw new JSONException("Missing key: \"" + PecaOrcamentoKeys.PERCENTUAL_DESCONTO + "\".");
		// Read with getDouble, so fractional percentages are kept. setPercentualDesconto accepts
		// fractions.
		setPercentualDesconto(objeto.getDouble(PecaOrcamentoKeys.PERCENTUAL_DESCONTO));
	}

	private int empresa;
	private int revenda;
	private int contato;
	private int numeroSolicitacao;
	private int numeroLancamento;
	private int itemEstoque;
	private String descricaoPeca;
	/**
	 * A double rather than an int, matching the getDouble read in the constructor.
	 */
	private double quantidade;
	private double valorUnitario;
	private double valorDesconto;
	/**
	 * Holds the percentage exactly as sent: 12.5 stays 12.5 and is not turned into a fraction such
	 * as 0.125.
	 */
	private double percentualDesconto;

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

	public int getItemEstoque() {
		return itemEstoque;
	}

	public void setItemEstoque(int itemEstoque) {
		this.itemEstoque = itemEstoque;
	}

	public String getDescricaoPeca() {
		return descricaoPeca;
	}

	public void setDescricaoPeca(String descricaoPeca) {
		this.descricaoPeca = descricaoPeca;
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

	/**
	 * JSON key names for a part line. The first four match keys used by OficinaSolicitacao, so a
	 * part carries its parent request's company, resale, contact and request number.
	 */
	private static final class PecaOrcamentoKeys {

		private static final String EMPRESA = "Empresa";
		private static final String REVENDA = "Revenda";
		private static final String CONTATO = "Contato";
		private static final String NUMERO_SOLICITACAO = "NumeroSolicitacao";
		private static final String NUMERO_LANCAMENTO = "NumeroLancamento";
		private static final String ITEM_ESTOQUE = "ItemEstoque";
		private static final String DESCRICAO_PECA = "DescricaoPeca";
		private static final String QUANTIDADE = "Quantidade";
		private static final String VALOR_UNITARIO = "ValorUnitario";
		private static final String VALOR_DESCONTO = "ValorDesconto";
		private static final String PERCENTUAL_DESCONTO = "PercentualDesconto";
	}
}
