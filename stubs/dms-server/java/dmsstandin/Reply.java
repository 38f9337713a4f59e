/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * An answer: status, content type and body, plus the builders for the app's response envelope.
 */
package dmsstandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class Reply {

    /** Compact output (no space after ':'), no HTML escaping. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * HTTP 200 with {"Resposta":{"Erro":erro,"Mensagens":[...]}, ...payload members}.
     * Resposta.java requires both Erro and Mensagens.
     */
    public static Reply envelope(int erro, List<String> mensagens, JsonObject payload) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("Erro", erro);
        JsonArray msgs = new JsonArray();
        for (String m : mensagens) msgs.add(m);
        resposta.add("Mensagens", msgs);
        JsonObject out = new JsonObject();
        out.add("Resposta", resposta);
        if (payload != null) {
            for (Map.Entry<String, JsonElement> e : payload.entrySet()) out.add(e.getKey(), e.getValue());
        }
        return json(200, out);
    }

    /** Success envelope (Erro 0, no messages). */
    public static Reply ok(JsonObject payload) {
        return envelope(0, List.of(), payload);
    }

    /** Success envelope carrying one message. */
    public static Reply ok(String mensagem, JsonObject payload) {
        return envelope(0, List.of(mensagem), payload);
    }

    /**
     * Error envelope over HTTP 200. Codes 2000-2999 are user errors (plain "Atenção!" dialog),
     * 7000-7999 system errors (report dialog). payload keeps the keys the app's response class
     * requires even on error.
     */
    public static Reply error(int erro, String mensagem, JsonObject payload) {
        return envelope(erro, List.of(mensagem), payload);
    }

    /** Non-200 answer with an error envelope body (for routes outside the /Services envelope). */
    public static Reply failure(int status, String mensagem) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("Erro", status);
        JsonArray msgs = new JsonArray();
        msgs.add(mensagem);
        resposta.add("Mensagens", msgs);
        JsonObject out = new JsonObject();
        out.add("Resposta", resposta);
        return json(status, out);
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }
}
