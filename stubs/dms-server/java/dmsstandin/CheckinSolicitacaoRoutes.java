/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Check-in requests (Solicitações): services, parts and kits to add, non-purchase reasons, from seed-checkin-solicitacao.json.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Catalogues live in the seed: "ServicosCheckin" (services, with the vehicle models they apply to;
 * none listed = every model), "PecasCheckin" (parts, with stock per filial), "KitsCheckin" (kits
 * of catalogue parts and services, priced from the catalogues) and "MotivosNaoCompra" (why a
 * request was removed). The check-ins themselves are CheckinRoutes' ("Checkins"); at start the
 * seed's "AgendasSolicitacao" and "CheckinsSolicitacao" join its "Agendas" and "Checkins".
 */
final class CheckinSolicitacaoRoutes {

    private static final String DLL = "/Services/CheckinOficina.dll/";
    private static final String METODOS = "/LinxDms/Oficina/CheckinOficinaMetodos/";

    private final Store store;

    private CheckinSolicitacaoRoutes(Store store) {
        this.store = store;
    }

    static void register(DmsServer server) {
        CheckinSolicitacaoRoutes r = new CheckinSolicitacaoRoutes(server.store());
        synchronized (r.store) {
            r.array("Agendas").addAll(r.array("AgendasSolicitacao").deepCopy());
            r.array("Checkins").addAll(r.array("CheckinsSolicitacao").deepCopy());
        }
        server.route("POST", DLL + "buscarServicos", true, true, r::buscarServicos);
        server.route("POST", METODOS + "BuscarPecas", false, true, r::buscarPecas);
        server.route("POST", METODOS + "ObterKits", false, true, r::obterKits);
    }

    private JsonArray array(String key) {
        JsonElement e = store.seed(key);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        String s = Request.string(o, key);
        return s == null ? "" : s.trim();
    }

