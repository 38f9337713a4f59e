/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Check-in service orders (O.S.) and the check-in's documents, from seed-checkin-solicitacao.json.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State lives in the live seed entries: "OrdensServico" (each O.S. opened, with the check-in's
 * requests copied in at opening, its entry invoice and its PDF path) numbered from
 * "ProximoNumeroOS"; "Periodicos" (the scheduled service chosen per check-in); "EmailsEnviados"
 * (what enviarEmail was asked to send: no mail leaves). Opening an O.S. turns its agenda's status
 * into "OS". Catalogues: "CategoriasOS", "PrioridadesVeiculo", "TermoResponsabilidade". PDFs are
 * made here from the stored data (one page per block of lines) and served by recuperarpdf.
 */
final class CheckinOsRoutes {

    private static final String DLL = "/Services/CheckinOficina.dll/";
    private static final String METODOS = "/LinxDms/Oficina/CheckinOficinaMetodos/";
    private static final String MOBILE = "/LinxDMS/Mobile/";
    /** A line of the PDF text that starts a new page (each request gets its own page). */
    private static final String QUEBRA = "\f";
    /** PdfUrl prefix of the PDFs made here (recuperarpdf?PDFURL=...). */
    private static final String PASTA = "documentos/";

    private final Store store;
    private int proximoNumeroOS;
    private int proximaNota;

    private CheckinOsRoutes(Store store) {
        this.store = store;
        proximoNumeroOS = store.seed("ProximoNumeroOS").getAsInt();
        proximaNota = store.seed("ProximaNotaEntrada").getAsInt();
    }

    static void register(DmsServer server) {
        CheckinOsRoutes r = new CheckinOsRoutes(server.store());
        // the signatures of the seed's check-ins join the photos served by recuperarFotoVeiculo (EstoqueRoutes)
        synchronized (r.store) {
            for (JsonElement c : r.array("CheckinsSolicitacao")) {
                for (JsonElement e : Store.array(c.getAsJsonObject(), "Evidencias")) {
                    String caminho = str(e.getAsJsonObject(), "CaminhoFoto");
                    if (r.store.arquivo(caminho) == null) r.store.guardarArquivo(caminho, assinatura());
                }
            }
        }
        server.route("GET", MOBILE + "ObterTermoResponsabilidade/{empresa}/{revenda}", false, true, r::termo);
        server.route("GET", MOBILE + "AtualizaPeriodico/{empresa}/{revenda}/{checkin}/{periodico}", false, true, r::atualizaPeriodico);
        server.route("GET", METODOS + "ObterPrioridadeVeiculo", false, true, r::prioridades);
        server.route("POST", DLL + "listaCategoriaOS", true, true, r::listaCategoriaOS);
        server.route("POST", DLL + "gravaOS", true, true, r::gravaOS);
        server.route("POST", METODOS + "GerarOSPorTipo", false, true, r::gerarOSPorTipo);
        server.route("POST", METODOS + "GeraNotaEntradaVeiculo", false, true, r::geraNotaEntrada);
        server.route("POST", "/Services/Relatorios.dll/ImpressaoOS", true, true, r::impressaoOS);
        server.route("GET", DLL + "recuperarpdf", false, false, r::recuperarPdf);
        server.route("POST", DLL + "listarDocumentosCheckin", false, true, r::listarDocumentos);
        server.route("POST", DLL + "enviarEmail", false, true, r::enviarEmail);
    }

    /** A signature as a JPEG: a stroke on white. */
    private static byte[] assinatura() {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(222, 125, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 222, 125);
        g.setColor(java.awt.Color.BLACK);
        g.drawPolyline(new int[] {20, 60, 90, 130, 170, 200}, new int[] {90, 40, 85, 35, 80, 50}, 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- seed access ---------------------------------------------------------------------------

    private JsonArray array(String key) {
        JsonElement e = store.seed(key);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        String s = Request.string(o, key);
        return s == null ? "" : s.trim();
    }

    private static int inteiro(String s, String nome) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new Request.BadRequest(nome + " deve ser numérico: " + s);
        }
    }

    private static int inteiro(JsonObject o, String key) {
        return inteiro(Request.string(o, key), key);
    }

