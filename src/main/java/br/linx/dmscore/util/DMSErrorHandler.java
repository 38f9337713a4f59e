package br.linx.dmscore.util;

import android.app.Application;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import linx.lib.model.Resposta;
import linx.lib.util.net.ServiceException;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Error reporting for the dmscore clients. The application given to the constructor is where
 * Crash writes its reports (crash.log, see IOUtilities), each one headed by the session set
 * through setInfo. The error bodies of the LinxDms services are either the response envelope
 * {"Resposta":{"Erro":n,"Mensagens":[...]}} or plain text.
 */
public class DMSErrorHandler {

    private static final String TAG = "DMSErrorHandler";

    private static Application application;
    private static String codigoFilial;
    private static String nomeFilial;
    private static String bandeira;
    private static String codigoUsuario;
    private static String nomeUsuario;

    /**
     * appSecret is the app's key for a remote crash service; this build keeps its reports on the
     * device, so the key is not used.
     */
    public DMSErrorHandler(Application app, String appSecret) {
        DMSErrorHandler.application = app;
    }

    /**
     * The branch and user of the session, written at the head of every report.
     */
    public static void setInfo(String codigoFilial, String nomeFilial, String bandeira, String codigoUsuario, String nomeUsuario) {
        DMSErrorHandler.codigoFilial = codigoFilial;
        DMSErrorHandler.nomeFilial = nomeFilial;
        DMSErrorHandler.bandeira = bandeira;
        DMSErrorHandler.codigoUsuario = codigoUsuario;
        DMSErrorHandler.nomeUsuario = nomeUsuario;
    }

    /**
     * Records the exception with the session data. Before the constructor has run it only goes to
     * logcat.
     */
    public static void Crash(Exception e) {
        StringWriter pilha = new StringWriter();
        e.printStackTrace(new PrintWriter(pilha));
        String relatorio = "Filial: " + codigoFilial + " - " + nomeFilial + " (" + bandeira + ")"
                + " | Usuário: " + codigoUsuario + " - " + nomeUsuario
                + System.lineSeparator() + pilha;
        if (application == null) {
            Log.e(TAG, relatorio);
        } else {
            IOUtilities.logCrash(application, relatorio);
        }
    }

    /**
     * Turns an Rx error into the exception to show. An HTTP error becomes a ServiceException with
     * the server's messages (or its status when the body says nothing); a network failure gets a
     * Portuguese explanation; other exceptions pass through and other throwables are wrapped.
     */
    public static Exception CheckErrorResponse(Throwable throwable) {
        if (throwable instanceof HttpException) {
            Response<?> response = ((HttpException) throwable).response();
            if (response != null) {
                return toServiceException(response.code(), lerCorpo(response.errorBody()));
            }
            return new ServiceException(((HttpException) throwable).code(), throwable.getMessage());
        }
        if (throwable instanceof IOException) {
            return new Exception("Não foi possível comunicar com o servidor. Verifique a conexão e as configurações de rede."
                    + System.lineSeparator() + throwable.getMessage(), throwable);
        }
        if (throwable instanceof Exception) {
            return (Exception) throwable;
        }
        return new Exception(throwable);
    }

    /**
     * The text for a failed call: "Servidor retornou erro <code>" followed by the server's
     * messages, if any.
     */
    public static String CheckErrorResponse(Response<?> response) {
        String mensagem = mensagem(lerCorpo(response.errorBody()));
        String texto = "Servidor retornou erro " + response.code();
        return mensagem == null ? texto : texto + System.lineSeparator() + mensagem;
    }

    /**
     * The envelope's messages become a ServiceException of its code; plain text becomes a
     * ServiceException of the HTTP status.
     */
    public static ServiceException toServiceException(int status, String corpo) {
        Resposta resposta = resposta(corpo);
        if (resposta != null) {
            return new ServiceException(resposta);
        }
        String mensagem = mensagem(corpo);
        return new ServiceException(status, mensagem != null ? mensagem : "Servidor retornou erro " + status);
    }

    /**
     * The messages of an envelope joined by line breaks, a JSON string unquoted, or the text as
     * it came; null or blank gives null.
     */
    public static String mensagem(String corpo) {
        if (corpo == null || corpo.trim().isEmpty()) {
            return null;
        }
        Resposta resposta = resposta(corpo);
        if (resposta != null) {
            return resposta.getMensagens().isEmpty() ? null : String.join(System.lineSeparator(), resposta.getMensagens());
        }
        try {
            Object valor = new JSONTokener(corpo).nextValue();
            if (valor instanceof String && corpo.trim().startsWith("\"")) {
                return (String) valor;
            }
        } catch (JSONException ignored) {
            // not JSON: the text itself is the message
        }
        return corpo;
    }

    /**
     * The body as text (read once and closed); null when there is none or it cannot be read.
     */
    public static String lerCorpo(ResponseBody corpo) {
        if (corpo == null) {
            return null;
        }
        try {
            return corpo.string();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The "Resposta" envelope of a JSON body, or null when the body is not one.
     */
    public static Resposta resposta(String corpo) {
        if (corpo == null) {
            return null;
        }
        try {
            Object valor = new JSONTokener(corpo).nextValue();
            if (valor instanceof JSONObject && ((JSONObject) valor).has("Resposta")) {
                return new Resposta(((JSONObject) valor).getJSONObject("Resposta"));
            }
        } catch (JSONException ignored) {
            // not an envelope
        }
        return null;
    }
}
