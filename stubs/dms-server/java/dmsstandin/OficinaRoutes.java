/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Workshop operations: the mechanic's agenda and job clock (CDT), the six-step inspection
 * (checklist, photos, checklist PDF and e-mail). The oficina dashboard's OS search (buscarOs) is
 * ValorizacaoRoutes', the inspection signatures (manterEvidenciaCheckin, listaEvidencias)
 * CheckinEvidenciaRoutes'.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Registers the workshop routes on the server. Every route reads and changes the one JSON object
 * seeded as OficinaMecanica, and each holds a lock on that object while it touches it. The CDT
 * state of each service (Andamento, Pausado or Encerrado, with its Apontamentos), each OS's
 * answers and photos under Inspecoes, the photo counter and the recorded e-mails all live in that
 * object. Photo and PDF bytes go to store.guardarArquivo.
 */
final class OficinaRoutes {

    private OficinaRoutes() {
    }

    static void register(DmsServer server) {
        Store store = server.store();
        JsonObject oficina = store.seed("OficinaMecanica").getAsJsonObject();

        // CARREGA_AGENDA_MECANICO: {Filial:{CodigoFilial,Bandeira}, Usuario, Data "dd/MM/yyyy"} (CDTchamada)
        // -> {NomeMecanico, CodigoMecanico, Horario{HoraIniTurno1..}, ListaServicos[..]} (CDTresposta).
        server.route("POST", "/Services/ChecklistMecanico.dll/carregarAgendaMecanico", true, true, req -> {
            JsonObject in = req.json();
            String filial = codigoFilial(in);
            String data = Request.string(in, "Data");
            synchronized (oficina) {
                JsonObject mecanico = null;
                for (JsonElement m : Store.array(oficina, "Mecanicos")) {
                    JsonObject o = m.getAsJsonObject();
                    if (o.has("CodigoUsuario") && o.get("CodigoUsuario").getAsString().equals(Request.string(in, "Usuario"))
                            && o.get("CodigoFilial").getAsString().equals(filial)) mecanico = o;
                }
                if (mecanico == null) return Reply.error(2010, "Usuário não possui mecânico cadastrado", null);
                if (data == null || !data.matches("\\d{2}/\\d{2}/\\d{4}")) return Reply.error(2011, "Data inválida: " + data, null);
                int codigo = mecanico.get("CodigoMecanico").getAsInt();
                List<JsonObject> lista = new ArrayList<>();
                for (JsonObject os : ordens(oficina, filial)) {
                    for (JsonElement s : Store.array(os, "Servicos")) {
                        JsonObject servico = s.getAsJsonObject();
                        if (servico.get("CodigoMecanico").getAsInt() != codigo || !data.equals(dia(servico))) continue;
                        String ymd = data.substring(6) + "-" + data.substring(3, 5) + "-" + data.substring(0, 2) + "T";
                        JsonObject out = new JsonObject();
                        out.addProperty("Situacao", servico.get("Situacao").getAsString());
                        out.addProperty("Dta_agenda", ymd + servico.get("HoraInicio").getAsString());
                        out.addProperty("Dta_termino", ymd + servico.get("HoraTermino").getAsString());
                        out.addProperty("Nro_os", os.get("CodigoOs").getAsInt());
                        out.addProperty("Nro_lancamento", servico.get("NroLancamento").getAsInt());
                        out.addProperty("Servico", servico.get("Servico").getAsInt());
                        out.addProperty("Des_resumida", servico.get("DesResumida").getAsString());
                        out.addProperty("Placa", os.get("Placa").getAsString());
                        out.addProperty("Modelo_servico", servico.get("ModeloServico").getAsString());
                        out.addProperty("Maodeobra", servico.get("MaoDeObra").getAsString());
                        out.addProperty("Hora_vendida", servico.get("HoraVendida").getAsDouble());
                        out.addProperty("Hora_padrao", servico.get("HoraPadrao").getAsDouble());
                        out.addProperty("Tipo_servico", servico.get("TipoServico").getAsString());
                        lista.add(out);
                    }
                }
                lista.sort(Comparator.comparing(o -> o.get("Dta_agenda").getAsString()));
                JsonArray servicos = new JsonArray();
                for (JsonObject o : lista) {
                    o.addProperty("Indice", servicos.size() + 1);
                    servicos.add(o);
                }
                JsonObject payload = new JsonObject();
                payload.addProperty("NomeMecanico", mecanico.get("NomeMecanico").getAsString());
                payload.addProperty("CodigoMecanico", codigo);
                payload.add("Horario", mecanico.get("Horario").deepCopy());
                payload.add("ListaServicos", servicos);
                return Reply.ok(payload);
            }
        });

        // INICIAR_CDT: {CodigoMecanico, DataInicioCDT, DataProcessamento, Filial, NroOs, NroLancamento}
        // (IniciarCDTChamada) -> Resposta. The service shows as "Andamento" from then on.
        server.route("POST", "/Services/ChecklistMecanico.dll/iniciaCDT", true, true, req -> {
            JsonObject in = req.json();
            synchronized (oficina) {
                JsonObject servico = servico(oficina, in);
                if (servico == null) return Reply.error(2020, "Serviço não encontrado na O.S. " + Request.string(in, "NroOs") + ".", null);
                String situacao = servico.get("Situacao").getAsString();
                if (situacao.equals("Encerrado")) return Reply.error(2022, "O CDT deste serviço já foi encerrado.", null);
                if (situacao.equals("Andamento")) return Reply.error(2023, "O CDT deste serviço já está em andamento.", null);
                for (JsonObject os : ordens(oficina, codigoFilial(in))) {
                    for (JsonElement s : Store.array(os, "Servicos")) {
                        JsonObject outro = s.getAsJsonObject();
                        if (outro.get("CodigoMecanico").getAsInt() == servico.get("CodigoMecanico").getAsInt()
                                && outro.get("Situacao").getAsString().equals("Andamento")) {
                            return Reply.error(2024, "Mecânico já possui CDT em andamento na O.S. " + os.get("CodigoOs").getAsString() + ".", null);
                        }
                    }
                }
                servico.addProperty("Situacao", "Andamento");
                JsonObject apontamento = new JsonObject();
                apontamento.addProperty("Inicio", Request.string(in, "DataInicioCDT"));
                if (!servico.has("Apontamentos")) servico.add("Apontamentos", new JsonArray());
                servico.getAsJsonArray("Apontamentos").add(apontamento);
                return Reply.ok(null);
            }
        });

        // ENCERRAR_CDT: {CodigoMecanico, CodigoUsuario, DataFimCDT, DataProcessamento, Filial, NroOs,
        // NroLancamento, Motivo (pausing only), ManterAberto "S"/"N"} (EncerrarCDTChamada) -> Resposta.
        // "S" pauses ("Pausado - <reason>"), "N" ends the service ("Encerrado").
        server.route("POST", "/Services/ChecklistMecanico.dll/encerraCDT", true, true, req -> {
            JsonObject in = req.json();
            synchronized (oficina) {
                JsonObject servico = servico(oficina, in);
                if (servico == null) return Reply.error(2020, "Serviço não encontrado na O.S. " + Request.string(in, "NroOs") + ".", null);
                String situacao = servico.get("Situacao").getAsString();
                boolean pausar = "S".equals(Request.string(in, "ManterAberto"));
                if (pausar ? !situacao.equals("Andamento") : !(situacao.equals("Andamento") || situacao.startsWith("Pausado"))) {
                    return Reply.error(2025, "O CDT deste serviço não está em andamento.", null);
                }
                JsonObject motivo = null;
                for (JsonElement m : Store.array(oficina, "MotivosPausaCDT")) {
                    if (m.getAsJsonObject().get("Motivo").getAsString().equals(Request.string(in, "Motivo"))
                            && m.getAsJsonObject().get("CodigoFilial").getAsString().equals(codigoFilial(in))) motivo = m.getAsJsonObject();
                }
                if (pausar && motivo == null) return Reply.error(2026, "Motivo de pausa inválido: " + Request.string(in, "Motivo"), null);
                servico.addProperty("Situacao", pausar ? "Pausado - " + motivo.get("DesMotivo").getAsString() : "Encerrado");
                JsonArray apontamentos = Store.array(servico, "Apontamentos");
                if (situacao.equals("Andamento") && apontamentos.size() > 0) {
                    JsonObject ultimo = apontamentos.get(apontamentos.size() - 1).getAsJsonObject();
                    ultimo.addProperty("Fim", Request.string(in, "DataFimCDT"));
                    if (pausar) ultimo.addProperty("Motivo", motivo.get("Motivo").getAsInt());
                }
                return Reply.ok(null);
            }
        });

        // FabricaHyundaiInterface.obterMotivoParalizarCDT: GET -> [{Motivo, DesMotivo}] of the filial (no envelope).
        server.route("GET", "/LinxDMS/Fabrica/Hyundai/ObterMotivoParalizarCDT/{empresa}/{revenda}", false, true, req -> {
            String filial = req.var("empresa") + "." + req.var("revenda");
            JsonArray motivos = new JsonArray();
            synchronized (oficina) {
                for (JsonElement m : Store.array(oficina, "MotivosPausaCDT")) {
                    if (!m.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial)) continue;
                    JsonObject out = new JsonObject();
                    out.add("Motivo", m.getAsJsonObject().get("Motivo"));
                    out.add("DesMotivo", m.getAsJsonObject().get("DesMotivo"));
                    motivos.add(out);
                }
            }
            return Reply.json(200, motivos);
        });

