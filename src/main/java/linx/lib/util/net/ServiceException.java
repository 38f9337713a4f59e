/*
 * Checked exception holding a numeric error code and its own message text, built from explicit
 * values, from defaults (SYSTEM_ERROR plus a no-response message), or from a Resposta. getError()
 * folds server code ranges into the two public categories; getMessage() and toString() read the
 * stored field, since super() receives no message.
 */
package linx.lib.util.net;

import linx.lib.model.Resposta;

public class ServiceException extends Exception {
    private static final long serialVersionUID = -708950689071524548L;
    public static final int SYSTEM_ERROR            = 100;
    public static final int USER_ERROR                    = 200;
    private static final String DEFAULT_MESSAGE = "Sem resposta do servidor.";

    private int error;
    private String message;

    public ServiceException() {
        error   = SYSTEM_ERROR;
        message = DEFAULT_MESSAGE;
    }

    public ServiceException(int error, String message) {
        super();

        this.error = error;
        this.message = message;
    }

    public ServiceException(Resposta resposta) {
        this.error = resposta.getErro();
        // Messages are joined with the platform line separator, so ["A","B"] becomes "A",
        // separator, "B"; an empty list falls back to DEFAULT_MESSAGE.
        if(resposta.getMensagens().size() > 0) {
            StringBuilder mensagem = new StringBuilder();
            mensagem.append(resposta.getMensagens().get(0));
            for(int i = 1; i < resposta.getMensagens().size(); i++) {
                mensagem.append(System.getProperty("line.separator"));
                mensagem.append(resposta.getMensagens().get(i));
            }
            this.message = mensagem.toString();
        } else  {
            this.message = DEFAULT_MESSAGE;
        }
    }

    /**
     * 7000–7999 becomes SYSTEM_ERROR (7123 gives 100), 2000–2999 becomes USER_ERROR; any other
     * code passes through unchanged.
     */
    public int getError() {
        if(error >= 7000 && error <= 7999)
            return SYSTEM_ERROR;
        else if(error >= 2000 && error <= 2999)
            return USER_ERROR;
        else
            return error;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return this.getClass().getName().toString()
                + ":" + System.getProperty("line.separator") + message;
    }

}
