/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * One incoming request: path variables, headers, body (JSON or form) and tolerant key lookup.
 */
package dmsstandin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Request {

    /** Thrown by handlers for a malformed request; answered as a user error / HTTP 400. */
    public static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public BadRequest(String message) {
            super(message);
        }
    }

    private final HttpExchange exchange;
    private final String path;
    private final Map<String, String> vars;
    private final byte[] body;

    Request(HttpExchange exchange, String path, Map<String, String> vars, byte[] body) {
        this.exchange = exchange;
        this.path = path;
        this.vars = vars;
        this.body = body;
    }

    public String path() {
        return path;
    }

    /** Value of a "{name}" segment of the route pattern. */
    public String var(String name) {
        return vars.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * The body as text. The app's PostTask writes the low byte of each char (Latin-1) when
     * wsJava is false and UTF-8 otherwise, with no charset: UTF-8 when the bytes are valid UTF-8,
     * else Latin-1.
     */
    public String text() {
        return text(body);
    }

    static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /** The raw body bytes (multipart uploads). */
    public byte[] bytes() {
        return body;
    }

    /** A parameter of the query string ("?k=v&..."), decoded; null when absent. */
    public String query(String name) {
        String q = exchange.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(k, StandardCharsets.UTF_8).equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** One part of a multipart/form-data body: its bytes, and the file name and Content-Type when sent. */
    public static final class Parte {
        public final byte[] bytes;
        public final String arquivo;
        public final String tipo;

        Parte(byte[] bytes, String arquivo, String tipo) {
            this.bytes = bytes;
            this.arquivo = arquivo;
            this.tipo = tipo;
        }

        /** The part as text, decoded as {@link Request#text()} decodes a body: HttpRequest.writeFormData writes Latin-1, the Retrofit uploads UTF-8. */
        public String text() {
            return Request.text(bytes);
        }
    }

    /** The parts of a multipart/form-data body by field name, any case (the app's multipart forms). */
    public Map<String, Parte> partes() {
        String type = header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new BadRequest("multipart/form-data sem boundary");
        // Latin-1 maps each byte to one char, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        Map<String, Parte> parts = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length();
            if (text.startsWith("--", headerStart)) break;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = headerEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) throw new BadRequest("multipart malformado");
            String headers = text.substring(headerStart, headerEnd);
            String name = attribute(headers, "[; ]name=\"([^\"]*)\"");
            if (name != null) {
                parts.put(name, new Parte(java.util.Arrays.copyOfRange(body, headerEnd + 4, next),
                        attribute(headers, "filename=\"([^\"]*)\""), attribute(headers, "(?i)content-type:\\s*([^\r\n;]+)")));
            }
            start = next + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1).trim() : null;
    }

    /** The body as a JSON object; an empty body gives an empty object. */
    public JsonObject json() {
        String text = text().trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = new JsonParser().parse(text);
            if (!e.isJsonObject()) throw new BadRequest("o corpo deve ser um objeto JSON");
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new BadRequest("JSON malformado (" + e.getMessage() + ")");
        }
    }

    /** The body as application/x-www-form-urlencoded fields. */
    public Map<String, String> form() {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text().split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /**
     * Member of obj whose key equals key ignoring case: the app sends "CodigoUsuario" normally but
     * "codigoUsuario" (and "cpfCnpj", "dddX") when its wsJava key conversion is on.
     */
    public static JsonElement field(JsonObject obj, String key) {
        if (obj == null) return null;
        if (obj.has(key)) return obj.get(key);
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
        }
        return null;
    }

    /** A member as text (numbers and booleans too); null when absent or JSON null. */
    public static String string(JsonObject obj, String key) {
        JsonElement e = field(obj, key);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    /** A member that is an object; null otherwise. */
    public static JsonObject object(JsonObject obj, String key) {
        JsonElement e = field(obj, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }
}