        // OBTER_CHECKLIST: {Filial, OrdemServico, Passo, NroCheckin} (ItensChecklistChamada) ->
        // {Passo:{Passo, Descricao, ItensCheckList:[{Ok, Evidencias[{IdFoto,Observacao,CaminhoFoto}], Acao, Item,
        // Descricao, Valor, Observacao}]}} (PassoResposta): the seed's items with the answers saved for the OS.
        server.route("POST", "/Services/ChecklistMecanico.dll/ObterChecklistMecanico", true, true, req -> {
            JsonObject in = req.json();
            synchronized (oficina) {
                JsonObject os = ordem(oficina, codigoFilial(in), Request.string(in, "OrdemServico"));
                if (os == null) return Reply.error(2002, "O.S. " + Request.string(in, "OrdemServico") + " não encontrada.", null);
                JsonObject passo = passo(oficina, Request.string(in, "Passo"));
                if (passo == null) return Reply.error(2001, "Passo não cadastrado ou inativo", null);
                JsonObject payload = new JsonObject();
                payload.add("Passo", passoDaOs(inspecao(oficina, os), passo));
                return Reply.ok(payload);
            }
        });

        // MANTER_CHECKLIST_MECANICO: {Filial, OrdemServico, NroCheckin, Passo:{Passo, Descricao, ItensCheckList}}
        // (ManterPassoChamada) -> Resposta. Ok, Valor and Observacao of each item are kept for the next load.
        server.route("POST", "/Services/ChecklistMecanico.dll/ManterChecklistMecanico", true, true, req -> {
            JsonObject in = req.json();
            JsonObject enviado = Request.object(in, "Passo");
            synchronized (oficina) {
                JsonObject os = ordem(oficina, codigoFilial(in), Request.string(in, "OrdemServico"));
                if (os == null) return Reply.error(2002, "O.S. " + Request.string(in, "OrdemServico") + " não encontrada.", null);
                JsonObject passo = passo(oficina, Request.string(enviado, "Passo"));
                if (passo == null) return Reply.error(2001, "Passo não cadastrado ou inativo", null);
                JsonObject respostas = new JsonObject();
                for (JsonElement e : Store.array(enviado, "ItensCheckList")) {
                    JsonObject item = e.getAsJsonObject();
                    String codigo = Request.string(item, "Item");
                    if (itemDoPasso(passo, codigo) == null) return Reply.error(2003, "Item " + codigo + " não pertence ao passo " + passo.get("Passo") + ".", null);
                    String ok = Request.string(item, "Ok") == null ? "" : Request.string(item, "Ok");
                    if (!ok.matches("S|N|A|")) return Reply.error(2004, "Situação inválida no item " + codigo + ": " + ok, null);
                    JsonObject resposta = new JsonObject();
                    resposta.addProperty("Ok", ok);
                    resposta.addProperty("Valor", texto(item, "Valor"));
                    resposta.addProperty("Observacao", texto(item, "Observacao"));
                    respostas.add(codigo, resposta);
                }
                Store.obj(inspecao(oficina, os), "Passos").add(passo.get("Passo").getAsString(), respostas);
                return Reply.ok(null);
            }
        });

