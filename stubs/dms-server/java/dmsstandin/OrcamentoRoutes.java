/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Workshop budgets (Orçamento): the requests of a contact, /LinxDMS/Oficina/Orcamento.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * State: seed-outros.json's "Orcamento.Solicitacoes", the workshop requests (each with Pecas and
 * Servicos). The totals the app reads are computed per request and for the whole answer: gross =
 * quantity x unit price, net = quantity x (unit price - discount).
 */
final class OrcamentoRoutes {

    private OrcamentoRoutes() {
    }

    static void register(DmsServer server) {
        JsonObject dados = server.store().seed("Orcamento").getAsJsonObject();

        // GET .../ObterSolicitacoes/{empresa}/{revenda}/{contato}[?TipoServicoOS=E|I|G|R]; no envelope.
        server.route("GET", "/LinxDMS/Oficina/Orcamento/ObterSolicitacoes/{empresa}/{revenda}/{contato}", false, true, req -> {
            String tipo = req.query("TipoServicoOS");
            double[] geral = new double[4];
            JsonArray solicitacoes = new JsonArray();
            synchronized (dados) {
                for (JsonElement e : dados.getAsJsonArray("Solicitacoes")) {
                    JsonObject s = e.getAsJsonObject();
                    if (!s.get("Empresa").getAsString().equals(req.var("empresa")) || !s.get("Revenda").getAsString().equals(req.var("revenda"))
                            || !s.get("Contato").getAsString().equals(req.var("contato"))) continue;
                    if (tipo != null && !tipo.equals(s.get("TipoServicoOS").getAsString())) continue;
                    JsonObject out = s.deepCopy();
                    double[] pecas = totais(out.getAsJsonArray("Pecas"));
                    double[] servicos = totais(out.getAsJsonArray("Servicos"));
                    out.addProperty("TotalPecas", pecas[0]);
                    out.addProperty("TotalPecasLiquido", pecas[1]);
                    out.addProperty("TotalServicos", servicos[0]);
                    out.addProperty("TotalServicosLiquido", servicos[1]);
                    out.addProperty("Total", pecas[0] + servicos[0]);
                    out.addProperty("TotalLiquido", pecas[1] + servicos[1]);
                    geral[0] += pecas[0];
                    geral[1] += pecas[1];
                    geral[2] += servicos[0];
                    geral[3] += servicos[1];
                    solicitacoes.add(out);
                }
            }
            JsonObject resposta = new JsonObject();
            resposta.add("OficinaSolicitacao", solicitacoes);
            resposta.addProperty("TotalPecas", geral[0]);
            resposta.addProperty("TotalPecasLiquidas", geral[1]);
            resposta.addProperty("TotalServico", geral[2]);
            resposta.addProperty("TotalServicoLiquido", geral[3]);
            resposta.addProperty("Total", geral[0] + geral[2]);
            resposta.addProperty("TotalLiquido", geral[1] + geral[3]);
            return Reply.json(200, resposta);
        });
    }

    /** {gross, net} of a list of parts or services. */
    private static double[] totais(JsonArray itens) {
        double bruto = 0, liquido = 0;
        for (JsonElement e : itens) {
            JsonObject i = e.getAsJsonObject();
            double quantidade = i.get("Quantidade").getAsDouble();
            bruto += quantidade * i.get("ValorUnitario").getAsDouble();
            liquido += quantidade * (i.get("ValorUnitario").getAsDouble() - i.get("ValorDesconto").getAsDouble());
        }
        return new double[] {bruto, liquido};
    }
}
