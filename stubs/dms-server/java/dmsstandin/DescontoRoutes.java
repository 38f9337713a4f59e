/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Discount approval operations (Aprovação de Descontos O.S.).
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class DescontoRoutes {

    /** The keys linx.lib.model.Aprovacao reads; anything else in the seed stays server-side. */
    private static final String[] APROVACAO_KEYS = {
            "Placa", "DataEmissaoOs", "CodigoOs", "CodigoAprovacao", "ObservacaoIda", "NomeCliente",
            "PorcentagemServicosSolicitado", "Veiculo", "ValorServicosSolicitado", "ValorPecasSolicitado",
            "NomeConsultor", "CodigoFilial", "PorcentagemPecasSolicitado", "ValorTotalPecas", "ValorTotalServicos"};

    private DescontoRoutes() {
    }

    static void register(DmsServer server) {
        Store store = server.store();

        // BUSCAR_DESCONTOS_PENDENTES: {Filial:{CodigoFilial,Bandeira}, CodigoUsuario, Recursivo}
        // (BuscarItensDescontoOsChamada) -> {Aprovacoes:[Aprovacao]} (BuscarDescontosPendentesResposta).
        // Service.java files it under ValorizacaoOs.dll; AprovacaoDescontoOs.dll is served alike.
        DmsServer.Handler buscarDescontosPendentes = req -> {
            JsonObject in = req.json();
            String codigoUsuario = Request.string(in, "CodigoUsuario");
            String codigoFilial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            // The app adds Aprovacoes to its list without checking Erro, so errors carry an empty one.
            JsonObject vazio = new JsonObject();
            vazio.add("Aprovacoes", new JsonArray());
            if (codigoUsuario == null || codigoUsuario.trim().isEmpty()) {
                return Reply.error(2010, "Usuário não informado.", vazio);
            }
            JsonObject user = store.userByCode(codigoUsuario);
            if (user == null) {
                return Reply.error(2011, "Usuário " + codigoUsuario + " não encontrado.", vazio);
            }
            if (codigoFilial == null) {
                return Reply.error(2012, "Filial não informada.", vazio);
            }
            if (!store.userHasFilial(user, codigoFilial)) {
                return Reply.error(2013, "Usuário " + codigoUsuario + " sem acesso à filial " + codigoFilial + ".", vazio);
            }
            JsonArray aprovacoes = new JsonArray();
            for (JsonObject a : store.aprovacoesPendentes(codigoFilial, user.get("CodigoUsuario").getAsString())) {
                JsonObject out = new JsonObject();
                for (String key : APROVACAO_KEYS) {
                    if (a.has(key)) out.add(key, a.get(key));
                }
                aprovacoes.add(out);
            }
            JsonObject payload = new JsonObject();
            payload.add("Aprovacoes", aprovacoes);
            return Reply.ok(payload);
        };
        server.route("POST", "/Services/ValorizacaoOs.dll/buscarDescontosPendentes", true, true, buscarDescontosPendentes);
        server.route("POST", "/Services/AprovacaoDescontoOs.dll/buscarDescontosPendentes", true, true, buscarDescontosPendentes);
    }
}
