/*
 * Holds one open ficha read from a server JSON object: the constructor copies three optional text
 * fields, and the getters return them unchanged.
 */
package linx.lib.model.fichaAtendimento;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open atendimento (ficha) of a client: its number, the sales consultant and the date. Missing
 * keys stay null.
 */
public class Atendimento {

	private String numeroFicha;
	private String nomeConsultorVenda;
	private String dataAtendimento;

	public Atendimento(JSONObject json) throws JSONException {
		// Each key is tested for presence and for JSON null, so both a missing key and a null
		// value leave the field null without getString being called; other values are read as
		// text.
		if (json.has(AtendimentoKeys.NUMERO_FICHA) && !json.isNull(AtendimentoKeys.NUMERO_FICHA)) {
			this.numeroFicha = json.getString(AtendimentoKeys.NUMERO_FICHA);
		}
		if (json.has(AtendimentoKeys.NOME_CONSULTOR_VENDA) && !json.isNull(AtendimentoKeys.NOME_CONSULTOR_VENDA)) {
			this.nomeConsultorVenda = json.getString(AtendimentoKeys.NOME_CONSULTOR_VENDA);
		}
		if (json.has(AtendimentoKeys.DATA_ATENDIMENTO) && !json.isNull(AtendimentoKeys.DATA_ATENDIMENTO)) {
			this.dataAtendimento = json.getString(AtendimentoKeys.DATA_ATENDIMENTO);
		}
	}

	public String getNumeroFicha() {
		return numeroFicha;
	}

	public String getNomeConsultorVenda() {
		return nomeConsultorVenda;
	}

	public String getDataAtendimento() {
		return dataAtendimento;
	}

	private static class AtendimentoKeys {
		private static final String NUMERO_FICHA = "NumeroFicha";
		private static final String NOME_CONSULTOR_VENDA = "NomeConsultorVenda";
		private static final String DATA_ATENDIMENTO = "DataAtendimento";
	}
}
