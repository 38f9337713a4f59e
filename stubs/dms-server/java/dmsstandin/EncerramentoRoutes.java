/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Encerramento de O.S. operations (closing an O.S. per service type: transaction, clients,
 * discounts, payment forms and the client's advances, payer), over seed-encerramento.json's
 * EncerramentoOs; the clients are the client search's (seed-vendas.json FichaAtendimento.Clientes,
 * VendasRoutes' buscarClientes). A discount above the limit is filed as an AprovacoesDesconto entry
 * (with its TipoServico), decided in Aprovação de Descontos O.S. (DescontoRoutes), whose Visualizar
 * O.S. opens these OSs too (carregarOs).
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The seed's OSs are the state: choices the app saves (transaction, clients, discounts, payment
 * forms, closing) are written into them and every answer is computed from them, so the next
 * carregarOsEncerrar shows what was saved. All work runs under the store's lock.
 */
final class EncerramentoRoutes {

    private static final String DLL = "/Services/ValorizacaoOs.dll/";

    private final Store store;

    private EncerramentoRoutes(Store store) {
        this.store = store;
    }

    static void register(DmsServer server) {
        EncerramentoRoutes r = new EncerramentoRoutes(server.store());
        op(server, "carregarOsEncerrar", r::carregarOs);
        op(server, "buscarTransacoes", in -> Reply.ok(payload("Transacoes", r.lista("Transacoes"))));
        op(server, "trocarTransacaoOs", r::trocarTransacao);
        op(server, "buscarFontesPagadoras", in -> Reply.ok(payload("FontesPagadoras", r.lista("FontesPagadoras"))));
        op(server, "buscaCondPagtoREINF", r::condPagtoReinf);
        op(server, "buscarFormasPagamento", r::buscarFormas);
        op(server, "selecionarFormaPagamento", r::selecionarForma);
        op(server, "removerFormaPagamento", r::removerForma);
        op(server, "formaPagamentoAcao", r::formaPagamentoAcao);
        op(server, "calcularLimparDesconto", r::calcularLimparDesconto);
        op(server, "verificarStatusAprovacao", r::verificarStatus);
        op(server, "buscarUsuariosAprovacao", r::buscarUsuariosAprovacao);
        op(server, "trocarCliente", r::trocarCliente);
        op(server, "encerrarOs", r::encerrarOs);
        op(server, "carregarOs", r::visualizarOs);
    }

    private interface Op {
        Reply handle(JsonObject in);
    }

    private static void op(DmsServer server, String name, Op op) {
        server.route("POST", DLL + name, true, true, req -> {
            JsonObject in = req.json();
            synchronized (server.store()) {
                return op.handle(in);
            }
        });
    }

    // ---- data -------------------------------------------------------------------------------

    private JsonObject dados() {
        return store.seed("EncerramentoOs").getAsJsonObject();
    }

    private JsonArray lista(String key) {
        return Store.array(dados(), key).deepCopy();
    }

    private static JsonObject payload(String key, JsonElement value) {
        JsonObject p = new JsonObject();
        p.add(key, value);
        return p;
    }

    private static String filial(JsonObject in) {
        return Request.string(Request.object(in, "Filial"), "CodigoFilial");
    }

