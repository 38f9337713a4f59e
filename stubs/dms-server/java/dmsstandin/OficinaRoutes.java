/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Workshop operations: the mechanic's agenda and job clock (CDT), the OS search of the oficina
 * dashboard, the six-step inspection (checklist, photos, evidences, checklist e-mail).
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

        // BUSCAR_OS: {NomeCliente, CodigoOs, Placa, Filial, Chassi, Status, IntervaloResultado{Inicio,Quantidade}}
        // (BuscarOsChamada) -> {OrdensServico:[OrdemServico]} (BuscarOsResposta); empty filters match all.
        server.route("POST", "/Services/ValorizacaoOs.dll/buscarOs", true, true, req -> {
            JsonObject in = req.json();
            JsonObject intervalo = Request.object(in, "IntervaloResultado");
            int inicio = Math.max(1, intOr(Request.string(intervalo, "Inicio"), 1));
            int quantidade = intOr(Request.string(intervalo, "Quantidade"), 10);
            JsonArray encontradas = new JsonArray();
            synchronized (oficina) {
                int n = 0;
                for (JsonObject os : ordens(oficina, codigoFilial(in))) {
                    if (!igual(os, "CodigoOs", Request.string(in, "CodigoOs")) || !igual(os, "Status", Request.string(in, "Status"))
                            || !contem(os, "NomeCliente", Request.string(in, "NomeCliente")) || !contem(os, "Placa", Request.string(in, "Placa"))
                            || !contem(os, "Chassi", Request.string(in, "Chassi"))) continue;
                    if (++n < inicio || encontradas.size() >= quantidade) continue;
                    JsonObject out = new JsonObject();
                    for (String k : new String[] {"NomeCliente", "CodigoOs", "NomeConsultor", "Placa", "Veiculo", "AnoFabricacaoModelo",
                            "DtaAbertura", "Total", "Chassi", "Status", "Cliente"}) out.add(k, os.get(k));
                    out.add("CodigoCliente", os.get("Cliente"));
                    encontradas.add(out);
                }
            }
            JsonObject payload = new JsonObject();
            payload.add("OrdensServico", encontradas);
            return Reply.ok(payload);
        });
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

    private static boolean contem(JsonObject os, String key, String filtro) {
        return filtro == null || filtro.trim().isEmpty() || os.get(key).getAsString().toUpperCase().contains(filtro.trim().toUpperCase());
    }

    private static boolean igual(JsonObject os, String key, String filtro) {
        return filtro == null || filtro.trim().isEmpty() || os.get(key).getAsString().equalsIgnoreCase(filtro.trim());
    }

    private static int intOr(String s, int padrao) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return padrao;
        }
    }
}
