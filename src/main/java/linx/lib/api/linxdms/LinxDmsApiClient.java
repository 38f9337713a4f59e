package linx.lib.api.linxdms;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import br.linx.dmscore.AppPreferences;
import linx.lib.util.PreferenceHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the LinxDMS REST services (FabricaHyundaiInterface, CheckinOficinaInterface,
 * MobileInterface) at the configured server: {http|https}://host:port/LinxDMS/ — the same root the
 * hand-built Fabrica/Hyundai URLs use. Bodies are converted with Gson (the models name their keys
 * with @SerializedName).
 */
public class LinxDmsApiClient {

    private static final String PATH = "/LinxDMS/";
    private static final int TIMEOUT_SEGUNDOS = 60;

    private LinxDmsApiClient() {
    }

    /**
     * A new client for the server configured now; callers keep it while their screen lives.
     */
    public static Retrofit getLinxDmsApiClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(PreferenceHelper.getBaseUrl(context) + PATH)
                .client(clienteHttp())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
    }

    /**
     * HTTP client that sends the session headers of the other services: "Authorization:
     * &lt;token_type&gt; &lt;token&gt;" once a token exists, "CodUser" once the user is known, and
     * "Monitor"/"IdSeq" while an SQL monitoring id is stored.
     */
    public static OkHttpClient clienteHttp() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SEGUNDOS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SEGUNDOS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SEGUNDOS, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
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
                })
                .build();
    }
}
