package linx.lib.model.fichaAtendimento;

/**
 * Sales consultant as ListaConsultoresAdapter shows it: name, status ("1", "2" or "3") and how many
 * atendimentos the consultant has.
 */
public class ConsultorVenda {

	private String nomeConsultorVenda;
	private String status;
	private int totalAtendimentos;

	public String getNomeConsultorVenda() {
		return nomeConsultorVenda;
	}

	public String getStatus() {
		return status;
	}

	public int getTotalAtendimentos() {
		return totalAtendimentos;
	}
}
