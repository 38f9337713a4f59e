/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Registers the operations of the screens nothing else starts (avaliação de seminovo, consulta de
 * estoque, orçamento, busca de descontos, versão do APK) and holds their shared helpers.
 */
package dmsstandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class OutrosRoutes {

    private OutrosRoutes() {
    }

    static void register(DmsServer server) {
        SeminovoRoutes.register(server);
        EstoqueRoutes.register(server);
        OrcamentoRoutes.register(server);
        BuscaDescontoRoutes.register(server);
        Store store = server.store();

        // POST /versao/verificarVersaoApk {codServico (the app's name in the seed's Aplicativos),
        // siglaBandeira, codVersaoApk (the version's digits, 5.14.2 = 5142)} -> whether a newer
        // APK exists, its code and the address the update routes serve it at.
        server.route("POST", "/versao/verificarVersaoApk", true, false, req -> {
            JsonObject in = req.json();
            JsonObject app = store.aplicativo(Request.string(in, "codServico"));
            if (app == null) return Reply.error(2601, "Serviço não cadastrado: " + Request.string(in, "codServico"), null);
            String sigla = Request.string(in, "siglaBandeira");
            boolean bandeira = false;
            for (JsonElement f : store.seed("Filiais").getAsJsonArray()) bandeira |= f.getAsJsonObject().get("Bandeira").getAsString().equals(sigla);
            if (!bandeira) return Reply.error(2602, "Bandeira não atendida: " + sigla, null);
            String versao = app.get("Versao").getAsString();
            int atual = Integer.parseInt(versao.replace(".", ""));
            String codVersao = Request.string(in, "codVersaoApk");
            if (codVersao == null || !codVersao.matches("\\d+")) return Reply.error(2603, "codVersaoApk inválido.", null);
            JsonObject out = new JsonObject();
            out.addProperty("AtualizacaoDisponivel", Integer.parseInt(codVersao) < atual);
            out.addProperty("CodVersaoApk", atual);
            out.addProperty("UrlApk", "https://downloads.example/mobile/versao0" + atual + "/release/"
                    + app.get("NomeApk").getAsString() + "_v" + versao + ".apk");
            return Reply.ok(out);
        });
    }

    /** Text of a part; null when absent. */
    static String field(Map<String, Request.Parte> parts, String name) {
        Request.Parte part = parts.get(name);
        return part == null ? null : part.text();
    }
}
