package linx.lib.model.checkin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo attached to an evidence marker (EvidenciaMarcacao, key "NroEvidencias"): the sequence
 * of the evidence on the server and the file name of its photo. The sequence is what links the
 * marker to the EvidenciaDois with the same getSequenciaEvidencia().
 */
public class CaminhoFotoHyundai {

	private int sequenciaEvidenciaCaminho;
	private String caminhoFoto;

	public CaminhoFotoHyundai(int sequenciaEvidenciaCaminho, String caminhoFoto) {
		this.sequenciaEvidenciaCaminho = sequenciaEvidenciaCaminho;
		this.caminhoFoto = caminhoFoto;
	}

	/**
	 * SequenciaEvidencia is required and a missing key raises JSONException naming it.
	 * CaminhoFoto is optional and stays null when absent.
	 */
	public CaminhoFotoHyundai(JSONObject json) throws JSONException {
		if (!json.has(CaminhoFotoHyundaiKeys.SEQUENCIA_EVIDENCIA))
			throw new JSONException("Missing key: \"" + CaminhoFotoHyundaiKeys.SEQUENCIA_EVIDENCIA + "\".");
		setSequenciaEvidenciaCaminho(json.getInt(CaminhoFotoHyundaiKeys.SEQUENCIA_EVIDENCIA));
		if (json.has(CaminhoFotoHyundaiKeys.CAMINHO_FOTO))
			setCaminhoFoto(json.getString(CaminhoFotoHyundaiKeys.CAMINHO_FOTO));
	}

	public int getSequenciaEvidenciaCaminho() {
		return sequenciaEvidenciaCaminho;
	}

	public void setSequenciaEvidenciaCaminho(int sequenciaEvidenciaCaminho) {
		this.sequenciaEvidenciaCaminho = sequenciaEvidenciaCaminho;
	}

	public String getCaminhoFoto() {
		return caminhoFoto;
	}

	public void setCaminhoFoto(String caminhoFoto) {
		this.caminhoFoto = caminhoFoto;
	}

	/**
	 * Writes the keys the JSON constructor reads; a null caminhoFoto is left out.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(CaminhoFotoHyundaiKeys.SEQUENCIA_EVIDENCIA, getSequenciaEvidenciaCaminho());
		json.put(CaminhoFotoHyundaiKeys.CAMINHO_FOTO, getCaminhoFoto());
		return json;
	}

	@Override
	public String toString() {
		return "CaminhoFotoHyundai [sequenciaEvidenciaCaminho=" + sequenciaEvidenciaCaminho + ", caminhoFoto="
				+ caminhoFoto + "]";
	}

	private static class CaminhoFotoHyundaiKeys {
		private static final String SEQUENCIA_EVIDENCIA = "SequenciaEvidencia";
		private static final String CAMINHO_FOTO = "CaminhoFoto";
	}
}
