package linx.lib.util;

import android.content.Context;

import java.io.IOException;

import linx.lib.R;

/**
 * Network failure translated into a message for the user: a title (mensagem), an explanation
 * (dica) and an optional complement with the current settings. HttpRequest keeps the last one as
 * pending error, and ErrorHandler shows it and clears it.
 */
public class LDMException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Failure kinds, each with the string resources of its title and explanation.
	 */
	public enum Erro {
		CONEXAO_RECUSADA(R.string.ldm_erro_conexao_recusada, R.string.ldm_dica_conexao_recusada),
		ENDERECO_NAO_ENCONTRADO(R.string.ldm_erro_endereco_nao_encontrado, R.string.ldm_dica_endereco_nao_encontrado),
		SEM_ROTA(R.string.ldm_erro_sem_rota, R.string.ldm_dica_sem_rota),
		SEM_CONEXAO(R.string.ldm_erro_sem_conexao, R.string.ldm_dica_sem_conexao),
		SEM_DMS_CONFIGURACAO(R.string.ldm_erro_sem_dms_configuracao, R.string.ldm_dica_sem_dms_configuracao),
		SEM_DMS(R.string.ldm_erro_sem_dms, R.string.ldm_dica_sem_dms),
		SERVICO_NAO_ENCONTRADO(R.string.ldm_erro_servico_nao_encontrado, R.string.ldm_dica_servico_nao_encontrado);

		private final int mensagem;
		private final int dica;

		Erro(int mensagem, int dica) {
			this.mensagem = mensagem;
			this.dica = dica;
		}
	}

	/**
	 * Pending error, set by HttpRequest on a network failure and consumed by ErrorHandler.
	 */
	private static volatile LDMException exception;

	private final String mensagem;
	private final String dica;
	private final String complemento;
	private final Exception excecaoInterna;

	/**
	 * @param complemento text appended to the dica (current settings), or null
	 */
	public LDMException(Context context, Erro erro, IOException excecaoInterna, String complemento) {
		super(context.getString(erro.dica), excecaoInterna);
		this.mensagem = context.getString(erro.mensagem);
		this.dica = context.getString(erro.dica);
		this.complemento = complemento;
		this.excecaoInterna = excecaoInterna;
	}

	public static LDMException getException() {
		return exception;
	}

	public static void setException(LDMException exception) {
		LDMException.exception = exception;
	}

	public String getMensagem() {
		return mensagem;
	}

	public String getDica() {
		return dica;
	}

	public String getComplemento() {
		return complemento;
	}

	public Exception getExcecaoInterna() {
		return excecaoInterna;
	}
}
