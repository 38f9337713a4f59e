/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Sales floor operations: ficha de atendimento (client search, open atendimentos, sales consultants,
 * saving a ficha) and proposta approval.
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
 * Data in seed-vendas.json: FichaAtendimento {BuscaAtendimentos: [filiais that check open
 * atendimentos], Clientes, Atendimentos (Situacao "A" open), ConsultoresVenda (per CodigoFilial)},
 * Propostas (Situacao "P" pending, "A" approved, "R" rejected, "N" back to renegotiation) and
 * DecisoesProposta. Saved fichas are appended to Atendimentos; decisions change the proposta's
 * Situacao and are appended to DecisoesProposta, in memory.
 */
final class VendasRoutes {

    /** Funcionalidade of the Aprovação de Proposta tile. */
    private static final int FUNCIONALIDADE_APROVACAO_PROPOSTA = 6;
    private static final int QUANTIDADE_PADRAO = 20;
    /** What the list load brings of each proposta; the load by code brings everything. */
    private static final String[] PROPOSTA_LISTA_KEYS = {"CodigoProposta", "DataProposta", "NomeCliente", "NomeVendedor", "Veiculo"};
    /** Server-side keys of a proposta, never sent. */
    private static final String[] PROPOSTA_INTERNAS = {"CodigoFilial", "Situacao"};

    private VendasRoutes() {
    }

    static void register(DmsServer server) {
        Store store = server.store();

        // BUSCAR_CLIENTES: {Filial, CPFCNPJ, DDDTelefone, Telefone, CodigoCliente, NomeCliente,
        // IntervaloResultado{Inicio,Quantidade}} (BuscarClientesChamada) -> {Clientes, TotalRegistros,
        // BuscaAtendimentos} (BuscarClientesResposta). Given criteria must all match; the name is
        // matched anywhere in NomeCliente; pages start at Inicio (1 = first record). Every client is
        // sent with Telefone and Celular ("" when it has none).
        server.route("POST", "/Services/FichaAtendimento.dll/buscarClientes", true, true, req -> {
            JsonObject in = req.json();
            JsonObject vazio = new JsonObject();
            vazio.add("Clientes", new JsonArray());
            vazio.addProperty("TotalRegistros", 0);
            String codigoFilial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            if (codigoFilial == null) {
                return Reply.error(2012, "Filial não informada.", vazio);
            }
            String nome = texto(in, "NomeCliente").toUpperCase();
            String cpfCnpj = digitos(Request.string(in, "CPFCNPJ"));
            String telefone = digitos(Request.string(in, "DDDTelefone")) + digitos(Request.string(in, "Telefone"));
            String codigo = texto(in, "CodigoCliente");
            if (nome.isEmpty() && cpfCnpj.isEmpty() && telefone.isEmpty() && codigo.isEmpty()) {
                return Reply.error(2001, "Informe o nome, o CPF/CNPJ ou o telefone do cliente.", vazio);
            }
            if (!nome.isEmpty() && nome.length() < 3) {
                return Reply.error(2002, "Informe ao menos 3 letras do nome do cliente.", vazio);
            }
            List<JsonObject> encontrados = new ArrayList<>();
            JsonObject ficha = ficha(store);
            synchronized (store) {
                for (JsonElement e : Store.array(ficha, "Clientes")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!nome.isEmpty() && !texto(c, "NomeCliente").toUpperCase().contains(nome)) continue;
                    if (!cpfCnpj.isEmpty() && !digitos(Request.string(c, "CPFCNPJ")).equals(cpfCnpj)) continue;
                    if (!telefone.isEmpty() && !temTelefone(c, telefone)) continue;
                    if (!codigo.isEmpty() && !texto(c, "CodigoCliente").equals(codigo)) continue;
                    JsonObject copia = c.deepCopy();
                    for (String key : new String[] {"Telefone", "Celular"}) if (!copia.has(key)) copia.addProperty(key, "");
                    encontrados.add(copia);
                }
            }
            encontrados.sort(Comparator.comparing(c -> texto(c, "NomeCliente")));
            JsonObject out = new JsonObject();
            out.add("Clientes", pagina(encontrados, Request.object(in, "IntervaloResultado")));
            out.addProperty("TotalRegistros", encontrados.size());
            boolean buscaAtendimentos = false;
            for (JsonElement f : Store.array(ficha, "BuscaAtendimentos")) buscaAtendimentos |= f.getAsString().equals(codigoFilial);
            out.addProperty("BuscaAtendimentos", buscaAtendimentos);
            return Reply.ok(out);
        });

