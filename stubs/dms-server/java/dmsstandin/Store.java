/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Seed data (seed.json) plus the in-memory state the operations save and read.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything is read from the seed at start-up and then lives in memory only; each server
 * instance starts again from the seed. All methods are synchronized (the server answers on
 * several threads).
 */
public final class Store {

    /** An issued access token. */
    public static final class Token {
        public final String accessToken;
        public final String tokenType;
        public final int expiresIn;
        public final String codigoUsuario;
        final long expiresAtMillis;

        Token(String accessToken, String tokenType, int expiresIn, String codigoUsuario) {
            this.accessToken = accessToken;
            this.tokenType = tokenType;
            this.expiresIn = expiresIn;
            this.codigoUsuario = codigoUsuario;
            this.expiresAtMillis = System.currentTimeMillis() + expiresIn * 1000L;
        }
    }

    private final JsonObject seed;
    private final Set<String> pairedDevices = new LinkedHashSet<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private int nextMonitorId;
    private final Map<String, byte[]> arquivos = new HashMap<>();

    private Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement d : array(obj(seed, "Dispositivo"), "Pareados")) pairedDevices.add(d.getAsString());
        this.nextMonitorId = obj(seed, "MonitorSql").get("PrimeiroIdSeq").getAsInt();
    }

    /** Reads and checks the seed; a seed the app could not log in with fails here. */
    public static Store load(Path seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        // Each area may keep its data in a seed-<area>.json beside the main seed: its top-level keys join it.
        try (java.util.stream.Stream<Path> parts = Files.list(seedFile.toAbsolutePath().getParent())) {
            for (Path part : (Iterable<Path>) parts.filter(f -> f.getFileName().toString().matches("seed-.+\\.json")).sorted()::iterator) {
                JsonObject o = new JsonParser().parse(new String(Files.readAllBytes(part), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) seed.add(e.getKey(), e.getValue());
            }
        }
        check(seed);
        return new Store(seed);
    }

    private static void check(JsonObject seed) {
        require(seed.has("CodigoVersaoBD") && seed.get("CodigoVersaoBD").getAsString().matches("\\d+\\.\\d+(\\..*)?"),
                "CodigoVersaoBD must be \"major.minor[.x]\"");
        require(obj(seed, "Dispositivo").has("Pin"), "Dispositivo.Pin is required");
        require(obj(seed, "Token").get("ExpiresIn").getAsInt() > 120,
                "Token.ExpiresIn must be > 120 (the app refreshes it 120 s before it expires)");
        require(obj(seed, "MonitorSql").has("PrimeiroIdSeq"), "MonitorSql.PrimeiroIdSeq is required");
        Set<String> filiais = new LinkedHashSet<>();
        for (JsonElement f : array(seed, "Filiais")) {
            String codigo = f.getAsJsonObject().get("CodigoFilial").getAsString();
            require(codigo.matches("\\d+\\.\\d+"), "CodigoFilial must be \"empresa.revenda\": " + codigo);
            filiais.add(codigo);
        }
        require(array(seed, "Usuarios").size() > 0, "at least one user is required");
        for (JsonElement u : array(seed, "Usuarios")) {
            JsonObject user = u.getAsJsonObject();
            String login = user.get("Login").getAsString();
            require(user.has("Senha") && user.has("NomeUsuario"), "user " + login + " needs Senha and NomeUsuario");
            require(user.get("CodigoUsuario").getAsString().matches("\\d+"), "CodigoUsuario must be numeric: " + login);
            int padrao = 0;
            for (JsonElement a : array(user, "Filiais")) {
                JsonObject acesso = a.getAsJsonObject();
                require(filiais.contains(acesso.get("CodigoFilial").getAsString()),
                        "user " + login + " refers to an unknown filial " + acesso.get("CodigoFilial"));
                if (acesso.has("Padrao") && acesso.get("Padrao").getAsBoolean()) padrao++;
            }
            require(padrao == 1, "user " + login + " needs exactly one filial with Padrao true (has " + padrao + ")");
        }
    }

    private static void require(boolean ok, String message) {
        if (!ok) throw new IllegalStateException("Invalid seed: " + message);
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A top-level entry of the seed (seed.json or a seed-*.json part), live: callers keep their state in it; JsonNull when absent. */
    public synchronized JsonElement seed(String key) {
        return seed.has(key) ? seed.get(key) : com.google.gson.JsonNull.INSTANCE;
    }

    /** A file the app uploaded (photo, signature, PDF), by the name it fetches it with; null when none. */
    public synchronized byte[] arquivo(String nome) {
        return nome == null ? null : arquivos.get(nome);
    }

    /** Keeps (or, with null, removes) an uploaded file under its name. */
    public synchronized void guardarArquivo(String nome, byte[] conteudo) {
        if (conteudo == null) arquivos.remove(nome);
        else arquivos.put(nome, conteudo);
    }

    // ---- seed values --------------------------------------------------------------------------

    public synchronized String codigoVersaoBD() {
        return seed.get("CodigoVersaoBD").getAsString();
    }

    public synchronized JsonElement integraICarros() {
        return seed.has("IntegraICarros") ? seed.get("IntegraICarros") : new com.google.gson.JsonPrimitive(false);
    }

    /** "" (no instance) or an object, as the seed has it. */
    public synchronized JsonElement instanciaBd() {
        return seed.has("InstanciaBd") ? seed.get("InstanciaBd").deepCopy() : new com.google.gson.JsonPrimitive("");
    }

    /** User by login, ignoring case and surrounding blanks; null when unknown. */
    public synchronized JsonObject userByLogin(String login) {
        if (login == null) return null;
        for (JsonElement u : array(seed, "Usuarios")) {
            if (u.getAsJsonObject().get("Login").getAsString().equalsIgnoreCase(login.trim())) return u.getAsJsonObject();
        }
        return null;
    }

    public synchronized JsonObject userByCode(String codigoUsuario) {
        if (codigoUsuario == null) return null;
        for (JsonElement u : array(seed, "Usuarios")) {
            if (u.getAsJsonObject().get("CodigoUsuario").getAsString().equals(codigoUsuario.trim())) return u.getAsJsonObject();
        }
        return null;
    }

    public static boolean passwordMatches(JsonObject user, String senha) {
        return user != null && senha != null && user.get("Senha").getAsString().equals(senha);
    }

    /**
     * The user's filiais in the full form linx.lib.model.Filial reads when Padrao is present:
     * CodigoFilial, NomeFilial, Bandeira (from the seed's Filiais), Padrao, Funcionalidades (from
     * the user's access list) and PPSoHabilitado.
     */
    public synchronized JsonArray filiaisDoUsuario(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement a : array(user, "Filiais")) {
            JsonObject acesso = a.getAsJsonObject();
            JsonObject base = filial(acesso.get("CodigoFilial").getAsString());
            JsonObject f = new JsonObject();
            f.addProperty("CodigoFilial", base.get("CodigoFilial").getAsString());
            f.addProperty("NomeFilial", base.get("NomeFilial").getAsString());
            f.addProperty("Bandeira", base.get("Bandeira").getAsString());
            f.addProperty("Padrao", acesso.has("Padrao") && acesso.get("Padrao").getAsBoolean());
            f.add("Funcionalidades", array(acesso, "Funcionalidades").deepCopy());
            f.addProperty("PPSoHabilitado", base.has("PPSoHabilitado") && base.get("PPSoHabilitado").getAsBoolean());
            out.add(f);
        }
        return out;
    }

    public synchronized boolean userHasFilial(JsonObject user, String codigoFilial) {
        for (JsonElement a : array(user, "Filiais")) {
            if (a.getAsJsonObject().get("CodigoFilial").getAsString().equals(codigoFilial)) return true;
        }
        return false;
    }

    private JsonObject filial(String codigo) {
        for (JsonElement f : array(seed, "Filiais")) {
            if (f.getAsJsonObject().get("CodigoFilial").getAsString().equals(codigo)) return f.getAsJsonObject();
        }
        throw new IllegalStateException("unknown filial " + codigo);
    }

    /** The seed's entry of Aplicativos for this app name (ignoring case); null when unknown. */
    public synchronized JsonObject aplicativo(String nome) {
        for (JsonElement a : array(seed, "Aplicativos")) {
            if (nome != null && a.getAsJsonObject().get("Aplicativo").getAsString().equalsIgnoreCase(nome)) return a.getAsJsonObject();
        }
        return null;
    }

    public synchronized List<JsonObject> aplicativos() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement a : array(seed, "Aplicativos")) out.add(a.getAsJsonObject());
        return out;
    }

    // ---- device pairing -----------------------------------------------------------------------

    public synchronized boolean pinMatches(String pin) {
        return pin != null && obj(seed, "Dispositivo").get("Pin").getAsString().equals(pin.trim());
    }

    public synchronized void pair(String codigoDispositivo) {
        pairedDevices.add(codigoDispositivo);
    }

    public synchronized boolean isPaired(String codigoDispositivo) {
        return codigoDispositivo != null && pairedDevices.contains(codigoDispositivo);
    }

    /** Dispositivo.ExigirPareamento: login refused for devices not paired. */
    public synchronized boolean pairingRequired() {
        JsonElement e = obj(seed, "Dispositivo").get("ExigirPareamento");
        return e != null && e.getAsBoolean();
    }

    // ---- tokens and SQL monitor ---------------------------------------------------------------

    public synchronized Token issueToken(JsonObject user) {
        JsonObject cfg = obj(seed, "Token");
        Token t = new Token(UUID.randomUUID().toString().replace("-", ""),
                cfg.has("TokenType") ? cfg.get("TokenType").getAsString() : "bearer",
                cfg.get("ExpiresIn").getAsInt(), user.get("CodigoUsuario").getAsString());
        tokens.put(t.accessToken, t);
        return t;
    }

    /** Token.ExigirNasOperacoes: routes marked needsToken check the Authorization header. */
    public synchronized boolean tokenRequired() {
        JsonElement e = obj(seed, "Token").get("ExigirNasOperacoes");
        return e != null && e.getAsBoolean();
    }

    /** User code of an "Authorization: &lt;type&gt; &lt;token&gt;" value with a live token; null otherwise. */
    public synchronized String tokenOwner(String authorization) {
        if (authorization == null) return null;
        String[] parts = authorization.trim().split("\\s+");
        Token t = tokens.get(parts[parts.length - 1]);
        if (t == null || System.currentTimeMillis() > t.expiresAtMillis) return null;
        if (parts.length > 1 && !parts[0].equalsIgnoreCase(t.tokenType)) return null;
        return t.codigoUsuario;
    }

    public synchronized int nextMonitorId() {
        return nextMonitorId++;
    }

    // ---- discount approvals -------------------------------------------------------------------

    /**
     * Pending approvals (Situacao "P") of a filial that the user may approve: those whose
     * Aprovadores list has the user, or all of the filial when the list is absent.
     */
    public synchronized List<JsonObject> aprovacoesPendentes(String codigoFilial, String codigoUsuario) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(seed, "AprovacoesDesconto")) {
            JsonObject a = e.getAsJsonObject();
            if (!codigoFilial.equals(a.get("CodigoFilial").getAsString())) continue;
            if (a.has("Situacao") && !"P".equals(a.get("Situacao").getAsString())) continue;
            if (a.has("Aprovadores")) {
                boolean allowed = false;
                for (JsonElement c : a.getAsJsonArray("Aprovadores")) allowed |= c.getAsString().equals(codigoUsuario);
                if (!allowed) continue;
            }
            out.add(a.deepCopy());
        }
        return out;
    }
}
