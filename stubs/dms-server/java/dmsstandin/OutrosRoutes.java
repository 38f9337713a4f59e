/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Registers the operations of the screens nothing else starts (avaliação de seminovo, consulta de
 * estoque, orçamento, busca de descontos, versão do APK) and holds their shared helpers.
 */
package dmsstandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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

    /** One part of a multipart/form-data body. */
    static final class Part {
        final byte[] bytes;

        Part(byte[] bytes) {
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data request by field name (the app's HttpRequest multipart forms). */
    static Map<String, Part> multipart(Request req) {
        String type = req.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new Request.BadRequest("multipart/form-data sem boundary");
        byte[] body = req.bytes();
        // Latin-1 maps each byte to one char, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(at + 9).trim();
        Map<String, Part> parts = new HashMap<>();
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length();
            if (text.startsWith("--", headerStart)) break;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf("\r\n" + delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = text.substring(headerStart, headerEnd);
            String name = attribute(headers, "name");
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            if (name != null) parts.put(name, new Part(content));
            start = next + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** Text of a part; null when absent. */
    static String field(Map<String, Part> parts, String name) {
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue().text();
        }
        return null;
    }
}
