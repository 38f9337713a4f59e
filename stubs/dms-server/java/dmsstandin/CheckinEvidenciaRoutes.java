/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Check-in checklist, evidences (photos, sketch marks, signatures) of a check-in or of an OS, and
 * the check-in PDF, from seed-checkin-evidencia.json and the check-ins kept by CheckinRoutes.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Evidences of a check-in live in the stored check-in (store.seed("Checkins")): "Evidencias" (each
 * {SequenciaEvidencia, Observacao, CodigoParteVeiculo, CodigoTipoVeiculo, CaminhoFoto,
 * IdItemCheckin}) and "JsonEvidencia" (the sketch marks, as the app sends them). Callers without a
 * check-in ("" or 0: the Ficha de Gerenciamento and the six-step inspection, whose signatures are
 * told apart by Observacao) key them by OS: store.seed("EvidenciasOs"), "<filial>/<OS>" -> the
 * same entries. The uploaded images and the PDFs made here are kept with store.guardarArquivo by
 * name: an image's name is its CaminhoFoto ("<check-in>/<file name sent>", or "OS<OS>/<file name
 * sent>") and, as the app asks for a photo it has just added, the file name sent; both are served
 * by recuperarFotoVeiculo (EstoqueRoutes); a PDF's is its PdfUrl, served by recuperarpdf.
 */
final class CheckinEvidenciaRoutes {

    private static final String DLL = "/Services/CheckinOficina.dll/";

    private final Store store;
    private int pdfs;

    private CheckinEvidenciaRoutes(Store store) {
        this.store = store;
    }

