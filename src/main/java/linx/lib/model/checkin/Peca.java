package linx.lib.model.checkin;

/**
 * Part found by the parts search of a request. The unit value is kept as text, the form
 * ItemSolicitacao stores it in. Gson fills it from the server keys CodigoPeca,
 * CodigoPecaPublico, Descricao, ValorUnitario and Quantidade.
 */
public class Peca {
	private String codigoPeca;
	private String codigoPecaPublico;
	private String descricao;
	private String valorUnitario;
	private double quantidade;

	public Peca() {
	}

	/**
	 * valorUnitario is stored as its text form, e.g. 12.5 becomes "12.5"; null stays null.
	 */
	public Peca(String codigoPeca, String codigoPecaPublico, String descricao, Double valorUnitario, int quantidade) {
		this.codigoPeca = codigoPeca;
		this.codigoPecaPublico = codigoPecaPublico;
		this.descricao = descricao;
		this.valorUnitario = valorUnitario != null ? valorUnitario.toString() : null;
		this.quantidade = quantidade;
	}

	public String getCodigoPeca() {
		return codigoPeca;
	}

	public String getCodigoPecaPublico() {
		return codigoPecaPublico;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getValorUnitario() {
		return valorUnitario;
	}

	public double getQuantidade() {
		return quantidade;
	}

	@Override
	public String toString() {
		return "Peca [codigoPeca=" + codigoPeca + ", codigoPecaPublico=" + codigoPecaPublico
				+ ", descricao=" + descricao + ", valorUnitario=" + valorUnitario
				+ ", quantidade=" + quantidade + "]";
	}
}
