/*
 * Holds a user code and a notified flag for a push notification, the same two data values the
 * PushNotification table stores. The no-argument constructor leaves the code null and the flag
 * false.
 */
package linx.lib.model;

public class PushNotification extends ModelBase {

	private boolean notificada;
	private String codigoUsuario;

	public boolean isNotificada() {
		return notificada;
	}

	public void setNotificada(boolean notificada) {
		this.notificada = notificada;
	}

	public String getCodigoUsuario() {
		return codigoUsuario;
	}

	public void setCodigoUsuario(String codigoUsuario) {
		this.codigoUsuario = codigoUsuario;
	}

	public PushNotification(boolean notificada, String codigoUsuario) {
		this.notificada = notificada;
		this.codigoUsuario = codigoUsuario;
	}

	public PushNotification() {
	}

}
