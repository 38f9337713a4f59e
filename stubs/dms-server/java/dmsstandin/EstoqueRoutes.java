/*
 * Stand-in for the dealer's DMS server, written for tests and local runs.
 * Stock operations (Consulta de Estoque): search, reservation, vehicle photos.
 */
package dmsstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * State: seed-outros.json's "ConsultaEstoque" object, kept live: Veiculos in the shape the app's
 * Estoque reads (plus the server-side ReservadoPor), DiasReserva, and the photos sent, kept by
 * their CaminhoFoto in the store's files. Photos named in the seed (vehicles' FotosVeiculo, the
 * evaluation's views) are served as generated solid images.
 */
final class EstoqueRoutes {

    private static final String DISPONIVEL = "Disponível";

    /** Photos received by manterFotoVeiculo and manterReparoVeiculo, by CaminhoFoto. */

    private EstoqueRoutes() {
    }

    static void register(DmsServer server) {
        Store store = server.store();
        JsonObject dados = store.seed("ConsultaEstoque").getAsJsonObject();

        server.route("POST", "/Services/ConsultaEstoque.dll/buscarVeiculos", true, true, req -> {
            JsonObject in = req.json();
            JsonObject filial = Request.object(in, "Filial");
            if (filial == null) return Reply.error(2401, "Filial não informada.", null);
            String codigoFilial = Request.string(filial, "CodigoFilial");
            String modelo = Request.string(in, "DescricaoModelo");
            JsonArray disponibilidades = in.has("Disponibilidades") ? in.getAsJsonArray("Disponibilidades") : null;
            JsonObject intervalo = Request.object(in, "IntervaloResultado");
            int inicio = intervalo == null ? 1 : Integer.parseInt(Request.string(intervalo, "Inicio"));
            int quantidade = intervalo == null ? 20 : Integer.parseInt(Request.string(intervalo, "Quantidade"));
            synchronized (dados) {
                JsonArray achados = new JsonArray();
                for (JsonElement e : dados.getAsJsonArray("Veiculos")) {
                    JsonObject v = e.getAsJsonObject();
                    String disponibilidade = v.getAsJsonObject("Disponibilidade").get("Descricao").getAsString();
                    if (!filial(v).equals(codigoFilial)) continue;
                    if (modelo != null && !v.get("DescricaoModelo").getAsString().toUpperCase().contains(modelo.trim().toUpperCase())) continue;
                    if (disponibilidades != null && !disponibilidades.contains(new JsonPrimitive(disponibilidade))) continue;
                    JsonObject publico = v.deepCopy();
                    publico.remove("ReservadoPor");
                    achados.add(publico);
                }
                JsonArray pagina = new JsonArray();
                for (int i = inicio - 1; i >= 0 && i < achados.size() && pagina.size() < quantidade; i++) pagina.add(achados.get(i));
                JsonObject out = new JsonObject();
                out.add("Veiculos", pagina);
                out.addProperty("TotalRegistros", achados.size());
                return Reply.ok(out);
            }
        });

        server.route("POST", "/Services/ConsultaEstoque.dll/manterReservaVeiculo", true, true, req -> {
            JsonObject in = req.json();
            JsonObject user = store.userByCode(Request.string(in, "CodigoUsuario"));
            if (user == null) return Reply.error(2402, "Usuário não encontrado.", null);
            synchronized (dados) {
                JsonObject v = null;
                for (JsonElement e : dados.getAsJsonArray("Veiculos")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("Chassi").getAsString().equals(Request.string(in, "Chassi")) && filial(c).equals(Request.string(in, "CodigoFilial"))) v = c;
                }
                if (v == null) return Reply.error(2403, "Veículo não encontrado no estoque da filial.", null);
                JsonObject disponibilidade = v.getAsJsonObject("Disponibilidade");
                if (!DISPONIVEL.equals(disponibilidade.get("Descricao").getAsString())) {
                    return Reply.error(2404, "Veículo " + v.get("Chassi").getAsString() + " não está disponível ("
                            + disponibilidade.get("Descricao").getAsString() + ").", null);
                }
                disponibilidade.addProperty("Descricao", "RESERVADO");
                disponibilidade.addProperty("Cor", "#d0c70f");
                v.add("ReservadoPor", user.get("CodigoUsuario"));
                String ate = LocalDate.now().plusDays(dados.get("DiasReserva").getAsInt()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
                JsonObject out = new JsonObject();
                out.addProperty("MensagemConfirmacao", "Veículo " + v.get("DescricaoModelo").getAsString() + " (chassi "
                        + v.get("Chassi").getAsString() + ") reservado para " + user.get("NomeUsuario").getAsString() + " até " + ate + ".");
                return Reply.ok(out);
            }
        });

        // Modo I adds the photo to the vehicle (TipoFoto C: by chassi) or to every vehicle of the
        // model (M); A makes CaminhoFoto the cover of the vehicles named ("chassi[,modelo]"); E removes it.
        server.route("POST", "/Services/LinxDMSMobile.dll/manterFotoVeiculo", true, true, req -> {
            Map<String, Request.Parte> parts = req.partes();
            String modo = OutrosRoutes.field(parts, "Modo");
            String tipo = OutrosRoutes.field(parts, "TipoFoto");
            String[] ids = String.valueOf(OutrosRoutes.field(parts, "IdentificadorVeiculo")).split(",");
            synchronized (dados) {
                JsonArray alvos = new JsonArray();
                for (JsonElement e : dados.getAsJsonArray("Veiculos")) {
                    JsonObject v = e.getAsJsonObject();
                    boolean porChassi = v.get("Chassi").getAsString().equals(ids[0]);
                    boolean porModelo = v.get("Modelo").getAsString().equals("M".equals(tipo) ? ids[0] : ids.length > 1 ? ids[1] : null);
                    if ("M".equals(tipo) ? porModelo : porChassi) alvos.add(v);
                }
                if (alvos.size() == 0) return Reply.error(2405, "Veículo não encontrado: " + ids[0], null);
                String caminho = OutrosRoutes.field(parts, "CaminhoFoto");
                if ("I".equals(modo)) {
                    Request.Parte imagem = parts.get("Imagem");
                    if (imagem == null || imagem.bytes.length == 0) return Reply.error(2406, "Foto não enviada.", null);
                    int n = dados.get("ProximaFoto").getAsInt();
                    dados.addProperty("ProximaFoto", n + 1);
                    caminho = ids[0] + "_" + n + ".jpg";
                    store.guardarArquivo(caminho, imagem.bytes);
                    for (JsonElement v : alvos) v.getAsJsonObject().getAsJsonArray("FotosVeiculo").add(caminho);
                } else if ("A".equals(modo) || "E".equals(modo)) {
                    boolean achou = false;
                    for (JsonElement e : alvos) {
                        JsonObject v = e.getAsJsonObject();
                        if (!v.getAsJsonArray("FotosVeiculo").contains(new JsonPrimitive(caminho))) continue;
                        achou = true;
                        if ("A".equals(modo)) {
                            v.addProperty("FotoCapa", caminho);
                        } else {
                            v.getAsJsonArray("FotosVeiculo").remove(new JsonPrimitive(caminho));
                            if (v.has("FotoCapa") && caminho.equals(v.get("FotoCapa").getAsString())) v.remove("FotoCapa");
                        }
                    }
                    if (!achou) return Reply.error(2407, "Foto " + caminho + " não pertence ao veículo.", null);
                } else {
                    return Reply.error(2408, "Modo inválido: " + modo, null);
                }
                JsonObject out = new JsonObject();
                out.addProperty("CaminhoFoto", caminho);
                return Reply.ok(out);
            }
        });

        // GET ?imagem=<CaminhoFoto>&reduzido=S|N&altura=&largura=: the image bytes.
        server.route("GET", "/Services/LinxDMSMobile.dll/recuperarFotoVeiculo", false, false, req -> {
            String imagem = req.query("imagem");
            byte[] foto;
            synchronized (dados) {
                foto = store.arquivo(imagem);
                if (foto == null && imagem != null && dados.getAsJsonArray("FotosGeradas").contains(new JsonPrimitive(imagem))) foto = gerada(imagem);
            }
            return foto == null ? Reply.failure(404, "Foto não encontrada: " + imagem) : Reply.bytes(200, "image/jpeg", foto);
        });
    }

    private static String filial(JsonObject v) {
        return v.get("Empresa").getAsInt() + "." + v.get("Revenda").getAsInt();
    }

    /** A solid image whose colour comes from the name, for photos the seed names. */
    private static byte[] gerada(String nome) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(nome.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
