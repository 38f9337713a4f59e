package linx.lib.api.delphi;

import android.content.Context;

import linx.lib.api.linxdms.LinxDmsApiClient;
import linx.lib.util.PreferenceHelper;
import linx.lib.util.net.Service;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the Delphi check-in service (DelphiServicesInterface) at the configured
 * server: {http|https}://host:port/Services/CheckinOficina.dll/ — the service that also serves
 * recuperarpdf. Gson converts the bodies; the session headers are those of LinxDmsApiClient.
 */
public class DelphiApiClient {

    private DelphiApiClient() {
    }

    public static Retrofit getDelphiApiClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(PreferenceHelper.getBaseUrl(context) + Service.CHECKIN_OFICINA.path() + "/")
                .client(LinxDmsApiClient.clienteHttp())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
    }
}