        // EvidenciaInspecaoService.manterEvidenciaInspecao (dmscore): multipart CodigoEmpresa, CodigoRevenda,
        // OrdemServico, SequenciaPasso, SequenciaPontoChecklist (1-based row of the step), Arquivo (file),
        // NomeArquivo, Observacao -> {IdFoto, CaminhoArquivo}. The photo is kept and listed in the item's Evidencias.
        server.route("POST", "/LinxDms/Oficina/ChecklistMecanico/ManterEvidenciaInspecao", false, true, req -> {
            java.util.Map<String, byte[]> partes = multipart(req);
            String filial = texto(partes, "CodigoEmpresa") + "." + texto(partes, "CodigoRevenda");
            synchronized (oficina) {
                JsonObject os = ordem(oficina, filial, texto(partes, "OrdemServico"));
                if (os == null) return Reply.failure(404, "O.S. " + texto(partes, "OrdemServico") + " não encontrada.");
                JsonObject passo = passo(oficina, texto(partes, "SequenciaPasso"));
                int ponto = intOr(texto(partes, "SequenciaPontoChecklist"), 0);
                if (passo == null || ponto < 1 || ponto > passo.getAsJsonArray("Itens").size()) {
                    return Reply.failure(400, "Ponto " + ponto + " do passo " + texto(partes, "SequenciaPasso") + " não existe.");
                }
                byte[] arquivo = partes.get("Arquivo");
                if (arquivo == null || arquivo.length == 0) return Reply.failure(400, "Arquivo não enviado.");
                JsonObject inspecao = inspecao(oficina, os);
                int idFoto = (oficina.has("UltimoIdFoto") ? oficina.get("UltimoIdFoto").getAsInt() : 0) + 1;
                oficina.addProperty("UltimoIdFoto", idFoto);
                String caminho = "checklist-mecanico/" + filial + "/" + os.get("CodigoOs").getAsString() + "/" + passo.get("Passo")
                        + "/" + ponto + "/" + idFoto + "-" + texto(partes, "NomeArquivo");
                JsonObject evidencia = new JsonObject();
                evidencia.addProperty("IdFoto", idFoto);
                evidencia.addProperty("Observacao", texto(partes, "Observacao"));
                evidencia.addProperty("CaminhoFoto", caminho);
                evidencia.addProperty("Bytes", arquivo.length);
                evidencia.addProperty("TipoArquivo", texto(partes, "Arquivo#tipo"));
                String chave = passo.get("Passo") + "/" + ponto;
                if (!Store.obj(inspecao, "Fotos").has(chave)) inspecao.getAsJsonObject("Fotos").add(chave, new JsonArray());
                inspecao.getAsJsonObject("Fotos").getAsJsonArray(chave).add(evidencia);
                store.guardarArquivo(caminho, arquivo);
                JsonObject out = new JsonObject();
                out.addProperty("IdFoto", idFoto);
                out.addProperty("CaminhoArquivo", caminho);
                return Reply.json(200, out);
            }
        });