    private static double decimal(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s.replace(",", "."));
        } catch (NumberFormatException e) {
            throw new Request.BadRequest(key + " deve ser numérico: " + s);
        }
    }

    private JsonObject checkin(String filial, int codigo) {
        for (JsonElement e : array("Checkins")) {
            JsonObject c = e.getAsJsonObject();
            if (filial.equals(str(c, "CodigoFilial")) && inteiro(c, "CodigoCheckin") == codigo) return c;
        }
        return null;
    }

    /** The check-in of the agenda (the app's "contato" is the agenda code). */
    private JsonObject checkinDoContato(String filial, String contato) {
        for (JsonElement e : array("Checkins")) {
            JsonObject c = e.getAsJsonObject();
            if (filial.equals(str(c, "CodigoFilial")) && str(c, "CodigoAgenda").equals(contato)) return c;
        }
        return null;
    }

    private JsonObject agenda(String filial, String codigo) {
        for (JsonElement e : array("Agendas")) {
            JsonObject a = e.getAsJsonObject();
            if (filial.equals(str(a, "CodigoFilial")) && str(a, "CodigoAgenda").equals(codigo)) return a;
        }
        return null;
    }

    private JsonObject os(String filial, int nro) {
        for (JsonElement e : array("OrdensServico")) {
            JsonObject o = e.getAsJsonObject();
            if (filial.equals(str(o, "CodigoFilial")) && inteiro(o, "NroOS") == nro) return o;
        }
        return null;
    }

    private List<JsonObject> osDoCheckin(String filial, int codigoCheckin) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonElement e : array("OrdensServico")) {
            JsonObject o = e.getAsJsonObject();
            if (filial.equals(str(o, "CodigoFilial")) && inteiro(o, "CodigoCheckin") == codigoCheckin) lista.add(o);
        }
        return lista;
    }

    /** The category of the list ("Unica", "Ext", "Int", "Gar" or "Rev") with that code; null when none. */
    private JsonObject categoria(String lista, int codigo) {
        for (JsonElement e : Store.array(store.seed("CategoriasOS").getAsJsonObject(), lista)) {
            if (inteiro(e.getAsJsonObject(), "CategoriaOS") == codigo) return e.getAsJsonObject();
        }
        return null;
    }

    private static String agora() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- O.S. ----------------------------------------------------------------------------------

    /** MobileInterface ObterTermoResponsabilidade: the filial's liability text, plain (lines joined by "\r\n"). */
    private Reply termo(Request req) {
        String filial = inteiro(req.var("empresa"), "empresa") + "." + inteiro(req.var("revenda"), "revenda");
        synchronized (store) {
            JsonObject termos = store.seed("TermoResponsabilidade").getAsJsonObject();
            if (!termos.has(filial)) return Reply.failure(404, "Filial " + filial + " sem termo de responsabilidade.");
            List<String> linhas = new ArrayList<>();
            for (JsonElement l : termos.getAsJsonArray(filial)) linhas.add(l.getAsString());
            return Reply.text(200, String.join("\r\n", linhas));
        }
    }

    /** MobileInterface AtualizaPeriodico: the check-in's scheduled service (1..10 x 10.000 km) is kept. */
    private Reply atualizaPeriodico(Request req) {
        String filial = inteiro(req.var("empresa"), "empresa") + "." + inteiro(req.var("revenda"), "revenda");
        int codigo = inteiro(req.var("checkin"), "checkin");
        int periodico = inteiro(req.var("periodico"), "periodico");
        if (periodico < 1 || periodico > 10) return Reply.failure(400, "Periódico inválido: " + periodico);
        synchronized (store) {
            if (checkin(filial, codigo) == null) return Reply.failure(404, "Check-in " + codigo + " não encontrado.");
            JsonObject p = new JsonObject();
            p.addProperty("CodigoFilial", filial);
            p.addProperty("CodigoCheckin", codigo);
            p.addProperty("Periodico", periodico);
            array("Periodicos").add(p);
        }
        return Reply.text(200, "OK");
    }

    /** dmscore obterPrioridadeVeiculo -> {ListPrioridadeVeiculo:[{Codigo, Descricao}]}. */
    private Reply prioridades(Request req) {
        JsonObject out = new JsonObject();
        synchronized (store) {
            out.add("ListPrioridadeVeiculo", array("PrioridadesVeiculo").deepCopy());
        }
        return Reply.json(200, out);
    }

    /**
     * LISTA_CATEGORIA_OS: {Filial, Contato} -> {ListaCategoriasOS, ListaCategoriasOSExt/Int/Gar/Rev
     * [{CategoriaOS, DesCategoria}], PadraoExt/Int/Gar/Rev}: the seed's categories, for a contact
     * (agenda) that has a check-in.
     */
    private Reply listaCategoriaOS(Request req) {
        JsonObject in = req.json();
        String filial = str(Request.object(in, "Filial"), "CodigoFilial");
        String contato = str(in, "Contato");
        synchronized (store) {
            JsonObject out = new JsonObject();
            JsonObject categorias = store.seed("CategoriasOS").getAsJsonObject();
            out.add("ListaCategoriasOS", categorias.get("Unica").deepCopy());
            for (String tipo : new String[] {"Ext", "Int", "Gar", "Rev"}) {
                out.add("ListaCategoriasOS" + tipo, categorias.get(tipo).deepCopy());
                out.add("Padrao" + tipo, categorias.get("Padrao" + tipo));
            }
            if (checkinDoContato(filial, contato) == null) {
                return Reply.error(2061, "Contato " + contato + " sem check-in na filial " + filial + ".", out);
            }
            return Reply.ok(out);
        }
    }

    /** A new O.S. of the check-in, with its requests (those not removed) and totals; its agenda turns "OS". */
    private JsonObject abrirOS(String filial, JsonObject checkin, String tipo, JsonObject categoria, JsonObject dados) {
        int nro = proximoNumeroOS++;
        JsonObject os = new JsonObject();
        os.addProperty("CodigoFilial", filial);
        os.addProperty("NroOS", nro);
        os.addProperty("Tipo", tipo);
        os.add("CodigoCheckin", checkin.get("CodigoCheckin"));
        os.add("CodigoAgenda", checkin.get("CodigoAgenda"));
        os.add("CodigoCategoria", categoria.get("CategoriaOS"));
        os.add("Categoria", categoria.get("DesCategoria"));
        os.addProperty("DataEmissao", agora());
        for (java.util.Map.Entry<String, JsonElement> d : dados.entrySet()) os.add(d.getKey(), d.getValue());
        JsonArray solicitacoes = new JsonArray();
        double total = 0;
        for (JsonElement e : Store.array(checkin, "Solicitacoes")) {
            JsonObject s = e.getAsJsonObject();
            if (Boolean.parseBoolean(str(s, "Excluida"))) continue;
            JsonObject copia = s.deepCopy();
            double valor = 0;
            for (JsonElement i : Store.array(s, "Itens")) {
                valor += decimal(i.getAsJsonObject(), "QuantidadeItem") * decimal(i.getAsJsonObject(), "ValorUnitario");
            }
            copia.addProperty("ValorTotal", String.format(Locale.US, "%.2f", valor));
            total += valor;
            solicitacoes.add(copia);
        }
        os.add("Solicitacoes", solicitacoes);
        os.addProperty("ValorTotal", String.format(Locale.US, "%.2f", total));
        os.addProperty("PdfUrl", PASTA + str(os, "CodigoFilial") + "/os_" + nro + ".pdf");
        array("OrdensServico").add(os);
        JsonObject a = agenda(filial, str(checkin, "CodigoAgenda"));
        if (a != null) a.addProperty("Status", "OS");
        return os;
    }

    /**
     * GERAR_OS: {Contato, Categoria, Km, NroPrisma, NivelCombustivel, CorPrisma, DataHoraConclusao,
     * Filial, ValorVeiculo} -> {NroOS}: opens one O.S. for the agenda's check-in.
     */
    private Reply gravaOS(Request req) {
        JsonObject in = req.json();
        String filial = str(Request.object(in, "Filial"), "CodigoFilial");
        String contato = str(in, "Contato");
        synchronized (store) {
            JsonObject checkin = checkinDoContato(filial, contato);
            if (checkin == null) return Reply.error(2061, "Contato " + contato + " sem check-in na filial " + filial + ".", null);
            if (!osDoCheckin(filial, inteiro(checkin, "CodigoCheckin")).isEmpty()) {
                return Reply.error(2062, "O check-in " + str(checkin, "CodigoCheckin") + " já possui O.S. aberta.", null);
            }
            JsonObject categoria = categoria("Unica", inteiro(in, "Categoria"));
            if (categoria == null) return Reply.error(2063, "Categoria de O.S. " + str(in, "Categoria") + " inválida.", null);
            if (Store.array(checkin, "Solicitacoes").size() == 0) return Reply.error(2064, "Check-in sem solicitações.", null);
            JsonObject dados = new JsonObject();
            for (String k : new String[] {"Km", "NroPrisma", "NivelCombustivel", "CorPrisma", "DataHoraConclusao", "ValorVeiculo"}) {
                if (Request.field(in, k) != null) dados.add(k, Request.field(in, k));
            }
            JsonObject os = abrirOS(filial, checkin, "", categoria, dados);
            JsonObject out = new JsonObject();
            out.add("NroOS", os.get("NroOS"));
            return Reply.ok(out);
        }
    }

    /**
     * CheckinOficinaInterface gerarOSPorTipo: AberturaOS {Empresa, Revenda, Contato, CategoriaOSExt,
     * CategoriaOSInt, CategoriaOSGar, CategoriaOSRev, Kilometragem, ...} -> {NroOSExt, NroOSInt,
     * NroOSGar, NroOSRev (numbers as text, "0" when that type has no category), NrosOSGar (further warranty O.S.),
     * MensagemCliente, CheckListVeiculoCodContato, TelaCheckListVeiculo}: one O.S. per type given.
     */
    private Reply gerarOSPorTipo(Request req) {
        JsonObject in = req.json();
        String filial = inteiro(in, "Empresa") + "." + inteiro(in, "Revenda");
        String contato = str(in, "Contato");
        synchronized (store) {
            JsonObject checkin = checkinDoContato(filial, contato);
            if (checkin == null) return Reply.failure(404, "Contato " + contato + " sem check-in na filial " + filial + ".");
            if (!osDoCheckin(filial, inteiro(checkin, "CodigoCheckin")).isEmpty()) {
                return Reply.failure(409, "O check-in " + str(checkin, "CodigoCheckin") + " já possui O.S. aberta.");
            }
            List<JsonObject> categorias = new ArrayList<>();
            String[] tipos = {"Ext", "Int", "Gar", "Rev"};
            for (String tipo : tipos) {
                int codigo = inteiro(in, "CategoriaOS" + tipo);
                JsonObject c = codigo == 0 ? null : categoria(tipo, codigo);
                if (codigo != 0 && c == null) return Reply.failure(400, "Categoria " + tipo + " " + codigo + " inválida.");
                categorias.add(c);
            }
            if (categorias.stream().allMatch(java.util.Objects::isNull)) return Reply.failure(400, "Nenhuma categoria de O.S. informada.");
            JsonObject dados = new JsonObject();
            for (String k : new String[] {"Kilometragem", "NroPrisma", "NivelCombustivel", "CorPrisma", "DataConclusao", "HoraConclusao",
                    "PrioridadeVeiculo", "ValorVeiculo"}) {
                if (Request.field(in, k) != null) dados.add(k, Request.field(in, k));
            }
            JsonObject out = new JsonObject();
            for (int i = 0; i < tipos.length; i++) {
                String nro = "0";
                if (categorias.get(i) != null) nro = str(abrirOS(filial, checkin, tipos[i], categorias.get(i), dados), "NroOS");
                out.addProperty("NroOS" + tipos[i], nro);
            }
            out.addProperty("NroOS", "0");
            out.add("NrosOSGar", new JsonArray()); // the warranty O.S. beyond NroOSGar: none here
            out.addProperty("MensagemCliente", "");
            out.addProperty("CheckListVeiculoCodContato", inteiro(contato, "Contato"));
            out.addProperty("TelaCheckListVeiculo", false);
            return Reply.json(200, out);
        }
    }

    /**
     * dmscore geraNotaEntradaVeiculo: {Empresa, Revenda, NroOs, ValorVeiculo, GerarNF,
     * DigitarNFDescricaoLivre, ...}. Without a vehicle value: 412 asking for it; without GerarNF:
     * 409 asking to confirm (TextoConfirmacao, InformacoesComplementares "GerarNF"); GerarNF false:
     * 200 with no message; true: the invoice is numbered and kept on the O.S., 200 with its number.
     */
    private Reply geraNotaEntrada(Request req) {
        JsonObject in = req.json();
        String filial = inteiro(in, "Empresa") + "." + inteiro(in, "Revenda");
        int nroOs = inteiro(in, "NroOs");
        synchronized (store) {
            JsonObject os = os(filial, nroOs);
            if (os == null) return Reply.failure(404, "O.S. " + nroOs + " não encontrada.");
            if (os.has("NotaEntrada")) return Reply.failure(409, "A O.S. " + nroOs + " já possui nota de entrada.");
            if (decimal(in, "ValorVeiculo") <= 0) {
                return Reply.failure(412, "É preciso informar o valor do veículo para gerar a nota de entrada da O.S. " + nroOs + ".");
            }
            String gerar = str(in, "GerarNF");
            if (gerar.isEmpty()) {
                JsonObject pergunta = new JsonObject();
                pergunta.addProperty("TextoConfirmacao", "Deseja gerar a nota fiscal de entrada do veículo da O.S. " + nroOs + "?");
                pergunta.addProperty("InformacoesComplementares", "GerarNF");
                return Reply.json(409, pergunta);
            }
            if (!Boolean.parseBoolean(gerar)) return Reply.text(200, "");
            JsonObject nota = new JsonObject();
            nota.addProperty("Numero", proximaNota++);
            nota.addProperty("Serie", "1");
            nota.addProperty("ValorVeiculo", decimal(in, "ValorVeiculo"));
            os.add("NotaEntrada", nota);
            return Reply.ok("Nota fiscal de entrada nº " + str(nota, "Numero") + " gerada para a O.S. " + nroOs + ".", null);
        }
    }

    /**
     * IMPRESSAO_OS: {Filial, CodUsuario, NroOS, NroAgenda, Email, ListaEmail} -> {PdfUrl}: the
     * O.S.'s PDF (NroOS 0: the latest O.S. of the agenda's check-in, for the pickup signature);
     * with Email the addresses are recorded as sent.
     */
    private Reply impressaoOS(Request req) {
        JsonObject in = req.json();
        String filial = str(Request.object(in, "Filial"), "CodigoFilial");
        int nro = inteiro(in, "NroOS");
        synchronized (store) {
            JsonObject os = nro != 0 ? os(filial, nro) : null;
            if (nro == 0) {
                JsonObject checkin = checkinDoContato(filial, str(in, "NroAgenda"));
                List<JsonObject> lista = checkin == null ? new ArrayList<>() : osDoCheckin(filial, inteiro(checkin, "CodigoCheckin"));
                if (!lista.isEmpty()) os = lista.get(lista.size() - 1);
            }
            if (os == null) return Reply.error(2065, "O.S. " + (nro != 0 ? nro : "da agenda " + str(in, "NroAgenda")) + " não encontrada.", null);
            if (Boolean.parseBoolean(str(in, "Email")) && !str(in, "ListaEmail").isEmpty()) {
                registrarEmail(filial, str(in, "NroAgenda"), inteiro(os, "NroOS"), str(os, "PdfUrl"), str(in, "ListaEmail"));
            }
            JsonObject out = new JsonObject();
            out.add("PdfUrl", os.get("PdfUrl"));
            return Reply.ok(out);
        }
    }

    private void registrarEmail(String filial, String contato, int nroOs, String arquivo, String emails) {
        JsonObject m = new JsonObject();
        m.addProperty("CodigoFilial", filial);
        m.addProperty("Contato", contato);
        m.addProperty("NroOs", nroOs);
        m.addProperty("DiretorioArquivo", arquivo);
        m.addProperty("EmailEnvio", emails);
        m.addProperty("DataHora", agora());
        array("EmailsEnviados").add(m);
    }

    // ---- documents -----------------------------------------------------------------------------

    /** The documents of a check-in: its summary and the PDF of each O.S. opened from it. */
    private JsonArray documentos(String filial, JsonObject checkin) {
        JsonArray lista = new JsonArray();
        JsonObject resumo = new JsonObject();
        resumo.addProperty("Caminho", PASTA + filial + "/checkin_" + str(checkin, "CodigoCheckin") + ".pdf");
        resumo.addProperty("Nome", "checkin_" + str(checkin, "CodigoCheckin") + ".pdf");
        lista.add(resumo);
        for (JsonObject os : osDoCheckin(filial, inteiro(checkin, "CodigoCheckin"))) {
            JsonObject d = new JsonObject();
            d.add("Caminho", os.get("PdfUrl"));
            d.addProperty("Nome", "os_" + str(os, "NroOS") + ".pdf");
            lista.add(d);
        }
        return lista;
    }

    /**
     * Delphi listarDocumentosCheckin: {NroCheckin, NroOS, Filial{CodigoFilial, Bandeira}} ->
     * {Resposta, ListaDocumentos:[{Caminho, Nome}]}.
     */
    private Reply listarDocumentos(Request req) {
        JsonObject in = req.json();
        String filial = str(Request.object(in, "Filial"), "CodigoFilial");
        int codigo = inteiro(in, "NroCheckin");
        synchronized (store) {
            JsonObject checkin = checkin(filial, codigo);
            if (checkin == null) return Reply.failure(404, "Check-in " + codigo + " não encontrado na filial " + filial + ".");
            JsonObject out = new JsonObject();
            JsonObject resposta = new JsonObject();
            resposta.addProperty("Erro", "0");
            resposta.add("Mensagens", new JsonArray());
            out.add("Resposta", resposta);
            out.add("ListaDocumentos", documentos(filial, checkin));
            return Reply.json(200, out);
        }
    }

    /** The lines of the PDF at this path: a check-in's summary or an O.S.; null when there is none. */
    private List<String> conteudo(String caminho) {
        String[] partes = caminho.startsWith(PASTA) ? caminho.substring(PASTA.length()).split("/") : new String[0];
        if (partes.length != 2) return null;
        String filial = partes[0], nome = partes[1];
        List<String> linhas = new ArrayList<>();
        if (nome.matches("checkin_\\d+\\.pdf")) {
            JsonObject c = checkin(filial, inteiro(nome.replaceAll("\\D", ""), "checkin"));
            if (c == null) return null;
            JsonObject v = Request.object(c, "VeiculoCliente");
            linhas.add("CHECK-IN " + str(c, "CodigoCheckin") + " - FILIAL " + filial);
            linhas.add("Agenda " + str(c, "CodigoAgenda") + "  Data " + str(c, "DataHora"));
            linhas.add("Cliente: " + str(v, "NomeCliente") + "  Veiculo: " + str(v, "DescricaoModelo") + " " + str(v, "Placa"));
            linhas.add("Km " + str(c, "Quilometragem") + "  Prisma " + str(c, "NumeroPrisma") + " " + str(c, "CorPrisma"));
            linhas.add("Observacao: " + str(c, "Observacao"));
            solicitacoes(linhas, Store.array(c, "Solicitacoes"));
        } else if (nome.matches("os_\\d+\\.pdf")) {
            JsonObject os = os(filial, inteiro(nome.replaceAll("\\D", ""), "os"));
            if (os == null) return null;
            linhas.add("ORDEM DE SERVICO " + str(os, "NroOS") + " - FILIAL " + filial);
            linhas.add("Check-in " + str(os, "CodigoCheckin") + "  Emissao " + str(os, "DataEmissao"));
            linhas.add("Categoria: " + str(os, "Categoria") + "  Total R$ " + str(os, "ValorTotal"));
            solicitacoes(linhas, Store.array(os, "Solicitacoes"));
        } else {
            return null;
        }
        return linhas;
    }

    private void solicitacoes(List<String> linhas, JsonArray solicitacoes) {
        for (JsonElement e : solicitacoes) {
            JsonObject s = e.getAsJsonObject();
            if (Boolean.parseBoolean(str(s, "Excluida"))) continue;
            linhas.add(QUEBRA);
            linhas.add("Solicitacao: " + str(s, "DescricaoSolicitacao"));
            for (JsonElement i : Store.array(s, "Itens")) {
                JsonObject item = i.getAsJsonObject();
                linhas.add("  " + str(item, "TipoItem") + " " + str(item, "CodigoItem") + " " + str(item, "DescricaoItem")
                        + "  " + str(item, "QuantidadeItem") + " x R$ " + str(item, "ValorUnitario"));
            }
        }
    }

    /** RECUPERAR_PDF (GET ?PDFURL=path): the PDF made from the stored check-in or O.S. */
    private Reply recuperarPdf(Request req) {
        String caminho = req.query("PDFURL");
        synchronized (store) {
            List<String> linhas = caminho == null ? null : conteudo(caminho);
            if (linhas == null) return Reply.failure(404, "PDF " + caminho + " não encontrado.");
            return Reply.bytes(200, "application/pdf", pdf(linhas));
        }
    }

    /**
     * Delphi enviarEmail: {Filial, Contato, NroOs, DiretorioArquivo, EmailEnvio} -> {Resposta:
     * {Erro "0"}}: the message is recorded in "EmailsEnviados" (nothing is sent); an unknown file
     * is an error.
     */
    private Reply enviarEmail(Request req) {
        JsonObject in = req.json();
        String filial = str(Request.object(in, "Filial"), "CodigoFilial");
        String arquivo = str(in, "DiretorioArquivo");
        String emails = str(in, "EmailEnvio");
        JsonObject resposta = new JsonObject();
        JsonArray mensagens = new JsonArray();
        synchronized (store) {
            if (conteudo(arquivo) == null) return null; // another area's file: OficinaRoutes'
            if (emails.isEmpty()) {
                resposta.addProperty("Erro", "2066");
                mensagens.add(emails.isEmpty() ? "Nenhum e-mail informado." : "Arquivo " + arquivo + " não encontrado.");
            } else {
                registrarEmail(filial, str(in, "Contato"), inteiro(in, "NroOs"), arquivo, emails);
                resposta.addProperty("Erro", "0");
            }
        }
        resposta.add("Mensagens", mensagens);
        JsonObject out = new JsonObject();
        out.add("Resposta", resposta);
        return Reply.json(200, out);
    }

    /** A plain PDF 1.4 of the lines (ASCII, Helvetica 10 pt, A4): a new page at each QUEBRA line or after 40 lines. */
    static byte[] pdf(List<String> linhas) {
        List<List<String>> paginas = new ArrayList<>();
        paginas.add(new ArrayList<>());
        for (String l : linhas) {
            List<String> atual = paginas.get(paginas.size() - 1);
            if (l.equals(QUEBRA) || atual.size() == 40) paginas.add(new ArrayList<>());
            if (!l.equals(QUEBRA)) paginas.get(paginas.size() - 1).add(l);
        }
        List<String> objetos = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < paginas.size(); p++) kids.append(4 + 2 * p).append(" 0 R ");
        objetos.add("<< /Type /Catalog /Pages 2 0 R >>");
        objetos.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + paginas.size() + " >>");
        objetos.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int p = 0; p < paginas.size(); p++) {
            StringBuilder texto = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL\n");
            for (String linha : paginas.get(p)) {
                String l = java.text.Normalizer.normalize(linha, java.text.Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7E]", "");
                texto.append("(").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            texto.append("ET");
            objetos.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objetos.add("<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objetos.size() + 1) + "\n0000000000 65535 f \n");
        escrever(out, "%PDF-1.4\n");
        for (int i = 0; i < objetos.size(); i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", out.size()));
            escrever(out, (i + 1) + " 0 obj\n" + objetos.get(i) + "\nendobj\n");
        }
        int inicioXref = out.size();
        escrever(out, xref + "trailer\n<< /Size " + (objetos.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + inicioXref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void escrever(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
