/*
 * Shows dialogs titled Atenção and decides from a server reply whether one is needed. possuiAlerta
 * parses the reply, takes its Resposta object and compares the error code. On a match it shows the
 * reply's first message and returns true; otherwise it shows nothing and returns false. Every
 * dialog falls back to a listener that only dismisses it when none is given.
 */
package linx.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import linx.lib.model.Resposta;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertaResponseUtil {
    /**
     * The error code that the possuiAlerta overload without an explicit code treats as a message
     * to show.
     */
    private final static int CODIGO_ERRO_EXIBIR_MENSAGEM = 54698;
    private static final DialogInterface.OnClickListener EVENTO_DEFAULT = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    };

    /**
     * The dialog is not cancelable, so the user must press Ok; only the first message of the reply
     * is shown.
     */
    private static void exibeMensagemAlerta(Resposta resposta, Activity activity, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String mensagem = resposta.getMensagens().get(0);
        listener = listener == null ? EVENTO_DEFAULT : listener;

        builder.setTitle("Atenção").setMessage(mensagem).setCancelable(false).setNeutralButton("Ok", listener).show();
    }

    public static void exibeMensagemAlerta(String mensagem, Activity activity, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        listener = listener == null ? EVENTO_DEFAULT : listener;

        // Unlike the reply-based dialog, this one can be closed with back or a touch outside, and
        // in that case the Ok listener is not called.
        builder.setTitle("Atenção").setMessage(mensagem).setCancelable(true).setNeutralButton("Ok", listener).show();
    }

    public static void exibeMensagemAlerta(String mensagem, Activity activity,
                                           DialogInterface.OnClickListener listener,
                                           DialogInterface.OnClickListener listenerNao)
    {
        // Yes/no dialog that is not cancelable, so one of the two listeners always runs when the
        // user answers.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        listener = listener == null ? EVENTO_DEFAULT : listener;
        listenerNao = listenerNao == null ? EVENTO_DEFAULT : listenerNao;
        builder.setTitle("Atenção");
        builder.setMessage(mensagem);
        builder.setCancelable(false);
        builder.setPositiveButton("Sim", listener);
        builder.setNegativeButton("Não", listenerNao);
        builder.show();
    }

    /**
     * Throws JSONException if the text is not a JSON object or has no Resposta object inside it.
     */
    private static Resposta getResposta(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("Resposta");
        return new Resposta(jsonObject);
    }

    public static boolean possuiAlerta(Activity activity, String jsonString, DialogInterface.OnClickListener listener)
            throws JSONException {
        Resposta resposta = getResposta(jsonString);

        if (resposta.getErro() == CODIGO_ERRO_EXIBIR_MENSAGEM) {
            exibeMensagemAlerta(resposta, activity, listener);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Works like the other overload but compares against the code passed in instead of the fixed
     * one.
     */
    public static boolean possuiAlerta(int erro, Activity activity, String jsonString, DialogInterface.OnClickListener listener)
            throws JSONException {
        Resposta resposta = getResposta(jsonString);

        if (resposta.getErro() == erro) {
            exibeMensagemAlerta(resposta, activity, listener);

            return true;
        } else {
            return false;
        }
    }
}
