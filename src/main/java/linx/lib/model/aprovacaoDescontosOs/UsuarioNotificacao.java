package linx.lib.model.aprovacaoDescontosOs;

import linx.lib.model.Filial;

/**
 * User and branch for whom pending discount approvals are notified, as saved in the preferences
 * at login.
 */
public class UsuarioNotificacao {

	private Filial filial;
	private String codigoUsuario;

	public UsuarioNotificacao(Filial filial, String codigoUsuario) {
		this.filial = filial;
		this.codigoUsuario = codigoUsuario;
	}

	public Filial getFilial() {
		return filial;
	}

	public String getCodigoUsuario() {
		return codigoUsuario;
	}
}
