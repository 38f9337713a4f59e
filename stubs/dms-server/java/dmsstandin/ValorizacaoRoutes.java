/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Service order operations (Visualização de O.S.): search, load with its figures, entry invoice.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * The OSs live in seed-valorizacao.json under ValorizacaoOs.OrdensServico; every figure the app
 * shows (discount, tax, item and OS totals, ICMS retido) is worked out here from quantities, unit
 * prices and rates, with the discount of an approved AprovacoesDesconto entry applied to its OS.
 */
final class ValorizacaoRoutes {

    private static final BigDecimal CEM = new BigDecimal(100);

    private ValorizacaoRoutes() {
    }

    static void register(DmsServer server) {
        Store store = server.store();

        // BUSCAR_OS: {NomeCliente, CodigoOs, Placa, Chassi, Status, Filial:{CodigoFilial},
        // IntervaloResultado:{Inicio (1-based), Quantidade}} (BuscarOsChamada)
        // -> {OrdensServico:[OrdemServico]} (BuscarOsResposta). Empty filters match everything.
        server.route("POST", "/Services/ValorizacaoOs.dll/buscarOs", true, true, req -> {
            JsonObject in = req.json();
            String filial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            if (filial == null) return Reply.error(2012, "Filial não informada.", null);
            String codigoOs = texto(in, "CodigoOs");
            String nome = texto(in, "NomeCliente").toUpperCase(Locale.ROOT);
            String placa = texto(in, "Placa").replace("-", "").toUpperCase(Locale.ROOT);
            String chassi = texto(in, "Chassi").toUpperCase(Locale.ROOT);
            String status = texto(in, "Status");
            JsonObject intervalo = Request.object(in, "IntervaloResultado");
            int inicio = inteiro(Request.string(intervalo, "Inicio"), 1);
            int quantidade = inteiro(Request.string(intervalo, "Quantidade"), Integer.MAX_VALUE);
            JsonArray encontradas = new JsonArray();
            synchronized (store) {
                int posicao = 0;
                for (JsonElement e : Store.array(dados(store), "OrdensServico")) {
                    JsonObject os = e.getAsJsonObject();
                    JsonObject cliente = cliente(store, os.get("CodigoCliente").getAsString());
                    if (!filial.equals(os.get("CodigoFilial").getAsString())
                            || !codigoOs.isEmpty() && !codigoOs.equals(os.get("CodigoOs").getAsString())
                            || !cliente.get("NomeCliente").getAsString().toUpperCase(Locale.ROOT).contains(nome)
                            || !os.get("Placa").getAsString().replace("-", "").toUpperCase(Locale.ROOT).contains(placa)
                            || !os.get("Chassi").getAsString().toUpperCase(Locale.ROOT).contains(chassi)
                            || !status.isEmpty() && !status.equals(os.get("Status").getAsString())) {
                        continue;
                    }
                    posicao++;
                    if (posicao >= inicio && encontradas.size() < quantidade) encontradas.add(resumo(store, os));
                }
            }
            JsonObject out = new JsonObject();
            out.add("OrdensServico", encontradas);
            return Reply.ok(out);
        });

        // CARREGAR_OS: {CodigoOs, Filial:{CodigoFilial}, Usuario?} (CarregarOsChamada)
        // -> {OrdemServicoDetalhada:{DataEmissao, TelefoneCliente, EnderecoCliente, Reclamacoes,
        // Franquia, IcmsRetido}} (CarregarOsResposta).
        server.route("POST", "/Services/ValorizacaoOs.dll/carregarOs", true, true, req -> {
            JsonObject in = req.json();
            String filial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            String codigoOs = Request.string(in, "CodigoOs");
            if (filial == null) return Reply.error(2012, "Filial não informada.", null);
            if (codigoOs == null || codigoOs.trim().isEmpty()) return Reply.error(2020, "O.S. não informada.", null);
            synchronized (store) {
                JsonObject os = os(store, filial, codigoOs.trim());
                if (os == null) return null; // an O.S. of the closing: EncerramentoRoutes'
                JsonObject out = new JsonObject();
                out.add("OrdemServicoDetalhada", detalhada(store, os));
                return Reply.ok(out);
            }
        });

        // dmscore OficinaParametrosService: GET .../Oficina/Parametros/ImprimeNFEntradaVeiculo/{empresa}/{revenda}/{codigoCliente}
        // -> bare true/false: the filial issues entry invoices (NfEntrada.FiliaisQueEmitem) and
        // the client is a person (Pessoa "F"; a company issues its own invoice).
        server.route("GET", "/LinxDms/Oficina/Parametros/ImprimeNFEntradaVeiculo/{empresa}/{revenda}/{codigoCliente}", false, true, req -> {
            synchronized (store) {
                JsonObject cliente = cliente(store, req.var("codigoCliente"));
                if (cliente == null) return Reply.failure(404, "Cliente " + req.var("codigoCliente") + " não encontrado.");
                return Reply.json(200, new JsonPrimitive(emiteNfEntrada(store, req.var("empresa") + "." + req.var("revenda"), cliente)));
            }
        });

        // dmscore FaturamentoService: GET .../Faturamento/ObterTiposTransacaoEntradaDescricaoLivre
        // -> bare array [{TipoTransacao}].
        server.route("GET", "/LinxDms/Faturamento/ObterTiposTransacaoEntradaDescricaoLivre", false, true, req -> {
            JsonArray tipos = new JsonArray();
            synchronized (store) {
                for (JsonElement t : Store.array(Store.obj(dados(store), "NfEntrada"), "TiposTransacao")) {
                    JsonObject tipo = new JsonObject();
                    tipo.add("TipoTransacao", t);
                    tipos.add(tipo);
                }
            }
            return Reply.json(200, tipos);
        });

        // dmscore CheckinService: POST .../Oficina/CheckinOficinaMetodos/GeraNotaEntradaVeiculo
        // {Empresa, Revenda, NroOs, ValorVeiculo, GerarNF, DigitarNFDescricaoLivre, NumeroNotaFiscal,
        // SerieNotaFiscal, TipoTransacao, Contador}. Read by ApiLinxDMS.responseManager: HTTP 412 asks
        // for the vehicle value, another error status with TextoConfirmacao asks a yes/no question,
        // 200 with the envelope's message is the invoice made (kept on the OS as NotaEntrada): typed
        // (DigitarNFDescricaoLivre true with its number, series, transaction type and counter) or
        // issued with the next number (false).
        server.route("POST", "/LinxDms/Oficina/CheckinOficinaMetodos/GeraNotaEntradaVeiculo", false, true, req -> {
            JsonObject in = req.json();
            String filial = Request.string(in, "Empresa") + "." + Request.string(in, "Revenda");
            String nroOs = Request.string(in, "NroOs");
            synchronized (store) {
                JsonObject os = nroOs == null ? null : os(store, filial, nroOs);
                if (os == null) return null; // an O.S. opened at check-in: CheckinOsRoutes'
                JsonObject nota = Store.obj(os, "NotaEntrada");
                if (nota.has("Numero")) {
                    return Reply.error(2030, "A O.S. " + nroOs + " já tem a nota fiscal de entrada " + nota.get("Numero").getAsString() + ".", null);
                }
                if (!emiteNfEntrada(store, filial, cliente(store, os.get("CodigoCliente").getAsString()))) {
                    return Reply.error(2031, "A filial " + filial + " não emite nota fiscal de entrada para o cliente da O.S. " + nroOs + ".", null);
                }
                double valorVeiculo = numero(Request.string(in, "ValorVeiculo"));
                if (valorVeiculo > 0) os.addProperty("ValorVeiculo", valorVeiculo);
                if (numero(Request.string(os, "ValorVeiculo")) <= 0) {
                    return Reply.failure(412, "É preciso informar o valor do veículo para gerar a nota fiscal de entrada da O.S. " + nroOs + ".");
                }
                // The OS view opens with GerarNF unset and DigitarNFDescricaoLivre true and expects
                // the DigitarNFDescricaoLivre question; the check-in opens with both unset.
                String gerar = Request.string(in, "GerarNF");
                String digitar = Request.string(in, "DigitarNFDescricaoLivre");
                if (gerar != null && !Boolean.parseBoolean(gerar)) return Reply.ok("Nota fiscal de entrada não gerada.", null);
                if (digitar == null && gerar == null) return confirmacao("Deseja gerar a nota fiscal de entrada do veículo?", "GerarNF");
                boolean semDados = Request.string(in, "NumeroNotaFiscal") == null;
                if (digitar == null || Boolean.parseBoolean(digitar) && semDados && gerar == null) {
                    return confirmacao("O veículo já tem nota fiscal emitida pelo cliente? Sim: digitar os dados dela (descrição livre). "
                            + "Não: emitir a nota de entrada.", "DigitarNFDescricaoLivre");
                }
                JsonObject nfEntrada = Store.obj(dados(store), "NfEntrada");
                nota = new JsonObject();
                if (Boolean.parseBoolean(digitar)) {
                    String tipo = Request.string(in, "TipoTransacao");
                    if (numero(Request.string(in, "NumeroNotaFiscal")) <= 0 || texto(in, "SerieNotaFiscal").isEmpty()
                            || numero(Request.string(in, "Contador")) <= 0 || tipo == null
                            || !Store.array(nfEntrada, "TiposTransacao").contains(new JsonPrimitive(tipo))) {
                        return Reply.error(2032, "Informe número, série, tipo de transação válido e contador da nota fiscal digitada.", null);
                    }
                    nota.addProperty("Numero", Request.string(in, "NumeroNotaFiscal"));
                    nota.addProperty("Serie", Request.string(in, "SerieNotaFiscal"));
                    nota.addProperty("TipoTransacao", tipo);
                    nota.addProperty("Contador", Request.string(in, "Contador"));
                    nota.addProperty("Digitada", true);
                } else {
                    int proximo = nfEntrada.get("ProximoNumero").getAsInt();
                    nfEntrada.addProperty("ProximoNumero", proximo + 1);
                    nota.addProperty("Numero", String.valueOf(proximo));
                    nota.addProperty("Serie", nfEntrada.get("SerieNotaFiscal").getAsString());
                    nota.add("TipoTransacao", Store.array(nfEntrada, "TiposTransacao").get(0));
                    nota.addProperty("Digitada", false);
                }
                os.add("NotaEntrada", nota);
                return Reply.ok("Nota fiscal de entrada " + nota.get("Numero").getAsString() + " série "
                        + nota.get("Serie").getAsString() + " registrada para a O.S. " + nroOs + ".", null);
            }
        });
    }

