package br.linx.dmscore.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.DMSErrorHandler;
import br.linx.dmscore.util.exceptions.Linx412Exception;
import br.linx.dmscore.util.exceptions.LinxDialogConfirmationException;
import br.linx.dmscore.util.serializers.DateSerializer;
import br.linx.dmscore.util.serializers.StatusUsuarioSerializer;
import linx.lib.model.Resposta;
import linx.lib.model.StatusUsuario;
import linx.lib.util.net.ServiceException;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the LinxDms REST API at baseUrl + path (e.g. "http://10.0.2.2:8080" +
 * "/LinxDms/"). JSON keys are UpperCamel (field "nomeCliente" travels as "NomeCliente"); dates
 * and user statuses use DateSerializer and StatusUsuarioSerializer. Service methods return RxJava 2
 * Observables, so a non-2xx status reaches onError as retrofit2.HttpException, except where the
 * method returns Response. An invalid address makes the constructor throw
 * IllegalArgumentException.
 */
public class ApiLinxDMS implements Api {

    private static final int TIMEOUT_SEGUNDOS = 60;

    private final Retrofit retrofit;

    /**
     * With cabecalhosSessao every request carries the session headers of the legacy HttpRequest:
     * "Authorization: <token_type> <token>" once a token exists, "CodUser: <cod_user>" once the
     * user is known, and "Monitor"/"IdSeq" while an SQL monitoring id is stored.
     */
    public ApiLinxDMS(String baseUrl, String path, boolean cabecalhosSessao) {
        OkHttpClient.Builder cliente = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SEGUNDOS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SEGUNDOS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SEGUNDOS, TimeUnit.SECONDS);
        if (cabecalhosSessao) {
            cliente.addInterceptor(ApiLinxDMS::cabecalhosSessao);
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + path)
                .client(cliente.build())
                .addConverterFactory(GsonConverterFactory.create(gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Override
    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * The Gson of the LinxDms API (also used by ApiLinxDMSDemo).
     */
    public static Gson gson() {
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new DateSerializer())
                .registerTypeAdapter(StatusUsuario.class, new StatusUsuarioSerializer())
                .create();
    }

    /**
     * Reads a call that returns the raw Response, for operations where the server may ask for
     * more data before it completes (geraNotaEntradaVeiculo).
     * <ul>
     * <li>Error status whose JSON body has "TextoConfirmacao" (and "InformacoesComplementares"):
     * throws LinxDialogConfirmationException; the answer is sent in a new request.</li>
     * <li>Status 412: throws Linx412Exception with the server's message.</li>
     * <li>Any other error status, or a 2xx "Resposta" envelope with Erro other than 0: throws
     * ServiceException with the server's messages.</li>
     * <li>2xx: the body converted to the type of tipoRetorno. For a String this is the text to
     * show (the envelope's messages joined, or the plain text), or null when the body is empty;
     * with corpoObrigatorio an empty body is an error instead.</li>
     * </ul>
     */
    @SuppressWarnings("unchecked")
    public static <T> T responseManager(Response<?> response, T tipoRetorno, boolean corpoObrigatorio) throws ServiceException {
        if (!response.isSuccessful()) {
            String corpo = DMSErrorHandler.lerCorpo(response.errorBody());
            JSONObject json = objeto(corpo);
            if (json != null && json.has("TextoConfirmacao")) {
                throw new LinxDialogConfirmationException(json.optString("TextoConfirmacao"), json.optString("InformacoesComplementares"));
            }
            if (response.code() == 412) {
                String mensagem = DMSErrorHandler.mensagem(corpo);
                throw new Linx412Exception(mensagem != null ? mensagem : "Servidor retornou erro 412");
            }
            throw DMSErrorHandler.toServiceException(response.code(), corpo);
        }

        Object body = response.body();
        String corpo = body instanceof ResponseBody ? DMSErrorHandler.lerCorpo((ResponseBody) body)
                : body == null ? null : gson().toJson(body);
        if (corpo == null || corpo.trim().isEmpty()) {
            if (corpoObrigatorio) {
                throw new ServiceException();
            }
            return null;
        }
        Resposta resposta = DMSErrorHandler.resposta(corpo);
        if (resposta != null && !resposta.isOk()) {
            throw new ServiceException(resposta);
        }
        if (tipoRetorno instanceof String) {
            return (T) DMSErrorHandler.mensagem(corpo);
        }
        return (T) gson().fromJson(corpo, tipoRetorno.getClass());
    }

    private static okhttp3.Response cabecalhosSessao(Interceptor.Chain chain) throws java.io.IOException {
        Request.Builder request = chain.request().newBuilder();
        if (AppPreferences.getToken() != null) {
            request.header("Authorization", AppPreferences.getToken_type() + " " + AppPreferences.getToken());
        }
        if (AppPreferences.getCod_user() != null) {
            request.header("CodUser", AppPreferences.getCod_user());
        }
        if (AppPreferences.getId_seq_monitor_sql() != null) {
            request.header("Monitor", AppPreferences.getMonitor_sql().toString());
            request.header("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
        }
        return chain.proceed(request.build());
    }

    private static JSONObject objeto(String corpo) {
        if (corpo == null) {
            return null;
        }
        try {
            Object valor = new JSONTokener(corpo).nextValue();
            return valor instanceof JSONObject ? (JSONObject) valor : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