    private static double num(JsonObject o, String key) {
        String s = Request.string(o, key);
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new Request.BadRequest(key + " não é um número: " + s);
        }
    }

    private static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    private static String moeda(double v) {
        return String.format(Locale.ROOT, "R$ %.2f", v).replace('.', ',');
    }

    /** The OS of the request's filial, or null. */
    private JsonObject os(JsonObject in) {
        String codigo = Request.string(in, "CodigoOs");
        for (JsonElement e : Store.array(dados(), "OrdensServico")) {
            JsonObject os = e.getAsJsonObject();
            if (os.get("CodigoOs").getAsString().equals(codigo) && os.get("CodigoFilial").getAsString().equals(filial(in))) return os;
        }
        return null;
    }

    private static JsonObject servico(JsonObject os, String tipo) {
        for (JsonElement e : Store.array(os, "ListaServicoOs")) {
            if (e.getAsJsonObject().get("TipoServico").getAsString().equals(tipo)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean aberto(JsonObject o) {
        return "A".equals(Request.string(o, "Status"));
    }

    /** The open service of the request's OS, or an error reply in erro[0]. */
    private JsonObject servicoAberto(JsonObject in, Reply[] erro) {
        JsonObject os = os(in);
        String codigo = Request.string(in, "CodigoOs");
        if (os == null) {
            erro[0] = Reply.error(2041, "O.S. " + codigo + " não encontrada na filial " + filial(in) + ".", null);
            return null;
        }
        if (!aberto(os)) {
            erro[0] = Reply.error(2042, "A O.S. " + codigo + " já está encerrada.", null);
            return null;
        }
        String tipo = Request.string(in, "TipoServico");
        JsonObject s = tipo == null ? null : servico(os, tipo);
        if (s == null || !aberto(s)) {
            erro[0] = Reply.error(2043, "Tipo de serviço " + tipo + " não está aberto na O.S. " + codigo + ".", null);
            return null;
        }
        return s;
    }

    private JsonObject cliente(String codigo) {
        JsonElement ficha = store.seed("FichaAtendimento");
        for (JsonElement e : Store.array(ficha.isJsonObject() ? ficha.getAsJsonObject() : null, "Clientes")) {
            if (e.getAsJsonObject().get("CodigoCliente").getAsString().equals(codigo)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The discount approval entry of a code (AprovacoesDesconto), or null. */
    private JsonObject aprovacao(String codigo) {
        for (JsonElement e : aprovacoes()) {
            if (e.getAsJsonObject().get("CodigoAprovacao").getAsString().equals(codigo)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray aprovacoes() {
        JsonElement e = store.seed("AprovacoesDesconto");
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The open advances (Valor above zero) of the service's billing client. */
    private JsonArray adiantamentos(JsonObject s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.array(dados(), "Adiantamentos")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("CodigoCliente").getAsString().equals(Request.string(s, "ClienteFaturamento")) && a.get("Valor").getAsDouble() > 0.005) out.add(a);
        }
        return out;
    }

    private JsonObject adiantamento(JsonObject s, String origem) {
        for (JsonElement e : adiantamentos(s)) {
            if (e.getAsJsonObject().get("DesOrigem").getAsString().equals(origem)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject forma(int condicao) {
        for (JsonElement e : Store.array(dados(), "FormasPagamento")) {
            if (e.getAsJsonObject().get("Condicao").getAsInt() == condicao) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- computed service ---------------------------------------------------------------------

    /** Discount % of an item: its own (individual) one, else the block one of its kind. */
    private static double percItem(JsonObject s, JsonObject item) {
        if (item.has("PercDescIndividual")) return item.get("PercDescIndividual").getAsDouble();
        String chave = "P".equals(item.get("Tipo").getAsString()) ? "PercDescPecas" : "PercDescServ";
        return s.has(chave) ? s.get(chave).getAsDouble() : 0;
    }

    private static double bruto(JsonObject item) {
        return round2(item.get("Quantidade").getAsDouble() * item.get("ValorUnitario").getAsDouble());
    }

    private static double descItem(JsonObject s, JsonObject item) {
        return round2(bruto(item) * percItem(s, item) / 100.0);
    }

    /** Net total of a service (items less their discounts, less the franquia when checked). */
    private static double total(JsonObject s) {
        double t = 0;
        for (JsonElement e : Store.array(s, "Itens")) t += bruto(e.getAsJsonObject()) - descItem(s, e.getAsJsonObject());
        if (s.has("FranquiaChecked") && s.get("FranquiaChecked").getAsBoolean()) t -= s.get("ValFranquia").getAsDouble();
        return round2(t);
    }

    private static double bruto(JsonObject s, String tipo) {
        double t = 0;
        for (JsonElement e : Store.array(s, "Itens")) {
            if (tipo.equals(e.getAsJsonObject().get("Tipo").getAsString())) t += bruto(e.getAsJsonObject());
        }
        return round2(t);
    }

    private static double desconto(JsonObject s, String tipo) {
        double t = 0;
        for (JsonElement e : Store.array(s, "Itens")) {
            if (tipo.equals(e.getAsJsonObject().get("Tipo").getAsString())) t += descItem(s, e.getAsJsonObject());
        }
        return round2(t);
    }

    private static double pago(JsonObject s) {
        double t = 0;
        for (JsonElement f : Store.array(s, "FormasPagamento")) t += f.getAsJsonObject().get("Valor").getAsDouble();
        return round2(t);
    }

    /** A service as linx.lib.model.encerramentoOs.ServicoOs reads it. */
    private JsonObject servicoOs(JsonObject s) {
        JsonObject out = new JsonObject();
        out.addProperty("TipoServico", s.get("TipoServico").getAsString());
        if (s.has("CodTransacao")) out.add("CodTransacao", s.get("CodTransacao"));
        for (String papel : new String[]{"ClienteNf", "ClienteFaturamento"}) {
            JsonObject c = s.has(papel) ? cliente(s.get(papel).getAsString()) : null;
            if (c == null) continue;
            out.addProperty(papel, c.get("CodigoCliente").getAsString());
            out.addProperty("Descr" + papel, c.get("NomeCliente").getAsString());
        }
        JsonArray itens = new JsonArray();
        for (JsonElement e : Store.array(s, "Itens")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject i = new JsonObject();
            for (String k : new String[]{"NroLancamento", "Codigo", "Descricao", "Tipo", "Quantidade", "ValorUnitario"}) i.add(k, item.get(k));
            double desc = descItem(s, item);
            i.addProperty("PorcentagemDesconto", percItem(s, item));
            i.addProperty("ValorDesconto", desc);
            i.addProperty("TotalItem", round2(bruto(item) - desc));
            i.addProperty("AcrescimoDesconto", "S");
            i.addProperty("DescontoIndividual", item.has("PercDescIndividual"));
            i.addProperty("AguardandoAprovacao", false);
            itens.add(i);
        }
        out.add("Itens", itens);
        out.add("FormasPagamento", Store.array(s, "FormasPagamento").deepCopy());
        double pecas = bruto(s, "P"), servicos = bruto(s, "S");
        out.addProperty("ValTotalPecas", pecas);
        out.addProperty("ValTotalServicos", servicos);
        out.addProperty("ValBaseCalcPecas", pecas);
        out.addProperty("ValBaseCalcServicos", servicos);
        out.addProperty("PerDescPecas", s.has("PercDescPecas") ? s.get("PercDescPecas").getAsDouble() : 0);
        out.addProperty("ValDescPecas", desconto(s, "P"));
        out.addProperty("PerDescServ", s.has("PercDescServ") ? s.get("PercDescServ").getAsDouble() : 0);
        out.addProperty("ValDescServ", desconto(s, "S"));
        for (String k : new String[]{"ValPisCofins", "ValIpi", "ValAdicional", "ValIcmsComDesconto", "ValIcmsRetido",
                "ValInssRetido", "ValIr", "ValPCC", "ValIssRetido"}) out.addProperty(k, s.has(k) ? s.get(k).getAsDouble() : 0.0);
        out.addProperty("ValFranquia", s.get("ValFranquia").getAsDouble());
        out.addProperty("FranquiaEnabled", s.get("FranquiaEnabled").getAsBoolean());
        out.addProperty("FranquiaChecked", s.has("FranquiaChecked") && s.get("FranquiaChecked").getAsBoolean());
        out.addProperty("ValTotal", total(s));
        return out;
    }

    // ---- operations ---------------------------------------------------------------------------

    // CARREGAR_OS_ENCERRAR: {CodigoOs, Filial, Usuario} -> {OrdemServicoDetalhada, EnviadoCaixa};
    // only the service types still open are listed.
    private Reply carregarOs(JsonObject in) {
        JsonObject os = os(in);
        if (os == null) return Reply.error(2041, "O.S. " + Request.string(in, "CodigoOs") + " não encontrada na filial " + filial(in) + ".", null);
        if (!aberto(os)) return Reply.error(2042, "A O.S. " + os.get("CodigoOs").getAsString() + " já está encerrada.", null);
        JsonObject det = new JsonObject();
        for (String k : new String[]{"DataEmissao", "TelefoneCliente", "EnderecoCliente", "CodigosPagtoIRReinf",
                "CodigosPagtoPCCReinf", "ValorTotalIR", "ValorTotalPCC"}) det.add(k, os.get(k));
        JsonArray lista = new JsonArray();
        double subtotal = 0, descontos = 0, total = 0;
        for (JsonElement e : Store.array(os, "ListaServicoOs")) {
            JsonObject s = e.getAsJsonObject();
            if (!aberto(s)) continue;
            lista.add(servicoOs(s));
            subtotal += bruto(s, "P") + bruto(s, "S");
            descontos += desconto(s, "P") + desconto(s, "S");
            total += total(s);
        }
        det.add("ListaServicoOs", lista);
        det.addProperty("ValSubtotalOs", round2(subtotal));
        det.addProperty("ValTotalDescontosOs", round2(descontos));
        det.addProperty("ValTotalOs", round2(total));
        JsonObject p = payload("OrdemServicoDetalhada", det);
        p.add("EnviadoCaixa", os.get("EnviadoCaixa"));
        return Reply.ok(p);
    }

    // CARREGAR_OS (Visualização de O.S., after ValorizacaoRoutes, which answers for its own O.S.):
    // {CodigoOs, Filial} -> {OrdemServicoDetalhada} as ValorizacaoRoutes' detalhada makes it, each
    // service type a complaint (its transaction, billed to its billing client). Without CodigoOs the
    // view applies no AprovacoesDesconto entry: an approval of the closing is in the service's own
    // percentages.
    private Reply visualizarOs(JsonObject in) {
        JsonObject os = os(in);
        if (os == null) return Reply.error(2021, "O.S. " + Request.string(in, "CodigoOs") + " não encontrada na filial " + filial(in) + ".", null);
        JsonObject visao = new JsonObject();
        for (String k : new String[]{"DataEmissao", "TelefoneCliente", "EnderecoCliente"}) visao.add(k, os.get(k));
        JsonArray reclamacoes = new JsonArray();
        for (JsonElement e : Store.array(os, "ListaServicoOs")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject r = reclamacao(os, s, 0);
            r.addProperty("NroReclamacao", String.valueOf(reclamacoes.size() + 1));
            r.addProperty("DescricaoReclamacao", "");
            for (JsonElement t : Store.array(dados(), "Transacoes")) {
                if (t.getAsJsonObject().get("Codigo").equals(s.get("CodTransacao"))) r.add("DescricaoReclamacao", t.getAsJsonObject().get("Descricao"));
            }
            r.add("TipoServico", s.get("TipoServico"));
            JsonObject c = s.has("ClienteFaturamento") ? cliente(s.get("ClienteFaturamento").getAsString()) : null;
            r.addProperty("ResponsavelServico", c == null ? "" : c.get("NomeCliente").getAsString());
            reclamacoes.add(r);
        }
        visao.add("Reclamacoes", reclamacoes);
        return Reply.ok(payload("OrdemServicoDetalhada", ValorizacaoRoutes.detalhada(store, visao)));
    }

    /**
     * The parts (Tipo "P") and services of a service type (only item nro when nro > 0) as a complaint
     * of ValorizacaoRoutes' shape, each item with its discount at closing.
     */
    private static JsonObject reclamacao(JsonObject os, JsonObject s, int nro) {
        JsonObject reclamacao = new JsonObject();
        reclamacao.add("Pecas", new JsonArray());
        reclamacao.add("Servicos", new JsonArray());
        for (JsonElement i : Store.array(s, "Itens")) {
            if (nro > 0 && i.getAsJsonObject().get("NroLancamento").getAsInt() != nro) continue;
            JsonObject item = i.getAsJsonObject().deepCopy();
            item.addProperty("PorcentagemDesconto", percItem(s, item));
            item.addProperty("Romaneio", "");
            item.add("Data", os.get("DtaAbertura"));
            item.addProperty("Solicitante", "");
            reclamacao.getAsJsonArray("P".equals(item.get("Tipo").getAsString()) ? "Pecas" : "Servicos").add(item);
        }
        return reclamacao;
    }

    // TROCAR_TRANSACAO_OS: {Filial, TipoServico, CodigoTransacao, CodigoOS, CodigoUsuario} -> Resposta.
    private Reply trocarTransacao(JsonObject in) {
        Reply[] erro = new Reply[1];
        JsonObject s = servicoAberto(in, erro);
        if (s == null) return erro[0];
        String codigo = Request.string(in, "CodigoTransacao");
        for (JsonElement t : Store.array(dados(), "Transacoes")) {
            if (t.getAsJsonObject().get("Codigo").getAsString().equals(codigo)) {
                s.addProperty("CodTransacao", codigo);
                return Reply.ok(null);
            }
        }
        return Reply.error(2044, "Transação " + codigo + " não cadastrada.", null);
    }

    // BUSCAR_CONDICAO_PAGTO_REINF: {Filial, CodigoUsuario, CodigosPagtoIRReinf, CodigosPagtoPCCReinf}
    // -> {CondPagtoIR, CondPagtoPCC}: the seed's conditions whose code the OS lists.
    private Reply condPagtoReinf(JsonObject in) {
        JsonObject p = new JsonObject();
        p.add("CondPagtoIR", condicoes(Request.string(in, "CodigosPagtoIRReinf")));
        p.add("CondPagtoPCC", condicoes(Request.string(in, "CodigosPagtoPCCReinf")));
        return Reply.ok(p);
    }

    private JsonArray condicoes(String codigos) {
        List<String> lista = new ArrayList<>();
        for (String c : (codigos == null ? "" : codigos).split(",")) lista.add(c.trim());
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.array(dados(), "CondPagtoREINF")) {
            if (lista.contains(e.getAsJsonObject().get("CodRendimento").getAsString())) out.add(e.deepCopy());
        }
        return out;
    }

    // BUSCAR_FORMAS_PGTO: {Filial, CodigoOs, TipoServico, Usuario, FranquiaChecked}
    // -> {FormasDisponiveis, PossuiAdiantamento}: the forms not yet on the service; the advance
    // form (Tipo "A") only when the billing client has open advances.
    private Reply buscarFormas(JsonObject in) {
        Reply[] erro = new Reply[1];
        JsonObject s = servicoAberto(in, erro);
        if (s == null) return erro[0];
        boolean possuiAdiantamento = adiantamentos(s).size() > 0;
        JsonArray disponiveis = new JsonArray();
        for (JsonElement f : Store.array(dados(), "FormasPagamento")) {
            if ("A".equals(f.getAsJsonObject().get("Tipo").getAsString()) && !possuiAdiantamento) continue;
            if (formaDoServico(s, f.getAsJsonObject().get("Condicao").getAsInt()) == null) disponiveis.add(f.deepCopy());
        }
        JsonObject p = payload("FormasDisponiveis", disponiveis);
        p.addProperty("PossuiAdiantamento", possuiAdiantamento);
        return Reply.ok(p);
    }

    private static JsonObject formaDoServico(JsonObject s, int condicao) {
        for (JsonElement f : Store.array(s, "FormasPagamento")) {
            if (f.getAsJsonObject().get("Condicao").getAsInt() == condicao) return f.getAsJsonObject();
        }
        return null;
    }

    // SELECIONAR_FORMA_PAGAMENTO: {Filial, CodigoOs, TipoServico, Usuario, CondicaoPagamento, PagtoVlr,
    // DataVencimento, Adiantamentos, ...} -> Resposta; 2707 when the value does not fit the service's
    // open amount. The advance form first answers 2708 with the client's advances; sent back with
    // ValorSelecionado adding up to the value, they are kept on the form and used up on closing.
    private Reply selecionarForma(JsonObject in) {
        Reply[] erro = new Reply[1];
        JsonObject s = servicoAberto(in, erro);
        if (s == null) return erro[0];
        int condicao = (int) num(in, "CondicaoPagamento");
        JsonObject forma = forma(condicao);
        if (forma == null) return Reply.error(2045, "Condição de pagamento " + condicao + " não cadastrada.", null);
        if (formaDoServico(s, condicao) != null) {
            return Reply.error(2707, "A forma de pagamento \"" + forma.get("Descricao").getAsString() + "\" já foi incluída.", null);
        }
        double valor = round2(num(in, "PagtoVlr"));
        double aberto = round2(total(s) - pago(s));
        if (valor <= 0 || valor > aberto + 0.005) {
            return Reply.error(2707, "Valor " + moeda(valor) + " inválido: o valor em aberto do serviço é " + moeda(aberto) + ".", null);
        }
        JsonArray usados = new JsonArray();
        if ("A".equals(forma.get("Tipo").getAsString())) {
            if (Store.array(in, "Adiantamentos").size() == 0) {
                JsonArray lista = new JsonArray();
                for (JsonElement e : adiantamentos(s)) {
                    JsonObject a = new JsonObject();
                    a.add("DesOrigem", e.getAsJsonObject().get("DesOrigem"));
                    a.add("Valor", e.getAsJsonObject().get("Valor"));
                    a.addProperty("ValorSelecionado", 0.0);
                    lista.add(a);
                }
                return Reply.error(2708, "Selecione os adiantamentos que pagam " + moeda(valor) + ".", payload("Adiantamentos", lista));
            }
            double soma = 0;
            for (JsonElement e : Store.array(in, "Adiantamentos")) {
                double usado = round2(num(e.getAsJsonObject(), "ValorSelecionado"));
                if (usado == 0) continue;
                JsonObject a = adiantamento(s, Request.string(e.getAsJsonObject(), "DesOrigem"));
                if (a == null || usado < 0 || usado > a.get("Valor").getAsDouble() + 0.005) {
                    return Reply.error(2707, "Adiantamento \"" + Request.string(e.getAsJsonObject(), "DesOrigem") + "\" sem saldo de " + moeda(usado) + ".", null);
                }
                JsonObject u = new JsonObject();
                u.add("DesOrigem", a.get("DesOrigem"));
                u.addProperty("Valor", usado);
                usados.add(u);
                soma += usado;
            }
            if (Math.abs(soma - valor) > 0.005) {
                return Reply.error(2707, "Os adiantamentos (" + moeda(soma) + ") não somam o valor " + moeda(valor) + ".", null);
            }
        }
        JsonObject f = forma.deepCopy();
        if (usados.size() > 0) f.add("Adiantamentos", usados);
        f.addProperty("Valor", valor);
        f.addProperty("Percentual", total(s) == 0 ? 0 : round2(valor * 100.0 / total(s)));
        String vencimento = Request.string(in, "DataVencimento");
        f.addProperty("DataVencimento", vencimento == null ? "" : vencimento);
        if (vencimento != null && !vencimento.isEmpty()) {
            // the days the user chose, not the catalogue's
            LocalDate data = LocalDate.parse(vencimento, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            f.addProperty("NroDias", ChronoUnit.DAYS.between(LocalDate.now(), data));
        }
        if (!s.has("FormasPagamento")) s.add("FormasPagamento", new JsonArray());
        s.getAsJsonArray("FormasPagamento").add(f);
        s.addProperty("FormasConfirmadas", false);
        return Reply.ok(null);
    }

    // REMOVER_FORMA_PAGAMENTO: {Filial, CodigoOs, TipoServico, Usuario, CondicaoPagamento} -> Resposta.
    private Reply removerForma(JsonObject in) {
        Reply[] erro = new Reply[1];
        JsonObject s = servicoAberto(in, erro);
        if (s == null) return erro[0];
        JsonObject f = formaDoServico(s, (int) num(in, "CondicaoPagamento"));
        if (f == null) return Reply.error(2046, "Forma de pagamento " + Request.string(in, "CondicaoPagamento") + " não está no serviço.", null);
        s.getAsJsonArray("FormasPagamento").remove(f);
        s.addProperty("FormasConfirmadas", false);
        return Reply.ok(null);
    }

    // FORMA_PAGAMENTO_ACAO: {Filial, CodigoOs, Usuario, TipoServico, Acao, FranquiaChecked}: Acao 1
    // applies the service's payment forms (required to close), 2 takes them back.
    private Reply formaPagamentoAcao(JsonObject in) {
        Reply[] erro = new Reply[1];
        JsonObject s = servicoAberto(in, erro);
        if (s == null) return erro[0];
        int acao = (int) num(in, "Acao");
        if (acao != 1 && acao != 2) return Reply.error(2047, "Ação " + acao + " inválida.", null);
        s.addProperty("FormasConfirmadas", acao == 1);
        return Reply.ok(null);
    }

    // CALCULAR_LIMPAR_DESCONTO: {Filial, CodigoOs, TipoServico, NroLancamento, TipoOperacao, PercDescItem,
    // ValDescItem, PercDescServ, ValDescServ, LimparDesconto, Cancelar, ObservacaoDesconto,
    // UsuarioAprovacao, CodigoRequisicaoAprovacao}. NroLancamento 0: parts (Item) and services (Serv)
    // of the service type; > 0: that item. Above the limit: 54697 (ask for approval);
    // TipoOperacao 1 files the approval request (a pending AprovacoesDesconto entry for the
    // approver chosen) and answers its code; TipoOperacao 2 applies the approved percentages.
    private Reply calcularLimparDesconto(JsonObject in) {
        Reply[] erro = new Reply[1];
        JsonObject s = servicoAberto(in, erro);
        if (s == null) return erro[0];
        int nro = (int) num(in, "NroLancamento");
        JsonObject item = null;
        if (nro > 0) {
            for (JsonElement e : Store.array(s, "Itens")) {
                if (e.getAsJsonObject().get("NroLancamento").getAsInt() == nro) item = e.getAsJsonObject();
            }
            if (item == null) return Reply.error(2048, "Item " + nro + " não encontrado.", null);
        }
        if ("true".equals(Request.string(in, "Cancelar"))) {
            JsonObject a = aprovacao(Request.string(in, "CodigoRequisicaoAprovacao"));
            if (a != null && "P".equals(Request.string(a, "Situacao"))) aprovacoes().remove(a);
            return Reply.ok(null);
        }
        if ("true".equals(Request.string(in, "LimparDesconto"))) {
            if (item != null) {
                item.remove("PercDescIndividual");
            } else {
                s.remove("PercDescPecas");
                s.remove("PercDescServ");
                for (JsonElement e : Store.array(s, "Itens")) e.getAsJsonObject().remove("PercDescIndividual");
            }
            return Reply.ok(null);
        }
        double pecas = percentual(num(in, "PercDescItem"), num(in, "ValDescItem"), item != null ? bruto(item) : bruto(s, "P"));
        double servicos = percentual(num(in, "PercDescServ"), num(in, "ValDescServ"), bruto(s, "S"));
        if (pecas < 0 || pecas > 100 || servicos < 0 || servicos > 100) {
            return Reply.error(2049, "Percentual de desconto inválido.", null);
        }
        double limite = dados().get("LimiteDescontoPercentual").getAsDouble();
        if ((int) num(in, "TipoOperacao") == 2) {
            JsonObject a = aprovacao(Request.string(in, "CodigoRequisicaoAprovacao"));
            if (a == null || !"A".equals(Request.string(a, "Situacao"))) {
                return Reply.error(2050, "Requisição de aprovação " + Request.string(in, "CodigoRequisicaoAprovacao") + " não aprovada.", null);
            }
            pecas = num(a, "PorcentagemPecasAprovado");
            servicos = num(a, "PorcentagemServicosAprovado");
        } else if (Math.max(pecas, servicos) > limite) {
            if ((int) num(in, "TipoOperacao") != 1) {
                JsonObject p = new JsonObject();
                p.addProperty("FuncaoAprovacao", dados().get("FuncaoAprovacaoDesconto").getAsInt());
                p.addProperty("PreObservacao", "Desconto de " + String.format(Locale.ROOT, "%.2f", Math.max(pecas, servicos))
                        + "% na O.S. " + Request.string(in, "CodigoOs"));
                return Reply.error(54697, "Desconto acima do limite de " + String.format(Locale.ROOT, "%.0f", limite)
                        + "% da filial. Deseja solicitar aprovação?", p);
            }
            int ultimo = 0;
            for (JsonElement e : aprovacoes()) ultimo = Math.max(ultimo, e.getAsJsonObject().get("CodigoAprovacao").getAsInt());
            String codigo = String.valueOf(ultimo + 1);
            JsonObject a = new JsonObject();
            a.addProperty("CodigoAprovacao", codigo);
            a.addProperty("CodigoFilial", filial(in));
            a.addProperty("CodigoOs", Request.string(in, "CodigoOs"));
            a.addProperty("TipoServico", s.get("TipoServico").getAsString());
            a.addProperty("NroLancamento", nro);
            a.addProperty("ObservacaoIda", Request.string(in, "ObservacaoDesconto"));
            a.addProperty("PorcentagemPecasSolicitado", pecas);
            a.addProperty("PorcentagemServicosSolicitado", servicos);
            JsonArray aprovadores = new JsonArray();
            aprovadores.add(Request.string(in, "UsuarioAprovacao"));
            a.add("Aprovadores", aprovadores);
            a.addProperty("Situacao", "P");
            aprovacoes().add(a);
            return Reply.ok(payload("CodigoRequisicaoAprovacao", new com.google.gson.JsonPrimitive(codigo)));
        }
        if (item != null) {
            item.addProperty("PercDescIndividual", "P".equals(item.get("Tipo").getAsString()) ? pecas : servicos);
        } else {
            s.addProperty("PercDescPecas", pecas);
            s.addProperty("PercDescServ", servicos);
        }
        return Reply.ok(null);
    }

    /** The percentage sent, or the one the value sent gives over base. */
    private static double percentual(double perc, double valor, double base) {
        if (perc != 0 || valor == 0) return round2(perc);
        return base == 0 ? 101 : round2(valor * 100.0 / base);
    }

    // VERIFICAR_STATUS_APROVACAO: {Filial, CodigoRequisicaoAprovacao} -> {Pendente, Aprovado,
    // PerAprovadoPecas, ValAprovadoPecas, PerAprovadoServico, ValAprovadoServico, ObservacaoVolta}:
    // the decision taken in Aprovação de Descontos O.S. (DescontoRoutes' aprovarRejeitarDesconto).
    private Reply verificarStatus(JsonObject in) {
        String codigo = Request.string(in, "CodigoRequisicaoAprovacao");
        JsonObject a = aprovacao(codigo);
        if (a == null || !a.get("CodigoFilial").getAsString().equals(filial(in))) {
            return Reply.error(2050, "Requisição de aprovação " + codigo + " não encontrada.", null);
        }
        JsonObject p = new JsonObject();
        p.addProperty("Pendente", "P".equals(Request.string(a, "Situacao")));
        p.addProperty("Aprovado", "A".equals(Request.string(a, "Situacao")));
        p.addProperty("PerAprovadoPecas", num(a, "PorcentagemPecasAprovado"));
        p.addProperty("ValAprovadoPecas", num(a, "ValorPecasAprovado"));
        p.addProperty("PerAprovadoServico", num(a, "PorcentagemServicosAprovado"));
        p.addProperty("ValAprovadoServico", num(a, "ValorServicosAprovado"));
        if (a.has("ObservacaoVolta")) p.add("ObservacaoVolta", a.get("ObservacaoVolta"));
        return Reply.ok(p);
    }

    // BUSCAR_USUARIOS_APROVACAO: {Filial, FuncaoAprovacao, ApenasOnline} -> {UsuariosAprovacao}.
    private Reply buscarUsuariosAprovacao(JsonObject in) {
        int funcao = (int) num(in, "FuncaoAprovacao");
        boolean apenasOnline = "true".equals(Request.string(in, "ApenasOnline"));
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.array(dados(), "Aprovadores")) {
            JsonObject a = e.getAsJsonObject();
            boolean temFuncao = false;
            for (JsonElement f : a.getAsJsonArray("FuncoesAprovacao")) temFuncao |= f.getAsInt() == funcao;
            boolean temFilial = false;
            for (JsonElement f : a.getAsJsonArray("Filiais")) temFilial |= f.getAsString().equals(filial(in));
            if (!temFuncao || !temFilial || (apenasOnline && !a.get("Online").getAsBoolean())) continue;
            JsonObject u = new JsonObject();
            u.add("CodigoUsuario", a.get("CodigoUsuario"));
            u.add("NomeUsuario", a.get("NomeUsuario"));
            out.add(u);
        }
        return Reply.ok(payload("UsuariosAprovacao", out));
    }

    // TROCAR_CLIENTE: {Filial, CodigoOs, TipoServico, CodigoCliente, TipoCliente ("N" invoice, "F"
    // billing), Usuario} -> Resposta.
    private Reply trocarCliente(JsonObject in) {
        Reply[] erro = new Reply[1];
        JsonObject s = servicoAberto(in, erro);
        if (s == null) return erro[0];
        String codigo = Request.string(in, "CodigoCliente");
        if (cliente(codigo) == null) return Reply.error(2051, "Cliente " + codigo + " não cadastrado.", null);
        String tipo = Request.string(in, "TipoCliente");
        if (!"N".equals(tipo) && !"F".equals(tipo)) return Reply.error(2052, "Tipo de cliente " + tipo + " inválido.", null);
        s.addProperty("N".equals(tipo) ? "ClienteNf" : "ClienteFaturamento", codigo);
        return Reply.ok(null);
    }

    // ENCERRAR_OS: {Filial, CodigoOs, CodigoUsuario, FontePagadora, TipoServico, FranquiaChecked,
    // CodigoPagtoIRReinf, CodigoPagtoPCCReinf} -> Resposta. Closes the service type; the OS is closed
    // when its last service type is. Requires payer, transaction, clients, the payment forms covering
    // the total and applied (formaPagamentoAcao 1), and the REINF codes when the OS has IR or PCC.
    // The advances chosen on the forms are taken from the client's balance.
    private Reply encerrarOs(JsonObject in) {
        Reply[] erro = new Reply[1];
        JsonObject s = servicoAberto(in, erro);
        if (s == null) return erro[0];
        String fonte = Request.string(in, "FontePagadora");
        boolean fonteValida = false;
        for (JsonElement f : Store.array(dados(), "FontesPagadoras")) fonteValida |= f.getAsJsonObject().get("Codigo").getAsString().equals(fonte);
        List<String> faltas = new ArrayList<>();
        if (!fonteValida) faltas.add("fonte pagadora " + fonte + " inválida");
        if (!s.has("CodTransacao")) faltas.add("transação não informada");
        if (!s.has("ClienteNf") || !s.has("ClienteFaturamento")) faltas.add("cliente não informado");
        double total = total(s), pago = pago(s);
        if (Math.abs(total - pago) > 0.005) faltas.add("formas de pagamento (" + moeda(pago) + ") diferentes do total (" + moeda(total) + ")");
        else if (!s.has("FormasConfirmadas") || !s.get("FormasConfirmadas").getAsBoolean()) faltas.add("formas de pagamento não aplicadas");
        JsonObject os = os(in);
        String ir = Request.string(in, "CodigoPagtoIRReinf"), pcc = Request.string(in, "CodigoPagtoPCCReinf");
        if (os.get("ValorTotalIR").getAsDouble() > 0 && (ir == null || ir.isEmpty())) faltas.add("condição de pagamento IR-REINF não informada");
        if (os.get("ValorTotalPCC").getAsDouble() > 0 && (pcc == null || pcc.isEmpty())) faltas.add("condição de pagamento PCC-REINF não informada");
        List<JsonObject[]> usos = new ArrayList<>();
        for (JsonElement f : Store.array(s, "FormasPagamento")) {
            for (JsonElement u : Store.array(f.getAsJsonObject(), "Adiantamentos")) {
                JsonObject a = adiantamento(s, u.getAsJsonObject().get("DesOrigem").getAsString());
                if (a == null || u.getAsJsonObject().get("Valor").getAsDouble() > a.get("Valor").getAsDouble() + 0.005) {
                    faltas.add("adiantamento \"" + u.getAsJsonObject().get("DesOrigem").getAsString() + "\" sem saldo");
                } else {
                    usos.add(new JsonObject[]{a, u.getAsJsonObject()});
                }
            }
        }
        if (!faltas.isEmpty()) return Reply.error(2053, "Não foi possível encerrar: " + String.join("; ", faltas) + ".", null);
        for (JsonObject[] uso : usos) uso[0].addProperty("Valor", round2(uso[0].get("Valor").getAsDouble() - uso[1].get("Valor").getAsDouble()));
        s.addProperty("Status", "F");
        s.addProperty("FontePagadora", fonte);
        s.addProperty("CodigoPagtoIRReinf", ir);
        s.addProperty("CodigoPagtoPCCReinf", pcc);
        s.addProperty("CodigoUsuarioEncerramento", Request.string(in, "CodigoUsuario"));
        boolean todos = true;
        for (JsonElement e : Store.array(os, "ListaServicoOs")) todos &= !aberto(e.getAsJsonObject());
        if (todos) os.addProperty("Status", "F");
        return Reply.ok(null);
    }

    /**
     * An approval filed at closing (it names a TipoServico) as DescontoRoutes reads an OS in
     * ValorizacaoRoutes' shape: the OS header and its service type's parts and services (only the
     * item when the request was for one) as a single complaint; null for other approvals.
     */
    static JsonObject osDaAprovacao(Store store, JsonObject a) {
        if (!a.has("TipoServico")) return null;
        for (JsonElement e : Store.array(store.seed("EncerramentoOs").getAsJsonObject(), "OrdensServico")) {
            JsonObject os = e.getAsJsonObject();
            if (!os.get("CodigoOs").equals(a.get("CodigoOs")) || !os.get("CodigoFilial").equals(a.get("CodigoFilial"))) continue;
            JsonObject out = new JsonObject();
            for (String k : new String[]{"CodigoFilial", "CodigoOs", "Placa", "Veiculo", "NomeConsultor", "DtaAbertura", "NomeCliente"}) out.add(k, os.get(k));
            JsonArray reclamacoes = new JsonArray();
            reclamacoes.add(reclamacao(os, servico(os, a.get("TipoServico").getAsString()), a.get("NroLancamento").getAsInt()));
            out.add("Reclamacoes", reclamacoes);
            return out;
        }
        return null;
    }
}
