/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Ficha de Gerenciamento (find by check-in, services, delivery) and the satisfaction survey. The
 * OS's signatures (listaEvidencias, manterEvidenciaCheckin) are CheckinEvidenciaRoutes', its
 * six-step checklist print (ObterCheckList) OficinaRoutes'.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * State lives in the seed's OrdensServicoFicha entries (seed-ficha.json): what is saved there is
 * what the next load returns. Survey answers go to RespostasQuestionario. The Fabrica/Hyundai and
 * Oficina/FichaGerenciamento operations answer without the envelope and signal errors by HTTP
 * status, as the app's HttpRequestC and Retrofit callers read them.
 */
final class FichaRoutes {

    private FichaRoutes() {
    }

    static void register(DmsServer server) {
        Store store = server.store();

        // obterOrdemServicoPeloCheckin (LinxDmsApiClient) -> {NroCheckin, NroOs}; unknown check-in: 404.
        server.route("GET", "/LinxDMS/Fabrica/Hyundai/ObterOrdemServicoPeloCheckin/{empresa}/{revenda}/{nroCheckin}", false, true, req -> {
            synchronized (store) {
                int checkin = numero(req.var("nroCheckin"));
                for (JsonElement e : ordens(store)) {
                    JsonObject os = e.getAsJsonObject();
                    if (daFilial(os, req) && os.get("NroCheckin").getAsInt() == checkin) {
                        JsonObject out = new JsonObject();
                        out.addProperty("NroCheckin", checkin);
                        out.addProperty("NroOs", os.get("NroOs").getAsInt());
                        return Reply.json(200, out);
                    }
                }
                return Reply.failure(404, "Check-in " + req.var("nroCheckin") + " sem ordem de serviço na filial.");
            }
        });

        // ObterFichaGerenciamento (HttpRequestC GET) -> bare array of the OS's requests; an OS
        // without a ficha (or unknown) gives [] (the app then says "Ficha gerencial não encontrada").
        server.route("GET", "/LinxDMS/Fabrica/Hyundai/ObterFichaGerenciamento/{empresa}/{revenda}/{nroOs}", false, true, req -> {
            synchronized (store) {
                JsonObject os = ordem(store, req);
                return Reply.json(200, os == null ? new JsonArray() : os.getAsJsonArray("Solicitacoes").deepCopy());
            }
        });

        // ManterFichaGerenciamento (HttpRequestC POST): the whole request list of one OS, found by
        // EMPRESA, REVENDA and CONTATO of its items; it replaces the stored one.
        server.route("POST", "/LinxDMS/Fabrica/Hyundai/ManterFichaGerenciamento", false, true, req -> {
            JsonElement corpo = new JsonParser().parse(req.text());
            if (!corpo.isJsonArray() || corpo.getAsJsonArray().size() == 0) {
                throw new Request.BadRequest("esperada a lista de solicitações da ficha");
            }
            JsonObject primeira = corpo.getAsJsonArray().get(0).getAsJsonObject();
            String filial = Request.string(primeira, "EMPRESA") + "." + Request.string(primeira, "REVENDA");
            int contato = numero(Request.string(primeira, "CONTATO"));
            synchronized (store) {
                for (JsonElement e : ordens(store)) {
                    JsonObject os = e.getAsJsonObject();
                    if (os.get("CodigoFilial").getAsString().equals(filial) && os.get("Contato").getAsInt() == contato) {
                        os.add("Solicitacoes", corpo);
                        return Reply.json(200, new JsonPrimitive(true));
                    }
                }
            }
            return Reply.failure(404, "Nenhuma ordem de serviço com o contato " + contato + " na filial " + filial + ".");
        });

        // carregarFichaGerenciamentoHyundai (dmscore) -> {Ficha: the saved Hyundai sheet}; an OS
        // whose sheet was never saved gets an empty one (FichaGerenciamentoActivity writes into it).
        server.route("GET", "/LinxDms/Oficina/FichaGerenciamento/CarregarFichaGerenciamentoHyundai/{empresa}/{revenda}/{nroOs}", false, true, req -> {
            synchronized (store) {
                JsonObject os = ordem(store, req);
                if (os == null) return Reply.failure(404, "Ordem de serviço " + req.var("nroOs") + " não encontrada.");
                JsonObject out = new JsonObject();
                out.add("Ficha", os.get("Ficha").isJsonObject() ? os.get("Ficha").deepCopy() : new JsonObject());
                return Reply.json(200, out);
            }
        });

        // manterFichaGerenciamento (dmscore): {Empresa, Revenda, NroOs, Ficha (the sheet as JSON text), Contato}.
        server.route("POST", "/LinxDms/Oficina/FichaGerenciamento/ManterFichaGerenciamento", false, true, req -> {
            JsonObject in = req.json();
            String ficha = Request.string(in, "Ficha");
            if (ficha == null) throw new Request.BadRequest("Ficha não informada");
            synchronized (store) {
                JsonObject os = ordem(store, Request.string(in, "Empresa") + "." + Request.string(in, "Revenda"),
                        numero(Request.string(in, "NroOs")));
                if (os == null) return Reply.failure(404, "Ordem de serviço " + Request.string(in, "NroOs") + " não encontrada.");
                os.add("Ficha", new JsonParser().parse(ficha));
                JsonObject out = new JsonObject();
                out.add("Ficha", os.get("Ficha").deepCopy());
                return Reply.json(200, out);
            }
        });

        // IMPRESSAO_FICHA: EnviaFichaGerenciamento {Filial, ListaEmails, Email, NroCheckin, NroOS}
        // -> {PdfUrl}; the OS's ficha is marked concluded and its PDF (the requests, diagnoses and
        // repairs) is kept under PdfUrl, served by recuperarpdf.
        server.route("POST", "/Services/CheckinOficina.dll/impressaoFichaGerenciamento", true, true, req -> {
            JsonObject in = req.json();
            String filial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            synchronized (store) {
                JsonObject os = filial == null ? null : ordem(store, filial, numero(Request.string(in, "NroOS")));
                if (os == null) return Reply.error(2301, "Ordem de serviço " + Request.string(in, "NroOS") + " não encontrada.", null);
                if (os.getAsJsonArray("Solicitacoes").size() == 0) {
                    return Reply.error(2302, "A ordem de serviço " + os.get("NroOs") + " não possui ficha de gerenciamento.", null);
                }
                String pdf = "fichas/FichaGerenciamento" + os.get("NroOs").getAsInt() + ".pdf";
                List<String> linhas = new ArrayList<>();
                linhas.add("FICHA DE GERENCIAMENTO - O.S. " + os.get("NroOs") + " - FILIAL " + filial);
                linhas.add("Check-in: " + os.get("NroCheckin") + "   Cliente: " + os.get("Cliente") + "   Contato: " + os.get("Contato"));
                for (JsonElement s : os.getAsJsonArray("Solicitacoes")) {
                    linhas.add("Solicitacao " + Request.string(s.getAsJsonObject(), "NRO_SOLICITACAO") + ": " + Request.string(s.getAsJsonObject(), "DES_SOLICITACAO"));
                    for (JsonElement d : Store.array(s.getAsJsonObject(), "Diagnosticos")) {
                        linhas.add("  Diagnostico: " + Request.string(d.getAsJsonObject(), "DES_DIAGNOSTICO"));
                        for (JsonElement a : Store.array(d.getAsJsonObject(), "AcaoReparos")) {
                            linhas.add("    Reparo: " + Request.string(a.getAsJsonObject(), "DES_ACAO_REPARO"));
                        }
                    }
                }
                store.guardarArquivo(pdf, Pdf.of(linhas));
                os.addProperty("PdfUrl", pdf);
                JsonObject out = new JsonObject();
                out.addProperty("PdfUrl", pdf);
                return Reply.ok(out);
            }
        });

        // ObterQuestionario (HttpRequestC GET) -> PesquisaCaixaResposta: the filial's questionnaire
        // with the OS's customer and contact.
        server.route("GET", "/LinxDMS/Fabrica/Hyundai/ObterQuestionario/{empresa}/{revenda}/{nroOs}", false, true, req -> {
            synchronized (store) {
                JsonObject os = ordem(store, req);
                JsonObject questionario = questionario(store, req.var("empresa") + "." + req.var("revenda"));
                if (os == null || questionario == null) return Reply.failure(404, "Sem pesquisa para a ordem de serviço " + req.var("nroOs") + ".");
                JsonObject out = new JsonObject();
                out.add("NroOS", os.get("NroOs"));
                out.add("Cliente", os.get("Cliente"));
                out.add("Contato", os.get("Contato"));
                out.add("Codigo", questionario.get("Codigo"));
                out.add("Descricao", questionario.get("Descricao"));
                out.add("Retorno", new JsonObject());
                JsonObject empresa = new JsonObject();
                empresa.addProperty("Empresa", numero(req.var("empresa")));
                empresa.addProperty("Revenda", numero(req.var("revenda")));
                out.add("Empresa", empresa);
                out.add("Questoes", questionario.get("Questoes").deepCopy());
                return Reply.json(200, out);
            }
        });

        // ManterQuestionario (HttpRequestC POST): MantemResposta. Every answer must name a question
        // and a choice of the questionnaire, every question must be answered and an OS answers once.
        // Success is the bare text true (the app then asks for the feedback e-mail).
        server.route("POST", "/LinxDMS/Fabrica/Hyundai/ManterQuestionario", false, true, req -> {
            JsonObject in = req.json();
            String filial = Request.string(in, "Empresa") + "." + Request.string(in, "Revenda");
            int nroOs = numero(Request.string(in, "NroOS"));
            synchronized (store) {
                JsonObject os = ordem(store, filial, nroOs);
                JsonObject questionario = questionario(store, filial);
                if (os == null || questionario == null || !questionario.get("Codigo").getAsString().equals(Request.string(in, "Questionario"))) {
                    return Reply.failure(404, "Questionário " + Request.string(in, "Questionario") + " ou OS " + nroOs + " inexistente.");
                }
                for (JsonElement r : respostas(store)) {
                    JsonObject feita = r.getAsJsonObject();
                    if (feita.get("Empresa").getAsString().equals(Request.string(in, "Empresa"))
                            && feita.get("Revenda").getAsString().equals(Request.string(in, "Revenda"))
                            && feita.get("NroOS").getAsInt() == nroOs) {
                        return Reply.failure(409, "A pesquisa da ordem de serviço " + nroOs + " já foi respondida.");
                    }
                }
                JsonArray itens = Store.array(in, "ItemRespostas");
                for (JsonElement q : questionario.getAsJsonArray("Questoes")) {
                    JsonObject questao = q.getAsJsonObject();
                    boolean respondida = false;
                    for (JsonElement i : itens) {
                        JsonObject item = i.getAsJsonObject();
                        if (!questao.get("Codigo").getAsString().equals(Request.string(item, "Questao"))) continue;
                        boolean escolhaValida = false;
                        for (JsonElement esc : questao.getAsJsonArray("Escolhas")) {
                            escolhaValida |= esc.getAsJsonObject().get("Codigo").getAsString().equals(Request.string(item, "Escolha"));
                        }
                        if (!escolhaValida) throw new Request.BadRequest("escolha " + Request.string(item, "Escolha") + " não pertence à questão " + questao.get("Codigo"));
                        respondida = true;
                    }
                    if (!respondida) throw new Request.BadRequest("questão " + questao.get("Codigo") + " sem resposta");
                }
                respostas(store).add(in);
            }
            return Reply.text(200, "true");
        });

        // enviarEmailPesquisa: {Filial, Contato} -> envelope (anything but the text true, or the
        // app would post it again).
        server.route("POST", "/Services/CheckinOficina.dll/enviarEmailPesquisa", true, true, req -> {
            JsonObject in = req.json();
            String filial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            int contato = numero(Request.string(in, "Contato"));
            synchronized (store) {
                for (JsonElement e : ordens(store)) {
                    JsonObject os = e.getAsJsonObject();
                    if (os.get("CodigoFilial").getAsString().equals(filial) && os.get("Contato").getAsInt() == contato) {
                        os.addProperty("EmailPesquisaEnviado", true);
                        return Reply.ok("E-mail da pesquisa enviado.", null);
                    }
                }
            }
            return Reply.error(2303, "Contato " + contato + " não encontrado.", null);
        });
    }

