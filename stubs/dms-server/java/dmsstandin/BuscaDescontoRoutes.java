/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Search of the OS discounts and their items (BuscarAprovacaoDescontoActivity),
 * /Services/AprovacaoDescontoOs.dll.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * State: seed-outros.json's "DescontosOs", the OS of each filial with a discount (NomeCliente,
 * CodigoOs, Placa, Veiculo, Solicitante) and its Itens (Codigo, Descricao, Tipo, Quantidade,
 * ValorUnitario, PorcentagemDesconto). An item's ValorDesconto and TotalItem are computed.
 */
final class BuscaDescontoRoutes {

    private static final String[] CHAVES_OS = {"NomeCliente", "CodigoOs", "Placa", "Veiculo", "Solicitante"};

    private BuscaDescontoRoutes() {
    }

    static void register(DmsServer server) {
        JsonArray descontos = server.store().seed("DescontosOs").getAsJsonArray();

        // Filters that are given narrow the search: the client's name and the requester by part of
        // the text, the OS and the plate exactly.
        server.route("POST", "/Services/AprovacaoDescontoOs.dll/buscarDescontosOs", true, true, req -> {
            JsonObject in = req.json();
            String filial = filial(in);
            if (filial == null) return Reply.error(2501, "Filial não informada.", null);
            JsonArray achados = new JsonArray();
            synchronized (descontos) {
                for (JsonElement e : descontos) {
                    JsonObject os = e.getAsJsonObject();
                    if (!os.get("CodigoFilial").getAsString().equals(filial)) continue;
                    if (!contem(os, "NomeCliente", Request.string(in, "NomeCliente")) || !contem(os, "Solicitante", Request.string(in, "Solicitante"))
                            || !igual(os, "CodigoOs", Request.string(in, "CodigoOs")) || !igual(os, "Placa", Request.string(in, "Placa"))) continue;
                    JsonObject out = new JsonObject();
                    for (String k : CHAVES_OS) out.add(k, os.get(k));
                    achados.add(out);
                }
            }
            JsonObject out = new JsonObject();
            out.add("DescontosOs", achados);
            out.addProperty("TotalRegistros", achados.size());
            return Reply.ok(out);
        });

        server.route("POST", "/Services/AprovacaoDescontoOs.dll/buscarItensDescontoOs", true, true, req -> {
            JsonObject in = req.json();
            synchronized (descontos) {
                for (JsonElement e : descontos) {
                    JsonObject os = e.getAsJsonObject();
                    if (!os.get("CodigoFilial").getAsString().equals(filial(in)) || !os.get("CodigoOs").getAsString().equals(Request.string(in, "CodigoOs"))) continue;
                    JsonArray itens = new JsonArray();
                    for (JsonElement i : os.getAsJsonArray("Itens")) {
                        JsonObject item = i.getAsJsonObject().deepCopy();
                        double bruto = item.get("Quantidade").getAsDouble() * item.get("ValorUnitario").getAsDouble();
                        double desconto = Math.round(bruto * item.get("PorcentagemDesconto").getAsDouble()) / 100.0;
                        item.addProperty("ValorDesconto", String.format(Locale.ROOT, "%.2f", desconto));
                        item.addProperty("TotalItem", String.format(Locale.ROOT, "%.2f", bruto - desconto));
                        itens.add(item);
                    }
                    JsonObject out = new JsonObject();
                    out.add("ItensDesconto", itens);
                    return Reply.ok(out);
                }
            }
            JsonObject vazio = new JsonObject();
            vazio.add("ItensDesconto", new JsonArray());
            return Reply.error(2502, "O.S. " + Request.string(in, "CodigoOs") + " sem desconto nesta filial.", vazio);
        });
    }

    private static String filial(JsonObject in) {
        JsonObject filial = Request.object(in, "Filial");
        return filial == null ? null : Request.string(filial, "CodigoFilial");
    }

    private static boolean contem(JsonObject os, String chave, String filtro) {
        return filtro == null || filtro.trim().isEmpty()
                || os.get(chave).getAsString().toUpperCase(Locale.ROOT).contains(filtro.trim().toUpperCase(Locale.ROOT));
    }

    private static boolean igual(JsonObject os, String chave, String filtro) {
        return filtro == null || filtro.trim().isEmpty() || os.get(chave).getAsString().equalsIgnoreCase(filtro.trim());
    }
}
