package linx.lib.db;

import linx.lib.model.PushNotification;

/**
 * Operations on the PushNotification table, keyed by the push id kept in _id.
 */
public interface PushNotificationManager {

    /*
     * Realiza inserção da Push Notificação.
     * Retorna o Id gerado. Em caso de erro, retorna -1
     */
    long inserirNotificacao(PushNotification pushNotification);

    /*
     * Remove a Push Notificação.
     */
    void removerNoficiacao(PushNotification pushNotification);

    /*
     * Verifica se a notificação já existe no banco
     */
    boolean existeNotificacao(long pushId);

}
