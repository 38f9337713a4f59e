/*
 * Drives the check-in's Checklist and Evidências tabs with Robolectric against the server held by
 * the StandIn rule, then reads that server's stored check-in JSON to see what the app sent.
 * Helpers wait for a fragment's view, open the Checklist tab once check-in 8001 has loaded, tap
 * radio marks and category buttons on adapter rows, and fetch photos over HTTP. The tests never
 * press a plain save on the checklist: switching category or tab is what sends the check-in, so
 * each assertion first polls the server with StandIn.until. The Evidências tests also read static
 * lists on EvidenciasFragmentHyundai, which keep their contents from one check-in to the next.
 */
package br.hyundai.linx.checkin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import dmsstandin.Store;
import linx.lib.model.checkin.ItemChecklistApollo;
import linx.lib.util.io.ImageLoader;

/** The Checklist tab and the Evidências tab (a mark on the sketch with its photo). */
@RunWith(RobolectricTestRunner.class)
public class ChecklistEvidenciasTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own rule and the
     * server whose store the helpers below read.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** The check-in stored on the stand-in with this code. */
    private JsonObject noServidor(int codigo) {
        // The store is locked while it is scanned, and a deep copy is returned, so a caller
        // compares a snapshot that later server writes cannot change under it.
        Store store = standIn.server.store();
        synchronized (store) {
            for (JsonElement e : store.seed("Checkins").getAsJsonArray()) {
                if (e.getAsJsonObject().get("CodigoCheckin").getAsInt() == codigo) return e.getAsJsonObject().deepCopy();
            }
            // An absent code fails the test at once instead of returning null.
            throw new AssertionError("check-in " + codigo + " não está no servidor");
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragmento(Activity a, Class<T> tipo) {
        // Waits until a fragment of the type has its view, because tab switches attach fragments
        // asynchronously and findViewById on a fragment without a view would fail.
        StandIn.until(() -> {
            for (Fragment f : a.getFragmentManager().getFragments()) {
                if (tipo.isInstance(f) && f.getView() != null) return true;
            }
            return false;
        });
        // This loop does not check for a view, so if two fragments of the type exist it returns
        // the first one in manager order, which may not be the one the wait saw.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (tipo.isInstance(f)) return (T) f;
        }
        return null;
    }

    /** The check-in of agenda 5003 (8001) loaded, on its Checklist tab. */
    static ChecklistFragment abrirChecklist(CheckinActivity checkin) {
        // The code 8001 appearing in the header is the sign that agenda 5003's check-in has
        // loaded; switching tab before that would show an empty checklist.
        StandIn.until(() -> ((TextView) checkin.findViewById(R.id.tvCodigoCheckin)).getText().toString().equals("8001"));
        // Navigation index 1 is the Checklist tab and index 2 the Evidências tab in every test
        // here.
        checkin.getActionBar().setSelectedNavigationItem(1);
        return fragmento(checkin, ChecklistFragment.class);
    }

    /** Taps a mark (R.id.rb_checkin_checklist_ok / _reparo / _nao_aplicavel) on the row of the list shown. */
    static void marcar(ChecklistFragment checklist, int linha, int marca) {
        ListView lista = checklist.getView().findViewById(R.id.lv_checklist_itens);
        // A fresh row is built with a null convertView, so the click acts on a view bound to the
        // item at that position rather than on a row currently on screen.
        View row = lista.getAdapter().getView(linha, null, lista);
        ((RadioButton) row.findViewById(marca)).performClick();
    }

    static ItemChecklistApollo item(ChecklistFragment checklist, int linha) {
        ListView lista = checklist.getView().findViewById(R.id.lv_checklist_itens);
        // Used to read flags that the app sets on the item itself, such as the wear flag polled in
        // the first test.
        return (ItemChecklistApollo) lista.getAdapter().getItem(linha);
    }

    /** Taps the category button with this title. */
    static void categoria(ChecklistFragment checklist, String titulo) {
        ViewGroup botoes = checklist.getView().findViewById(R.id.ll_categorias_botoes);
        for (int i = 0; i < botoes.getChildCount(); i++) {
            // Buttons are matched by their exact visible title; the first match is clicked and the
            // method returns.
            if (((TextView) botoes.getChildAt(i)).getText().toString().equals(titulo)) {
                botoes.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no button carries the title.
        throw new AssertionError("sem a categoria " + titulo);
    }

    /** Marks every item of the seed's checklist OK, as the user does before the next tabs. */
    static void marcarTudoOk(ChecklistFragment checklist) {
        // The seed's checklist has two items in the first category and one in the engine
        // compartment; after the switch, row 0 is that category's first item.
        marcar(checklist, 0, R.id.rb_checkin_checklist_ok);
        marcar(checklist, 1, R.id.rb_checkin_checklist_ok);
        categoria(checklist, "COMPARTIMENTO DO MOTOR");
        marcar(checklist, 0, R.id.rb_checkin_checklist_ok);
    }

    @Test
    public void checklistPreenchidoSegueComOCheckinEAsRegrasMarcamODesgaste() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5003");
        ChecklistFragment checklist = abrirChecklist(checkin);
        // Rules at the vehicle's 41250 km: item 12 wears from 30000 km.
        StandIn.until(() -> item(checklist, 1).isItemDesgaste());
        // Row 0 marked OK and row 1 marked for repair; the asserts below find them as item code 11
        // with Ok and the next item with Reparar.
        marcar(checklist, 0, R.id.rb_checkin_checklist_ok);
        marcar(checklist, 1, R.id.rb_checkin_checklist_reparo);
        View tela = checklist.getView();
        ((SeekBar) tela.findViewById(R.id.sbCombustivel)).setProgress(48);
        ((EditText) tela.findViewById(R.id.etNumeroPrisma)).setText("13");
        ((EditText) tela.findViewById(R.id.etCorPrisma)).setText("AZUL");
        ((EditText) tela.findViewById(R.id.etObservacao)).setText("Risco na porta traseira");
        // The counter shows what is left of the 150-character limit: the observation has 23
        // characters, and 150 − 23 = 127.
        assertEquals("(127)", ((TextView) tela.findViewById(R.id.tvCountObsSize)).getText().toString());

        // Changing category sends the check-in; the observation text is polled because it is the
        // last field filled, so once it is stored the earlier ones are too.
        categoria(checklist, "COMPARTIMENTO DO MOTOR");
        StandIn.until(() -> noServidor(8001).get("Observacao").getAsString().equals("Risco na porta traseira"));
        JsonObject salvo = noServidor(8001);
        assertEquals(13, salvo.get("NumeroPrisma").getAsInt());
        assertEquals("AZUL", salvo.get("CorPrisma").getAsString());
        // The mileage was not typed in this test; it comes from the vehicle already on the
        // check-in.
        assertEquals(41250, salvo.get("Quilometragem").getAsInt());
        // Bar position 48 is stored as level 2.
        assertEquals(2, salvo.get("NivelCombustivel").getAsInt());
        JsonArray categorias = salvo.getAsJsonArray("CodigosItemChecklistCategoria");
        // Only one category object is sent, the one whose items were marked before the switch.
        assertEquals(1, categorias.size());
        JsonArray itens = categorias.get(0).getAsJsonObject().getAsJsonArray("Itens");
        assertEquals(11, itens.get(0).getAsJsonObject().get("CodigoItemChecklist").getAsInt());
        assertTrue(itens.get(0).getAsJsonObject().get("Ok").getAsBoolean());
        assertTrue(itens.get(1).getAsJsonObject().get("Reparar").getAsBoolean());
    }

    /**
     * Position 12 is stored as level 5, and reopening must put the bar back at 12, so the
     * conversion between position and level round-trips for this value.
     */
    @Test
    public void nivelDeCombustivelGuardadoVoltaNaMesmaPosicaoDaBarra() {
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        CheckinActivity checkin = CheckinFlow.abrirAgenda(recepcao, "5003");
        ChecklistFragment checklist = abrirChecklist(checkin);
        ((SeekBar) checklist.getView().findViewById(R.id.sbCombustivel)).setProgress(12);
        categoria(checklist, "COMPARTIMENTO DO MOTOR");
        StandIn.until(() -> noServidor(8001).get("NivelCombustivel").getAsInt() == 5);

        // The check-in is reopened through the same board, which makes the app load the saved
        // check-in from the server again.
        checkin.finish();
        ChecklistFragment denovo = abrirChecklist(CheckinFlow.abrirAgenda(recepcao, "5003"));
        assertEquals(12, ((SeekBar) denovo.getView().findViewById(R.id.sbCombustivel)).getProgress());
    }

    @Test
    public void observacaoAlemDe150CaracteresEAvisadaENaoChegaAoCheckin() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5003");
        EditText observacao = abrirChecklist(checkin).getView().findViewById(R.id.etObservacao);
        String limite = "x".repeat(150);
        // The text is set at exactly the limit first, so the value the activity kept is known when
        // the longer text is refused.
        observacao.setText(limite);
        observacao.setText(limite + "y");
        CheckinFlow.dialogo("Observação deve conter no máximo 150 caracteres.");
        // After the warning the activity still holds the 150-character text and not the
        // 151-character one.
        assertEquals(limite, checkin.getObservacao());
    }

    @Test
    public void marcaNoSketchComFotoChegaAoServidorEVoltaNaRecarga() throws Exception {
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        CheckinActivity checkin = CheckinFlow.abrirAgenda(recepcao, "5003");
        marcarTudoOk(abrirChecklist(checkin));
        checkin.getActionBar().setSelectedNavigationItem(2);
        EvidenciasFragmentHyundai evidencias = fragmento(checkin, EvidenciasFragmentHyundai.class);

        // A scratch mark: tool, then a touch on the sketch; the marks go to the server.
        View tela = evidencias.getView();
        // The scratch tool must be selected before the touch, otherwise the touch on the sketch
        // adds no mark.
        tela.findViewById(R.id.iv_risco).performClick();
        ViewGroup sketch = tela.findViewById(R.id.ll_sketch);
        // The child count before the touch tells where the new mark's view is: it is the child at
        // index antes.
        int antes = sketch.getChildCount();
        // A single ACTION_DOWN at (120, 90) is enough to place a mark; the wait that follows sees
        // the marks stored as a non-empty JsonEvidencia string.
        sketch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 90, 0));
        StandIn.until(() -> noServidor(8001).has("JsonEvidencia") && !noServidor(8001).get("JsonEvidencia").getAsString().isEmpty());

        // The mark's popup: "Adicionar item" opens the evidence screen.
        sketch.getChildAt(antes).performClick();
        // The popup is read from the application's shadow, which records the last PopupWindow
        // shown.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clicarTexto(popup.getContentView(), "Adicionar item");
        // Robolectric only records the started activity, so the test checks its class and builds
        // it by hand from the same intent.
        ShadowActivity.IntentForResult aberta = shadowOf(checkin).getNextStartedActivityForResult();
        assertEquals(ManutencaoEvidenciaActivity.class.getName(), aberta.intent.getComponent().getClassName());
        ManutencaoEvidenciaActivity manutencao = Robolectric.buildActivity(ManutencaoEvidenciaActivity.class, aberta.intent).setup().get();

        // The photo: the camera answers with an image at the file asked for.
        manutencao.findViewById(R.id.ivFoto).performClick();
        // The camera intent carries the output Uri in EXTRA_OUTPUT; the test writes a 64×48 JPEG
        // at that path and then delivers RESULT_OK, as a camera app would.
        ShadowActivity.IntentForResult camera = shadowOf(manutencao).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File foto = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(manutencao).receiveResult(camera.intent, Activity.RESULT_OK, null);
        manutencao.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_item_actbar));
        // The evidence screen finishes only after its save, so the file's bytes are read once that
        // save is done.
        StandIn.until(manutencao::isFinishing);
        byte[] enviada = Files.readAllBytes(foto.toPath());
        // The evidence screen's result is handed back to the check-in activity, as the system
        // would do on return.
        shadowOf(checkin).receiveResult(aberta.intent, shadowOf(manutencao).getResultCode(), shadowOf(manutencao).getResultIntent());
        // The server serves the same bytes under the bare file name here and under the
        // check-in-prefixed path at the end.
        assertArrayEquals(enviada, baixar(foto.getName()));

        // Saving the sketch sends the marks, now with the photo, and the sketch image.
        evidencias.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_actbar));
        // Stored photos are addressed as the check-in code, a slash, then the file name.
        String caminho = "8001/" + foto.getName();
        // Both conditions are needed: the marks JSON must now reference the photo, and Evidencias
        // must hold two entries, the photo and the sketch image.
        StandIn.until(() -> noServidor(8001).get("JsonEvidencia").getAsString().contains(foto.getName())
                && noServidor(8001).getAsJsonArray("Evidencias").size() == 2);
        JsonArray marcas = new JsonParser().parse(noServidor(8001).get("JsonEvidencia").getAsString()).getAsJsonArray();
        // The marks' Tipo is compared as a string, as it sits inside the JsonEvidencia text.
        assertEquals("1", marcas.get(0).getAsJsonObject().get("Tipo").getAsString());
        JsonObject foto1 = noServidor(8001).getAsJsonArray("Evidencias").get(0).getAsJsonObject();
        assertEquals(186, foto1.get("CodigoParteVeiculo").getAsInt());
        assertEquals(caminho, foto1.get("CaminhoFoto").getAsString());
        // The second entry is the sketch image, recognized by its Observacao.
        assertEquals("SketchHyundai", noServidor(8001).getAsJsonArray("Evidencias").get(1).getAsJsonObject().get("Observacao").getAsString());

        // Opened again, the check-in brings the mark with its photo, and the thumbnail is served.
        checkin.finish();
        CheckinActivity denovo = CheckinFlow.abrirAgenda(recepcao, "5003");
        // The reopened check-in loads its evidences asynchronously, so the list is polled until it
        // is filled.
        StandIn.until(() -> denovo.getEvidencias() != null && !denovo.getEvidencias().isEmpty());
        // marcacaoList is static on the fragment class, so it holds the marks of the check-in
        // loaded last, here the reopened one.
        assertEquals(1, EvidenciasFragmentHyundai.marcacaoList.size());
        // The mark links to its photo through SequenciaEvidencia: the mark's first entry must
        // point at the sequence the server gave the photo.
        assertEquals(foto1.get("SequenciaEvidencia").getAsInt(),
                EvidenciasFragmentHyundai.marcacaoList.get(0).getSequenciaEvidencia().get(0).getSequenciaEvidenciaCaminho());
        assertEquals(caminho, denovo.getEvidencias().get(0).getCaminhoFoto());
        // The app's own loader must fetch a 100×100 bitmap for the stored path.
        assertNotNull(new ImageLoader(denovo).downloadBitmap(caminho, 100, 100));
        assertArrayEquals(enviada, baixar(caminho));
    }

    private boolean temSketch(int codigo) {
        // Matches on the text of the whole Evidencias array, so any entry containing the sketch's
        // Observacao counts.
        return noServidor(codigo).has("Evidencias") && noServidor(codigo).get("Evidencias").toString().contains("SketchHyundai");
    }

    @Test
    public void sketchDoCheckinAnteriorNaoImpedeOSketchDoProximo() {
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        CheckinActivity anterior = CheckinFlow.abrirAgenda(recepcao, "5003");
        marcarTudoOk(abrirChecklist(anterior));
        anterior.getActionBar().setSelectedNavigationItem(2);
        fragmento(anterior, EvidenciasFragmentHyundai.class).onOptionsItemSelected(new RoboMenuItem(R.id.salvar_actbar));
        // evidenciaSketch is static and gets a positive SequenciaEvidencia only from the server's
        // reply, so waiting for it leaves that state set when the next check-in starts.
        StandIn.until(() -> temSketch(8001) && EvidenciasFragmentHyundai.evidenciaSketch.getSequenciaEvidencia() > 0); // its reply came
        anterior.finish();

        // Agenda 5001 loads check-in 8101; the wait on its code keeps the tab switch from running
        // before it has loaded.
        CheckinActivity checkin = CheckinFlow.abrirAgenda(recepcao, "5001");
        StandIn.until(() -> ((TextView) checkin.findViewById(R.id.tvCodigoCheckin)).getText().toString().equals("8101"));
        checkin.getActionBar().setSelectedNavigationItem(1);
        marcarTudoOk(fragmento(checkin, ChecklistFragment.class));
        checkin.getActionBar().setSelectedNavigationItem(2);
        EvidenciasFragmentHyundai evidencias = fragmento(checkin, EvidenciasFragmentHyundai.class);
        // A different tool, crack instead of scratch, so this sketch has a mark of its own before
        // it is saved.
        evidencias.getView().findViewById(R.id.iv_trinca).performClick();
        ((ViewGroup) evidencias.getView().findViewById(R.id.ll_sketch))
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 90, 0));
        evidencias.onOptionsItemSelected(new RoboMenuItem(R.id.salvar_actbar));
        // Passes only if check-in 8101 gets its own sketch entry despite the state left by 8001.
        StandIn.until(() -> temSketch(8101));
    }

    /** The image the stand-in serves under this name, as the app's GET asks for it. */
    private byte[] baixar(String caminho) throws Exception {
        // The name is appended to the query as it stands, including the slash of a code-prefixed
        // path.
        java.net.URL url = new java.net.URL(standIn.server.baseUrl() + "/Services/LinxDMSMobile.dll/recuperarFotoVeiculo?imagem=" + caminho);
        try (java.io.InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    static void clicarTexto(View raiz, String texto) {
        View v = comTexto(raiz, texto);
        // Fails the test when no view shows the exact text.
        if (v == null) throw new AssertionError("sem " + texto);
        ((View) v.getParent()).performClick();
    }

    /**
     * Depth-first search in child order; the first TextView whose text equals the given one is
     * returned, and null if there is none.
     */
    private static View comTexto(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achado = comTexto(((ViewGroup) v).getChildAt(i), texto);
                if (achado != null) return achado;
            }
        }
        return null;
    }
}
