package linx.lib.model.fichaAtendimento;

/**
 * Vehicle model of a lead, as LeadModeloSpinnerAdapter shows it.
 */
public class LeadModelo {

	private String descricao;

	public String getDescricao() {
		return descricao;
	}
}
