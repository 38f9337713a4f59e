package linx.lib.db;

import linx.lib.model.AvaliacaoSeminovoBancoLocal;

/**
 * Operations on the AvaliacaoSemiNovo table, which keeps locally the data of a used-vehicle
 * evaluation, one row per evaluation code.
 */
public interface AvaliacaoSeminovoManager {

	void insertAvaliacaoSemiNovo(AvaliacaoSeminovoBancoLocal avaliacao);

	/*
	 * Atualiza os dados da avaliação com o mesmo código.
	 */
	void updateAvaliacaoSemiNovo(AvaliacaoSeminovoBancoLocal avaliacao);

	/*
	 * Remove a avaliação com o mesmo código.
	 */
	void deleteAvaliacaoSemiNovo(AvaliacaoSeminovoBancoLocal avaliacao);

	void deleteAllAvaliacaoSemiNovo();

	/*
	 * Retorna null quando não há avaliação com este código.
	 */
	AvaliacaoSeminovoBancoLocal getAvaliacaoSemiNovoByCodigoAvaliacao(String codigoAvaliacao);

}
