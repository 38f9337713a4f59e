/*
 * Robolectric tests of the vehicle-condition inspection flow, reached from a mechanic login
 * through the CDT card list and the workshop dashboard. abrirInspecao walks those screens and
 * builds each one from the intent the previous screen started, obtained through proxima. It then
 * calls esperarPassoUm, which waits on static lists and the static step-one fragment of the
 * inspection classes rather than on the activity instance. linha renders rows from the static
 * adapter1, and oficina and salvos read what the app wrote into the "OficinaMecanica" seed of the
 * test server's store.
 */
package br.hyundai.linx.oficina;

import static br.hyundai.linx.oficina.CdtTest.alerta;
import static br.hyundai.linx.oficina.CdtTest.proxima;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.oficina.CDT.CDT;
import br.hyundai.linx.oficina.FichaGerenciamento.OficinaDashboard;
import br.hyundai.linx.oficina.SeisPassos.FotoPopup;
import br.hyundai.linx.oficina.SeisPassos.InspecaoCondicaoVeiculoActivity;
import br.hyundai.linx.oficina.SeisPassos.PrimeiroPassoFragment;

@RunWith(RobolectricTestRunner.class)
public class InspecaoTest {

    /**
     * Rule whose server field gives the tests the store they assert against and stop or query.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** Log in as the mechanic, CDT › the card at this hour › oficina dashboard › inspection, step one loaded. */
    static InspecaoCondicaoVeiculoActivity abrirInspecao(String hora) {
        // The card list fills asynchronously, so the test waits for at least one row before
        // tapping, since tocar needs the row to exist.
        CDT cdt = CdtTest.abrirCdt("mecanico", "oficina456");
        ListView lv = cdt.findViewById(R.id.lv_card);
        StandIn.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // hora picks the card by its time; the tests use "08:00" for an inspection with steps
        // still open and "10:00" for one whose six steps are complete.
        CdtTest.tocar(lv, hora);
        cdt.findViewById(R.id.ib_inspecao_veiculo).performClick();
        // proxima(cdt) supplies the intent the click started, so the dashboard and then the
        // inspection are built as the app would launch them.
        OficinaDashboard os = Robolectric.buildActivity(OficinaDashboard.class, proxima(cdt)).setup().get();
        os.findViewById(R.id.batida).performClick();
        InspecaoCondicaoVeiculoActivity inspecao = Robolectric.buildActivity(InspecaoCondicaoVeiculoActivity.class, proxima(os)).setup().get();
        esperarPassoUm();
        return inspecao;
    }

    /** The six steps load one after the other, then step one is fetched again and shown. */
    static void esperarPassoUm() {
        // Steps three and six must have loaded first because step one is fetched again after the
        // six loads; waiting on step one's size alone could match the earlier load.
        StandIn.until(() -> !InspecaoCondicaoVeiculoActivity.itensChecklistPassoTres.isEmpty());
        StandIn.until(() -> !InspecaoCondicaoVeiculoActivity.itensChecklistPassoSeis.isEmpty());
        // Three is the row count of step one in the seeded data; the activity's passoUm flag being
        // false and the fragment being attached to a window mark step one as shown.
        StandIn.until(() -> InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.size() == 3 && !InspecaoCondicaoVeiculoActivity.passoUm
                && PrimeiroPassoFragment.passoUm != null && PrimeiroPassoFragment.passoUm.isAttachedToWindow());
        // Waits until no progress dialog is the latest one showing, so later clicks do not land
        // while a load is still running.
        StandIn.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A row of step one as the step's list shows it. */
    static View linha(int linha) {
        // Builds a fresh row view on each call, so tests call linha again after a click to read
        // the current state instead of reusing an old view.
        return InspecaoCondicaoVeiculoActivity.adapter1.getView(linha, null, PrimeiroPassoFragment.passoUm);
    }

    private JsonObject oficina() {
        return standIn.server.store().seed("OficinaMecanica").getAsJsonObject();
    }

    private JsonObject salvos(int passo) {
        // The step number is turned into its string key; if the step was never saved, one of these
        // lookups returns null and the chain throws.
        return oficina().getAsJsonObject("Inspecoes").getAsJsonObject("1.1/45120").getAsJsonObject("Passos").getAsJsonObject(String.valueOf(passo));
    }

    @Test
    public void passoRespondidoESalvoVoltaNaProximaCarga() {
        InspecaoCondicaoVeiculoActivity inspecao = abrirInspecao("08:00");
        // Each of the three rows gets a different radio button; rows are keyed from "1" in the
        // store, so row index 1 with rd_2 is saved under key "2" with Ok "N".
        linha(0).findViewById(R.id.rd_1).performClick();
        linha(1).findViewById(R.id.rd_2).performClick();
        linha(2).findViewById(R.id.rd_3).performClick();
        inspecao.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_passo));
        alerta("Passo salvo com sucesso");
        assertEquals("N", salvos(1).getAsJsonObject("2").get("Ok").getAsString());