        // FabricaHyundaiInterface.ObterCheckList: POST {emailCliente} -> {"enviarEmailModel":{Filial, Contato, NroOs,
        // DiretorioArquivo, EmailEnvio}} (SeisPassosResposta), once all six steps are answered. Called by the
        // inspection's Concluir and by the Ficha de Gerenciamento after a signature of an OS whose consultant
        // signed the six steps. The checklist PDF is built from the saved steps and kept (store.guardarArquivo)
        // under DiretorioArquivo, the name the app's print fetches with recuperarpdf?PDFURL=; EmailEnvio is
        // emailCliente, else the client's.
        server.route("POST", "/LinxDMS/Fabrica/Hyundai/ObterCheckList/{empresa}/{revenda}/{os}", false, true, req -> {
            String filial = req.var("empresa") + "." + req.var("revenda");
            String email = Request.string(req.json(), "emailCliente");
            synchronized (oficina) {
                JsonObject os = ordem(oficina, filial, req.var("os"));
                if (os == null) return Reply.failure(404, "O.S. " + req.var("os") + " não encontrada.");
                JsonObject inspecao = inspecao(oficina, os);
                List<String> linhas = new ArrayList<>();
                linhas.add("Inspecao da condicao do veiculo - O.S. " + req.var("os") + " - " + os.get("Placa").getAsString());
                for (JsonElement p : Store.array(oficina, "ChecklistPassos")) {
                    JsonObject passo = passoDaOs(inspecao, p.getAsJsonObject());
                    linhas.add("Passo " + passo.get("Passo") + " - " + passo.get("Descricao").getAsString());
                    for (JsonElement i : passo.getAsJsonArray("ItensCheckList")) {
                        JsonObject item = i.getAsJsonObject();
                        if (item.get("Ok").getAsString().isEmpty()) {
                            return Reply.failure(400, "Checklist incompleto: passo " + passo.get("Passo") + ", item " + item.get("Item") + ".");
                        }
                        linhas.add("  " + item.get("Descricao").getAsString() + ": " + item.get("Ok").getAsString());
                    }
                }
                String caminho = "checklist-mecanico/" + filial + "/" + req.var("os") + "/checklist_" + req.var("os") + ".pdf";
                store.guardarArquivo(caminho, Pdf.of(linhas));
                JsonObject filialJson = new JsonObject();
                filialJson.addProperty("CodigoFilial", filial);
                filialJson.addProperty("Bandeira", "HYUN");
                JsonObject model = new JsonObject();
                model.add("Filial", filialJson);
                model.addProperty("Contato", os.get("Cliente").getAsString());
                model.addProperty("NroOs", os.get("CodigoOs").getAsInt());
                model.addProperty("DiretorioArquivo", caminho);
                model.addProperty("EmailEnvio", email == null || email.isEmpty() ? os.get("EmailCliente").getAsString() : email);
                JsonObject out = new JsonObject();
                out.add("enviarEmailModel", model);
                return Reply.json(200, out);
            }
        });

