/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Check-in de Oficina operations (fields, appointment board, check-ins), from seed-checkin.json.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * State lives in the live seed entries: "Agendas" (the board's appointments, on "DiaAgendas"
 * unless an entry has its own "DataAgenda") and "Checkins" (each the check-in object the app sent
 * with manterCheckinApollo, plus CodigoFilial, CodigoCheckin, CodigoAgenda and DataHora set here).
 * carregarCheckin returns the stored object, filling in the keys the app's Checkin reads that its
 * toJsonManter does not send. Later tabs extend a check-in by sending it again ("A").
 */
final class CheckinRoutes {

    private static final String DLL = "/Services/CheckinOficina.dll/";
    private static final String METODOS = "/LinxDms/Oficina/CheckinOficinaMetodos/";

    private final Store store;
    private final Map<String, Integer> proximos = new HashMap<>();

    private CheckinRoutes(Store store) {
        this.store = store;
        for (String k : new String[] {"ProximoCodigoCheckin", "ProximoCodigoAgenda", "ProximoCodigoCliente"}) {
            proximos.put(k, store.seed(k).getAsInt());
        }
    }

    static void register(DmsServer server) {
        CheckinRoutes r = new CheckinRoutes(server.store());
        server.route("POST", DLL + "carregarCamposCheckin", true, true, r::carregarCamposCheckin);
        server.route("POST", METODOS + "CarregarAgendas", false, true, r::carregarAgendas);
        server.route("POST", DLL + "carregarCheckin", true, true, r::carregarCheckin);
        server.route("POST", DLL + "manterCheckinApollo", true, true, r::manterCheckin);
        server.route("POST", DLL + "excluirCheckinVW", true, true, r::excluirCheckin);
        server.route("POST", DLL + "buscarVeiculo", true, true, r::buscarVeiculo);
        server.route("POST", METODOS + "BuscarClienteCheckin", false, true, r::buscarClienteCheckin);
        server.route("POST", METODOS + "BuscarCepClienteCheckin", false, true, r::buscarCep);
        server.route("POST", METODOS + "ManterDadosCliente", false, true, r::manterDadosCliente);
        server.route("POST", METODOS + "TrocarProprietarioVeiculo", false, true, r::trocarProprietario);
        server.route("POST", DLL + "buscarModelosVeiculo", true, true, r::buscarModelos);
        server.route("POST", DLL + "manterDadosVeiculo", true, true, r::manterDadosVeiculo);
        server.route("POST", DLL + "atualizaAtendimento", true, true, r::atualizaAtendimento);
    }

    // ---- seed access ---------------------------------------------------------------------------

