/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Session operations: connection test, database version, login, device pairing, token, SQL monitor.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class SessionRoutes {

    private SessionRoutes() {
    }

    static void register(DmsServer server) {
        Store store = server.store();

        // Connection test (HttpRequest.ack): GET /Services/<service>.dll -> 200; only the status is read.
        server.route("GET", "/Services/{servico}", true, false, req -> {
            String servico = req.var("servico");
            if (!servico.toLowerCase().endsWith(".dll")) {
                return Reply.failure(404, "Serviço não encontrado: " + servico);
            }
            return Reply.ok("Serviço " + servico + " disponível.", null);
        });

        // BUSCA_VERSAO_BD: body "" -> CodigoVersaoBD (linx.lib.model.VersaoBanco).
        server.route("POST", "/Services/LinxDMSMobile.dll/BuscaVersao", true, false, req -> {
            JsonObject out = new JsonObject();
            out.addProperty("CodigoVersaoBD", store.codigoVersaoBD());
            return Reply.ok(out);
        });

        // EFETUAR_LOGIN: {Login, Senha, CodigoDispositivo} (EntradaLogin) -> RespostaLogin.
        server.route("POST", "/Services/LinxDMSMobile.dll/efetuarLogin", true, false, req -> {
            JsonObject in = req.json();
            String login = Request.string(in, "Login");
            String senha = Request.string(in, "Senha");
            String dispositivo = Request.string(in, "CodigoDispositivo");
            if (login == null || login.trim().isEmpty()) {
                return Reply.error(2001, "Informe o usuário.", emptyLogin());
            }
            JsonObject user = store.userByLogin(login);
            if (user == null || !Store.passwordMatches(user, senha)) {
                return Reply.error(2002, "Usuário ou senha inválidos.", emptyLogin());
            }
            if (store.pairingRequired() && !store.isPaired(dispositivo)) {
                return Reply.error(2004, "Dispositivo " + dispositivo + " não pareado. Informe o PIN em Configurações.", emptyLogin());
            }
            String codigo = user.get("CodigoUsuario").getAsString();
            return Reply.ok(loginPayload(codigo, user.get("NomeUsuario").getAsString(),
                    store.filiaisDoUsuario(user), store));
        });

        // PAREAR_DISPOSITIVO: {CodigoDispositivo, Pin} (PareamentoChamada) -> envelope only.
        server.route("POST", "/Services/LinxDMSMobile.dll/parearDispositivo", true, false, req -> {
            JsonObject in = req.json();
            String dispositivo = Request.string(in, "CodigoDispositivo");
            String pin = Request.string(in, "Pin");
            if (dispositivo == null || dispositivo.trim().isEmpty()) {
                return Reply.error(2005, "Código do dispositivo não informado.", null);
            }
            if (!store.pinMatches(pin)) {
                return Reply.error(2006, "PIN " + (pin == null ? "" : pin.trim() + " ") + "inválido para o dispositivo " + dispositivo + ".", null);
            }
            store.pair(dispositivo);
            return Reply.ok("Dispositivo " + dispositivo + " pareado.", null);
        });

        // dmscore TokenService: POST <base>/LinxDms/token, form grant_type/username/password
        // -> TokenResponse {access_token, token_type, expires_in}. OAuth errors are HTTP 400.
        server.route("POST", "/LinxDms/token", false, false, req -> {
            Map<String, String> form = req.form();
            String grant = form.get("grant_type");
            if (!"password".equals(grant)) {
                return oauthError("unsupported_grant_type", "grant_type " + grant + " não suportado; use password.");
            }
            JsonObject user = store.userByLogin(form.get("username"));
            if (user == null || !Store.passwordMatches(user, form.get("password"))) {
                return oauthError("invalid_grant", "Usuário ou senha inválidos.");
            }
            Store.Token t = store.issueToken(user);
            JsonObject out = new JsonObject();
            out.addProperty("access_token", t.accessToken);
            out.addProperty("token_type", t.tokenType);
            out.addProperty("expires_in", t.expiresIn);
            return Reply.json(200, out);
        });

        // dmscore MonitorsqlService: GET <base>/LinxDms/MonitorSql/{codigoUsuario} -> bare number (IdSeq).
        server.route("GET", "/LinxDms/MonitorSql/{codigoUsuario}", false, true, req -> {
            String codigo = req.var("codigoUsuario");
            if (store.userByCode(codigo) == null) {
                return Reply.failure(404, "Usuário " + codigo + " não encontrado.");
            }
            return Reply.json(200, new JsonPrimitive(store.nextMonitorId()));
        });
    }

    /** The keys RespostaLogin, Usuario and Filial read (all required by the app's parser). */
    private static JsonObject loginPayload(String codigo, String nome, JsonArray filiais, Store store) {
        JsonObject usuario = new JsonObject();
        usuario.addProperty("CodigoUsuario", codigo);
        usuario.addProperty("NomeUsuario", nome);
        JsonObject out = new JsonObject();
        out.add("Usuario", usuario);
        out.add("Filiais", filiais);
        out.add("IntegraICarros", store == null ? new JsonPrimitive(false) : store.integraICarros());
        out.add("InstanciaBd", store == null ? new JsonPrimitive("") : store.instanciaBd());
        return out;
    }

    /**
     * A refused login still carries every key RespostaLogin requires, so the app parses it and
     * shows the message instead of a parse error.
     */
    private static JsonObject emptyLogin() {
        return loginPayload("", "", new JsonArray(), null);
    }

    private static Reply oauthError(String error, String description) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("error_description", description);
        return Reply.json(400, out);
    }
}
