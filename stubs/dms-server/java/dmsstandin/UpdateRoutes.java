/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * The dashboard's update check and APK download, served for the app's fixed update/download hosts
 * (point them here with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>; routing ignores the host).
 */
package dmsstandin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class UpdateRoutes {

    private UpdateRoutes() {
    }

    static void register(DmsServer server) {
        Store store = server.store();

        // POST /VersaoAndroid/RetornaVersaoAndroid.php {"aplicativo","versao"(CodigoVersaoBD)}
        // -> plain integer text: the patch number of the app's current version in the seed.
        // DashboardActivity offers an update when major.minor match and its patch + 1 < this number.
        server.route("POST", "/VersaoAndroid/RetornaVersaoAndroid.php", false, false, req -> {
            JsonObject in = req.json();
            String nome = Request.string(in, "aplicativo");
            JsonObject app = store.aplicativo(nome);
            if (app == null) {
                return Reply.failure(404, "Aplicativo " + nome + " não cadastrado.");
            }
            String[] partes = app.get("Versao").getAsString().split("\\.");
            return Reply.text(200, partes.length > 2 ? partes[2] : "0");
        });

        // GET /mobile/versao0<v without dots>/release/<NomeApk>_v<v>.apk, v = CodigoVersaoBD (as the
        // dashboard builds it) or an app version of the seed -> placeholder APK built here.
        server.route("GET", "/mobile/{pasta}/release/{arquivo}", false, false, req -> {
            String pasta = req.var("pasta");
            String arquivo = req.var("arquivo");
            for (JsonObject app : store.aplicativos()) {
                String prefixo = app.get("NomeApk").getAsString() + "_v";
                if (!arquivo.startsWith(prefixo) || !arquivo.endsWith(".apk")) continue;
                String versao = arquivo.substring(prefixo.length(), arquivo.length() - ".apk".length());
                boolean conhecida = versao.equals(store.codigoVersaoBD()) || versao.equals(app.get("Versao").getAsString());
                if (conhecida && pasta.equals("versao0" + versao.replace(".", ""))) {
                    return Reply.bytes(200, "application/vnd.android.package-archive",
                            placeholderApk(app.get("Aplicativo").getAsString(), versao, app.get("Versao").getAsString()));
                }
            }
            return Reply.failure(404, "Arquivo não encontrado: " + req.path());
        });
    }

    /** A small ZIP (an APK is a ZIP) that says what it is; not installable. */
    private static byte[] placeholderApk(String aplicativo, String versaoPedida, String versaoAtual) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/STAND-IN.txt"));
            String text = "Placeholder APK from the DMS stand-in server (tests and local runs only).\n"
                    + "aplicativo=" + aplicativo + "\nversaoPedida=" + versaoPedida + "\nversaoAtual=" + versaoAtual + "\n";
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
