package linx.lib.model;

import java.util.Date;

/**
 * Row of the Notificacao table: a message for a user, the moment it was created and whether the
 * user has already seen it. A new notificação starts unread.
 */
public class Notificacao extends ModelBase {

	private String codigoUsuario;
	private String mensagem;
	private Date data;
	private boolean lida;

	public Notificacao() {
	}

	/**
	 * Unread notificação dated now.
	 */
	public Notificacao(String codigoUsuario, String mensagem) {
		this.codigoUsuario = codigoUsuario;
		this.mensagem = mensagem;
		this.data = new Date();
		this.lida = false;
	}

	public String getCodigoUsuario() {
		return codigoUsuario;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public boolean isLida() {
		return lida;
	}

	public void setLida(boolean lida) {
		this.lida = lida;
	}
}
