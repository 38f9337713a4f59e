package br.hyundai.linx.oficina.CDT;

import java.util.Date;

/**
 * Appointment data for one card. compareTo orders cards by dataInicio.
 */
public class DadosCard implements Comparable<DadosCard>{

	private String status;

	private Date dataInicio;

	private Date dataFim;

	/**
	 * Placa do veiculo
	 */
	private String placa;

	private int nroOS;
	
	private int nroLancamento;
	
	private int nroServico;

	private String descricao;

	public int getNroServico() {
		return nroServico;
	}

	public void setNroServico(int nroServico) {
		this.nroServico = nroServico;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Leaves dataInicio and dataFim null. They have no setters, so only the full constructor can
	 * set them.
	 */
	public DadosCard()
	{
	}

	/**
	 * Construtor do Objeto, instancia o objeto com todos os valores previamente inicializados
	 * 
	 * @param status
	 * @param dataInicio
	 *            - Data inicial do agendamento
	 * @param dataFim
	 *            - Data final do agendamento
	 * @param placa
	 * @param nroOS
	 *            - Número da OS
	 * @param nroLancamento
	 *            - Número do lançamento da OS
	 * @param nroServico
	 * @param descricao
	 */
	public DadosCard(String status, Date dataInicio, Date dataFim, String placa, int nroOS, int nroLancamento, 
			int nroServico, String descricao) {
		super();
		this.status = status;
		this.dataInicio = dataInicio;
		this.dataFim = dataFim;
		this.placa = placa;
		this.nroOS = nroOS;
		this.nroLancamento = nroLancamento;
		this.nroServico = nroServico;
		this.descricao = descricao;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return - Data inicial do agendamento
	 */
	public Date getDataInicio() {
		return dataInicio;
	}

	/**
	 * @return - Data final do Agendamento
	 */
	public Date getDataFim() {
		return dataFim;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	/**
	 * @return - Número da OS
	 */
	public int getNroOS() {
		return nroOS;
	}

	/**
	 * @param nroOS
	 *            - Número da OS
	 */
	public void setNroOS(int nroOS) {
		this.nroOS = nroOS;
	}

	/**
	 * @return - Número do lançamento da OS
	 */
	public int getNroLancamento() {
		return nroLancamento;
	}

	/**
	 * Ordena pela data inicial; cards sem data inicial vêm por último.
	 * 
	 * @param another
	 * @return
	 */
	@Override
	public int compareTo(DadosCard another) {
		// The result is 1 when another is null. A card without a date sorts after one with a date,
		// and two cards without a date compare as equal.
		if (another != null && another.dataInicio != null) {

			if (this.dataInicio == null) {
				return 1;
			}

			// Chronological order, for example 08:00 against 09:30 gives a negative value. Equal
			// dates give 0.
			return this.dataInicio.compareTo(another.dataInicio);
		}
		if (another != null) {
			return this.dataInicio == null ? 0 : -1;
		}
		return 1;
	}
}