    // ---- seed look-ups (callers hold the store's lock) ----------------------------------------

    static JsonObject dados(Store store) {
        JsonElement e = store.seed("ValorizacaoOs");
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The OS of the filial (live seed object), or null. */
    static JsonObject os(Store store, String codigoFilial, String codigoOs) {
        for (JsonElement e : Store.array(dados(store), "OrdensServico")) {
            JsonObject os = e.getAsJsonObject();
            if (os.get("CodigoFilial").getAsString().equals(codigoFilial) && os.get("CodigoOs").getAsString().equals(codigoOs)) return os;
        }
        return null;
    }

    static JsonObject cliente(Store store, String codigoCliente) {
        for (JsonElement e : Store.array(dados(store), "Clientes")) {
            if (e.getAsJsonObject().get("CodigoCliente").getAsString().equals(codigoCliente)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean emiteNfEntrada(Store store, String codigoFilial, JsonObject cliente) {
        return Store.array(Store.obj(dados(store), "NfEntrada"), "FiliaisQueEmitem").contains(new JsonPrimitive(codigoFilial))
                && cliente != null && "F".equals(cliente.get("Pessoa").getAsString());
    }

    /** The approved discount (AprovacoesDesconto entry with Situacao "A") of the OS, or null. */
    private static JsonObject descontoAprovado(Store store, JsonObject os) {
        JsonElement aprovacoes = store.seed("AprovacoesDesconto");
        for (JsonElement e : aprovacoes.isJsonArray() ? aprovacoes.getAsJsonArray() : new JsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if ("A".equals(Request.string(a, "Situacao")) && a.get("CodigoFilial").equals(os.get("CodigoFilial"))
                    && a.get("CodigoOs").equals(os.get("CodigoOs"))) return a;
        }
        return null;
    }

    // ---- figures ------------------------------------------------------------------------------

    /** Sum of quantity x unit price ("Pecas" or "Servicos") over all complaints, before any discount. */
    static BigDecimal bruto(JsonObject os, String tipo) {
        return soma(os, tipo, "ValorUnitario");
    }

    /** Sum of quantity x unit cost of the parts. */
    static BigDecimal custoPecas(JsonObject os) {
        return soma(os, "Pecas", "CustoUnitario");
    }

    private static BigDecimal soma(JsonObject os, String tipo, String valor) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement r : Store.array(os, "Reclamacoes")) {
            for (JsonElement i : Store.array(r.getAsJsonObject(), tipo)) {
                JsonObject item = i.getAsJsonObject();
                total = total.add(item.get("Quantidade").getAsBigDecimal().multiply(decimal(item, valor)));
            }
        }
        return dinheiro(total);
    }

    /**
     * One item as ItemOrdemServico reads it: the discount is the approved percentage of the OS
     * (parts or services) when there is one, else the item's own PorcentagemDesconto; the tax
     * (AliquotaImposto) is on the discounted value and added to it.
     */
    private static JsonObject item(JsonObject item, BigDecimal porcentagemAprovada, BigDecimal[] somas) {
        BigDecimal bruto = item.get("Quantidade").getAsBigDecimal().multiply(decimal(item, "ValorUnitario"));
        BigDecimal porcentagem = porcentagemAprovada != null ? porcentagemAprovada : decimal(item, "PorcentagemDesconto");
        BigDecimal desconto = dinheiro(bruto.multiply(porcentagem).divide(CEM));
        BigDecimal imposto = dinheiro(bruto.subtract(desconto).multiply(decimal(item, "AliquotaImposto")).divide(CEM));
        BigDecimal total = bruto.subtract(desconto).add(imposto);
        somas[0] = somas[0].add(bruto);
        somas[1] = somas[1].add(desconto);
        somas[2] = somas[2].add(total);
        JsonObject out = new JsonObject();
        for (String k : new String[] {"Codigo", "Descricao", "Romaneio", "Data", "Solicitante"}) out.add(k, item.get(k));
        out.addProperty("Quantidade", item.get("Quantidade").getAsBigDecimal().stripTrailingZeros().toPlainString());
        out.addProperty("ValorUnitario", reais(decimal(item, "ValorUnitario")));
        out.addProperty("PorcentagemDesconto", reais(porcentagem));
        out.addProperty("ValorDesconto", reais(desconto));
        out.addProperty("ValorImposto", reais(imposto));
        out.addProperty("TotalItem", reais(total));
        return out;
    }

    /** OrdemServicoDetalhada; somaTotal, when given, receives the OS total (items, franquia, ICMS retido). */
    private static JsonObject detalhada(Store store, JsonObject os, BigDecimal[] somaTotal) {
        JsonObject aprovado = descontoAprovado(store, os);
        BigDecimal pctPecas = aprovado == null ? null : decimal(aprovado, "PorcentagemPecasAprovado");
        BigDecimal pctServicos = aprovado == null ? null : decimal(aprovado, "PorcentagemServicosAprovado");
        BigDecimal totalItens = BigDecimal.ZERO;
        BigDecimal liquidoPecas = BigDecimal.ZERO;
        JsonArray reclamacoes = new JsonArray();
        for (JsonElement e : Store.array(os, "Reclamacoes")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            for (String k : new String[] {"NroReclamacao", "DescricaoReclamacao", "TipoServico", "ResponsavelServico"}) out.add(k, r.get(k));
            BigDecimal[] pecas = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            BigDecimal[] servicos = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            JsonArray listaPecas = new JsonArray();
            for (JsonElement i : Store.array(r, "Pecas")) listaPecas.add(item(i.getAsJsonObject(), pctPecas, pecas));
            JsonArray listaServicos = new JsonArray();
            for (JsonElement i : Store.array(r, "Servicos")) listaServicos.add(item(i.getAsJsonObject(), pctServicos, servicos));
            out.addProperty("PorcentagemDescPecas", reais(porcentagem(pecas[1], pecas[0])));
            out.addProperty("ValorDescPecas", reais(pecas[1]));
            out.addProperty("PorcentagemDescServ", reais(porcentagem(servicos[1], servicos[0])));
            out.addProperty("ValorDescServ", reais(servicos[1]));
            out.add("Pecas", listaPecas);
            out.add("Servicos", listaServicos);
            reclamacoes.add(out);
            totalItens = totalItens.add(pecas[2]).add(servicos[2]);
            liquidoPecas = liquidoPecas.add(pecas[0]).subtract(pecas[1]);
        }
        BigDecimal franquia = dinheiro(decimal(os, "ValorFranquia"));
        BigDecimal icms = dinheiro(liquidoPecas.multiply(decimal(os, "AliquotaIcmsRetido")).divide(CEM));
        if (somaTotal != null) somaTotal[0] = totalItens.add(franquia).add(icms);
        // an O.S. of the closing (EncerramentoRoutes) carries its client's phone and address
        JsonObject cliente = os.has("TelefoneCliente") ? os : cliente(store, os.get("CodigoCliente").getAsString());
        JsonObject out = new JsonObject();
        out.add("DataEmissao", os.get("DataEmissao"));
        out.add("TelefoneCliente", cliente.get("TelefoneCliente"));
        out.add("EnderecoCliente", cliente.get("EnderecoCliente"));
        out.add("Reclamacoes", reclamacoes);
        out.add("Franquia", total(BigDecimal.ZERO, franquia));
        out.add("IcmsRetido", total(icms, icms));
        return out;
    }

    static JsonObject detalhada(Store store, JsonObject os) {
        return detalhada(store, os, null);
    }

    /** OrdemServico as the search lists it; Total is the OS total the view adds up. */
    static JsonObject resumo(Store store, JsonObject os) {
        BigDecimal[] total = {BigDecimal.ZERO};
        detalhada(store, os, total);
        JsonObject cliente = cliente(store, os.get("CodigoCliente").getAsString());
        JsonObject out = new JsonObject();
        out.add("NomeCliente", cliente.get("NomeCliente"));
        for (String k : new String[] {"CodigoOs", "NomeConsultor", "Placa", "Veiculo", "AnoFabricacaoModelo", "DtaAbertura", "Chassi", "Status", "CodigoCliente"}) {
            out.add(k, os.get(k));
        }
        out.addProperty("Total", reais(total[0]));
        out.add("Cliente", os.get("CodigoCliente"));
        return out;
    }

    private static JsonObject total(BigDecimal imposto, BigDecimal total) {
        JsonObject out = new JsonObject();
        out.addProperty("ValorDesconto", reais(BigDecimal.ZERO));
        out.addProperty("ValorImposto", reais(imposto));
        out.addProperty("TotalItem", reais(total));
        return out;
    }

    static BigDecimal porcentagem(BigDecimal parte, BigDecimal todo) {
        return todo.signum() == 0 ? BigDecimal.ZERO : parte.multiply(CEM).divide(todo, 2, RoundingMode.HALF_UP);
    }

    static BigDecimal dinheiro(BigDecimal valor) {
        return valor.setScale(2, RoundingMode.HALF_UP);
    }

    /** A number of the seed or a request, absent or blank as zero. */
    static BigDecimal decimal(JsonObject o, String key) {
        String s = Request.string(o, key);
        return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    /** Money as the DMS writes it: comma decimals, no grouping ("1125,00"). */
    static String reais(BigDecimal valor) {
        return dinheiro(valor).toPlainString().replace('.', ',');
    }

    private static String texto(JsonObject o, String key) {
        String s = Request.string(o, key);
        return s == null ? "" : s.trim();
    }

    private static int inteiro(String s, int padrao) {
        try {
            return s == null || s.trim().isEmpty() ? padrao : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Request.BadRequest("número inválido: " + s);
        }
    }

    private static double numero(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new Request.BadRequest("número inválido: " + s);
        }
    }

    /** An error status whose body asks the user a question (LinxDialogConfirmationException). */
    private static Reply confirmacao(String texto, String informacoes) {
        JsonObject out = new JsonObject();
        out.addProperty("TextoConfirmacao", texto);
        out.addProperty("InformacoesComplementares", informacoes);
        return Reply.json(409, out);
    }
}