        // BUSCAR_ATENDIMENTO_ABERTO: {Filial, Cliente{CodigoCliente, NomeCliente, CPFCNPJ, DDDTelefone,
        // Telefone, DDDCelular, Celular}, IntervaloResultado} (BuscarAtendimentoAbertoChamada) ->
        // {Atendimentos:[{NumeroFicha, NomeConsultorVenda, DataAtendimento}]}: the client's open
        // atendimentos in the filial, by CodigoCliente (by CPFCNPJ when the code is 0 or absent).
        server.route("POST", "/Services/FichaAtendimento.dll/buscarAtendimentoAberto", true, true, req -> {
            JsonObject in = req.json();
            JsonObject vazio = new JsonObject();
            vazio.add("Atendimentos", new JsonArray());
            String codigoFilial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            JsonObject cliente = Request.object(in, "Cliente");
            if (codigoFilial == null || cliente == null) {
                return Reply.error(2013, "Informe a filial e o cliente.", vazio);
            }
            String codigo = texto(cliente, "CodigoCliente");
            String cpfCnpj = digitos(Request.string(cliente, "CPFCNPJ"));
            boolean porCodigo = !codigo.isEmpty() && !codigo.equals("0");
            if (!porCodigo) {
                codigo = null;
                synchronized (store) {
                    for (JsonElement e : Store.array(ficha(store), "Clientes")) {
                        if (!cpfCnpj.isEmpty() && digitos(Request.string(e.getAsJsonObject(), "CPFCNPJ")).equals(cpfCnpj)) {
                            codigo = texto(e.getAsJsonObject(), "CodigoCliente");
                        }
                    }
                }
            }
            List<JsonObject> abertos = new ArrayList<>();
            synchronized (store) {
                for (JsonElement e : Store.array(ficha(store), "Atendimentos")) {
                    JsonObject a = e.getAsJsonObject();
                    if (texto(a, "CodigoCliente").equals(codigo) && texto(a, "CodigoFilial").equals(codigoFilial)
                            && "A".equals(texto(a, "Situacao"))) {
                        JsonObject out = new JsonObject();
                        for (String key : new String[] {"NumeroFicha", "NomeConsultorVenda", "DataAtendimento"}) out.add(key, a.get(key));
                        abertos.add(out);
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("Atendimentos", pagina(abertos, Request.object(in, "IntervaloResultado")));
            out.addProperty("TotalRegistros", abertos.size());
            return Reply.ok(out);
        });

        // CARREGAR_PROPOSTAS: {Filial, CodigoProposta} (CarregarPropostasChamada) -> {Propostas}
        // (CarregarPropostasResposta). "" lists the filial's pending propostas (header keys only,
        // oldest first); a code gives that proposta with Acessorios, Custos, OutrasReceitasDespesas
        // and ResultadoPresente/ResultadoHistorico (the signed sum of its Custos).
        server.route("POST", "/Services/AprovacaoProposta.dll/carregarPropostas", true, true, req -> {
            JsonObject in = req.json();
            JsonObject vazio = new JsonObject();
            vazio.add("Propostas", new JsonArray());
            String codigoFilial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            if (codigoFilial == null) {
                return Reply.error(2012, "Filial não informada.", vazio);
            }
            String codigo = texto(in, "CodigoProposta");
            JsonArray propostas = new JsonArray();
            synchronized (store) {
                if (codigo.isEmpty()) {
                    List<JsonObject> pendentes = new ArrayList<>();
                    for (JsonElement e : propostas(store)) {
                        JsonObject p = e.getAsJsonObject();
                        if (texto(p, "CodigoFilial").equals(codigoFilial) && "P".equals(texto(p, "Situacao"))) pendentes.add(p);
                    }
                    pendentes.sort(Comparator.comparing(p -> data(texto(p, "DataProposta"))));
                    for (JsonObject p : pendentes) {
                        JsonObject out = new JsonObject();
                        for (String key : PROPOSTA_LISTA_KEYS) if (p.has(key)) out.add(key, p.get(key));
                        propostas.add(out);
                    }
                } else {
                    JsonObject p = proposta(store, codigoFilial, codigo);
                    if (p == null) {
                        return Reply.error(2003, "Proposta " + codigo + " não encontrada na filial " + codigoFilial + ".", vazio);
                    }
                    JsonObject out = p.deepCopy();
                    for (String key : PROPOSTA_INTERNAS) out.remove(key);
                    out.addProperty("ResultadoPresente", resultado(p, "ValorPresente"));
                    out.addProperty("ResultadoHistorico", resultado(p, "ValorHistorico"));
                    propostas.add(out);
                }
            }
            JsonObject out = new JsonObject();
            out.add("Propostas", propostas);
            return Reply.ok(out);
        });

        // APROVAR_REJEITAR_PROPOSTA: {Filial, CodigoProposta, CodigoUsuario, Decisao, Renegociar}
        // (AprovarRejeitarPropostaChamada) -> envelope. Decisao true approves; false rejects, or with
        // Renegociar sends it back to the seller. Only a pending proposta can be decided, by a user
        // with the Aprovação de Proposta funcionalidade in that filial.
        server.route("POST", "/Services/AprovacaoProposta.dll/aprovarRejeitarProposta", true, true, req -> {
            JsonObject in = req.json();
            String codigoFilial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            String codigo = texto(in, "CodigoProposta");
            String codigoUsuario = texto(in, "CodigoUsuario");
            JsonObject user = store.userByCode(codigoUsuario);
            if (user == null) {
                return Reply.error(2011, "Usuário " + codigoUsuario + " não encontrado.", null);
            }
            if (codigoFilial == null || !podeAprovar(user, codigoFilial)) {
                return Reply.error(2006, "Usuário sem permissão para aprovar propostas na filial " + codigoFilial + ".", null);
            }
            boolean decisao = "true".equalsIgnoreCase(texto(in, "Decisao"));
            boolean renegociar = "true".equalsIgnoreCase(texto(in, "Renegociar"));
            String situacao = decisao ? "A" : renegociar ? "N" : "R";
            synchronized (store) {
                JsonObject p = proposta(store, codigoFilial, codigo);
                if (p == null) {
                    return Reply.error(2003, "Proposta " + codigo + " não encontrada na filial " + codigoFilial + ".", null);
                }
                if (!"P".equals(texto(p, "Situacao"))) {
                    return Reply.error(2005, "A proposta " + codigo + " já foi " + descricao(texto(p, "Situacao")) + ".", null);
                }
                p.addProperty("Situacao", situacao);
                JsonObject decisaoGravada = new JsonObject();
                decisaoGravada.addProperty("CodigoProposta", codigo);
                decisaoGravada.addProperty("CodigoFilial", codigoFilial);
                decisaoGravada.addProperty("Situacao", situacao);
                decisaoGravada.addProperty("CodigoUsuario", codigoUsuario);
                decisaoGravada.addProperty("Data", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
                decisoes(store).add(decisaoGravada);
            }
            return Reply.ok("Proposta " + codigo + " " + descricao(situacao) + ".", null);
        });

        // CARREGAR_STATUS_CONSULTOR_VENDA: {Filial} -> {ConsultoresVenda:[{CodigoConsultorVenda,
        // NomeConsultorVenda, Status, TotalAtendimentos}]} (ConsultorVenda): the filial's sales
        // consultants, Status "1" available, "2" busy, "3" absent.
        server.route("POST", "/Services/FichaAtendimento.dll/carregarStatusConsultorVenda", true, true, req -> {
            JsonObject vazio = new JsonObject();
            vazio.add("ConsultoresVenda", new JsonArray());
            String codigoFilial = Request.string(Request.object(req.json(), "Filial"), "CodigoFilial");
            if (codigoFilial == null) {
                return Reply.error(2012, "Filial não informada.", vazio);
            }
            JsonArray consultores = new JsonArray();
            synchronized (store) {
                for (JsonElement e : Store.array(ficha(store), "ConsultoresVenda")) {
                    if (!texto(e.getAsJsonObject(), "CodigoFilial").equals(codigoFilial)) continue;
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.remove("CodigoFilial");
                    consultores.add(c);
                }
            }
            JsonObject out = new JsonObject();
            out.add("ConsultoresVenda", consultores);
            return Reply.ok(out);
        });

        // MANTER_FICHA_ATENDIMENTO: {Filial, CodigoUsuario, Cliente{CodigoCliente, NomeCliente, CPFCNPJ,
        // DataNascimento, Cep, TipoVia, Endereco, Bairro, Cidade, Estado, DDDTelefone, Telefone,
        // DDDCelular, Celular, Email}, CodigoConsultorVenda} (ManterFichaAtendimentoChamada) ->
        // {NumeroFicha}. Stores the ficha as an open atendimento (Situacao "A", numbered after the
        // highest NumeroFicha, the Cliente as sent) and adds one to the consultant's TotalAtendimentos.
        // A client without a code (0) is the one with its CPFCNPJ, or is registered under the next code.
        server.route("POST", "/Services/FichaAtendimento.dll/manterFichaAtendimento", true, true, req -> {
            JsonObject in = req.json();
            String codigoFilial = Request.string(Request.object(in, "Filial"), "CodigoFilial");
            JsonObject cliente = Request.object(in, "Cliente");
            if (codigoFilial == null || cliente == null) {
                return Reply.error(2013, "Informe a filial e o cliente.", null);
            }
            if (texto(cliente, "NomeCliente").isEmpty()) {
                return Reply.error(2007, "Informe o nome do cliente.", null);
            }
            String codigoConsultor = texto(in, "CodigoConsultorVenda");
            JsonObject out = new JsonObject();
            synchronized (store) {
                JsonObject consultor = null;
                for (JsonElement e : Store.array(ficha(store), "ConsultoresVenda")) {
                    JsonObject c = e.getAsJsonObject();
                    if (texto(c, "CodigoFilial").equals(codigoFilial) && texto(c, "CodigoConsultorVenda").equals(codigoConsultor)) consultor = c;
                }
                if (consultor == null) {
                    return Reply.error(2008, "Consultor de vendas " + codigoConsultor + " não encontrado na filial " + codigoFilial + ".", null);
                }
                String codigoCliente = codigoCliente(store, cliente);
                if (codigoCliente == null) {
                    return Reply.error(2009, "Cliente " + texto(cliente, "CodigoCliente") + " não encontrado.", null);
                }
                int numero = 0;
                for (JsonElement e : Store.array(ficha(store), "Atendimentos")) numero = Math.max(numero, numero(texto(e.getAsJsonObject(), "NumeroFicha"), 0));
                JsonObject atendimento = new JsonObject();
                atendimento.addProperty("CodigoCliente", codigoCliente);
                atendimento.addProperty("CodigoFilial", codigoFilial);
                atendimento.addProperty("NumeroFicha", String.valueOf(numero + 1));
                atendimento.addProperty("CodigoConsultorVenda", codigoConsultor);
                atendimento.add("NomeConsultorVenda", consultor.get("NomeConsultorVenda"));
                atendimento.addProperty("DataAtendimento", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                atendimento.addProperty("Situacao", "A");
                atendimento.addProperty("CodigoUsuario", texto(in, "CodigoUsuario"));
                atendimento.add("Cliente", cliente);
                Store.array(ficha(store), "Atendimentos").add(atendimento);
                consultor.addProperty("TotalAtendimentos", consultor.get("TotalAtendimentos").getAsInt() + 1);
                out.addProperty("NumeroFicha", String.valueOf(numero + 1));
            }
            return Reply.ok(out);
        });
    }

    /**
     * CodigoCliente of the ficha's client: the given code if it is registered (null if not); for
     * code 0 the client with the same CPFCNPJ, else the client is added to Clientes under the next code.
     */
    private static String codigoCliente(Store store, JsonObject cliente) {
        String codigo = texto(cliente, "CodigoCliente");
        boolean porCodigo = !codigo.isEmpty() && !codigo.equals("0");
        String cpfCnpj = digitos(Request.string(cliente, "CPFCNPJ"));
        JsonArray clientes = Store.array(ficha(store), "Clientes");
        int maior = 0;
        for (JsonElement e : clientes) {
            String c = texto(e.getAsJsonObject(), "CodigoCliente");
            if (porCodigo ? c.equals(codigo) : !cpfCnpj.isEmpty() && digitos(Request.string(e.getAsJsonObject(), "CPFCNPJ")).equals(cpfCnpj)) return c;
            maior = Math.max(maior, numero(c, 0));
        }
        if (porCodigo) return null;
        JsonObject novo = cliente.deepCopy();
        novo.addProperty("CodigoCliente", String.valueOf(maior + 1));
        clientes.add(novo);
        return String.valueOf(maior + 1);
    }

    private static JsonObject ficha(Store store) {
        JsonElement e = store.seed("FichaAtendimento");
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray propostas(Store store) {
        JsonElement e = store.seed("Propostas");
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray decisoes(Store store) {
        JsonElement e = store.seed("DecisoesProposta");
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject proposta(Store store, String codigoFilial, String codigo) {
        for (JsonElement e : propostas(store)) {
            JsonObject p = e.getAsJsonObject();
            if (texto(p, "CodigoProposta").equals(codigo) && texto(p, "CodigoFilial").equals(codigoFilial)) return p;
        }
        return null;
    }

    private static boolean podeAprovar(JsonObject user, String codigoFilial) {
        for (JsonElement a : Store.array(user, "Filiais")) {
            JsonObject acesso = a.getAsJsonObject();
            if (!texto(acesso, "CodigoFilial").equals(codigoFilial)) continue;
            for (JsonElement f : Store.array(acesso, "Funcionalidades")) {
                if (f.getAsInt() == FUNCIONALIDADE_APROVACAO_PROPOSTA) return true;
            }
        }
        return false;
    }

    private static String descricao(String situacao) {
        switch (situacao) {
            case "A": return "aprovada";
            case "R": return "rejeitada";
            case "N": return "devolvida para renegociação";
            default: return "decidida";
        }
    }

    /** Sum of the proposta's Custos, each with its SinalCusto ("-" subtracts). */
    private static double resultado(JsonObject proposta, String valor) {
        double total = 0;
        for (JsonElement e : Store.array(proposta, "Custos")) {
            JsonObject c = e.getAsJsonObject();
            double v = c.get(valor).getAsDouble();
            total += "-".equals(texto(c, "SinalCusto")) ? -v : v;
        }
        return Math.round(total * 100) / 100.0;
    }

    /** Records Inicio (1 = first) to Inicio + Quantidade - 1; 1 and 20 when not given. */
    private static JsonArray pagina(List<JsonObject> registros, JsonObject intervalo) {
        int inicio = numero(Request.string(intervalo, "Inicio"), 1);
        int quantidade = numero(Request.string(intervalo, "Quantidade"), QUANTIDADE_PADRAO);
        JsonArray out = new JsonArray();
        for (int i = Math.max(inicio, 1) - 1; i < registros.size() && out.size() < quantidade; i++) out.add(registros.get(i));
        return out;
    }

    private static int numero(String texto, int padrao) {
        try {
            return texto == null ? padrao : Integer.parseInt(texto.trim());
        } catch (NumberFormatException e) {
            throw new Request.BadRequest("número inválido: " + texto);
        }
    }

    private static boolean temTelefone(JsonObject cliente, String telefone) {
        for (String key : new String[] {"Telefone", "Celular", "Comercial"}) {
            String ddd = digitos(Request.string(cliente, "DDD" + key));
            String numero = digitos(Request.string(cliente, key));
            if (!numero.isEmpty() && (ddd + numero).equals(telefone)) return true;
        }
        return false;
    }

    private static String texto(JsonObject o, String key) {
        String s = Request.string(o, key);
        return s == null ? "" : s.trim();
    }

    private static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** "dd/MM/yyyy HH:mm:ss" as yyyyMMddHHmmss, for ordering. */
    private static String data(String s) {
        return s.length() < 10 ? s : s.substring(6, 10) + s.substring(3, 5) + s.substring(0, 2) + s.substring(10);
    }
}