    private static JsonArray ordens(Store store) {
        return store.seed("OrdensServicoFicha").getAsJsonArray();
    }

    private static JsonArray respostas(Store store) {
        return store.seed("RespostasQuestionario").getAsJsonArray();
    }

    private static boolean daFilial(JsonObject os, Request req) {
        return os.get("CodigoFilial").getAsString().equals(req.var("empresa") + "." + req.var("revenda"));
    }

    /** The OS of the path's {empresa}/{revenda}/{nroOs}; null when unknown. */
    private static JsonObject ordem(Store store, Request req) {
        return ordem(store, req.var("empresa") + "." + req.var("revenda"), numero(req.var("nroOs")));
    }

    private static JsonObject ordem(Store store, String filial, int nroOs) {
        for (JsonElement e : ordens(store)) {
            JsonObject os = e.getAsJsonObject();
            if (os.get("CodigoFilial").getAsString().equals(filial) && os.get("NroOs").getAsInt() == nroOs) return os;
        }
        return null;
    }

    private static JsonObject questionario(Store store, String filial) {
        for (JsonElement e : store.seed("Questionarios").getAsJsonArray()) {
            if (e.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial)) return e.getAsJsonObject();
        }
        return null;
    }

    private static int numero(String texto) {
        try {
            return Integer.parseInt(texto == null ? "" : texto.trim());
        } catch (NumberFormatException e) {
            throw new Request.BadRequest("número inválido: " + texto);
        }
    }
}
