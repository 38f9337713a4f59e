package br.hyundai.linx.oficina.CDT;

/**
 * Tipo de card exibido na agenda da CDT.
 */
public enum CdtTipoCardEnum {
    /**
     * CDTadapter colors PERIODO_BLOQUEADO and PERIODO_INTERVALO alike.
     */
    PERIODO_VAZIO, INICIO_DE_AGENDAMENTO, CONTINUACAO_DE_AGENDAMENTO, PERIODO_BLOQUEADO, PERIODO_INTERVALO
}