    static void register(DmsServer server) {
        CheckinEvidenciaRoutes r = new CheckinEvidenciaRoutes(server.store());
        server.route("POST", DLL + "buscarPrismas", true, true, r::buscarPrismas);
        server.route("POST", DLL + "carregarRegrasItensCheckin", true, true, r::carregarRegras);
        server.route("POST", DLL + "IncluirEvidencia", true, true, r::incluirEvidencia);
        server.route("POST", DLL + "manterEvidenciaCheckin", true, true, r::manterEvidencia);
        server.route("POST", DLL + "listaEvidencias", true, true, r::listaEvidencias);
        server.route("POST", DLL + "manterPdfCheckin", true, true, r::manterPdf);
        // Plain GETs without Authorization (ImageLoader, URL.openStream).
        server.route("GET", DLL + "recuperarpdf", false, false, r::recuperarPdf);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static String str(JsonObject o, String key) {
        String s = Request.string(o, key);
        return s == null ? "" : s.trim();
    }

    private static int num(String s, String campo) {
        try {
            return s == null || s.trim().isEmpty() || s.trim().equals("null") ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Request.BadRequest(campo + " deve ser numérico: " + s);
        }
    }

    private JsonArray seedArray(String key) {
        JsonElement e = store.seed(key);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String filial(JsonObject in) {
        JsonObject f = Request.object(in, "Filial");
        String codigo = f != null ? str(f, "CodigoFilial") : str(in, "CodigoFilial");
        if (codigo.isEmpty()) throw new Request.BadRequest("Filial não informada");
        return codigo;
    }

    /** The stored check-in of the filial with this code; null when none. */
    private JsonObject checkin(String filial, int codigo) {
        for (JsonElement e : seedArray("Checkins")) {
            JsonObject c = e.getAsJsonObject();
            if (filial.equals(str(c, "CodigoFilial")) && num(str(c, "CodigoCheckin"), "CodigoCheckin") == codigo) return c;
        }
        return null;
    }

    /** A check-in or OS number as sent; none ("", "0", absent) is 0. */
    private static int numero(Object s, String campo) {
        return num(s == null ? null : String.valueOf(s), campo);
    }

    /** The evidences of the filial's OS, created empty on first use. */
    private JsonArray evidenciasOs(String filial, int os) {
        if (!store.seed("EvidenciasOs").isJsonObject()) throw new IllegalStateException("seed sem EvidenciasOs");
        JsonObject porOs = store.seed("EvidenciasOs").getAsJsonObject();
        String chave = filial + "/" + os;
        if (!porOs.has(chave) || !porOs.get(chave).isJsonArray()) porOs.add(chave, new JsonArray());
        return porOs.getAsJsonArray(chave);
    }

    private static JsonArray evidencias(JsonObject checkin) {
        if (!checkin.has("Evidencias") || !checkin.get("Evidencias").isJsonArray()) checkin.add("Evidencias", new JsonArray());
        return checkin.getAsJsonArray("Evidencias");
    }

    /** Evidences as listaEvidencias answers them (EvidenciasAssinatura keys). */
    private static JsonArray listadas(JsonArray evidencias) {
        JsonArray out = new JsonArray();
        for (JsonElement e : evidencias) {
            JsonObject ev = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[] {"SequenciaEvidencia", "Observacao", "CodigoParteVeiculo", "CaminhoFoto"}) o.add(k, ev.get(k));
            out.add(o);
        }
        return out;
    }

    // ---- checklist -----------------------------------------------------------------------------

    /**
     * BUSCAR_PRISMAS_CHECKIN: {Filial, CodigoConsultor} -> {Prismas:[{NumeroPrisma, CorPrisma,
     * Status}]}: the filial's prisms of the seed, "S" when a stored check-in holds it, else "N".
     */
    private Reply buscarPrismas(Request req) {
        JsonObject in = req.json();
        String filial = filial(in);
        synchronized (store) {
            JsonArray prismas = new JsonArray();
            for (JsonElement e : seedArray("PrismasCheckin")) {
                JsonObject p = e.getAsJsonObject();
                if (!filial.equals(str(p, "CodigoFilial"))) continue;
                boolean emUso = false;
                for (JsonElement ec : seedArray("Checkins")) {
                    JsonObject c = ec.getAsJsonObject();
                    emUso |= filial.equals(str(c, "CodigoFilial")) && str(c, "NumeroPrisma").equals(str(p, "NumeroPrisma"))
                            && str(c, "CorPrisma").equalsIgnoreCase(str(p, "CorPrisma"));
                }
                JsonObject o = new JsonObject();
                o.addProperty("NumeroPrisma", num(str(p, "NumeroPrisma"), "NumeroPrisma"));
                o.addProperty("CorPrisma", str(p, "CorPrisma"));
                o.addProperty("Status", emUso ? "S" : "N");
                prismas.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("Prismas", prismas);
            return Reply.ok(out);
        }
    }

    /**
     * CARREGAR_REGRAS_ITENS_CHECKIN: {Filial, Chassi, KmAtual} -> {ItensRegraCheckin:[{Categoria,
     * Itens:[{CodigoItemChecklist, ItemDesgaste, SolicitacoesAssociadas}]}]}: the seed's rules,
     * grouped by category; an item is a wear item once KmAtual reaches its KmDesgaste.
     */
    private Reply carregarRegras(Request req) {
        JsonObject in = req.json();
        filial(in);
        if (str(in, "Chassi").isEmpty()) return Reply.error(2045, "Chassi do veículo não informado.", null);
        int km = num(str(in, "KmAtual"), "KmAtual");
        synchronized (store) {
            Map<String, JsonArray> porCategoria = new java.util.LinkedHashMap<>();
            for (JsonElement e : seedArray("RegrasItensCheckin")) {
                JsonObject r = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("CodigoItemChecklist", num(str(r, "CodigoItemChecklist"), "CodigoItemChecklist"));
                item.addProperty("ItemDesgaste", km >= num(str(r, "KmDesgaste"), "KmDesgaste"));
                item.add("SolicitacoesAssociadas", Store.array(r, "SolicitacoesAssociadas").deepCopy());
                porCategoria.computeIfAbsent(str(r, "Categoria"), k -> new JsonArray()).add(item);
            }
            JsonArray regras = new JsonArray();
            for (Map.Entry<String, JsonArray> c : porCategoria.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("Categoria", num(c.getKey(), "Categoria"));
                o.add("Itens", c.getValue());
                regras.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("ItensRegraCheckin", regras);
            return Reply.ok(out);
        }
    }

    // ---- evidences -----------------------------------------------------------------------------

    /** INCLUIR_EVIDENCIA: {NroCheckin, IdParteVeiculo, JsonParteVeiculo (a JSON array as text), Filial}: the sketch marks are kept as sent. */
    private Reply incluirEvidencia(Request req) {
        JsonObject in = req.json();
        String filial = filial(in);
        int codigo = num(str(in, "NroCheckin"), "NroCheckin");
        String marcas = str(in, "JsonParteVeiculo");
        try {
            if (!marcas.isEmpty() && !new com.google.gson.JsonParser().parse(marcas).isJsonArray()) throw new IllegalStateException();
        } catch (RuntimeException e) {
            throw new Request.BadRequest("JsonParteVeiculo deve ser um array JSON");
        }
        synchronized (store) {
            JsonObject c = checkin(filial, codigo);
            if (c == null) return Reply.error(2041, "Check-in " + codigo + " não encontrado.", null);
            c.addProperty("JsonEvidencia", marcas);
            return Reply.ok(null);
        }
    }

    /** The parts of a multipart/form-data body: field name -> text, plus "filename" and the file's bytes for the Imagem part. */
    private static Map<String, Object> partes(Request req) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Request.Parte> e : req.partes().entrySet()) {
            String campo = e.getKey().toLowerCase(java.util.Locale.ROOT);
            Request.Parte parte = e.getValue();
            if (parte.arquivo != null) {
                out.put("filename", parte.arquivo);
                out.put(campo, parte.bytes);
            } else {
                out.put(campo, parte.text());
            }
        }
        return out;
    }

    /**
     * MANTER_EVIDENCIA_CHECKIN (multipart): Modo I|A|E, CodigoFilial, CodigoCheckin,
     * SequenciaEvidencia, CodigoItemChecklist, nroOS, and unless E: Observacao, CodigoTipoVeiculo,
     * CodigoParteVeiculo, Imagem (file) -> {SequenciaEvidencia, Evidencias}. The evidence is the
     * check-in's when CodigoCheckin is given, else the OS's (nroOS). I needs the image and gets the
     * next sequence; A replaces what is sent (the image only when one comes); E deletes.
     */
    private Reply manterEvidencia(Request req) {
        Map<String, Object> p = partes(req);
        String modo = String.valueOf(p.getOrDefault("modo", ""));
        String filial = String.valueOf(p.getOrDefault("codigofilial", ""));
        int codigo = numero(p.get("codigocheckin"), "CodigoCheckin");
        int os = numero(p.get("nroos"), "nroOS");
        int sequencia = num((String) p.get("sequenciaevidencia"), "SequenciaEvidencia");
        byte[] imagem = (byte[]) p.get("imagem");
        if (codigo == 0 && os == 0) return Reply.error(2048, "Informe o check-in ou a O.S. da evidência.", null);
        synchronized (store) {
            JsonArray evidencias;
            if (codigo != 0) {
                JsonObject c = checkin(filial, codigo);
                if (c == null) return Reply.error(2041, "Check-in " + codigo + " não encontrado.", null);
                evidencias = evidencias(c);
            } else {
                evidencias = evidenciasOs(filial, os);
            }
            String dono = codigo != 0 ? "do check-in " + codigo : "da O.S. " + os;
            JsonObject ev = null;
            for (JsonElement e : evidencias) {
                if (e.getAsJsonObject().get("SequenciaEvidencia").getAsInt() == sequencia) ev = e.getAsJsonObject();
            }
            if ("I".equals(modo)) {
                if (imagem == null || imagem.length == 0) return Reply.error(2047, "A evidência precisa de uma foto.", null);
                int maior = 0;
                for (JsonElement e : evidencias) maior = Math.max(maior, e.getAsJsonObject().get("SequenciaEvidencia").getAsInt());
                sequencia = maior + 1;
                ev = new JsonObject();
                ev.addProperty("SequenciaEvidencia", sequencia);
                evidencias.add(ev);
            } else if (!"A".equals(modo) && !"E".equals(modo)) {
                throw new Request.BadRequest("Modo deve ser I, A ou E: " + modo);
            } else if (ev == null) {
                return Reply.error(2046, "Evidência " + sequencia + " " + dono + " não encontrada.", null);
            }
            if ("E".equals(modo)) {
                evidencias.remove(ev);
                esquecerFoto(str(ev, "CaminhoFoto"));
            } else {
                ev.addProperty("Observacao", String.valueOf(p.getOrDefault("observacao", "")));
                ev.addProperty("CodigoParteVeiculo", num((String) p.get("codigoparteveiculo"), "CodigoParteVeiculo"));
                ev.addProperty("CodigoTipoVeiculo", num((String) p.get("codigotipoveiculo"), "CodigoTipoVeiculo"));
                ev.addProperty("IdItemCheckin", String.valueOf(p.getOrDefault("codigoitemchecklist", "")));
                if (imagem != null && imagem.length > 0) {
                    esquecerFoto(str(ev, "CaminhoFoto"));
                    String caminho = (codigo != 0 ? String.valueOf(codigo) : "OS" + os) + "/" + p.get("filename");
                    store.guardarArquivo(caminho, imagem);
                    store.guardarArquivo(String.valueOf(p.get("filename")), imagem);
                    ev.addProperty("CaminhoFoto", caminho);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("SequenciaEvidencia", "E".equals(modo) ? 0 : sequencia);
            out.add("Evidencias", listadas(evidencias));
            return Reply.ok(out);
        }
    }

    /** Removes an evidence's photo, kept under its CaminhoFoto and under the file name sent. */
    private void esquecerFoto(String caminho) {
        store.guardarArquivo(caminho, null);
        store.guardarArquivo(caminho.substring(caminho.indexOf('/') + 1), null);
    }

    /**
     * LISTA_EVIDENCIAS: {Filial, NroCheckin, NroOs} -> {Evidencias}: the check-in's evidences when
     * NroCheckin is given, else the OS's (none for an unknown one).
     */
    private Reply listaEvidencias(Request req) {
        JsonObject in = req.json();
        String filial = filial(in);
        int codigo = num(str(in, "NroCheckin"), "NroCheckin");
        int os = num(str(in, "NroOs"), "NroOs");
        synchronized (store) {
            JsonArray evidencias = new JsonArray();
            if (codigo != 0) {
                JsonObject c = checkin(filial, codigo);
                if (c != null) evidencias = evidencias(c);
            } else if (os != 0) {
                evidencias = evidenciasOs(filial, os);
            }
            JsonObject out = new JsonObject();
            out.add("Evidencias", listadas(evidencias));
            return Reply.ok(out);
        }
    }

    // ---- PDF -----------------------------------------------------------------------------------

    /**
     * MANTER_PDF_CHECKIN: {CodigoFilial, CodigoCheckin, CheckOut, Email, ListaEmails, Fotos,
     * Solicitacoes, Modelo} -> {PdfUrl}: a PDF of the stored check-in, kept for recuperarpdf. The
     * e-mails asked for are recorded on the check-in ("EmailsPdf").
     */
    private Reply manterPdf(Request req) {
        JsonObject in = req.json();
        String filial = str(in, "CodigoFilial");
        int codigo = num(str(in, "CodigoCheckin"), "CodigoCheckin");
        synchronized (store) {
            JsonObject c = checkin(filial, codigo);
            if (c == null) return Reply.error(2041, "Check-in " + codigo + " não encontrado.", null);
            List<String> linhas = new ArrayList<>();
            JsonObject veiculo = Request.object(c, "VeiculoCliente");
            linhas.add("CHECK-IN " + codigo + " - FILIAL " + filial);
            linhas.add("Agenda: " + str(c, "CodigoAgenda") + "   Consultor: " + str(c, "CodigoConsultor"));
            linhas.add("Cliente: " + str(veiculo, "NomeCliente"));
            linhas.add("Veiculo: " + str(veiculo, "DescricaoModelo") + "   Placa: " + str(veiculo, "Placa") + "   Chassi: " + str(veiculo, "Chassi"));
            linhas.add("Quilometragem: " + str(c, "Quilometragem") + "   Combustivel: " + str(c, "NivelCombustivel")
                    + "   Prisma: " + str(c, "NumeroPrisma") + " " + str(c, "CorPrisma"));
            linhas.add("Observacao: " + str(c, "Observacao"));
            linhas.add("Checklist:");
            for (JsonElement e : Store.array(c, "CodigosItemChecklistCategoria")) {
                for (JsonElement i : Store.array(e.getAsJsonObject(), "Itens")) {
                    JsonObject item = i.getAsJsonObject();
                    String marca = "true".equals(str(item, "Ok")) ? "OK" : "true".equals(str(item, "Reparar")) ? "REPARAR" : "N/A";
                    linhas.add("  " + str(item, "CodigoItemChecklist") + " " + marca + " " + str(item, "Observacao"));
                }
            }
            if ("true".equals(str(in, "Solicitacoes"))) {
                linhas.add("Solicitacoes:");
                for (JsonElement e : Store.array(c, "Solicitacoes")) linhas.add("  " + str(e.getAsJsonObject(), "DescricaoSolicitacao"));
            }
            if ("true".equals(str(in, "Fotos"))) {
                linhas.add("Evidencias:");
                for (JsonElement e : evidencias(c)) {
                    JsonObject ev = e.getAsJsonObject();
                    linhas.add("  " + str(ev, "SequenciaEvidencia") + " " + str(ev, "Observacao") + " " + str(ev, "CaminhoFoto"));
                }
            }
            String url = "checkin_" + codigo + "_" + (++pdfs) + ".pdf";
            store.guardarArquivo(url, Pdf.of(linhas));
            if ("true".equals(str(in, "Email"))) c.add("EmailsPdf", new JsonPrimitive(str(in, "ListaEmails")));
            JsonObject out = new JsonObject();
            out.addProperty("PdfUrl", url);
            return Reply.ok(out);
        }
    }

    /** RECUPERAR_PDF: GET ?PDFURL=<PdfUrl> -> the PDF's bytes. */
    private Reply recuperarPdf(Request req) {
        String nome = req.query("PDFURL");
        synchronized (store) {
            byte[] pdf = nome != null ? store.arquivo(nome) : null;
            return pdf != null ? Reply.bytes(200, "application/pdf", pdf) : null; // else CheckinOsRoutes' documents
        }
    }

    // ---- refusal of a check-in (called by CheckinRoutes.manterCheckin) -------------------------

    /**
     * Error 2035 with the seed's messages when the check-in sent is of a vehicle the seed's
     * "RecusasCheckin" lists by chassis; null otherwise.
     */
    static Reply recusa(Store store, JsonObject checkin, int codigoCheckin, String codigoAgenda) {
        String chassi = str(Request.object(checkin, "VeiculoCliente"), "Chassi");
        JsonElement recusas = store.seed("RecusasCheckin");
        if (chassi.isEmpty() || !recusas.isJsonArray()) return null;
        for (JsonElement e : recusas.getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (!chassi.equals(str(r, "Chassi"))) continue;
            List<String> mensagens = new ArrayList<>();
            for (JsonElement m : Store.array(r, "Mensagens")) mensagens.add(m.getAsString());
            JsonObject codigos = new JsonObject();
            codigos.addProperty("CodigoCheckin", codigoCheckin);
            codigos.addProperty("CodigoAgenda", codigoAgenda);
            return Reply.envelope(2035, mensagens, codigos);
        }
        return null;
    }
}
