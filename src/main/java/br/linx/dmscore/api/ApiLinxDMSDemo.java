package br.linx.dmscore.api;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Locale;

import br.linx.dmscore.util.IOUtilities;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Demo mode: the services answer from the app's resources and no request leaves the device. A
 * call to a service method named op (e.g. token, monitorSql, manterEvidenciaInspecao) reads the
 * string resource named op, or else the raw resource named op in lower case, and converts that
 * JSON with the Gson of ApiLinxDMS into the Observable's item type; a reply declared as Response
 * becomes a 200 response carrying the text. A missing resource reaches the subscriber's onError.
 * baseUrl, path and cabecalhosSessao are accepted for the same signature as ApiLinxDMS and are
 * not used.
 */
public class ApiLinxDMSDemo implements Api {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context context;
    private final Gson gson = ApiLinxDMS.gson();

    public ApiLinxDMSDemo(String baseUrl, String path, Context context, boolean cabecalhosSessao) {
        this.context = context.getApplicationContext();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T createService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return Observable.fromCallable(() -> converter(lerRecurso(method.getName()), itemType(method)));
        });
    }

    private static Type itemType(Method method) {
        return ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
    }

    private Object converter(String texto, Type tipo) {
        if (tipo == ResponseBody.class) {
            return ResponseBody.create(JSON, texto);
        }
        if (tipo instanceof ParameterizedType && ((ParameterizedType) tipo).getRawType() == Response.class) {
            return Response.success(converter(texto, ((ParameterizedType) tipo).getActualTypeArguments()[0]));
        }
        return gson.fromJson(texto, tipo);
    }

    private String lerRecurso(String operacao) throws IOException {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(operacao, "string", context.getPackageName());
        if (id != 0) {
            return resources.getString(id);
        }
        id = resources.getIdentifier(operacao.toLowerCase(Locale.ROOT), "raw", context.getPackageName());
        if (id != 0) {
            try (InputStream in = resources.openRawResource(id)) {
                return IOUtilities.readString(in);
            }
        }
        throw new Resources.NotFoundException("Resposta de demonstração não encontrada: " + operacao);
    }
}
