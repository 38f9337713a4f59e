/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Discount approval operations (Aprovação de Descontos O.S.): pending list, profitability, decision.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

/**
 * The seed's AprovacoesDesconto (seed-valorizacao.json) name the OS and the percentages asked;
 * the rest of what linx.lib.model.Aprovacao reads comes from the OS (ValorizacaoRoutes): vehicle,
 * client, consultant, the parts and services totals before discount and the values asked.
 * Decisions are kept on the entry: Situacao "A"/"R", the approved figures, ObservacaoVolta.
 * Entries filed at closing (EncerramentoRoutes, with a TipoServico) take the OS from the closing's
 * seed; the closing screen reads the decision with verificarStatusAprovacao.
 */
final class DescontoRoutes {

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
            synchronized (store) {
                for (JsonObject a : store.aprovacoesPendentes(codigoFilial, user.get("CodigoUsuario").getAsString())) {
                    aprovacoes.add(aprovacao(store, a));
                }
            }
            JsonObject payload = new JsonObject();
            payload.add("Aprovacoes", aprovacoes);
            return Reply.ok(payload);
        };
        server.route("POST", "/Services/ValorizacaoOs.dll/buscarDescontosPendentes", true, true, buscarDescontosPendentes);
        server.route("POST", "/Services/AprovacaoDescontoOs.dll/buscarDescontosPendentes", true, true, buscarDescontosPendentes);

        // CALCULAR_RENTABILIDADE: {Filial, CodigoOs, Usuario, CodigoAprovacao} (CalcularRentabilidadeChamada)
        // -> {TotalPecas, Rentabilidade} (CalcularRentabilidadeResposta): the OS parts total less the
        // discount (approved, else asked), and its margin over the parts' cost, in percent.
        server.route("POST", "/Services/ValorizacaoOs.dll/calcularRentabilidade", true, true, req -> {
            JsonObject in = req.json();
            JsonObject user = store.userByCode(Request.string(in, "Usuario"));
            if (user == null) return Reply.error(2011, "Usuário " + Request.string(in, "Usuario") + " não encontrado.", null);
            synchronized (store) {
                JsonObject a = porCodigo(store, Request.string(in, "CodigoAprovacao"));
                if (a == null) return Reply.error(2040, "Aprovação " + Request.string(in, "CodigoAprovacao") + " não encontrada.", null);
                String filial = a.get("CodigoFilial").getAsString();
                if (!a.get("CodigoOs").getAsString().equals(Request.string(in, "CodigoOs"))) {
                    return Reply.error(2041, "A aprovação " + a.get("CodigoAprovacao").getAsString() + " não é da O.S. " + Request.string(in, "CodigoOs") + ".", null);
                }
                if (!store.userHasFilial(user, filial)) {
                    return Reply.error(2013, "Usuário " + user.get("CodigoUsuario").getAsString() + " sem acesso à filial " + filial + ".", null);
                }
                JsonObject os = os(store, a);
                if (os == null) return Reply.error(2021, "O.S. " + a.get("CodigoOs").getAsString() + " não encontrada na filial " + filial + ".", null);
                BigDecimal pecas = ValorizacaoRoutes.bruto(os, "Pecas");
                String situacao = Request.string(a, "Situacao");
                BigDecimal desconto = "A".equals(situacao) ? ValorizacaoRoutes.decimal(a, "ValorPecasAprovado")
                        : "R".equals(situacao) ? BigDecimal.ZERO : solicitado(pecas, a, "PorcentagemPecasSolicitado");
                BigDecimal total = pecas.subtract(desconto);
                JsonObject out = new JsonObject();
                out.addProperty("TotalPecas", total.doubleValue());
                out.addProperty("Rentabilidade", ValorizacaoRoutes.porcentagem(total.subtract(ValorizacaoRoutes.custoPecas(os)), total).doubleValue());
                return Reply.ok(out);
            }
        });

        // APROVAR_ITENS_DESCONTOS_OS (ValorizacaoOs.dll/aprovarRejeitarDesconto): {CodigoFilial,
        // Aprovado, CodigoAprovacao, CodigoUsuario, PorcentagemPecasAprovado, ValorPecasAprovado,
        // PorcentagemServicosAprovado, ValorServicosAprovado, ObservacaoVolta} -> envelope only.
        // The entry leaves the pending list; an approved discount applies to its OS's items.
        server.route("POST", "/Services/ValorizacaoOs.dll/aprovarRejeitarDesconto", true, true, req -> {
            JsonObject in = req.json();
            JsonObject user = store.userByCode(Request.string(in, "CodigoUsuario"));
            if (user == null) return Reply.error(2011, "Usuário " + Request.string(in, "CodigoUsuario") + " não encontrado.", null);
            String codigoUsuario = user.get("CodigoUsuario").getAsString();
            boolean aprovado = Boolean.parseBoolean(Request.string(in, "Aprovado"));
            synchronized (store) {
                JsonObject a = porCodigo(store, Request.string(in, "CodigoAprovacao"));
                if (a == null) return Reply.error(2040, "Aprovação " + Request.string(in, "CodigoAprovacao") + " não encontrada.", null);
                String codigo = a.get("CodigoAprovacao").getAsString();
                String filial = a.get("CodigoFilial").getAsString();
                if (!filial.equals(Request.string(in, "CodigoFilial"))) {
                    return Reply.error(2042, "A aprovação " + codigo + " é da filial " + filial + ".", null);
                }
                if (!"P".equals(Request.string(a, "Situacao"))) {
                    return Reply.error(2043, "A aprovação " + codigo + " já foi " + ("A".equals(Request.string(a, "Situacao")) ? "aprovada." : "rejeitada."), null);
                }
                if (a.has("Aprovadores") && !a.getAsJsonArray("Aprovadores").contains(user.get("CodigoUsuario"))) {
                    return Reply.error(2044, "Usuário " + codigoUsuario + " não é aprovador da aprovação " + codigo + ".", null);
                }
                String observacao = Request.string(in, "ObservacaoVolta");
                if (observacao == null || observacao.trim().isEmpty()) {
                    return Reply.error(2045, "Informe a observação de volta.", null);
                }
                JsonObject os = os(store, a);
                if (aprovado && os != null && (fora(in, "PorcentagemPecasAprovado", new BigDecimal(100)) || fora(in, "PorcentagemServicosAprovado", new BigDecimal(100))
                        || fora(in, "ValorPecasAprovado", ValorizacaoRoutes.bruto(os, "Pecas")) || fora(in, "ValorServicosAprovado", ValorizacaoRoutes.bruto(os, "Servicos")))) {
                    return Reply.error(2046, "Desconto aprovado fora dos limites: porcentagens até 100% e valores até o total da O.S.", null);
                }
                a.addProperty("Situacao", aprovado ? "A" : "R");
                a.addProperty("CodigoUsuarioDecisao", codigoUsuario);
                a.addProperty("ObservacaoVolta", observacao.trim());
                if (aprovado) {
                    for (String k : new String[] {"PorcentagemPecasAprovado", "ValorPecasAprovado", "PorcentagemServicosAprovado", "ValorServicosAprovado"}) {
                        a.add(k, Request.field(in, k));
                    }
                }
                return Reply.ok("Desconto " + (aprovado ? "aprovado" : "rejeitado") + " (aprovação " + codigo + ").", null);
            }
        });
    }

    /** The live seed entry of an approval code, or null. */
    private static JsonObject porCodigo(Store store, String codigoAprovacao) {
        JsonElement aprovacoes = store.seed("AprovacoesDesconto");
        for (JsonElement e : aprovacoes.isJsonArray() ? aprovacoes.getAsJsonArray() : new JsonArray()) {
            if (e.getAsJsonObject().get("CodigoAprovacao").getAsString().equals(codigoAprovacao)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The OS of an entry: the closing's one for an entry filed at closing, else ValorizacaoRoutes'; null when absent. */
    private static JsonObject os(Store store, JsonObject a) {
        if (a.has("TipoServico")) return EncerramentoRoutes.osDaAprovacao(store, a);
        return ValorizacaoRoutes.os(store, a.get("CodigoFilial").getAsString(), a.get("CodigoOs").getAsString());
    }

    /** Aprovacao as the app reads it: the entry's codes and note, the rest from its OS. */
    private static JsonObject aprovacao(Store store, JsonObject a) {
        JsonObject out = new JsonObject();
        for (String k : new String[] {"CodigoAprovacao", "CodigoFilial", "CodigoOs", "ObservacaoIda"}) out.add(k, a.get(k));
        JsonObject os = os(store, a);
        if (os == null) return out;
        for (String k : new String[] {"Placa", "Veiculo", "NomeConsultor"}) out.add(k, os.get(k));
        out.add("DataEmissaoOs", os.get("DtaAbertura"));
        out.add("NomeCliente", os.has("NomeCliente") ? os.get("NomeCliente")
                : ValorizacaoRoutes.cliente(store, os.get("CodigoCliente").getAsString()).get("NomeCliente"));
        BigDecimal pecas = ValorizacaoRoutes.bruto(os, "Pecas");
        BigDecimal servicos = ValorizacaoRoutes.bruto(os, "Servicos");
        out.addProperty("ValorTotalPecas", pecas.doubleValue());
        out.addProperty("ValorTotalServicos", servicos.doubleValue());
        out.addProperty("PorcentagemPecasSolicitado", ValorizacaoRoutes.decimal(a, "PorcentagemPecasSolicitado").stripTrailingZeros().toPlainString());
        out.addProperty("ValorPecasSolicitado", solicitado(pecas, a, "PorcentagemPecasSolicitado").toPlainString());
        out.addProperty("PorcentagemServicosSolicitado", ValorizacaoRoutes.decimal(a, "PorcentagemServicosSolicitado").stripTrailingZeros().toPlainString());
        out.addProperty("ValorServicosSolicitado", solicitado(servicos, a, "PorcentagemServicosSolicitado").toPlainString());
        return out;
    }

    /** The discount asked: total x the entry's percentage, to the cent. */
    private static BigDecimal solicitado(BigDecimal total, JsonObject a, String porcentagem) {
        return ValorizacaoRoutes.dinheiro(total.multiply(ValorizacaoRoutes.decimal(a, porcentagem)).divide(new BigDecimal(100)));
    }

    /** A figure of the request below zero or above the limit. */
    private static boolean fora(JsonObject in, String key, BigDecimal limite) {
        BigDecimal v = ValorizacaoRoutes.decimal(in, key);
        return v.signum() < 0 || v.compareTo(limite) > 0;
    }
}
