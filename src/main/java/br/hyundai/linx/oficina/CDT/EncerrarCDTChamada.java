/*
 * Collects the fields of a request to close a CDT and serializes them with toJson. Every field is
 * static, so all instances share one set of values. A setter called on any instance changes what
 * every instance's getters, toString and the static toJson see. Callers set the values first,
 * filial in particular, and then call toJson.
 */
package br.hyundai.linx.oficina.CDT;

import linx.lib.model.Filial;

import org.json.JSONException;
import org.json.JSONObject;

public class EncerrarCDTChamada {

	/**
	 * This is static state: the last value written by any setter stays in effect until it is
	 * written again, and it remains after toJson for the next request.
	 */
	private static Filial filial;
	private static int codMecanico;
	private static int codUsuario;
	private static String dataProcessamento;
	private static int nroOS;
	private static int nroLancamento;
	private static String dataFimCDT;
	private static boolean manterAberto;
	private static String motivo;

	public Filial getFilial() {
		return filial;
	}

	public void setFilial(Filial filial) {
		EncerrarCDTChamada.filial = filial;
	}

	public int getCodMecanico() {
		return codMecanico;
	}

	public void setCodMecanico(int codMecanico) {
		EncerrarCDTChamada.codMecanico = codMecanico;
	}

	public int getCodUsuario() {
		return codUsuario;
	}

	public void setCodUsuario(int codUsuario) {
		EncerrarCDTChamada.codUsuario = codUsuario;
	}

	public String getDataProcessamento() {
		return dataProcessamento;
	}

	public void setDataProcessamento(String dataProcessamento) {
		EncerrarCDTChamada.dataProcessamento = dataProcessamento;
	}

	public int getNroOS() {
		return nroOS;
	}

	public void setNroOS(int nroOS) {
		EncerrarCDTChamada.nroOS = nroOS;
	}

	public int getNroLancamento() {
		return nroLancamento;
	}

	public void setNroLancamento(int nroLancamento) {
		EncerrarCDTChamada.nroLancamento = nroLancamento;
	}

	public String getDataFimCDT() {
		return dataFimCDT;
	}

	public void setDataFimCDT(String dataFimCDT) {
		EncerrarCDTChamada.dataFimCDT = dataFimCDT;
	}

	public boolean isManterAberto() {
		return manterAberto;
	}

	public void setManterAberto(boolean manterAberto) {
		EncerrarCDTChamada.manterAberto = manterAberto;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		EncerrarCDTChamada.motivo = motivo;
	}

	private final static class EncerrarCDTChamadaKeys {
		private static final String FILIAL = "Filial";
		private static final String CODIGO_MECANICO = "CodigoMecanico";
		private static final String CODIGO_USUARIO = "CodigoUsuario";
		private static final String DATA_PROCESSAMENTO = "DataProcessamento";
		private static final String NRO_OS = "NroOs";
		private static final String NRO_LANCAMENTO = "NroLancamento";
		private static final String DATA_FIM_CDT = "DataFimCDT";
		private static final String MANTER_ABERTO = "ManterAberto";
		private static final String MOTIVO = "Motivo";
	}

	/***
	 * Monta o JSON da chamada a partir dos valores estáticos.
	 */
	public static JSONObject toJson() throws JSONException {

		JSONObject encerrarCdtChamadaJson = new JSONObject();

		// Unset int fields are sent as 0, their static default, rather than being left out.
		encerrarCdtChamadaJson.put(
				EncerrarCDTChamadaKeys.CODIGO_MECANICO, codMecanico);
		encerrarCdtChamadaJson.put(
				EncerrarCDTChamadaKeys.CODIGO_USUARIO, codUsuario);
		// A null dataFimCDT, dataProcessamento or motivo leaves its key out, because
		// JSONObject.put with a null value removes the mapping.
		encerrarCdtChamadaJson.put(
				EncerrarCDTChamadaKeys.DATA_FIM_CDT, dataFimCDT);
		encerrarCdtChamadaJson.put(
				EncerrarCDTChamadaKeys.DATA_PROCESSAMENTO, dataProcessamento);
		// Throws NullPointerException if setFilial was never called with a non-null branch.
		JSONObject filialJSON = filial.toJsonObject();
		encerrarCdtChamadaJson.put(EncerrarCDTChamadaKeys.FILIAL, filialJSON);
		encerrarCdtChamadaJson.put(EncerrarCDTChamadaKeys.NRO_OS, nroOS);
		encerrarCdtChamadaJson.put(
				EncerrarCDTChamadaKeys.NRO_LANCAMENTO, nroLancamento);
		encerrarCdtChamadaJson.put(EncerrarCDTChamadaKeys.MOTIVO, motivo);
		// The flag is sent as a one-letter string: true gives "S", and false, the static default,
		// gives "N".
		String strManterAberto = manterAberto ? "S" : "N";
		encerrarCdtChamadaJson.put(
				EncerrarCDTChamadaKeys.MANTER_ABERTO, strManterAberto);

		return encerrarCdtChamadaJson;
	}

	@Override
	public String toString() {
		// Reads the shared static values, so every instance prints the same text.
		return "EncerrarCDTChamada [Filial=" + filial + ", CodigoMecanico="
				+ codMecanico + ", CodigoUsuario=" + codUsuario
				+ ", DataProcessamento=" + dataProcessamento + ", NroOs" + nroOS
				+ ",NroLancamento" + nroLancamento + ", DataFimCDT"
				+ dataFimCDT + ", MOTIVO" + motivo + ", MANTER_ABERTO"
				+ manterAberto + "]";
	}

}