    private JsonObject seedObject(String key) {
        JsonElement e = store.seed(key);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private JsonArray seedArray(String key) {
        JsonElement e = store.seed(key);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String codigoFilial(JsonObject in) {
        String codigo = Request.string(Request.object(in, "Filial"), "CodigoFilial");
        if (codigo == null || codigo.isEmpty()) throw new Request.BadRequest("Filial não informada");
        return codigo;
    }

    private static String str(JsonObject o, String key) {
        String s = Request.string(o, key);
        return s == null ? "" : s;
    }

    private static int num(JsonObject o, String key) {
        String s = Request.string(o, key);
        try {
            return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Request.BadRequest(key + " deve ser numérico: " + s);
        }
    }

    /** The agenda with this code in the filial; null when none. */
    private JsonObject agenda(String filial, String codigoAgenda) {
        for (JsonElement e : seedArray("Agendas")) {
            JsonObject a = e.getAsJsonObject();
            if (filial.equals(str(a, "CodigoFilial")) && str(a, "CodigoAgenda").equals(codigoAgenda)) return a;
        }
        return null;
    }

    private JsonObject checkin(String filial, int codigoCheckin) {
        for (JsonElement e : seedArray("Checkins")) {
            JsonObject c = e.getAsJsonObject();
            if (filial.equals(str(c, "CodigoFilial")) && num(c, "CodigoCheckin") == codigoCheckin) return c;
        }
        return null;
    }

    private JsonObject checkinDaAgenda(String filial, String codigoAgenda) {
        for (JsonElement e : seedArray("Checkins")) {
            JsonObject c = e.getAsJsonObject();
            if (filial.equals(str(c, "CodigoFilial")) && str(c, "CodigoAgenda").equals(codigoAgenda)) return c;
        }
        return null;
    }

    private JsonObject consultor(String filial, String codigoConsultor) {
        for (JsonElement e : seedArray("ConsultoresPosVenda")) {
            JsonObject c = e.getAsJsonObject();
            if (filial.equals(str(c, "CodigoFilial")) && str(c, "CodigoConsultor").equals(codigoConsultor)) return c;
        }
        return null;
    }

    /** Next code of a counter (ProximoCodigoCheckin, ProximoCodigoAgenda, ProximoCodigoCliente), seeded from the seed's value. */
    private synchronized int proximo(String key) {
        return proximos.merge(key, 1, Integer::sum) - 1;
    }

    // ---- operations ----------------------------------------------------------------------------

    /**
     * CARREGAR_CAMPOS_CHECKIN: {Filial} -> the seed's CamposCheckin lists, for the filiais listed
     * in FiliaisCheckin; other filiais get an error.
     */
    private Reply carregarCamposCheckin(Request req) {
        String filial = codigoFilial(req.json());
        synchronized (store) {
            if (!seedArray("FiliaisCheckin").contains(new com.google.gson.JsonPrimitive(filial))) {
                return Reply.error(2044, "A filial " + filial + " não possui parâmetros de check-in cadastrados.", null);
            }
            return Reply.ok(seedObject("CamposCheckin").deepCopy());
        }
    }

    /**
     * dmscore carregarAgendas: {Empresa, Revenda, DataAgenda "yyyy-MM-dd", Bandeira} ->
     * {Resposta, ParametrosAgenda, AgendasRecepcao[{CodigoConsultor, NomeConsultor, StatusConsultor,
     * Agendamentos[{Horario, Agendas[Agenda]}]}]}, one entry per consultant of the filial.
     */
    private Reply carregarAgendas(Request req) {
        JsonObject in = req.json();
        String filial = num(in, "Empresa") + "." + num(in, "Revenda");
        String dia = str(in, "DataAgenda");
        if (dia.length() < 10) throw new Request.BadRequest("DataAgenda deve ser yyyy-MM-dd");
        dia = dia.substring(0, 10);
        synchronized (store) {
            JsonObject parametros = seedObject("ParametrosAgenda");
            JsonObject outParametros = new JsonObject();
            for (String k : new String[] {"HoraInicio", "HoraFim", "Intervalo"}) outParametros.add(k, parametros.get(k));
            JsonArray legenda = new JsonArray();
            for (JsonElement e : Store.array(parametros, "StatusAgenda")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject l = new JsonObject();
                for (String k : new String[] {"Descricao", "Cor", "Borda"}) l.add(k, s.get(k));
                legenda.add(l);
            }
            outParametros.add("StatusAgenda", legenda);

            JsonArray recepcao = new JsonArray();
            for (JsonElement e : seedArray("ConsultoresPosVenda")) {
                JsonObject c = e.getAsJsonObject();
                if (!filial.equals(str(c, "CodigoFilial"))) continue;
                Map<String, JsonArray> porHorario = new LinkedHashMap<>();
                for (JsonElement ea : seedArray("Agendas")) {
                    JsonObject a = ea.getAsJsonObject();
                    String diaAgenda = a.has("DataAgenda") ? str(a, "DataAgenda") : store.seed("DiaAgendas").getAsString();
                    if (!filial.equals(str(a, "CodigoFilial")) || !str(a, "CodigoConsultor").equals(str(c, "CodigoConsultor"))
                            || !dia.equals(diaAgenda)) continue;
                    porHorario.computeIfAbsent(str(a, "HoraAgenda"), h -> new JsonArray()).add(agendaDoQuadro(a, diaAgenda, parametros));
                }
                JsonArray agendamentos = new JsonArray();
                for (Map.Entry<String, JsonArray> h : porHorario.entrySet()) {
                    JsonObject agendamento = new JsonObject();
                    agendamento.addProperty("Horario", h.getKey());
                    agendamento.add("Agendas", h.getValue());
                    agendamentos.add(agendamento);
                }
                JsonObject r = new JsonObject();
                r.add("CodigoConsultor", c.get("CodigoConsultor"));
                r.add("NomeConsultor", c.get("NomeConsultor"));
                r.add("StatusConsultor", c.get("StatusConsultor"));
                r.add("Agendamentos", agendamentos);
                recepcao.add(r);
            }
            JsonObject out = new JsonObject();
            out.add("ParametrosAgenda", outParametros);
            out.add("AgendasRecepcao", recepcao);
            return Reply.ok(out);
        }
    }

    /** One appointment as linx.lib.model.checkin.Agenda reads it; its colours follow its status. */
    private JsonObject agendaDoQuadro(JsonObject a, String dia, JsonObject parametros) {
        JsonObject checkin = checkinDaAgenda(str(a, "CodigoFilial"), str(a, "CodigoAgenda"));
        String status = str(a, "Status");
        if (checkin != null && "AGENDADO".equals(status)) status = "CHECKIN";
        JsonObject cor = null;
        for (JsonElement e : Store.array(parametros, "StatusAgenda")) {
            if (status.equals(str(e.getAsJsonObject(), "Status"))) cor = e.getAsJsonObject();
        }
        if (cor == null) throw new IllegalStateException("status sem cor em ParametrosAgenda: " + status);
        JsonObject o = new JsonObject();
        o.add("CodigoAgenda", a.get("CodigoAgenda"));
        o.addProperty("CodigoCheckin", checkin != null ? num(checkin, "CodigoCheckin") : 0);
        for (String k : new String[] {"Veiculo", "PlacaVeiculo", "ChassiVeiculo", "NomeCliente", "CodigoModeloVeiculo",
                "DataPrevisaoEntrega", "ClienteAguarda"}) {
            o.addProperty(k, str(a, k));
        }
        o.addProperty("CodigoCliente", num(a, "CodigoCliente"));
        o.add("CorStatus", cor.get("Cor"));
        o.add("CorBordaStatus", cor.get("Borda"));
        o.addProperty("Selecionavel", true);
        o.addProperty("Clicavel", true);
        o.addProperty("Importado", false);
        o.addProperty("DataAgenda", dia);
        o.addProperty("HoraAgenda", str(a, "HoraAgenda"));
        o.addProperty("HoraFimAgenda", str(a, "HoraFimAgenda"));
        return o;
    }

    /**
     * CARREGAR_CHECKIN: {Filial, CodigoCheckin, CodigoAgenda} -> {Checkin}: the stored check-in by
     * its code (or, with code 0, the one of the agenda).
     */
    private Reply carregarCheckin(Request req) {
        JsonObject in = req.json();
        String filial = codigoFilial(in);
        int codigo = num(in, "CodigoCheckin");
        synchronized (store) {
            JsonObject c = codigo != 0 ? checkin(filial, codigo) : checkinDaAgenda(filial, str(in, "CodigoAgenda"));
            if (c == null) {
                return Reply.error(2041, "Check-in " + (codigo != 0 ? codigo : "da agenda " + str(in, "CodigoAgenda"))
                        + " não encontrado.", null);
            }
            JsonObject out = new JsonObject();
            out.add("Checkin", checkinCompleto(c));
            return Reply.ok(out);
        }
    }

    /**
     * A copy of the stored check-in with the keys the app's Checkin reads and toJsonManter does not
     * send: plate, vehicle and owner (from its vehicle or agenda), the consultant's name, the
     * customer of CodigoClienteManter as "Cliente", and empty lists, JsonEvidencia and ValorVeiculo
     * when absent.
     */
    private JsonObject checkinCompleto(JsonObject c) {
        JsonObject o = c.deepCopy();
        String filial = str(c, "CodigoFilial");
        JsonObject veiculo = Request.object(c, "VeiculoCliente");
        JsonObject agenda = agenda(filial, str(c, "CodigoAgenda"));
        if (str(o, "PlacaVeiculo").isEmpty()) {
            o.addProperty("PlacaVeiculo", !str(veiculo, "Placa").isEmpty() ? str(veiculo, "Placa") : str(agenda, "PlacaVeiculo"));
        }
        if (str(o, "Veiculo").isEmpty()) {
            o.addProperty("Veiculo", !str(veiculo, "DescricaoModelo").isEmpty() ? str(veiculo, "DescricaoModelo") : str(agenda, "Veiculo"));
        }
        if (str(o, "Proprietario").isEmpty()) {
            o.addProperty("Proprietario", !str(veiculo, "NomeCliente").isEmpty() ? str(veiculo, "NomeCliente") : str(agenda, "NomeCliente"));
        }
        JsonObject consultor = consultor(filial, str(c, "CodigoConsultor"));
        o.addProperty("NomeConsultor", consultor != null ? str(consultor, "NomeConsultor") : "");
        if (veiculo == null || str(veiculo, "Chassi").isEmpty()) o.remove("VeiculoCliente");
        for (String k : new String[] {"Solicitacoes", "CodigosItemChecklistCategoria", "Evidencias"}) {
            if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        }
        JsonObject cliente = cliente(num(c, "CodigoClienteManter"));
        if (cliente != null) o.add("Cliente", cliente.deepCopy());
        if (!o.has("JsonEvidencia")) o.addProperty("JsonEvidencia", "");
        if (!o.has("ValorVeiculo")) o.addProperty("ValorVeiculo", 0);
        o.remove("CodigoFilial");
        return o;
    }

    /**
     * MANTER_CHECKIN: {Filial, CodigoUsuario, Modo "I"|"A", CodigoConsultor, Checkin} ->
     * {CodigoCheckin, CodigoAgenda}. "I" stores the check-in under a new code (a walk-in, sent with
     * no agenda, also gets a new agenda on the board at the current time); "A" replaces the stored
     * one with what is sent. Either raises the vehicle's recorded mileage to the check-in's.
     */
    private Reply manterCheckin(Request req) {
        JsonObject in = req.json();
        String filial = codigoFilial(in);
        String modo = str(in, "Modo");
        JsonObject enviado = Request.object(in, "Checkin");
        if (enviado == null) throw new Request.BadRequest("Checkin não informado");
        if (store.userByCode(str(in, "CodigoUsuario")) == null) {
            return Reply.error(2010, "Usuário " + str(in, "CodigoUsuario") + " não encontrado.", null);
        }
        synchronized (store) {
            JsonObject salvo = enviado.deepCopy();
            salvo.addProperty("CodigoFilial", filial);
            Reply recusa = CheckinSolicitacaoRoutes.conferirSolicitacoes(store, salvo);
            if (recusa != null) return recusa;
            if ("I".equals(modo)) {
                String codigoAgenda = str(enviado, "CodigoAgenda");
                if (codigoAgenda.isEmpty()) {
                    codigoAgenda = novaAgendaPassante(filial, enviado);
                } else if (agenda(filial, codigoAgenda) == null) {
                    return Reply.error(2042, "Agendamento " + codigoAgenda + " não encontrado.", null);
                } else if (checkinDaAgenda(filial, codigoAgenda) != null) {
                    return Reply.error(2043, "O agendamento " + codigoAgenda + " já possui check-in.", null);
                }
                int codigo = proximo("ProximoCodigoCheckin");
                salvo.addProperty("CodigoCheckin", codigo);
                salvo.addProperty("CodigoAgenda", codigoAgenda);
                salvo.addProperty("DataHora", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()));
                registrarQuilometragem(salvo);
                seedArray("Checkins").add(salvo);
                return Reply.ok(codigos(codigo, codigoAgenda));
            }
            if ("A".equals(modo)) {
                int codigo = num(enviado, "CodigoCheckin");
                JsonObject atual = checkin(filial, codigo);
                if (atual == null) return Reply.error(2041, "Check-in " + codigo + " não encontrado.", null);
                recusa = CheckinEvidenciaRoutes.recusa(store, enviado, codigo, str(atual, "CodigoAgenda"));
                if (recusa != null) return recusa;
                for (String k : new String[] {"CodigoCheckin", "CodigoAgenda", "DataHora", "Evidencias", "JsonEvidencia"}) {
                    if (atual.has(k)) salvo.add(k, atual.get(k));
                }
                registrarQuilometragem(salvo);
                JsonArray checkins = seedArray("Checkins");
                for (int i = 0; i < checkins.size(); i++) {
                    if (checkins.get(i) == atual) checkins.set(i, salvo);
                }
                return Reply.ok(codigos(codigo, str(atual, "CodigoAgenda")));
            }
            throw new Request.BadRequest("Modo deve ser I ou A: " + modo);
        }
    }

    /**
     * The check-in's mileage raises its vehicle's recorded mileage (in Veiculos and in the
     * check-in's VeiculoCliente) when it is higher; the record never goes down.
     */
    private void registrarQuilometragem(JsonObject checkin) {
        int km = num(checkin, "Quilometragem");
        JsonObject veiculo = Request.object(checkin, "VeiculoCliente");
        if (veiculo == null) return;
        JsonObject registro = veiculoPorChassiOuPlaca(str(veiculo, "Chassi"));
        if (registro != null && km > num(registro, "Quilometragem")) registro.addProperty("Quilometragem", km);
        if (km > num(veiculo, "Quilometragem")) veiculo.addProperty("Quilometragem", km);
    }

    private static JsonObject codigos(int codigoCheckin, String codigoAgenda) {
        JsonObject out = new JsonObject();
        out.addProperty("CodigoCheckin", codigoCheckin);
        out.addProperty("CodigoAgenda", codigoAgenda);
        return out;
    }

    /** A walk-in's agenda: today, for its consultant, one board interval from the slot it starts in (or now). */
    private String novaAgendaPassante(String filial, JsonObject checkin) {
        int intervalo = seedObject("ParametrosAgenda").get("Intervalo").getAsInt();
        Date inicio = new Date();
        String dtaInicio = str(checkin, "DtaInicio");
        if (!dtaInicio.isEmpty()) {
            try {
                inicio = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).parse(dtaInicio);
            } catch (java.text.ParseException e) {
                throw new Request.BadRequest("DtaInicio deve ser dd/MM/yyyy HH:mm:ss: " + dtaInicio);
            }
        }
        long passo = intervalo * 60_000L;
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(inicio);
        int minutos = cal.get(java.util.Calendar.HOUR_OF_DAY) * 60 + cal.get(java.util.Calendar.MINUTE);
        minutos -= minutos % intervalo;
        JsonObject veiculo = Request.object(checkin, "VeiculoCliente");
        String codigo = String.valueOf(proximo("ProximoCodigoAgenda"));
        JsonObject a = new JsonObject();
        a.addProperty("CodigoFilial", filial);
        a.addProperty("CodigoConsultor", str(checkin, "CodigoConsultor"));
        a.addProperty("CodigoAgenda", codigo);
        a.addProperty("DataAgenda", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inicio));
        a.addProperty("HoraAgenda", String.format(Locale.US, "%02d:%02d", minutos / 60, minutos % 60));
        int fim = Math.min(minutos + (int) (passo / 60_000L), 24 * 60 - 1);
        a.addProperty("HoraFimAgenda", String.format(Locale.US, "%02d:%02d", fim / 60, fim % 60));
        a.addProperty("Status", "CHECKIN");
        a.addProperty("Passante", true);
        a.addProperty("NomeCliente", str(veiculo, "NomeCliente"));
        a.addProperty("CodigoCliente", num(checkin, "CodigoClienteManter"));
        a.addProperty("Veiculo", str(veiculo, "DescricaoModelo"));
        a.addProperty("PlacaVeiculo", str(veiculo, "Placa"));
        a.addProperty("ChassiVeiculo", str(veiculo, "Chassi"));
        a.addProperty("CodigoModeloVeiculo", str(veiculo, "CodigoModelo"));
        a.addProperty("DataPrevisaoEntrega", "");
        a.addProperty("ClienteAguarda", "N");
        seedArray("Agendas").add(a);
        return codigo;
    }

    /**
     * EXCLUIR_CHECKIN: {Filial, CodigoCheckin} -> Resposta. The check-in is deleted; a walk-in's
     * agenda goes with it, a scheduled one stays on the board without check-in.
     */
    private Reply excluirCheckin(Request req) {
        JsonObject in = req.json();
        String filial = codigoFilial(in);
        int codigo = num(in, "CodigoCheckin");
        synchronized (store) {
            JsonObject c = checkin(filial, codigo);
            if (c == null) return Reply.error(2041, "Check-in " + codigo + " não encontrado.", null);
            seedArray("Checkins").remove(c);
            JsonObject a = agenda(filial, str(c, "CodigoAgenda"));
            if (a != null && a.has("Passante") && a.get("Passante").getAsBoolean()) seedArray("Agendas").remove(a);
            return Reply.ok(null);
        }
    }

    // ---- customers and vehicles ----------------------------------------------------------------

    private static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private JsonObject cliente(int codigo) {
        for (JsonElement e : seedArray("Clientes")) {
            if (num(e.getAsJsonObject(), "CodigoCliente") == codigo) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * dmscore buscarClienteCheckin: {CpfCnpj, TpPessoa, CodigoCliente} -> {Cliente:[Cliente]}: the
     * customers with that CPF/CNPJ (digits compared) or, with none typed, the one with that code.
     * None found is an empty list.
     */
    private Reply buscarClienteCheckin(Request req) {
        JsonObject in = req.json();
        String cpfCnpj = digitos(Request.string(in, "CpfCnpj"));
        int codigo = num(in, "CodigoCliente");
        JsonArray achados = new JsonArray();
        synchronized (store) {
            for (JsonElement e : seedArray("Clientes")) {
                JsonObject c = e.getAsJsonObject();
                boolean confere = !cpfCnpj.isEmpty() ? cpfCnpj.equals(digitos(str(c, "CpfCnpj")))
                        : codigo != 0 && num(c, "CodigoCliente") == codigo;
                if (confere) achados.add(c.deepCopy());
            }
        }
        JsonObject out = new JsonObject();
        out.add("Cliente", achados);
        return Reply.json(200, out);
    }

    /** A stored vehicle as VeiculoCheckin reads it: its owner's name comes from the customers. */
    private JsonObject veiculoCompleto(JsonObject v) {
        JsonObject o = v.deepCopy();
        JsonObject dono = cliente(num(v, "CodigoCliente"));
        o.addProperty("NomeCliente", dono != null ? str(dono, "NomeCliente") : "");
        return o;
    }

    /**
     * BUSCAR_VEICULO: {CodigoFilial, Chassi, Placa} -> {Veiculo}: by chassi when one is sent,
     * else by plate (ignoring case and '-'). Not found: no Veiculo (the app says "Veículo não
     * encontrado!").
     */
    private Reply buscarVeiculo(Request req) {
        JsonObject in = req.json();
        String chassi = str(in, "Chassi").trim();
        String placa = str(in, "Placa").replace("-", "").trim();
        if (chassi.isEmpty() && placa.isEmpty()) throw new Request.BadRequest("informe a placa ou o chassi");
        synchronized (store) {
            for (JsonElement e : seedArray("Veiculos")) {
                JsonObject v = e.getAsJsonObject();
                if (!chassi.isEmpty() ? chassi.equalsIgnoreCase(str(v, "Chassi")) : placa.equalsIgnoreCase(str(v, "Placa"))) {
                    JsonObject out = new JsonObject();
                    out.add("Veiculo", veiculoCompleto(v));
                    return Reply.ok(out);
                }
            }
        }
        return Reply.ok(null);
    }

    /** dmscore buscarCepClienteCheckin: {Cep} -> {TipoVia, Endereco, Bairro, Cidade, Estado}; an unknown CEP is HTTP 404. */
    private Reply buscarCep(Request req) {
        String cep = digitos(Request.string(req.json(), "Cep"));
        synchronized (store) {
            for (JsonElement e : seedArray("Ceps")) {
                JsonObject c = e.getAsJsonObject();
                if (cep.equals(str(c, "Cep"))) {
                    JsonObject out = c.deepCopy();
                    out.remove("Cep");
                    return Reply.json(200, out);
                }
            }
        }
        return Reply.failure(404, "CEP " + cep + " não encontrado.");
    }

    /**
     * dmscore manterDadosCliente: {CodigoUsuario, Modo "I"|"A", Cliente, Empresa, Revenda, Bandeira}
     * -> {CodigoCliente}. "I" stores the customer under a new code (refused when the CPF/CNPJ is
     * already a customer's); "A" replaces the customer with that code.
     */
    private Reply manterDadosCliente(Request req) {
        JsonObject in = req.json();
        JsonObject enviado = Request.object(in, "Cliente");
        if (enviado == null) throw new Request.BadRequest("Cliente não informado");
        if (store.userByCode(str(in, "CodigoUsuario")) == null) {
            return Reply.failure(400, "Usuário " + str(in, "CodigoUsuario") + " não encontrado.");
        }
        String modo = str(in, "Modo");
        synchronized (store) {
            JsonObject salvo = enviado.deepCopy();
            salvo.addProperty("CpfCnpj", digitos(str(enviado, "CpfCnpj")));
            if ("I".equals(modo)) {
                for (JsonElement e : seedArray("Clientes")) {
                    if (digitos(str(e.getAsJsonObject(), "CpfCnpj")).equals(str(salvo, "CpfCnpj"))) {
                        return Reply.failure(400, "CPF/CNPJ " + str(salvo, "CpfCnpj") + " já cadastrado para o cliente "
                                + str(e.getAsJsonObject(), "CodigoCliente") + ".");
                    }
                }
                int codigo = proximo("ProximoCodigoCliente");
                salvo.addProperty("CodigoCliente", codigo);
                seedArray("Clientes").add(salvo);
                JsonObject out = new JsonObject();
                out.addProperty("CodigoCliente", codigo);
                return Reply.json(200, out);
            }
            if ("A".equals(modo)) {
                int codigo = num(enviado, "CodigoCliente");
                JsonArray clientes = seedArray("Clientes");
                for (int i = 0; i < clientes.size(); i++) {
                    if (num(clientes.get(i).getAsJsonObject(), "CodigoCliente") == codigo) {
                        clientes.set(i, salvo);
                        JsonObject out = new JsonObject();
                        out.addProperty("CodigoCliente", codigo);
                        return Reply.json(200, out);
                    }
                }
                return Reply.failure(404, "Cliente " + codigo + " não encontrado.");
            }
            throw new Request.BadRequest("Modo deve ser I ou A: " + modo);
        }
    }

    private JsonObject veiculoPorChassiOuPlaca(String chassiOuPlaca) {
        String s = chassiOuPlaca.replace("-", "").trim();
        for (JsonElement e : seedArray("Veiculos")) {
            JsonObject v = e.getAsJsonObject();
            if (!s.isEmpty() && (s.equalsIgnoreCase(str(v, "Chassi")) || s.equalsIgnoreCase(str(v, "Placa")))) return v;
        }
        return null;
    }

    /**
     * dmscore trocaProprietarioVeiculo: {Empresa, Revenda, CodigoCheckin, Nome, Placa (the app
     * sends the chassi here), CodigoCliente} -> HTTP 200. The vehicle gets the new owner, and so
     * does the check-in's vehicle when a check-in is named.
     */
    private Reply trocarProprietario(Request req) {
        JsonObject in = req.json();
        int codigoCliente = num(in, "CodigoCliente");
        String filial = num(in, "Empresa") + "." + num(in, "Revenda");
        synchronized (store) {
            JsonObject veiculo = veiculoPorChassiOuPlaca(str(in, "Placa"));
            if (veiculo == null) return Reply.failure(404, "Veículo " + str(in, "Placa") + " não encontrado.");
            JsonObject dono = cliente(codigoCliente);
            if (dono == null) return Reply.failure(404, "Cliente " + codigoCliente + " não encontrado.");
            veiculo.addProperty("CodigoCliente", codigoCliente);
            JsonObject checkin = checkin(filial, num(in, "CodigoCheckin"));
            if (checkin != null) {
                checkin.addProperty("CodigoClienteManter", codigoCliente);
                JsonObject vc = Request.object(checkin, "VeiculoCliente");
                if (vc != null) {
                    vc.addProperty("CodigoCliente", codigoCliente);
                    vc.addProperty("NomeCliente", str(dono, "NomeCliente"));
                }
            }
        }
        return Reply.json(200, new JsonObject());
    }

    /** BUSCAR_MODELOS_VEICULO_CHECKIN: {Filial, Descricao} -> {Modelos[{CodigoModelo, Descricao}]} whose description or code holds the text. */
    private Reply buscarModelos(Request req) {
        String busca = str(req.json(), "Descricao").trim().toUpperCase(Locale.ROOT);
        JsonArray modelos = new JsonArray();
        synchronized (store) {
            for (JsonElement e : seedArray("ModelosVeiculo")) {
                JsonObject m = e.getAsJsonObject();
                if (str(m, "Descricao").toUpperCase(Locale.ROOT).contains(busca) || str(m, "CodigoModelo").equalsIgnoreCase(busca)) {
                    modelos.add(m.deepCopy());
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("Modelos", modelos);
        return Reply.ok(out);
    }

    /**
     * MANTER_DADOS_VEICULO: {CodigoUsuario, Filial, Modo "I"|"A", Veiculo} -> Resposta. "I" adds the
     * vehicle (refused when its chassi is already registered); "A" replaces the one with its chassi.
     */
    private Reply manterDadosVeiculo(Request req) {
        JsonObject in = req.json();
        codigoFilial(in);
        JsonObject enviado = Request.object(in, "Veiculo");
        if (enviado == null) throw new Request.BadRequest("Veiculo não informado");
        String chassi = str(enviado, "Chassi").trim();
        if (chassi.length() != 17) return Reply.error(2046, "O chassi deve ter 17 caracteres.", null);
        synchronized (store) {
            JsonObject salvo = enviado.deepCopy();
            salvo.remove("NomeCliente");
            JsonArray veiculos = seedArray("Veiculos");
            for (int i = 0; i < veiculos.size(); i++) {
                if (chassi.equalsIgnoreCase(str(veiculos.get(i).getAsJsonObject(), "Chassi"))) {
                    if ("I".equals(str(in, "Modo"))) return Reply.error(2045, "Chassi " + chassi + " já cadastrado.", null);
                    veiculos.set(i, salvo);
                    return Reply.ok(null);
                }
            }
            if (!"I".equals(str(in, "Modo"))) return Reply.error(2047, "Veículo " + chassi + " não encontrado.", null);
            veiculos.add(salvo);
            return Reply.ok(null);
        }
    }

    /**
     * ATUALIZA_ATENDIMENTO: {Filial, Contato (the agenda's code), ClienteAguarda "S"|"N",
     * DtaPrevisao "dd/MM/yyyy HH:mm:ss"} -> Resposta; the board's agenda keeps both.
     */
    private Reply atualizaAtendimento(Request req) {
        JsonObject in = req.json();
        String filial = codigoFilial(in);
        synchronized (store) {
            JsonObject agenda = agenda(filial, str(in, "Contato"));
            if (agenda == null) return Reply.error(2042, "Agendamento " + str(in, "Contato") + " não encontrado.", null);
            String previsao = str(in, "DtaPrevisao");
            agenda.addProperty("ClienteAguarda", str(in, "ClienteAguarda"));
            agenda.addProperty("DataPrevisaoEntrega", previsao.length() >= 16 ? previsao.substring(0, 16) : previsao);
        }
        return Reply.ok(null);
    }
}