        // A second activity is built from the same intent, so the checked buttons below can only
        // come from the saved step on the server.
        Robolectric.buildActivity(InspecaoCondicaoVeiculoActivity.class, inspecao.getIntent()).setup();
        esperarPassoUm();
        assertTrue(((RadioButton) linha(0).findViewById(R.id.rd_1)).isChecked());
        assertTrue(((RadioButton) linha(1).findViewById(R.id.rd_2)).isChecked());
        assertTrue(((RadioButton) linha(2).findViewById(R.id.rd_3)).isChecked());
    }

    @Test
    public void passoPosteriorSoAbreDepoisDoAnteriorEEnviarIncompletoAvisaAntesDeFechar() {
        InspecaoCondicaoVeiculoActivity inspecao = abrirInspecao("08:00");
        // Step one is unsaved, so tapping step three only shows the warning and passoAtual stays
        // at 1.
        inspecao.findViewById(R.id.ll_passo3).performClick();
        alerta("Finalize o passo anterior para continuar.");
        assertEquals(1, InspecaoCondicaoVeiculoActivity.passoAtual);

        inspecao.onOptionsItemSelected(new RoboMenuItem(R.id.info));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && CdtTest.texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).contains("Filtro do óleo do motor - PN: 2630035503"));

        // With steps incomplete, sending asks to confirm leaving; the activity keeps running until
        // the positive button is pressed, and no e-mail is recorded.
        inspecao.onOptionsItemSelected(new RoboMenuItem(R.id.enviar_seis_passos));
        AlertDialog aviso = alerta("Todas as informações não enviadas serão perdidas! "
                + "Tem certeza que deseja voltar para a tela de Oficina?");
        assertFalse(inspecao.isFinishing());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(inspecao::isFinishing);
        assertFalse(oficina().has("EmailsEnviados"));
    }

    @Test
    public void fotoDeUmItemChegaAoServidor() throws Exception {
        // Mounted external storage lets the capture below get an output file path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        abrirInspecao("08:00");
        // The camera button of row index 1 starts FotoPopup from the application context, carrying
        // that row index as the "index" extra.
        linha(1).findViewById(R.id.btn_camera).performClick();
        Intent abrir = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, abrir.getIntExtra("index", -1));
        FotoPopup popup = Robolectric.buildActivity(FotoPopup.class, abrir).setup().get();

        popup.findViewById(R.id.img_1).performClick();
        // The popup asks the camera for a result with EXTRA_OUTPUT; the test writes a 40x30 JPEG
        // at that path itself in place of a real camera.
        Intent camera = shadowOf(popup).getNextStartedActivityForResult().intent;
        Uri destino = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(destino.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) popup.findViewById(R.id.edit3)).setText("Freio com folga");
        popup.findViewById(R.id.btn_salvar_foto).performClick();
        StandIn.until(popup::isFinishing);

        JsonObject foto = oficina().getAsJsonObject("Inspecoes").getAsJsonObject("1.1/45120").getAsJsonObject("Fotos")
                .getAsJsonArray("1/2").get(0).getAsJsonObject();
        assertEquals("Freio com folga", foto.get("Observacao").getAsString());
        // The stored byte count must equal the size of the file written above, and the stored path
        // must match the evidence attached in memory to row index 1.
        assertEquals(new File(destino.getPath()).length(), foto.get("Bytes").getAsLong());
        assertEquals("image/jpg", foto.get("TipoArquivo").getAsString());
        assertEquals(foto.get("CaminhoFoto").getAsString(),
                InspecaoCondicaoVeiculoActivity.itensChecklistPassoUm.get(1).getEvidencia().get(0).getCaminhoFoto());
    }

    @Test
    public void comOsSeisPassosCompletosConcluirEnviaOChecklistPorEmail() {
        // The "10:00" card has all six steps done, so sending opens the conclusion dialog with the
        // e-mail field instead of the leave warning.
        InspecaoCondicaoVeiculoActivity inspecao = abrirInspecao("10:00");
        inspecao.onOptionsItemSelected(new RoboMenuItem(R.id.enviar_seis_passos));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_envio_seis_passos) != null);
        Dialog conclusao = ShadowDialog.getLatestDialog();
        // The consultant-signature button opens an alert; confirming it uploads the signature to
        // the "EvidenciasOs" seed, which the test polls because the upload finishes later.
        conclusao.findViewById(R.id.bt_seis_passos_assinatura_consultor).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != conclusao);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject porOs = standIn.server.store().seed("EvidenciasOs").getAsJsonObject();
        StandIn.until(() -> porOs.has("1.1/45133") && porOs.getAsJsonArray("1.1/45133").size() > 0);
        JsonObject assinatura = porOs.getAsJsonArray("1.1/45133").get(0).getAsJsonObject();
        assertEquals("AssinaturaSeisPassos", assinatura.get("Observacao").getAsString());
        assertEquals(190, assinatura.get("CodigoParteVeiculo").getAsInt());
        ((EditText) conclusao.findViewById(R.id.et_envio_seis_passos)).setText("ana.costa@example.com;oficina@example.com");
        conclusao.findViewById(R.id.bt_confirmar_seis_passos).performClick();
        StandIn.until(inspecao::isFinishing);

        JsonObject email = oficina().getAsJsonArray("EmailsEnviados").get(0).getAsJsonObject();
        assertEquals("ana.costa@example.com;oficina@example.com", email.get("EmailEnvio").getAsString());
        assertEquals(45133, email.get("NroOs").getAsInt());
        // The PDF must also exist in the store at the path the e-mail record names.
        assertEquals("checklist-mecanico/1.1/45133/checklist_45133.pdf", email.get("DiretorioArquivo").getAsString());
        assertTrue(standIn.server.store().arquivo("checklist-mecanico/1.1/45133/checklist_45133.pdf") != null);
        assertEquals("Envio do e-mail da Inpeção da Condição do Veiculo realizado com sucesso!", ShadowToast.getTextOfLatestToast());
    }
}
