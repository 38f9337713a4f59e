/*
 * Reads the VERIFICAR_STATUS_APROVACAO reply. The constructor hands the nested "Resposta" object
 * to RespostaServico, then copies from the top-level keys the pending and approved flags, the
 * approved percentage and value for parts and for services, and the return note. After
 * construction the values are only read back through getters.
 */
package linx.lib.model.encerramentoOs;

import linx.lib.model.RespostaServico;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of VERIFICAR_STATUS_APROVACAO.
 */
public class VerificarStatusAprovacaoResposta extends RespostaServico {

	private boolean pendente;
	private boolean aprovado;
	private double perAprovadoPecas;
	private double valAprovadoPecas;
	private double perAprovadoServico;
	private double valAprovadoServico;
	private String observacaoVolta;

	/**
	 * Missing or null keys leave their fields at the defaults (null, 0, false, empty list).
	 */
	public VerificarStatusAprovacaoResposta(JSONObject json) throws JSONException {
		// "Resposta" is required: getJSONObject throws JSONException when it is missing or is not
		// an object, so no instance is built.
		super(json.getJSONObject(RespostaServicoKeys.RESPOSTA));
		// isNull is true both for an absent key and for JSON null, so one check covers both cases;
		// a present value of the wrong type still makes the getter throw.
		if (!json.isNull(VerificarStatusAprovacaoRespostaKeys.PENDENTE))
			this.pendente = json.getBoolean(VerificarStatusAprovacaoRespostaKeys.PENDENTE);
		if (!json.isNull(VerificarStatusAprovacaoRespostaKeys.APROVADO))
			this.aprovado = json.getBoolean(VerificarStatusAprovacaoRespostaKeys.APROVADO);
		// getDouble also accepts a numeric string, so "12.5" gives 12.5; an absent percentage or
		// value keeps 0.0, so a real zero cannot be told apart from a missing one.
		if (!json.isNull(VerificarStatusAprovacaoRespostaKeys.PER_APROVADO_PECAS))
			this.perAprovadoPecas = json.getDouble(VerificarStatusAprovacaoRespostaKeys.PER_APROVADO_PECAS);
		if (!json.isNull(VerificarStatusAprovacaoRespostaKeys.VAL_APROVADO_PECAS))
			this.valAprovadoPecas = json.getDouble(VerificarStatusAprovacaoRespostaKeys.VAL_APROVADO_PECAS);
		if (!json.isNull(VerificarStatusAprovacaoRespostaKeys.PER_APROVADO_SERVICO))
			this.perAprovadoServico = json.getDouble(VerificarStatusAprovacaoRespostaKeys.PER_APROVADO_SERVICO);
		if (!json.isNull(VerificarStatusAprovacaoRespostaKeys.VAL_APROVADO_SERVICO))
			this.valAprovadoServico = json.getDouble(VerificarStatusAprovacaoRespostaKeys.VAL_APROVADO_SERVICO);
		if (!json.isNull(VerificarStatusAprovacaoRespostaKeys.OBSERVACAO_VOLTA))
			this.observacaoVolta = json.getString(VerificarStatusAprovacaoRespostaKeys.OBSERVACAO_VOLTA);
	}

	public boolean isPendente() {
		return pendente;
	}

	public boolean isAprovado() {
		return aprovado;
	}

	public double getPerAprovadoPecas() {
		return perAprovadoPecas;
	}

	public double getValAprovadoPecas() {
		return valAprovadoPecas;
	}

	public double getPerAprovadoServico() {
		return perAprovadoServico;
	}

	public double getValAprovadoServico() {
		return valAprovadoServico;
	}

	public String getObservacaoVolta() {
		return observacaoVolta;
	}

	private static class VerificarStatusAprovacaoRespostaKeys {
		private static final String PENDENTE = "Pendente";
		private static final String APROVADO = "Aprovado";
		private static final String PER_APROVADO_PECAS = "PerAprovadoPecas";
		private static final String VAL_APROVADO_PECAS = "ValAprovadoPecas";
		private static final String PER_APROVADO_SERVICO = "PerAprovadoServico";
		private static final String VAL_APROVADO_SERVICO = "ValAprovadoServico";
		private static final String OBSERVACAO_VOLTA = "ObservacaoVolta";
	}
}
