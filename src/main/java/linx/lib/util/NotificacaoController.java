package linx.lib.util;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import org.json.JSONException;

import java.util.List;

import linx.lib.db.DatabaseManager;
import linx.lib.model.Notificacao;
import linx.lib.model.ValidadeOperacao;
import linx.lib.model.login.RespostaLogin;

/**
 * Notifications of the logged-in user (the user of the login reply stored under "efetuarLogin")
 * and the action-bar item that shows them: its title carries the number of unread ones, as in
 * "Notificações (2)", and its icon is dimmed while there are none. Without a stored login nothing
 * is stored and the item shows no count. A null MenuItem (menu not built yet) is skipped.
 */
public class NotificacaoController {

	private static final String TITULO = "Notificações";
	private static final int ALPHA_SEM_NOTIFICACOES = 100;
	private static final int ALPHA_COM_NOTIFICACOES = 255;

	private NotificacaoController() {
	}

	/**
	 * Stores an unread notificação for the user and refreshes the item.
	 */
	public static void adicionarNotificacao(DatabaseManager databaseManager, MenuItem menuItem, String mensagem) throws JSONException {
		adicionarNotificacao(databaseManager, mensagem);
		carregarNotificacoes(databaseManager, menuItem);
	}

	/**
	 * Stores an unread notificação for the user; the caller refreshes the menu.
	 */
	public static void adicionarNotificacao(DatabaseManager databaseManager, String mensagem) throws JSONException {
		String codigoUsuario = getCodigoUsuario(databaseManager);
		if (codigoUsuario != null) {
			databaseManager.inserirNotificacao(new Notificacao(codigoUsuario, mensagem));
		}
	}

	/**
	 * Shows on the item how many notificações of the user are still unread.
	 */
	public static void carregarNotificacoes(DatabaseManager databaseManager, MenuItem menuItem) throws JSONException {
		String codigoUsuario = getCodigoUsuario(databaseManager);
		int naoLidas = 0;
		if (codigoUsuario != null) {
			List<Notificacao> notificacoes = databaseManager.carregarTodasNotificacoes(codigoUsuario);
			for (Notificacao notificacao : notificacoes) {
				if (!notificacao.isLida()) {
					naoLidas++;
				}
			}
		}
		atualizarItem(menuItem, naoLidas);
	}

	/**
	 * Marks every notificação of the user as read and clears the count on the item.
	 */
	public static void marcarNotificacoesComoLidas(DatabaseManager databaseManager, MenuItem menuItem) throws JSONException {
		String codigoUsuario = getCodigoUsuario(databaseManager);
		if (codigoUsuario != null) {
			databaseManager.marcarTodasNofificacoesComoLidas(codigoUsuario);
		}
		carregarNotificacoes(databaseManager, menuItem);
	}

	/**
	 * Code of the user of the stored login reply, or null when no login is stored.
	 */
	private static String getCodigoUsuario(DatabaseManager databaseManager) throws JSONException {
		ValidadeOperacao validadeLogin = databaseManager.getValidadeOperacaoByOperacao(RespostaLogin.NOME_OPERACAO);
		if (validadeLogin == null || validadeLogin.getDados() == null) {
			return null;
		}
		return new RespostaLogin(validadeLogin.getDados()).getUsuario().getCodigoUsuario();
	}

	private static void atualizarItem(MenuItem menuItem, int naoLidas) {
		if (menuItem == null) {
			return;
		}
		menuItem.setTitle(naoLidas > 0 ? TITULO + " (" + naoLidas + ")" : TITULO);
		Drawable icone = menuItem.getIcon();
		if (icone != null) {
			// mutate, so the shared framework drawable of other menus is not dimmed too.
			icone.mutate().setAlpha(naoLidas > 0 ? ALPHA_COM_NOTIFICACOES : ALPHA_SEM_NOTIFICACOES);
		}
	}
}
