package linx.lib.db;

import java.util.List;

import linx.lib.model.Notificacao;

/**
 * Operations on the Notificacao table: the messages shown to a user in the notifications menu.
 */
public interface NotificacaoManager {

	/*
	 * Realiza a inserção da notificação.
	 * Retorna o Id gerado. Em caso de erro, retorna -1
	 */
	long inserirNotificacao(Notificacao notificacao);

	/*
	 * Carrega todas as notificações do usuário, da mais recente para a mais antiga.
	 */
	List<Notificacao> carregarTodasNotificacoes(String codigoUsuario);

	/*
	 * Marca como lidas todas as notificações do usuário.
	 */
	void marcarTodasNofificacoesComoLidas(String codigoUsuario);

	/*
	 * Remove a notificação.
	 */
	void removerNoficiacao(Notificacao notificacao);

}
