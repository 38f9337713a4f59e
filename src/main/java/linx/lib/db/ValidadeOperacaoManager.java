package linx.lib.db;

import linx.lib.model.ValidadeOperacao;

/**
 * Operations on the ValidadeOperacao table, which keeps the last reply of an operation (dados)
 * together with the user, the branch and the date until which it may be reused.
 */
public interface ValidadeOperacaoManager {

	/*
	 * Atualiza a linha da operação (localizada pelo nome da operação).
	 */
	void updateValidadeOperacao(ValidadeOperacao validadeOperacao);

	/*
	 * Retorna a linha da operação, sem verificar a validade. Null se não existir.
	 */
	ValidadeOperacao getValidadeOperacaoByOperacao(String operacao);

	/*
	 * Retorna a linha da operação para o usuário e a filial ainda dentro da validade. Null se não
	 * existir.
	 */
	ValidadeOperacao getValidadeOperacaoValida(String operacao, String codigoUsuario, String codigoFilial);

}
