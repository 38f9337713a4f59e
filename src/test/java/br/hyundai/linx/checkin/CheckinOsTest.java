/*
 * Drives the check-in screens under Robolectric through the CheckinFlow helpers, then reads what
 * the app sent back out of the server's store. Each test taps the Solicitações O.S. popup, the
 * signature dialogs or the Documentos tab, and waits with StandIn.until at every step, because
 * answers and dialogs arrive later on the looper. The helpers lista, ordem and evidencias copy
 * seed arrays (OrdensServico, Checkins, EmailsEnviados) out of the rule's store, so the asserts
 * check saved data, not the screen. Two PdfRenderer shadows let the PDF viewer count and page
 * through a document without a PDF engine.
 */
package br.hyundai.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.checkin.documentos.VisualizarPdfActivity;
import dmsstandin.Store;

/** Generating the service order from the Solicitações tab, and the Documentos tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CheckinOsTest.PdfRendererSombra.class, CheckinOsTest.PaginaSombra.class})
public class CheckinOsTest {

    /**
     * Robolectric has no PDF engine: this PdfRenderer counts the document's pages ("/Type /Page"
     * objects) and renders nothing, so the app's paging runs as on a device.
     */
    @Implements(PdfRenderer.class)
    public static class PdfRendererSombra {
        /**
         * The renderer this shadow is attached to; openPage hands it to the Page constructor so
         * the page gets a real parent object.
         */
        @RealObject
        private PdfRenderer real;
        /**
         * Page count found by the constructor; getPageCount returns it, and the viewer shows it,
         * as in "Página 1 de 2".
         */
        private int paginas;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor entrada) throws IOException {
            // Reads the whole file through the descriptor as ISO-8859-1, which maps each byte to
            // one char, so binary streams inside the PDF never fail to decode and the regex sees
            // the raw object text.
            String pdf = new String(new FileInputStream(entrada.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
            // The lookahead (?!s) skips the "/Type /Pages" tree node, so a file with one Pages
            // node and two Page objects counts 2, not 3; \s* also accepts "/Type/Page" written
            // without a space.
            Matcher pagina = Pattern.compile("/Type\\s*/Page(?!s)").matcher(pdf);
            while (pagina.find()) paginas++;
            // Rejects input like a real renderer would: with no "%PDF-" header or no page object,
            // the viewer gets an IOException instead of an empty document.
            if (!pdf.startsWith("%PDF-") || paginas == 0) throw new IOException("PDF inválido");
        }

        @Implementation
        protected int getPageCount() {
            return paginas;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int indice) {
            // Calls Page's own constructor by reflection; since PaginaSombra shadows that
            // constructor, the index ends up stored in the page's shadow.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ReflectionHelpers.ClassParameter.from(PdfRenderer.class, real), ReflectionHelpers.ClassParameter.from(int.class, indice));
        }

        /**
         * Holds no file or native resource, so closing has nothing to release.
         */
        @Implementation
        protected void close() {
        }
    }

    /** A page of {@link PdfRendererSombra}: A4 in points. */
    @Implements(PdfRenderer.Page.class)
    public static class PaginaSombra {
        /**
         * Set once by the shadowed constructor and returned by getIndex.
         */
        private int indice;

        @Implementation
        protected void __constructor__(PdfRenderer documento, int indice) {
            this.indice = indice;
        }

        @Implementation
        protected int getIndex() {
            return indice;
        }

        @Implementation
        protected int getWidth() {
            // 595 by 842 points is A4 at 72 points per inch: 210 mm / 25.4 × 72 ≈ 595.3 and 297 mm
            // / 25.4 × 72 ≈ 841.9, rounded.
            return 595;
        }

        @Implementation
        protected int getHeight() {
            return 842;
        }

        /**
         * Draws nothing: the destination bitmap keeps its contents, which is enough for tests that
         * check paging, not pixels.
         */
        @Implementation
        protected void render(Bitmap destino, Rect recorte, Matrix transformacao, int modo) {
        }

        @Implementation
        protected void close() {
        }
    }

    // The rule whose server the lista helper reads; CheckinFlow's login and wait helpers also need
    // it active in the calling test.
    @Rule
    public StandIn standIn = new StandIn();

    private JsonArray lista(String chave) {
        // The store the app's requests write to while the test polls it.
        Store store = standIn.server.store();
        synchronized (store) {
            // Copies under the store's lock, and the deep copy means later server writes never
            // change an array the test is iterating over, and the test can't alter the store.
            return store.seed(chave).getAsJsonArray().deepCopy();
        }
    }

    // Linear scan of OrdensServico by NroOS; returns null when the number is absent, so a chained
    // get on the result throws NullPointerException.
    private JsonObject ordem(int nro) {
        for (JsonElement e : lista("OrdensServico")) {
            if (e.getAsJsonObject().get("NroOS").getAsInt() == nro) return e.getAsJsonObject();
        }
        return null;
    }

    /** The first text field in the view tree. */
    private static EditText campoDeTexto(View v) {
        // Depth-first in child order, so the first EditText met wins; null when the tree has none.
        // Used for the vehicle-value dialog, whose text field is found by type rather than by id.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = campoDeTexto(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Taps the dialog's positive button once the alert with this message shows. */
    private static void confirmar(String mensagem) {
        // dialogo waits until an alert with exactly this message is showing, so the tap can't land
        // on an older dialog.
        CheckinFlow.dialogo(mensagem).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void gerarOsGuardaAOsComAsSolicitacoesEMostraSeuNumero() {
        // Appointment 5011 opens check-in 8011, which the stored O.S. must name below.
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5011");
        SolicitacoesFragment fragment = SolicitacoesTest.abrirSolicitacoes(checkin);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.gera_os));
        // The popup is recognised by its category spinner, since other dialogs may be the latest
        // one before it.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sp_categoria_os) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        Spinner categorias = popup.findViewById(R.id.sp_categoria_os);
        // The spinner's entries load asynchronously; once it has 3, index 1 is picked, and the
        // test expects "REVISÃO PROGRAMADA" on the saved O.S.
        StandIn.until(() -> categorias.getAdapter() != null && categorias.getAdapter().getCount() == 3);
        categorias.setSelection(1);
        ((android.widget.CheckBox) popup.findViewById(R.id.cb_imprimir_os)).setChecked(true);
        ((android.widget.TextView) popup.findViewById(R.id.et_envio_os)).setText("ana.costa@example.com");
        // Submits with printing checked and one e-mail typed, which the EmailsEnviados check at
        // the end relies on.
        popup.findViewById(R.id.bt_confirmar_gera_os).performClick();

        confirmar("Ordem de Serviço Nº 61001 gerada com sucesso.");
        JsonObject os = ordem(61001);
        assertEquals(8011, os.get("CodigoCheckin").getAsInt());
        assertEquals("REVISÃO PROGRAMADA", os.get("Categoria").getAsString());
        JsonArray solicitacoes = os.getAsJsonArray("Solicitacoes");
        assertEquals(2, solicitacoes.size());
        assertEquals("FAZER A REVISÃO DE 40.000 KM", solicitacoes.get(0).getAsJsonObject().get("DescricaoSolicitacao").getAsString());
        // Compared as a string, so the total must be sent with two decimals, "708.70".
        assertEquals("708.70", os.get("ValorTotal").getAsString());

        // the vehicle-entry invoice asks for the vehicle's value, then whether to issue it
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && "Gerar".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        // The value prompt is told apart from other alerts by its positive button reading "Gerar".
        AlertDialog valor = (AlertDialog) ShadowDialog.getLatestDialog();
        // 65000 typed here must come back as ValorVeiculo 65000.0 in the stored invoice.
        campoDeTexto(valor.getWindow().getDecorView()).setText("65000");
        valor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirmar("Deseja gerar a nota fiscal de entrada do veículo da O.S. 61001?");
        // The invoice is saved after the confirmation, so the test polls until the O.S. carries
        // NotaEntrada.
        StandIn.until(() -> ordem(61001).has("NotaEntrada"));
        assertEquals(65000.0, ordem(61001).getAsJsonObject("NotaEntrada").get("ValorVeiculo").getAsDouble(), 0.001);
        confirmar("Nota fiscal de entrada nº 41001 gerada para a O.S. 61001.");
        // Waits for exactly one recorded e-mail, which only comes after the invoice confirmation
        // is dismissed.
        StandIn.until(() -> lista("EmailsEnviados").size() == 1);
        // then the O.S. document goes to the e-mails typed (and to the printer)
        JsonObject email = lista("EmailsEnviados").get(0).getAsJsonObject();
        assertEquals(61001, email.get("NroOs").getAsInt());
        assertEquals("ana.costa@example.com", email.get("EmailEnvio").getAsString());
        // The document path holds the branch "1.1" and the O.S. number.
        assertEquals("documentos/1.1/os_61001.pdf", email.get("DiretorioArquivo").getAsString());
    }

    /** The Documentos tab of the check-in, once its list loaded; returns the laid-out list. */
    private static RecyclerView abrirDocumentos(CheckinActivity checkin) {
        // The tabs are only switched once the check-in has a non-zero code and no progress dialog
        // is showing; selecting earlier would act on a check-in that hasn't loaded.
        StandIn.until(() -> checkin.getCheckin() != null && checkin.getCheckin().getCodigoCheckin() != 0
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        // Index 4 is the Documentos tab; its fragment is added under the tag
        // "recuperar_documentos".
        checkin.getActionBar().getTabAt(4).select();
        StandIn.until(() -> checkin.getFragmentManager().findFragmentByTag("recuperar_documentos") != null
                && checkin.getFragmentManager().findFragmentByTag("recuperar_documentos").getView() != null);
        RecyclerView lista = checkin.getFragmentManager().findFragmentByTag("recuperar_documentos").getView().findViewById(R.id.documentos_recycler_view);
        StandIn.until(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() > 0);
        // A RecyclerView creates view holders only on layout; measuring and laying it out at
        // 1000×1000 lets findViewHolderForAdapterPosition return the rows used by titulo and the
        // button taps.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 1000);
        return lista;
    }

    private static String titulo(RecyclerView lista, int posicao) {
        // Needs the row laid out by abrirDocumentos; otherwise the view holder is null and this
        // throws NullPointerException.
        return ((TextView) lista.findViewHolderForAdapterPosition(posicao).itemView.findViewById(R.id.title_text_view)).getText().toString();
    }

    @Test
    public void documentosDoCheckinAbremEVaoPorEmail() throws Exception {
        // Appointment 5012 maps to check-in 8012, whose documents are the check-in PDF and O.S.
        // 61000's.
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5012");
        RecyclerView lista = abrirDocumentos(checkin);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("checkin_8012.pdf", titulo(lista, 0));
        assertEquals("os_61000.pdf", titulo(lista, 1));

        // Row 1 is os_61000.pdf, checked by titulo just above.
        lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.enviar_item_button).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.email_edit_text) != null);
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.email_edit_text)).setText("frota@example.com");
        email.findViewById(R.id.enviar_email_btn).performClick();
        // The send is asynchronous, so the server's e-mail list is polled until one arrives.
        StandIn.until(() -> lista("EmailsEnviados").size() == 1);
        JsonObject enviado = lista("EmailsEnviados").get(0).getAsJsonObject();
        assertEquals("documentos/1.1/os_61000.pdf", enviado.get("DiretorioArquivo").getAsString());
        assertEquals("frota@example.com", enviado.get("EmailEnvio").getAsString());
        // Contato carries the appointment code 5012 rather than an e-mail.
        assertEquals("5012", enviado.get("Contato").getAsString());
        // the row's buttons answer again once the reply came (their clicks are debounced on the main looper)
        confirmar("O e-mail foi enviado com sucesso");

        lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.visualizar_item_button).performClick();
        Intent[] aberta = new Intent[1];
        // The assignment inside the condition takes each started intent in turn and skips those
        // without a component, such as permission requests.
        StandIn.until(() -> (aberta[0] = shadowOf(checkin).getNextStartedActivity()) != null && aberta[0].getComponent() != null);
        assertEquals(VisualizarPdfActivity.class.getName(), aberta[0].getComponent().getClassName());
        assertEquals("os_61000.pdf", aberta[0].getStringExtra("title"));
        // Read as ISO-8859-1 so the PDF's bytes can be searched as text.
        String pdf = new String(Files.readAllBytes(Paths.get(aberta[0].getStringExtra("path"))), StandardCharsets.ISO_8859_1);
        // "Tj" is the PDF text-showing operator, so this checks the O.S. heading is drawn in the
        // file.
        assertTrue(pdf.contains("(ORDEM DE SERVICO 61000 - FILIAL 1.1) Tj"));
        VisualizarPdfActivity visualizar = Robolectric.buildActivity(VisualizarPdfActivity.class, aberta[0]).setup().get();
        TextView pagina = visualizar.findViewById(R.id.pagina_atual_text_view);
        // Two pages come from PdfRendererSombra counting the "/Type /Page" objects of the
        // downloaded file.
        assertEquals("Página 1 de 2", pagina.getText().toString());
        visualizar.findViewById(R.id.proxima_pagina_button).performClick();
        assertEquals("Página 2 de 2", pagina.getText().toString());
        // On the last page, 2 of 2, the next button is disabled.
        assertFalse(visualizar.findViewById(R.id.proxima_pagina_button).isEnabled());
    }
    // The check-in's Evidencias, or an empty array when it has none yet; throws when the server
    // holds no such check-in.
    private JsonArray evidencias(int checkin) {
        for (JsonElement e : lista("Checkins")) {
            if (e.getAsJsonObject().get("CodigoCheckin").getAsInt() == checkin) {
                return e.getAsJsonObject().has("Evidencias") ? e.getAsJsonObject().getAsJsonArray("Evidencias") : new JsonArray();
            }
        }
        throw new AssertionError("check-in " + checkin + " não está no servidor");
    }

    private boolean temEvidencia(int checkin, String observacao) {
        for (JsonElement e : evidencias(checkin)) {
            // Matches on Observacao, the label the app gives each saved signature.
            if (observacao.equals(e.getAsJsonObject().get("Observacao").getAsString())) return true;
        }
        return false;
    }

    @Test
    public void osAbertaPedeAAssinaturaDeRetiradaEEnviaAOs() {
        // Check-in 8012 already has O.S. 61000 open, so the popup asks only for the pickup
        // signature and the e-mail.
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5012");
        SolicitacoesFragment fragment = SolicitacoesTest.abrirSolicitacoes(checkin);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.gera_os));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirmar_gera_os) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        // With an O.S. already open, the opening-type choice is hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.tipo_abertura_os_rg).getVisibility());
        // without the pickup signature the O.S. is not signed
        popup.findViewById(R.id.bt_confirmar_gera_os).performClick();
        // Confirming before signing is refused with this alert, and nothing is sent.
        confirmar("Assinaturas de retirada do cliente e a do consultor são obrigatorias.");

        popup.findViewById(R.id.bt_gera_os_assinatura_cliente).performClick();
        // The signature dialog is recognised by its "Gravar Assinatura" button.
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && "Gravar Assinatura".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The signature counts as saved only once the server lists an evidence with this label.
        StandIn.until(() -> temEvidencia(8012, "assinaturaRetiradaClienteOS"));

        ((TextView) popup.findViewById(R.id.et_envio_os)).setText("frota@example.com");
        popup.findViewById(R.id.bt_confirmar_gera_os).performClick();
        confirmar("Assinatura de retirada de veiculo registrada com sucesso.");
        StandIn.until(() -> lista("EmailsEnviados").size() == 1);
        JsonObject email = lista("EmailsEnviados").get(0).getAsJsonObject();
        assertEquals(61000, email.get("NroOs").getAsInt());
        assertEquals("frota@example.com", email.get("EmailEnvio").getAsString());
        // After the O.S. is sent, the check-in screen closes.
        StandIn.until(checkin::isFinishing);
    }

    /** The consultant's signature re-saved in the O.S. popup, the pickup signature signed after it still reaches the server. */
    @Test
    public void assinaturaDeRetiradaDepoisDaDoConsultorChegaAoServidor() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5012");
        SolicitacoesTest.abrirSolicitacoes(checkin).onOptionsItemSelected(new RoboMenuItem(R.id.gera_os));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirmar_gera_os) != null);
        Dialog popup = ShadowDialog.getLatestDialog();

        // the consultant's first (8012 already holds one), then the pickup's: each popup saves once the check-in's evidences loaded
        for (int botao : new int[] {R.id.bt_gera_os_assinatura_consultor, R.id.bt_gera_os_assinatura_cliente}) {
            popup.findViewById(botao).performClick();
            // Waits for the evidences' progress dialog to close before looking for the signature
            // dialog, since saving only works once they have loaded.
            StandIn.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing())
                    && ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                    && "Gravar Assinatura".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText()));
            AlertDialog assinatura = (AlertDialog) ShadowDialog.getLatestDialog();
            assinatura.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits for this signature dialog to close; otherwise the next pass would find it
            // still the latest dialog and tap it again.
            StandIn.until(() -> !assinatura.isShowing()
                    && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        }
        // The consultant's re-saved signature is filed under the check-in's folder and code.
        StandIn.until(() -> evidencias(8012).toString().contains("8012/assinaturaConsultorOS8012.jpg"));
        // The pickup signature, signed second, must still reach the server after the consultant's
        // save.
        StandIn.until(() -> temEvidencia(8012, "assinaturaRetiradaClienteOS"));
    }

    @Test
    public void umaOsPorTipoPedeAPrevisaoFuturaEAbreUmaDeCadaTipo() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5011");
        // The Cliente tab's save needs the loaded check-in, marked by a non-zero code.
        StandIn.until(() -> checkin.getCheckin() != null && checkin.getCheckin().getCodigoCheckin() != 0);
        // the delivery forecast, saved on the Cliente tab
        CheckinFlow.cliente(checkin).onOptionsItemSelected(new RoboMenuItem(R.id.salvar_cliente_actbar));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirma) != null);
        Dialog previsao = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) previsao.findViewById(R.id.dp_previsao_entrega)).updateDate(2099, 0, 15);
        previsao.findViewById(R.id.bt_confirma).performClick();
        CheckinFlow.dialogo("Agendamento atualizado com sucesso").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        SolicitacoesFragment fragment = SolicitacoesTest.abrirSolicitacoes(checkin);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.gera_os));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sp_categoria_os_revisao) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        Spinner revisao = popup.findViewById(R.id.sp_categoria_os_revisao);
        // A single revision category is offered for this check-in.
        StandIn.until(() -> revisao.getAdapter() != null && revisao.getAdapter().getCount() == 1);
        ((android.widget.RadioButton) popup.findViewById(R.id.abertura_os_por_tipo_rb)).setChecked(true);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.categoria_por_tipo_group).getVisibility());
        ((Spinner) popup.findViewById(R.id.sp_categoria_os_externa)).setSelection(1);
        popup.findViewById(R.id.bt_confirmar_gera_os).performClick();

        // The alert lists the kinds as Externa, Garantia, Interna, Revisão, while numbers go
        // 61001, 61003, 61002, 61004.
        confirmar("Ordem de Serviço Externa Nº 61001 gerada com sucesso.\nOrdem de Serviço Garantia Nº 61003 gerada com sucesso.\n"
                + "Ordem de Serviço Interna Nº 61002 gerada com sucesso.\nOrdem de Serviço Revisão Nº 61004 gerada com sucesso.\n");
        // Ordered by O.S. number: row i is checked against 61001 + i, so Ext is 61001 and Rev is
        // 61004.
        String[][] esperadas = {{"Ext", "CLIENTE FROTISTA"}, {"Int", "INTERNA OFICINA"}, {"Gar", "GARANTIA FÁBRICA"}, {"Rev", "REVISÃO GRATUITA"}};
        for (int i = 0; i < esperadas.length; i++) {
            JsonObject os = ordem(61001 + i);
            assertEquals(8011, os.get("CodigoCheckin").getAsInt());
            assertEquals(esperadas[i][0], os.get("Tipo").getAsString());
            assertEquals(esperadas[i][1], os.get("Categoria").getAsString());
        }
        // the vehicle-entry invoice goes with the last O.S. opened
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && "Gerar".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        AlertDialog valor = (AlertDialog) ShadowDialog.getLatestDialog();
        campoDeTexto(valor.getWindow().getDecorView()).setText("65000");
        valor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The invoice question names 61004, the highest number opened.
        confirmar("Deseja gerar a nota fiscal de entrada do veículo da O.S. 61004?");
    }
    @Test
    public void documentosDaOsAbertaAbremAFichaGerencial() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5012");
        abrirDocumentos(checkin);
        android.app.Fragment documentos = checkin.getFragmentManager().findFragmentByTag("recuperar_documentos");
        // A RoboMenu lets the fragment inflate its options menu without an action bar.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(checkin);
        documentos.onCreateOptionsMenu(menu, checkin.getMenuInflater());
        // The management-record item is only visible for a check-in whose O.S. is open, as 8012's
        // is.
        assertTrue(menu.findItem(R.id.abre_ficha_gerecial).isVisible());
        documentos.onOptionsItemSelected(menu.findItem(R.id.abre_ficha_gerecial));

        br.hyundai.linx.fichagerencial.BuscaFichaGerencialActivity busca = CheckinFlow.proxima(checkin, br.hyundai.linx.fichagerencial.BuscaFichaGerencialActivity.class);
        // the search popup; the check-in's own background answers may show a dialog after it
        Dialog popup = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.numero_os_edit_text) != null).findFirst().get();
        // The search field is pre-filled with the check-in code 8012.
        assertEquals("8012", ((EditText) popup.findViewById(R.id.numero_os_edit_text)).getText().toString());
        popup.findViewById(R.id.pesquisa_ficha_gerencial_btn).performClick();
        br.hyundai.linx.oficina.FichaGerenciamento.FichaGerenciamentoActivity ficha =
                CheckinFlow.proxima(busca, br.hyundai.linx.oficina.FichaGerenciamento.FichaGerenciamentoActivity.class);
        // The search resolves check-in 8012 to O.S. 61000, passed to the record screen as NroOS.
        assertEquals(61000, ficha.getIntent().getIntExtra("NroOS", 0));
        android.widget.ListView problemas = ficha.findViewById(R.id.lv_obs_problema_agendamento);
        // The problems list loads asynchronously; the test waits for its one row before reading
        // its description.
        StandIn.until(() -> problemas.getAdapter() != null && problemas.getAdapter().getCount() == 1);
        assertEquals("TROCAR PASTILHAS DE FREIO DIANTEIRAS", ((TextView) problemas.getAdapter().getView(0, null, problemas)
                .findViewById(R.id.tv_desc_obs_problema_agendamento)).getText().toString());
    }
}