    private static double num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s.replace(",", "."));
        } catch (NumberFormatException e) {
            throw new Request.BadRequest(key + " deve ser numérico: " + s);
        }
    }

    /** Upper case without accents, for searches by description. */
    private static String chave(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT).trim();
    }

    /** True when the list in o under key is empty or holds the value. */
    private static boolean vale(JsonObject o, String key, String valor) {
        JsonArray lista = Store.array(o, key);
        if (lista.size() == 0) return true;
        for (JsonElement e : lista) {
            if (e.getAsString().equals(valor)) return true;
        }
        return false;
    }

    private JsonObject porCodigo(String lista, String chave, String codigo) {
        for (JsonElement e : array(lista)) {
            if (str(e.getAsJsonObject(), chave).equals(codigo)) return e.getAsJsonObject();
        }
        throw new IllegalStateException(lista + " sem " + chave + " " + codigo);
    }

    private static double arredondar(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * BUSCAR_SERVICOS_CHECKIN: {Filial, Descricao, CodigoModeloVeiculo} -> {Servicos:[{CodigoServico,
     * CodigoServicoPublico, Descricao, ValorUnitario, QuantidadeItem}]}: the services whose
     * description or public code holds the text (case and accents ignored) and that apply to the
     * model.
     */
    private Reply buscarServicos(Request req) {
        JsonObject in = req.json();
        if (str(Request.object(in, "Filial"), "CodigoFilial").isEmpty()) throw new Request.BadRequest("Filial não informada");
        String texto = chave(str(in, "Descricao"));
        if (texto.isEmpty()) return Reply.error(2051, "Informe a descrição do serviço.", null);
        String modelo = str(in, "CodigoModeloVeiculo");
        JsonArray servicos = new JsonArray();
        synchronized (store) {
            for (JsonElement e : array("ServicosCheckin")) {
                JsonObject s = e.getAsJsonObject();
                if (!(chave(str(s, "Descricao")).contains(texto) || chave(str(s, "CodigoServicoPublico")).contains(texto))) continue;
                if (!modelo.isEmpty() && !vale(s, "Modelos", modelo)) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[] {"CodigoServico", "CodigoServicoPublico", "Descricao", "ValorUnitario", "QuantidadeItem"}) o.add(k, s.get(k));
                servicos.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("Servicos", servicos);
        return Reply.ok(out);
    }

    /**
     * dmscore buscarPeca: {Empresa, Revenda, CodigoCheckin, Descricao, CodigoPeca, BuscaExata} ->
     * [{CodigoPeca, CodigoPecaPublico, Descricao, ValorUnitario, Quantidade}]: the parts whose
     * description or public code holds the text (BuscaExata: the part with that code), with
     * their stock in the filial (0 when it has none).
     */
    private Reply buscarPecas(Request req) {
        JsonObject in = req.json();
        String filial = (int) num(in, "Empresa") + "." + (int) num(in, "Revenda");
        boolean exata = Boolean.parseBoolean(str(in, "BuscaExata"));
        String texto = chave(exata ? str(in, "CodigoPeca") : str(in, "Descricao"));
        if (texto.isEmpty()) return Reply.failure(400, "Informe a descrição da peça.");
        JsonArray pecas = new JsonArray();
        synchronized (store) {
            for (JsonElement e : array("PecasCheckin")) {
                JsonObject p = e.getAsJsonObject();
                boolean confere = exata ? texto.equals(chave(str(p, "CodigoPeca"))) || texto.equals(chave(str(p, "CodigoPecaPublico")))
                        : chave(str(p, "Descricao")).contains(texto) || chave(str(p, "CodigoPecaPublico")).contains(texto);
                if (!confere) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[] {"CodigoPeca", "CodigoPecaPublico", "Descricao", "ValorUnitario"}) o.add(k, p.get(k));
                JsonObject estoque = p.has("Estoque") ? p.getAsJsonObject("Estoque") : new JsonObject();
                o.addProperty("Quantidade", estoque.has(filial) ? estoque.get(filial).getAsDouble() : 0);
                pecas.add(o);
            }
        }
        return Reply.json(200, pecas);
    }

    /**
     * dmscore obterKits: {Empresa, Revenda, DescricaoPacote, CodigoModeloVeiculo,
     * CodigoTipoServico, CodigoCliente, CodigoAgenda} -> [{Kit, Descricao, ValorTotal,
     * Pecas:[{ItemEstoque, ItemEstoquePublico, Descricao, Quantidade, ValorUnitario, ValorTotal}],
     * Servicos:[{Servico, Descricao, UnidadeTempo, ValorUnitario, ValorTotal}]}]: the kits whose
     * description holds the text (empty: all) for the model and service type, priced from the
     * part and service catalogues.
     */
    private Reply obterKits(Request req) {
        JsonObject in = req.json();
        String texto = chave(str(in, "DescricaoPacote"));
        String modelo = str(in, "CodigoModeloVeiculo");
        String tipo = str(in, "CodigoTipoServico");
        JsonArray kits = new JsonArray();
        synchronized (store) {
            for (JsonElement e : array("KitsCheckin")) {
                JsonObject k = e.getAsJsonObject();
                if (!chave(str(k, "Descricao")).contains(texto)) continue;
                if (!modelo.isEmpty() && !vale(k, "Modelos", modelo)) continue;
                if (!tipo.isEmpty() && !vale(k, "TiposServico", tipo)) continue;
                double total = 0;
                JsonArray pecas = new JsonArray();
                for (JsonElement ep : Store.array(k, "Pecas")) {
                    JsonObject item = ep.getAsJsonObject();
                    JsonObject p = porCodigo("PecasCheckin", "CodigoPeca", str(item, "CodigoPeca"));
                    double q = num(item, "Quantidade"), v = num(p, "ValorUnitario");
                    JsonObject o = new JsonObject();
                    o.addProperty("ItemEstoque", Integer.parseInt(str(p, "CodigoPeca")));
                    o.add("ItemEstoquePublico", p.get("CodigoPecaPublico"));
                    o.add("Descricao", p.get("Descricao"));
                    o.addProperty("Quantidade", q);
                    o.addProperty("ValorUnitario", v);
                    o.addProperty("ValorTotal", arredondar(q * v));
                    total += q * v;
                    pecas.add(o);
                }
                JsonArray servicos = new JsonArray();
                for (JsonElement es : Store.array(k, "Servicos")) {
                    JsonObject item = es.getAsJsonObject();
                    JsonObject s = porCodigo("ServicosCheckin", "CodigoServico", str(item, "CodigoServico"));
                    double q = num(item, "UnidadeTempo"), v = num(s, "ValorUnitario");
                    JsonObject o = new JsonObject();
                    o.addProperty("Servico", Integer.parseInt(str(s, "CodigoServico")));
                    o.add("Descricao", s.get("Descricao"));
                    o.addProperty("UnidadeTempo", q);
                    o.addProperty("ValorUnitario", v);
                    o.addProperty("ValorTotal", arredondar(q * v));
                    total += q * v;
                    servicos.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("Kit", k.get("Kit"));
                o.add("Descricao", k.get("Descricao"));
                o.addProperty("ValorTotal", arredondar(total));
                o.add("Pecas", pecas);
                o.add("Servicos", servicos);
                kits.add(o);
            }
        }
        return Reply.json(200, kits);
    }

    /**
     * For CheckinRoutes' manterCheckinApollo, on the check-in about to be stored: each removed
     * request (Excluida) must name a reason of "MotivosNaoCompra", whose description it gets.
     * Null when all is well, else the error to answer. Called with the store locked.
     */
    static Reply conferirSolicitacoes(Store store, JsonObject checkin) {
        for (JsonElement e : Store.array(checkin, "Solicitacoes")) {
            JsonObject s = e.getAsJsonObject();
            if (!Boolean.parseBoolean(str(s, "Excluida"))) continue;
            JsonObject motivo = null;
            for (JsonElement m : store.seed("MotivosNaoCompra").getAsJsonArray()) {
                if (str(m.getAsJsonObject(), "CodigoExclusao").equals(str(s, "CodigoExclusao"))) motivo = m.getAsJsonObject();
            }
            if (motivo == null) {
                JsonObject codigos = new JsonObject();
                codigos.addProperty("CodigoCheckin", (int) num(checkin, "CodigoCheckin"));
                codigos.addProperty("CodigoAgenda", str(checkin, "CodigoAgenda"));
                return Reply.error(2052, "Motivo de exclusão " + str(s, "CodigoExclusao") + " da solicitação \""
                        + str(s, "DescricaoSolicitacao") + "\" não cadastrado.", codigos);
            }
            if (str(s, "DescricaoExclusao").isEmpty()) s.add("DescricaoExclusao", motivo.get("DescricaoExclusao"));
        }
        return null;
    }
}
