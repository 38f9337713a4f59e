/*
 * Holds one row of the CDT agenda for CDTadapter. The card type picks the colors, horaCard is the
 * hour label, and status, plate and the two dates fill the booking card. The formatted getters
 * build date and time strings from dataInicio and dataFim through DateUtils on each call.
 */
package br.hyundai.linx.oficina.CDT;

import br.linx.dmscore.util.extensions.DateUtils;

import java.util.Date;

public class CdtCardItem {

    /**
     * Must be set before the item reaches CDTadapter.getView, whose switch on this value throws
     * NullPointerException when it is null.
     */
    private CdtTipoCardEnum cdtTipoCardEnum;

    private String status;
    private String placaVeiculo;

    private Date dataInicio;
    private Date dataFim;

    private String horaCard;
    private String descricao;

    private int nroOS;
    private int nroLancamento;
    private int nroServico;

	public CdtTipoCardEnum getCdtTipoCardEnum() {
		return cdtTipoCardEnum;
	}

	public void setCdtTipoCardEnum(CdtTipoCardEnum cdtTipoCardEnum) {
		this.cdtTipoCardEnum = cdtTipoCardEnum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPlacaVeiculo() {
		return placaVeiculo;
	}

	public void setPlacaVeiculo(String placaVeiculo) {
		this.placaVeiculo = placaVeiculo;
	}

	public Date getDataInicio() {
		return dataInicio;
	}
	
	/**
	 * The date and the time of the same dataInicio come back as two separate strings, so the card
	 * can show them in separate views, tvDataInicio and tvHoraInicio.
	 */
	public String getDataInicioFormatada() {
		return DateUtils.toDateString(dataInicio);
	}
	
	public String getHoraInicioFormatada() {
		return DateUtils.toTimeString(dataInicio);
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	public Date getDataFim() {
		return dataFim;
	}

	public String getDataFimFormatada() {
		return DateUtils.toDateString(dataFim);
	}
	
	public String getHoraFimFormatada() {
		return DateUtils.toTimeString(dataFim);
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	public String getHoraCard() {
		return horaCard;
	}

	public void setHoraCard(String horaCard) {
		this.horaCard = horaCard;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getNroOS() {
		return nroOS;
	}

	public void setNroOS(int nroOS) {
		this.nroOS = nroOS;
	}

	public int getNroLancamento() {
		return nroLancamento;
	}

	public void setNroLancamento(int nroLancamento) {
		this.nroLancamento = nroLancamento;
	}

	public int getNroServico() {
		return nroServico;
	}

	public void setNroServico(int nroServico) {
		this.nroServico = nroServico;
	}
}