        // Delphi enviarEmail: EnviarEmailModel {Filial, Contato, NroOs, DiretorioArquivo, EmailEnvio} ->
        // {"Resposta":{Erro,Mensagens}}; the e-mail is recorded under EmailsEnviados, errors are HTTP 400.
        server.route("POST", "/Services/CheckinOficina.dll/enviarEmail", false, true, req -> {
            JsonObject in = req.json();
            String arquivo = Request.string(in, "DiretorioArquivo");
            String emails = Request.string(in, "EmailEnvio");
            if (store.arquivo(arquivo) == null) return Reply.failure(400, "Arquivo não encontrado: " + arquivo);
            if (emails == null || !emails.trim().matches("[^@;\\s]+@[^@;\\s]+\\.[^@;\\s]+(;[^@;\\s]+@[^@;\\s]+\\.[^@;\\s]+)*")) {
                return Reply.failure(400, "E-mail inválido: " + emails);
            }
            synchronized (oficina) {
                if (!oficina.has("EmailsEnviados")) oficina.add("EmailsEnviados", new JsonArray());
                oficina.getAsJsonArray("EmailsEnviados").add(in);
            }
            return Reply.ok(null);
        });
    }

    private static JsonObject ordem(JsonObject oficina, String filial, String codigoOs) {
        for (JsonObject os : ordens(oficina, filial)) {
            if (os.get("CodigoOs").getAsString().equals(codigoOs)) return os;
        }
        return null;
    }

    private static JsonObject passo(JsonObject oficina, String numero) {
        for (JsonElement p : Store.array(oficina, "ChecklistPassos")) {
            if (p.getAsJsonObject().get("Passo").getAsString().equals(numero)) return p.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject itemDoPasso(JsonObject passo, String item) {
        for (JsonElement i : passo.getAsJsonArray("Itens")) {
            if (i.getAsJsonObject().get("Item").getAsString().equals(item)) return i.getAsJsonObject();
        }
        return null;
    }

    /** The OS's inspection state (answers per step, photos per step/row), created on first use. */
    private static JsonObject inspecao(JsonObject oficina, JsonObject os) {
        if (!oficina.has("Inspecoes")) oficina.add("Inspecoes", new JsonObject());
        String chave = os.get("CodigoFilial").getAsString() + "/" + os.get("CodigoOs").getAsString();
        JsonObject inspecoes = oficina.getAsJsonObject("Inspecoes");
        if (!inspecoes.has(chave)) {
            JsonObject nova = new JsonObject();
            nova.add("Passos", new JsonObject());
            nova.add("Fotos", new JsonObject());
            inspecoes.add(chave, nova);
        }
        return inspecoes.getAsJsonObject(chave);
    }

    /** A seed step as PassoResposta's Passo, with the OS's saved answers and photos. */
    private static JsonObject passoDaOs(JsonObject inspecao, JsonObject passo) {
        JsonObject respostas = Store.obj(Store.obj(inspecao, "Passos"), passo.get("Passo").getAsString());
        JsonArray itens = new JsonArray();
        int ponto = 0;
        for (JsonElement i : passo.getAsJsonArray("Itens")) {
            JsonObject item = i.getAsJsonObject();
            JsonObject salvo = Store.obj(respostas, item.get("Item").getAsString());
            JsonArray evidencias = new JsonArray();
            for (JsonElement f : Store.array(Store.obj(inspecao, "Fotos"), passo.get("Passo") + "/" + (++ponto))) {
                JsonObject e = new JsonObject();
                for (String k : new String[] {"IdFoto", "Observacao", "CaminhoFoto"}) e.add(k, f.getAsJsonObject().get(k));
                evidencias.add(e);
            }
            JsonObject out = new JsonObject();
            out.addProperty("Ok", texto(salvo, "Ok"));
            out.add("Evidencias", evidencias);
            out.add("Acao", item.get("Acao"));
            out.add("Item", item.get("Item"));
            out.add("Descricao", item.get("Descricao"));
            out.addProperty("Valor", texto(salvo, "Valor"));
            out.addProperty("Observacao", texto(salvo, "Observacao"));
            itens.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("Passo", passo.get("Passo"));
        out.add("Descricao", passo.get("Descricao"));
        out.add("ItensCheckList", itens);
        return out;
    }

    private static String texto(JsonObject o, String key) {
        String s = Request.string(o, key);
        return s == null ? "" : s;
    }

    private static String texto(java.util.Map<String, byte[]> partes, String nome) {
        byte[] valor = partes.get(nome);
        return valor == null ? null : Request.text(valor);
    }

    /**
     * The parts of a multipart/form-data body by name (the app's part names, any case of the first
     * letter); "name#tipo" holds a part's Content-Type.
     */
    private static java.util.Map<String, byte[]> multipart(Request req) {
        java.util.Map<String, byte[]> partes = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (java.util.Map.Entry<String, Request.Parte> e : req.partes().entrySet()) {
            partes.put(e.getKey(), e.getValue().bytes);
            if (e.getValue().tipo != null) partes.put(e.getKey() + "#tipo", e.getValue().tipo.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        return partes;
    }

    private static String codigoFilial(JsonObject in) {
        return Request.string(Request.object(in, "Filial"), "CodigoFilial");
    }

    private static List<JsonObject> ordens(JsonObject oficina, String filial) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement o : Store.array(oficina, "OrdensServico")) {
            if (o.getAsJsonObject().get("CodigoFilial").getAsString().equals(filial)) out.add(o.getAsJsonObject());
        }
        return out;
    }

    /** The service of a CDT call: its filial, NroOs, NroLancamento and CodigoMecanico; null when none. */
    private static JsonObject servico(JsonObject oficina, JsonObject in) {
        for (JsonObject os : ordens(oficina, codigoFilial(in))) {
            if (!os.get("CodigoOs").getAsString().equals(Request.string(in, "NroOs"))) continue;
            for (JsonElement s : Store.array(os, "Servicos")) {
                JsonObject servico = s.getAsJsonObject();
                if (servico.get("NroLancamento").getAsString().equals(Request.string(in, "NroLancamento"))
                        && servico.get("CodigoMecanico").getAsString().equals(Request.string(in, "CodigoMecanico"))) return servico;
            }
        }
        return null;
    }

    /** The service's day as "dd/MM/yyyy"; the seed's "hoje" is the day of the request. */
    private static String dia(JsonObject servico) {
        String data = servico.get("Data").getAsString();
        return data.equalsIgnoreCase("hoje") ? new SimpleDateFormat("dd/MM/yyyy").format(new Date()) : data;
    }

    private static int intOr(String s, int padrao) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return padrao;
        }
    }
}
