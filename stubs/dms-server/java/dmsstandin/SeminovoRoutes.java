/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Used-car evaluation operations (Avaliação de Seminovo), /Services/AvaliacaoSeminovo.dll.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * State: seed-outros.json's "AvaliacaoSeminovo" object, kept live in memory. Its Avaliacoes are
 * the evaluations (state EstadoPedido P = pedido, I = iniciada, A = enviada, C = cancelada), each
 * with its Reparos (repairs, each with its CaminhoFoto, "" without a photo; their photos are served by
 * recuperarFotoVeiculo, see EstoqueRoutes); Campos are the fields the screen
 * loads; Avaliadores/Vendedores, by filial, the user codes that evaluate or request; ICarros the price table.
 */
final class SeminovoRoutes {

    private static final String DLL = "/Services/AvaliacaoSeminovo.dll/";

    private SeminovoRoutes() {
    }

    static void register(DmsServer server) {
        Store store = server.store();
        JsonObject dados = store.seed("AvaliacaoSeminovo").getAsJsonObject();

        server.route("POST", DLL + "buscarAvaliacaoSeminovo", true, true, req -> {
            JsonObject in = req.json();
            String filial = codigoFilial(in);
            String usuario = Request.string(in, "CodigoUsuario");
            JsonObject intervalo = Request.object(in, "IntervaloResultado");
            int inicio = intervalo == null ? 1 : Integer.parseInt(Request.string(intervalo, "Inicio"));
            int quantidade = intervalo == null ? 20 : Integer.parseInt(Request.string(intervalo, "Quantidade"));
            synchronized (dados) {
                JsonArray todas = new JsonArray();
                for (JsonElement e : dados.getAsJsonArray("Avaliacoes")) {
                    JsonObject a = e.getAsJsonObject();
                    String estado = a.get("EstadoPedido").getAsString();
                    if (a.get("CodigoFilial").getAsString().equals(filial) && (estado.equals("P") || estado.equals("I"))) {
                        todas.add(publica(a));
                    }
                }
                JsonArray pagina = new JsonArray();
                for (int i = inicio - 1; i >= 0 && i < todas.size() && pagina.size() < quantidade; i++) pagina.add(todas.get(i));
                JsonObject out = new JsonObject();
                out.add("AvaliacoesSeminovos", pagina);
                out.addProperty("TotalRegistros", todas.size());
                out.addProperty("IncluirPedidoMobile", contem(Store.array(dados.getAsJsonObject("Vendedores"), filial), usuario));
                out.addProperty("UsuarioAvaliador", contem(Store.array(dados.getAsJsonObject("Avaliadores"), filial), usuario));
                return Reply.ok(out);
            }
        });

        server.route("POST", DLL + "carregarCamposAvaliacaoSeminovo", true, true, req -> {
            JsonObject filial = Request.object(req.json(), "Filial");
            if (filial == null) return Reply.error(2301, "Filial não informada.", null);
            synchronized (dados) {
                return Reply.ok(dados.getAsJsonObject("Campos").deepCopy());
            }
        });

        server.route("POST", DLL + "carregarReparosAvaliacaoSeminovo", true, true, req -> {
            JsonObject in = req.json();
            synchronized (dados) {
                JsonObject a = avaliacao(dados, Request.string(in, "CodigoAvaliacaoSeminovo"));
                if (a == null) return Reply.error(2302, "Avaliação não encontrada.", null);
                JsonObject out = new JsonObject();
                out.add("Reparos", a.getAsJsonArray("Reparos").deepCopy());
                return Reply.ok(out);
            }
        });

        server.route("POST", DLL + "manterAvaliacaoSeminovo", true, true, req -> {
            JsonObject in = req.json();
            String modo = Request.string(in, "Modo");
            JsonObject enviada = Request.object(in, "AvaliacaoSeminovo");
            String usuario = Request.string(in, "CodigoUsuario");
            synchronized (dados) {
                JsonObject a = avaliacao(dados, enviada == null ? null : Request.string(enviada, "CodigoAvaliacaoSeminovo"));
                if (a == null) return Reply.error(2302, "Avaliação não encontrada.", null);
                if (!contem(Store.array(dados.getAsJsonObject("Avaliadores"), a.get("CodigoFilial").getAsString()), usuario)) {
                    return Reply.error(2303, "Usuário " + usuario + " não é avaliador.", null);
                }
                String estado = a.get("EstadoPedido").getAsString();
                if ("I".equals(modo)) {
                    if (!estado.equals("P") && !estado.equals("I")) return Reply.error(2304, "Avaliação já encerrada.", null);
                    a.addProperty("EstadoPedido", "I");
                    a.addProperty("CodigoAvaliador", usuario);
                } else if ("C".equals(modo) || "A".equals(modo)) {
                    if (!estado.equals("I")) return Reply.error(2305, "A avaliação não foi iniciada.", null);
                    if ("A".equals(modo)) {
                        double valor = enviada.has("ValorAvaliacao") ? enviada.get("ValorAvaliacao").getAsDouble() : 0;
                        if (valor <= 0) return Reply.error(2306, "Valor da avaliação não informado.", null);
                        for (String k : new String[]{"Quilometragem", "NotaVeiculo", "Observacao", "ValorGastos", "ValorAvaliacao",
                                "ValorMercado", "ComponentesVeiculo", "Cotacao"}) {
                            if (enviada.has(k)) a.add(k, enviada.get(k));
                        }
                        a.add("CodigosItemChecklist", enviada.has("ItensChecklist") ? enviada.get("ItensChecklist") : new JsonArray());
                    }
                    a.addProperty("EstadoPedido", modo);
                } else {
                    return Reply.error(2307, "Modo inválido: " + modo, null);
                }
                JsonObject out = new JsonObject();
                out.addProperty("CodigoAvaliacaoSeminovo", a.get("CodigoAvaliacaoSeminovo").getAsString());
                return Reply.ok(out);
            }
        });

        server.route("POST", DLL + "manterReparoVeiculo", true, true, req -> {
            Map<String, Request.Parte> parts = req.partes();
            String modo = OutrosRoutes.field(parts, "Modo");
            synchronized (dados) {
                JsonObject a = avaliacao(dados, OutrosRoutes.field(parts, "CodigoAvaliacaoSeminovo"));
                if (a == null) return Reply.error(2302, "Avaliação não encontrada.", null);
                if (!a.get("EstadoPedido").getAsString().equals("I")) return Reply.error(2305, "A avaliação não foi iniciada.", null);
                JsonArray reparos = a.getAsJsonArray("Reparos");
                int sequencia = Integer.parseInt(OutrosRoutes.field(parts, "SequenciaReparo"));
                JsonObject reparo = null;
                for (JsonElement r : reparos) {
                    if (r.getAsJsonObject().get("SequenciaReparo").getAsInt() == sequencia) reparo = r.getAsJsonObject();
                }
                if ("I".equals(modo)) {
                    reparo = new JsonObject();
                    sequencia = 1;
                    for (JsonElement r : reparos) sequencia = Math.max(sequencia, r.getAsJsonObject().get("SequenciaReparo").getAsInt() + 1);
                    reparo.addProperty("SequenciaReparo", sequencia);
                    reparos.add(reparo);
                } else if (reparo == null) {
                    return Reply.error(2308, "Reparo " + sequencia + " não encontrado.", null);
                }
                if ("E".equals(modo)) {
                    reparos.remove(reparo);
                } else {
                    reparo.addProperty("CodigoParteVeiculo", Integer.parseInt(OutrosRoutes.field(parts, "CodigoParteVeiculo")));
                    reparo.addProperty("Observacao", OutrosRoutes.field(parts, "Observacao"));
                    reparo.addProperty("Valor", Double.parseDouble(OutrosRoutes.field(parts, "Valor")));
                    Request.Parte imagem = parts.get("Imagem");
                    if (imagem != null) {
                        String caminho = "avaliacao_" + a.get("CodigoAvaliacaoSeminovo").getAsString() + "_" + sequencia + ".jpg";
                        reparo.addProperty("CaminhoFoto", caminho);
                        reparo.addProperty("TamanhoFoto", imagem.bytes.length);
                        store.guardarArquivo(caminho, imagem.bytes);
                    } else if (!reparo.has("CaminhoFoto")) {
                        reparo.addProperty("CaminhoFoto", "");
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("SequenciaReparo", sequencia);
                if (reparo.has("CaminhoFoto")) out.add("CaminhoFoto", reparo.get("CaminhoFoto"));
                return Reply.ok(out);
            }
        });

        server.route("POST", DLL + "manterPedidoAvaliacaoSeminovo", true, true, req -> {
            JsonObject in = req.json();
            JsonObject pedido = Request.object(in, "PedidoAvaliacao");
            String usuario = Request.string(in, "CodigoUsuario");
            String filial = codigoFilial(in);
            if (pedido == null || filial == null) return Reply.error(2309, "Pedido incompleto.", null);
            JsonObject user = store.userByCode(usuario);
            if (user == null || !contem(Store.array(dados.getAsJsonObject("Vendedores"), filial), usuario)) {
                return Reply.error(2310, "Usuário " + usuario + " não pode pedir avaliações.", null);
            }
            String placa = Request.string(pedido, "Placa");
            if (placa == null || placa.trim().isEmpty() || Request.string(pedido, "NomeCliente").trim().isEmpty()) {
                return Reply.error(2311, "Informe o cliente e a placa.", null);
            }
            synchronized (dados) {
                JsonObject a;
                if ("A".equals(Request.string(in, "Modo"))) {
                    a = avaliacao(dados, Request.string(pedido, "CodigoPedidoAvaliacao"));
                    if (a == null || !a.get("EstadoPedido").getAsString().equals("P")) return Reply.error(2312, "Pedido não encontrado ou já iniciado.", null);
                } else {
                    a = new JsonObject();
                    int codigo = dados.get("ProximoCodigo").getAsInt();
                    dados.addProperty("ProximoCodigo", codigo + 1);
                    a.addProperty("CodigoAvaliacaoSeminovo", String.valueOf(codigo));
                    a.addProperty("CodigoFilial", filial);
                    a.addProperty("EstadoPedido", "P");
                    a.addProperty("DataPedido", LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
                    a.addProperty("Solicitante", user.get("NomeUsuario").getAsString());
                    a.addProperty("CodigoTipoVeiculo", 1);
                    for (String k : new String[]{"CodigoMarca", "CodigoModelo", "CodigoCombustivel", "DescricaoCombustivel", "InteresseCliente",
                            "Renavam", "NotaVeiculo", "Observacao", "DddTelefone", "Telefone"}) a.addProperty(k, "");
                    a.addProperty("CodigoCliente", 0);
                    a.addProperty("ValorMercado", 0);
                    a.add("Reparos", new JsonArray());
                    dados.getAsJsonArray("Avaliacoes").add(a);
                }
                a.addProperty("NomeCliente", Request.string(pedido, "NomeCliente"));
                a.addProperty("DddCelular", valor(pedido, "DddCelular"));
                a.addProperty("Celular", valor(pedido, "Celular"));
                a.addProperty("DescricaoMarca", valor(pedido, "MarcaVeiculo"));
                a.addProperty("DescricaoModelo", valor(pedido, "ModeloVeiculo"));
                a.addProperty("Placa", placa.toUpperCase());
                a.addProperty("CorExterna", valor(pedido, "CorVeiculo"));
                a.addProperty("AnoFabricacao", Integer.parseInt(valor(pedido, "AnoFabricacao", "0")));
                a.addProperty("AnoModelo", Integer.parseInt(valor(pedido, "AnoModelo", "0")));
                a.addProperty("Quilometragem", Integer.parseInt(valor(pedido, "Quilometragem", "0")));
                a.addProperty("ValorBaseCliente", Double.parseDouble(valor(pedido, "PrecoCliente", "0")));
                JsonObject out = new JsonObject();
                out.add("CodigoAvaliacaoSeminovo", a.get("CodigoAvaliacaoSeminovo"));
                return Reply.ok(out);
            }
        });

        server.route("POST", DLL + "excluirPedidoAvaliacaoSeminovo", true, true, req -> {
            JsonObject in = req.json();
            synchronized (dados) {
                JsonObject a = avaliacao(dados, Request.string(in, "CodigoPedidoAvaliacao"));
                if (a == null || !a.get("CodigoFilial").getAsString().equals(codigoFilial(in))) {
                    return Reply.error(2312, "Pedido não encontrado.", null);
                }
                if (!a.get("EstadoPedido").getAsString().equals("P")) return Reply.error(2313, "A avaliação já foi iniciada e não pode ser excluída.", null);
                dados.getAsJsonArray("Avaliacoes").remove(a);
                return Reply.ok(null);
            }
        });

        server.route("POST", DLL + "verificarAvaliacaoFabricaToyota", true, true, req -> {
            String filial = Request.string(req.json(), "CodigoFilial");
            JsonObject out = new JsonObject();
            out.addProperty("AvaliacaoFabrica", String.valueOf(contem(dados.getAsJsonArray("FiliaisAvaliacaoFabrica"), filial)));
            return Reply.ok(out);
        });

        server.route("POST", DLL + "buscarCodigoIcarros", true, true, req -> {
            JsonObject in = req.json();
            JsonObject icarros = dados.getAsJsonObject("ICarros");
            String tabela = Request.string(in, "NomeTabela");
            JsonArray codigos;
            if ("MARCA".equals(tabela)) codigos = icarros.getAsJsonArray("Marcas");
            else if ("MODELO".equals(tabela)) codigos = Store.array(icarros.getAsJsonObject("Modelos"), Request.string(in, "IdMarca"));
            else if ("VERSAO".equals(tabela)) codigos = Store.array(icarros.getAsJsonObject("Versoes"), Request.string(in, "IdModelo"));
            else return Reply.error(2314, "Tabela inválida: " + tabela, null);
            JsonObject out = new JsonObject();
            out.add("Codigos", codigos.deepCopy());
            return Reply.ok(out);
        });

        // Quote: the version's base price, less 5% a year of age and R$ 0,10 a km, floored at 20%;
        // minimum and maximum 10% around it; the state's prices 3% above the country's.
        server.route("POST", DLL + "buscarCotacaoIcarros", true, true, req -> {
            JsonObject in = req.json();
            JsonElement base = dados.getAsJsonObject("ICarros").getAsJsonObject("Precos").get(Request.string(in, "Versao"));
            if (base == null) return Reply.error(2315, "Versão sem cotação.", null);
            int idade = Math.max(0, LocalDate.now().getYear() - Integer.parseInt(Request.string(in, "AnoModelo")));
            double preco = base.getAsDouble() * (1 - 0.05 * idade) - 0.10 * Double.parseDouble(Request.string(in, "Quilometragem"));
            preco = Math.max(preco, base.getAsDouble() * 0.2);
            JsonObject cotacao = new JsonObject();
            String[] chaves = {"Min", "Med", "Max"};
            double[] fatores = {0.9, 1.0, 1.1};
            for (int i = 0; i < 3; i++) {
                cotacao.addProperty("Preco" + chaves[i] + "Brasil", Math.round(preco * fatores[i] * 100) / 100.0);
                cotacao.addProperty("Preco" + chaves[i] + "Uf", Math.round(preco * fatores[i] * 103) / 100.0);
            }
            JsonObject out = new JsonObject();
            out.add("Cotacao", cotacao);
            return Reply.ok(out);
        });
    }

    private static String codigoFilial(JsonObject in) {
        JsonObject filial = Request.object(in, "Filial");
        return filial == null ? Request.string(in, "CodigoFilial") : Request.string(filial, "CodigoFilial");
    }

    private static String valor(JsonObject o, String key) {
        return valor(o, key, "");
    }

    private static String valor(JsonObject o, String key, String padrao) {
        String v = Request.string(o, key);
        return v == null ? padrao : v;
    }

    static boolean contem(JsonArray lista, String valor) {
        return lista != null && valor != null && lista.contains(new JsonPrimitive(valor));
    }

    private static JsonObject avaliacao(JsonObject dados, String codigo) {
        for (JsonElement e : dados.getAsJsonArray("Avaliacoes")) {
            if (e.getAsJsonObject().get("CodigoAvaliacaoSeminovo").getAsString().equals(codigo)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The evaluation as the app's AvaliacaoSeminovo reads it (without the server-side keys). */
    private static JsonObject publica(JsonObject a) {
        JsonObject out = a.deepCopy();
        out.remove("Reparos");
        out.remove("CodigoAvaliador");
        out.remove("ComponentesVeiculo");
        out.remove("ValorGastos");
        out.remove("ValorAvaliacao");
        return out;
    }
}
