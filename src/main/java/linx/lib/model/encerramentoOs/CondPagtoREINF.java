/*
 * Holds one payment condition, filled from a JSON element of the REINF answer or built empty and
 * populated through setters. Code and description are the two values exposed through getters; the
 * other three strings are set through setters or the JSON constructor.
 */
package linx.lib.model.encerramentoOs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A REINF payment condition (income code) for IR or PCC.
 */
public class CondPagtoREINF {

	/**
	 * Boxed, so a missing or null CodRendimento leaves it null rather than 0; callers unboxing it
	 * must check first.
	 */
	private Integer codRendimento;
	private String descCodigo;
	private String classifRend;
	private String beneficiarioPf;
	private String beneficiarioPj;

	/**
	 * The no-argument form leaves every field null for the setters to fill.
	 */
	public CondPagtoREINF() {
	}

	/**
	 * Missing or null keys leave their fields at the defaults.
	 */
	public CondPagtoREINF(JSONObject json) throws JSONException {
		// getInt keeps only the integer part of a fractional number, e.g. 12.9 becomes 12.
		if (!json.isNull(CondPagtoREINFKeys.COD_RENDIMENTO))
			this.codRendimento = json.getInt(CondPagtoREINFKeys.COD_RENDIMENTO);
		if (!json.isNull(CondPagtoREINFKeys.DESC_CODIGO))
			this.descCodigo = json.getString(CondPagtoREINFKeys.DESC_CODIGO);
		if (!json.isNull(CondPagtoREINFKeys.CLASSIF_REND))
			this.classifRend = json.getString(CondPagtoREINFKeys.CLASSIF_REND);
		if (!json.isNull(CondPagtoREINFKeys.BENEFICIARIO_PF))
			this.beneficiarioPf = json.getString(CondPagtoREINFKeys.BENEFICIARIO_PF);
		if (!json.isNull(CondPagtoREINFKeys.BENEFICIARIO_PJ))
			this.beneficiarioPj = json.getString(CondPagtoREINFKeys.BENEFICIARIO_PJ);
	}

	public Integer getCodRendimento() {
		return codRendimento;
	}

	public void setCodRendimento(Integer codRendimento) {
		this.codRendimento = codRendimento;
	}

	public String getDescCodigo() {
		return descCodigo;
	}

	public void setDescCodigo(String descCodigo) {
		this.descCodigo = descCodigo;
	}

	public void setClassifRend(String classifRend) {
		this.classifRend = classifRend;
	}

	public void setBeneficiarioPf(String beneficiarioPf) {
		this.beneficiarioPf = beneficiarioPf;
	}

	public void setBeneficiarioPj(String beneficiarioPj) {
		this.beneficiarioPj = beneficiarioPj;
	}

	private static class CondPagtoREINFKeys {
		private static final String COD_RENDIMENTO = "CodRendimento";
		private static final String DESC_CODIGO = "DescCodigo";
		private static final String CLASSIF_REND = "ClassifRend";
		private static final String BENEFICIARIO_PF = "BeneficiarioPf";
		private static final String BENEFICIARIO_PJ = "BeneficiarioPj";
	}
}
