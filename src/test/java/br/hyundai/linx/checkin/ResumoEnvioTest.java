/*
 * Tests the Resumo tab of the check-in screen: signatures, photo deletion, sending the check-in
 * and its PDF, and a save the server refuses. The class registers two shadow classes from
 * CheckinOsTest, through Config, for its Robolectric runs. Server state is read from the Store
 * under its lock and returned as deep copies, and signatures and photos are found by their
 * Observacao inside the check-in's Evidencias array. Activities the check-in starts for a result
 * are built from the recorded intent, and their result is handed back with receiveResult, because
 * Robolectric records started activities without running them.
 */
package br.hyundai.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import dmsstandin.DmsServer;
import dmsstandin.Store;
import linx.lib.util.PreferenceHelper;

/** Resumo: signatures, sending the check-in and its PDF, and the server's 2035 refusal. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {CheckinOsTest.PdfRendererSombra.class, CheckinOsTest.PaginaSombra.class})
public class ResumoEnvioTest {

    @Rule
    public StandIn standIn = new StandIn();

    // Compares CodigoCheckin as an int and returns a deep copy, so later server writes do not
    // change what a test has already read; an absent check-in raises AssertionError instead of
    // returning null.
    private JsonObject noServidor(int codigo) {
        Store store = standIn.server.store();
        synchronized (store) {
            for (JsonElement e : store.seed("Checkins").getAsJsonArray()) {
                if (e.getAsJsonObject().get("CodigoCheckin").getAsInt() == codigo) return e.getAsJsonObject().deepCopy();
            }
            throw new AssertionError("check-in " + codigo + " não está no servidor");
        }
    }

    // Returns false when the check-in has no Evidencias key yet, and true on the first evidence
    // whose note matches.
    private boolean temEvidencia(int codigo, String observacao) {
        JsonObject c = noServidor(codigo);
        if (!c.has("Evidencias")) return false;
        for (JsonElement e : c.getAsJsonArray("Evidencias")) {
            if (e.getAsJsonObject().get("Observacao").getAsString().equals(observacao)) return true;
        }
        return false;
    }

    /** Gives check-in 8001 on the stand-in one photo of the door. */
    private void fotoDaPorta() {
        // Writes straight into the store under its lock, replacing any Evidencias array of
        // check-in 8001 with one photo (sequence 1); if 8001 is absent nothing changes.
        Store store = standIn.server.store();
        synchronized (store) {
            for (JsonElement e : store.seed("Checkins").getAsJsonArray()) {
                if (e.getAsJsonObject().get("CodigoCheckin").getAsInt() != 8001) continue;
                JsonObject foto = new JsonObject();
                foto.addProperty("SequenciaEvidencia", 1);
                foto.addProperty("Observacao", "Risco na porta");
                foto.addProperty("CodigoParteVeiculo", 20);
                foto.addProperty("CaminhoFoto", "8001/porta.jpg");
                foto.addProperty("IdItemCheckin", "");
                com.google.gson.JsonArray evidencias = new com.google.gson.JsonArray();
                evidencias.add(foto);
                e.getAsJsonObject().add("Evidencias", evidencias);
            }
        }
    }

    /** The consultant signing before the client leaves the checklist's photo menu working. */
    @Test
    public void assinaturaDoConsultorAntesDaDoClienteDeixaAsFotosDoChecklistAbrirem() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5003");
        // Marks the checklist all OK, then selects tab 3, Resumo, where the consultant signs
        // first.
        ChecklistEvidenciasTest.marcarTudoOk(ChecklistEvidenciasTest.abrirChecklist(checkin));
        checkin.getActionBar().setSelectedNavigationItem(3);
        assinar(ChecklistEvidenciasTest.fragmento(checkin, ResumoFragment.class), R.id.bt_checkin_assinatura_consultor, "AssinaturaConsultorCheckin");
        checkin.getActionBar().setSelectedNavigationItem(1);
        ListView lista = ChecklistEvidenciasTest.fragmento(checkin, ChecklistFragment.class).getView().findViewById(R.id.lv_checklist_itens);
        // Taps the evidence icon of the first checklist row; an open popup window is the pass
        // condition.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.iv_evidencia_checklist).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Marks the checklist of check-in 8001, opens its Resumo and, from the grid, its one photo. */
    private ManutencaoEvidenciaActivity abrirFotoPeloResumo(CheckinActivity checkin) {
        ChecklistEvidenciasTest.marcarTudoOk(ChecklistEvidenciasTest.abrirChecklist(checkin));
        checkin.getActionBar().setSelectedNavigationItem(3);
        GridView grade = ChecklistEvidenciasTest.fragmento(checkin, ResumoFragment.class).getView().findViewById(R.id.gvResumoCheckin);
        // Waits until the grid lists exactly one item, the door photo seeded by fotoDaPorta.
        StandIn.until(() -> grade.getAdapter() != null && grade.getAdapter().getCount() == 1);
        grade.performItemClick(grade.getAdapter().getView(0, null, grade), 0, 0);
        // The tap starts an activity for a result; Robolectric only records it, so the test builds
        // ManutencaoEvidenciaActivity from that intent.
        Intent aberta = shadowOf(checkin).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ManutencaoEvidenciaActivity.class, aberta).setup().get();
    }

    /** A photo deleted in the Resumo leaves the check-in's evidences without it and with nothing else added. */
    @Test
    public void fotoExcluidaNoResumoSaiDasEvidenciasDoCheckin() {
        fotoDaPorta();
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5003");
        ManutencaoEvidenciaActivity manutencao = abrirFotoPeloResumo(checkin);
        // Deletes through the menu, confirms, waits for the screen to finish, then returns its
        // result to the check-in as the system would.
        manutencao.onOptionsItemSelected(new RoboMenuItem(R.id.excluir_item_actbar));
        CheckinFlow.dialogo("Tem certeza que deseja excluir esta evidência?").getButton(Dialog.BUTTON_POSITIVE).performClick();
        StandIn.until(manutencao::isFinishing);
        shadowOf(checkin).receiveResult(manutencao.getIntent(), shadowOf(manutencao).getResultCode(), shadowOf(manutencao).getResultIntent());
        GridView grade = ChecklistEvidenciasTest.fragmento(checkin, ResumoFragment.class).getView().findViewById(R.id.gvResumoCheckin);
        // Both the Resumo grid and the check-in's evidence list must be empty, with nothing added
        // in place of the photo.
        assertEquals(0, grade.getAdapter().getCount());
        assertEquals(java.util.Collections.emptyList(), checkin.getEvidencias());
    }

    /** A delete of a photo that gets no answer leaves it a change: saving it then keeps it, with its note. */
    @Test
    public void fotoDoResumoComExclusaoSemRespostaSalvaComoAlteracao() throws Exception {
        fotoDaPorta();
        ManutencaoEvidenciaActivity manutencao = abrirFotoPeloResumo(CheckinFlow.abrirCheckin("consultor", "hyundai123", "5003"));

        int porta = standIn.server.port();
        standIn.server.stop();
        manutencao.onOptionsItemSelected(new RoboMenuItem(R.id.excluir_item_actbar));
        CheckinFlow.dialogo("Tem certeza que deseja excluir esta evidência?").getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Counts the dialogs shown so far and waits for a new one, which is how the failed delete
        // ends; its text is not checked.
        int mostrados = ShadowDialog.getShownDialogs().size();
        StandIn.until(() -> ShadowDialog.getShownDialogs().size() > mostrados);
        standIn.server = DmsServer.start(porta);
        // Puts the door photo on the server again after the restart.
        fotoDaPorta();

        // Saving after the failed delete must keep the photo and its note: one evidence, "Risco na
        // porta".
        manutencao.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_item_actbar));
        StandIn.until(manutencao::isFinishing);
        assertEquals(1, noServidor(8001).getAsJsonArray("Evidencias").size());
        assertEquals("Risco na porta", noServidor(8001).getAsJsonArray("Evidencias").get(0).getAsJsonObject().get("Observacao").getAsString());
    }

    /** Opens a signature popup with its button, and records the signature. */
    private void assinar(ResumoFragment resumo, int botao, String observacao) {
        resumo.getView().findViewById(botao).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE) != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).getText().toString().equals("Gravar Assinatura"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> temEvidencia(8001, observacao));
    }

    @Test
    public void semAssinaturasOEnvioERecusadoComElasOCheckinSaiEOPdfChegaAPasta() throws Exception {
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        CheckinActivity checkin = CheckinFlow.abrirAgenda(recepcao, "5003");
        ChecklistEvidenciasTest.marcarTudoOk(ChecklistEvidenciasTest.abrirChecklist(checkin));
        checkin.getActionBar().setSelectedNavigationItem(3);
        ResumoFragment resumo = ChecklistEvidenciasTest.fragmento(checkin, ResumoFragment.class);

        // Sending with no signature is refused with this message; OK closes it so the signatures
        // can be taken.
        resumo.onOptionsItemSelected(new RoboMenuItem(R.id.enviar_actbar));
        CheckinFlow.dialogo("Assinaturas de recebimento do cliente e a do consultor são obrigatorias.")
                .getButton(Dialog.BUTTON_POSITIVE).performClick();

        assinar(resumo, R.id.bt_checkin_assinatura_cliente, "Assinatura");
        assinar(resumo, R.id.bt_checkin_assinatura_consultor, "AssinaturaConsultorCheckin");

        resumo.onOptionsItemSelected(new RoboMenuItem(R.id.enviar_actbar));
        // The send dialog is recognised by its ll_checklist_enviar view.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ll_checklist_enviar) != null);
        Dialog envio = ShadowDialog.getLatestDialog();
        ((EditText) envio.findViewById(R.id.et_lista_emails_checkin)).setText("frota@example.com");
        envio.findViewById(R.id.ll_checklist_enviar).performClick();

        File pdf = new File(Environment.getExternalStorageDirectory(), "hyundai-mobile/checkins/8001/pdf_8001.pdf");
        // String.valueOf turns a missing toast text into "null" rather than throwing, so the poll
        // simply keeps waiting.
        StandIn.until(() -> "Documento enviado".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(pdf.isFile());
        // ISO_8859_1 maps every byte to one char, so the binary PDF can be searched as text
        // without decoding errors.
        String conteudo = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(conteudo.startsWith("%PDF"));
        assertTrue(conteudo.contains("CHECK-IN 8001"));
        // The typed address and the customer's registered one.
        assertEquals("frota@example.com,paulo.lima@example.com", noServidor(8001).get("EmailsPdf").getAsString());
        assertTrue(!envio.isShowing());

        // Opened again, the check-in brings its signatures back: the send popup opens at once.
        checkin.finish();
        CheckinActivity denovo = CheckinFlow.abrirAgenda(recepcao, "5003");
        // Two evidences, the client and consultant signatures, must come back with the reloaded
        // check-in.
        StandIn.until(() -> denovo.getEvidencias() != null && denovo.getEvidencias().size() == 2);
        denovo.getActionBar().setSelectedNavigationItem(3);
        ResumoFragment resumoDenovo = ChecklistEvidenciasTest.fragmento(denovo, ResumoFragment.class);
        resumoDenovo.onOptionsItemSelected(new RoboMenuItem(R.id.enviar_actbar));
        // A new send dialog, other than envio, must open at once, with no signature refusal in
        // between.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != envio && ShadowDialog.getLatestDialog().findViewById(R.id.ll_checklist_enviar) != null);
    }

    /** With the O.S. open, the delivery signature is saved on the server and shows no error. */
    @Test
    public void assinaturaDeEntregaComOsAbertaChegaAoServidorSemErro() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5004");
        // Appointment 5004 must load check-in 8002, the one whose delivery signature is tested.
        StandIn.until(() -> checkin.getCheckin() != null && checkin.getCheckin().getCodigoCheckin() == 8002);
        checkin.getActionBar().setSelectedNavigationItem(3);
        ResumoFragment resumo = ChecklistEvidenciasTest.fragmento(checkin, ResumoFragment.class);
        resumo.getView().findViewById(R.id.bt_checkin_assinatura_cliente_rec).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE) != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).getText().toString().equals("Gravar Assinatura"));
        // Counts dialogs before pressing save, so only those opened afterwards are examined below.
        int antes = ShadowDialog.getShownDialogs().size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // Done once the server holds the AssinaturaEntrega evidence and no progress dialog is
        // still showing.
        StandIn.until(() -> temEvidencia(8002, "AssinaturaEntrega")
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        // no dialog opened after the signature was saved (the messages of any that did)
        java.util.List<String> abertos = new java.util.ArrayList<>();
        // Collects every dialog opened since the save that is still showing and is not a progress
        // dialog; comparing with an empty list makes any failure print their messages.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(antes, ShadowDialog.getShownDialogs().size())) {
            TextView mensagem = d.findViewById(android.R.id.message);
            if (d.isShowing() && !(d instanceof android.app.ProgressDialog)) abertos.add(mensagem != null ? mensagem.getText().toString() : d.toString());
        }
        assertEquals(java.util.Collections.emptyList(), abertos);
    }

    @Test
    public void erro2035ListaAsMensagensEMarcaOPassanteParaExclusao() {
        // Sets the appointment hours from 00:00 to 23:59, so the current time falls inside them
        // whenever the test runs.
        JsonObject horario = standIn.server.store().seed("ParametrosAgenda").getAsJsonObject();
        horario.addProperty("HoraInicio", "00:00:00");
        horario.addProperty("HoraFim", "23:59:00");
        CheckinActivity checkin = CheckinFlow.abrirPassante(CheckinFlow.abrirQuadro("consultor", "hyundai123"));
        ((EditText) checkin.findViewById(R.id.etCgcCpf)).setText("11144477735");
        checkin.findViewById(R.id.btBuscarCpf).performClick();
        StandIn.until(() -> ((TextView) checkin.findViewById(R.id.etNomeCliente)).getText().toString().equals("ANA MARIA COSTA"));
        ((EditText) checkin.findViewById(R.id.etPlaca)).setText("RST9U12");
        checkin.findViewById(R.id.btBuscarPlaca).performClick();
        StandIn.until(() -> ((TextView) checkin.findViewById(R.id.tvCodigoCheckin)).getText().toString().equals("8101"));
        // Before the save the walk-in is not marked for deletion.
        assertTrue(!PreferenceHelper.isExcluirCheckin(checkin));

        // The vehicle is refused by the server (seed RecusasCheckin) when the check-in is saved.
        checkin.callManterCheckin("A", null);
        // The refusal text must match exactly, including the line breaks and the final newline.
        CheckinFlow.dialogo("Veículo com campanha de recall pendente.\nCheck-in não permitido sem liberação da fábrica.\n")
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After the refusal is acknowledged the walk-in is marked for deletion on the next board
        // load.
        StandIn.until(() -> PreferenceHelper.isExcluirCheckin(checkin));
    }
}
