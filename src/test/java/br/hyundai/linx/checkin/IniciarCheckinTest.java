/*
 * Drives the check-in screens through the CheckinFlow helpers against the server held by the
 * StandIn rule, then checks both the on-screen text and the JSON records in that server's Store.
 * One test opens an appointment whose check-in already exists. Another opens an appointment whose
 * check-in is created once the chassis is known, and checks that a typed mileage survives
 * reopening. The last two follow a walk-in: its delivery forecast must not be written onto an
 * appointment opened earlier, and when abandoned it must be deleted on the next board load. Server
 * answers arrive asynchronously, so every check that depends on them polls with StandIn.until
 * before asserting.
 */
package br.hyundai.linx.checkin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import dmsstandin.Store;
import linx.lib.util.PreferenceHelper;

/** Starting a check-in from the board; an abandoned walk-in is deleted on the next board load. */
@RunWith(RobolectricTestRunner.class)
public class IniciarCheckinTest {

    /**
     * JUnit builds a new test-class instance for each test, so each test gets its own StandIn
     * rule; noServidor reads the server through this field.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Works for EditText fields as well, since EditText extends TextView; a missing id or a
     * non-text view fails with an exception rather than returning empty.
     */
    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The check-in stored on the stand-in with this code; null when none. */
    private JsonObject noServidor(String lista, String chave, String valor) {
        // Iterates under the store's monitor so the loop cannot interleave with other code that
        // locks the same store while changing its arrays.
        Store store = standIn.server.store();
        synchronized (store) {
            for (JsonElement e : store.seed(lista).getAsJsonArray()) {
                if (e.getAsJsonObject().get(chave).getAsString().equals(valor)) return e.getAsJsonObject();
            }
            return null;
        }
    }

    @Test
    public void agendaComCheckinAbreOCheckinCarregadoComSuasAbas() {
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5003");
        StandIn.until(() -> texto(checkin, R.id.tvCodigoCheckin).equals("8001"));
        assertEquals("PAULO HENRIQUE LIMA", texto(checkin, R.id.tvProprietario));
        assertEquals("SEDAN 1.6 AUTOMATICO", texto(checkin, R.id.tvVeiculo));
        assertEquals("FERNANDA LIMA ROCHA", texto(checkin, R.id.tvConsultor));
        assertEquals("PAULO HENRIQUE LIMA", texto(checkin, R.id.etNomeCliente));
        assertEquals("9BHSE41BBMP000003", texto(checkin, R.id.etChassi));
        StandIn.until(() -> checkin.getCheckin().getCliente() != null);
        assertEquals("paulo.lima@example.com", checkin.getCheckin().getCliente().getEmail());
        assertEquals(41250, (int) checkin.getCheckin().getQuilometragem());
        ActionBar barra = checkin.getActionBar();
        String[] abas = new String[barra.getTabCount()];
        for (int i = 0; i < abas.length; i++) abas[i] = barra.getTabAt(i).getText().toString();
        // Later tests select tabs by index (1 Checklist, 3 Resumo, 5 Solicitações), so they rely
        // on this exact order.
        assertArrayEquals(new String[] {"Cliente", "Checklist", "Evidências", "Resumo", "Documentos", "Solicitações"}, abas);
    }

    @Test
    public void agendaNovaCriaOCheckinNoServidorAoConhecerOChassi() {
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        CheckinActivity checkin = CheckinFlow.abrirAgenda(recepcao, "5001");
        // Appointment 5001 has no check-in yet, so the header only reaches 8101 after the server
        // has created one for it.
        StandIn.until(() -> texto(checkin, R.id.tvCodigoCheckin).equals("8101"));
        JsonObject criado = noServidor("Checkins", "CodigoCheckin", "8101");
        assertEquals("5001", criado.get("CodigoAgenda").getAsString());
        assertEquals("9BHSU81BBMP000001", criado.getAsJsonObject("VeiculoCliente").get("Chassi").getAsString());
        assertEquals("JOSE DA SILVA", texto(checkin, R.id.tvProprietario));
        assertEquals("CARLOS ALBERTO SILVA", texto(checkin, R.id.tvConsultor));

        // the km typed on the Checklist (the vehicle's record is 18750) is kept when the check-in opens again
        checkin.getActionBar().setSelectedNavigationItem(1);
        ChecklistFragment checklist = ChecklistEvidenciasTest.fragmento(checkin, ChecklistFragment.class);
        checklist.getView().findViewById(R.id.etQuilometragemNova).performClick();
        // dialogo locates the dialog by its exact message, including the trailing space.
        AlertDialog km = CheckinFlow.dialogo("Insira a quilometragem atual: ");
        ((EditText) km.findViewById(R.id.edit1)).setText("31500");
        // Runs the main-thread work queued by setText before OK is pressed, so the dialog reads
        // the typed value.
        shadowOf(Looper.getMainLooper()).idle();
        km.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChecklistEvidenciasTest.categoria(checklist, "COMPARTIMENTO DO MOTOR");
        // Waits until the server record holds 31500 in place of the vehicle's 18750; reopening
        // before then would show the old value.
        StandIn.until(() -> noServidor("Checkins", "CodigoCheckin", "8101").get("Quilometragem").getAsInt() == 31500);
        CheckinActivity denovo = CheckinFlow.abrirAgenda(recepcao, "5001");
        StandIn.until(() -> texto(denovo, R.id.tvCodigoCheckin).equals("8101"));
        denovo.getActionBar().setSelectedNavigationItem(1);
        ChecklistEvidenciasTest.fragmento(denovo, ChecklistFragment.class);
        assertEquals("31500", texto(denovo, R.id.etQuilometragemNova));
    }

    @Test
    public void previsaoDeUmPassanteNaoVaiParaAAgendaAbertaAntes() {
        CheckinFlow.quadroODiaTodo(standIn.server);
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        CheckinActivity agenda = CheckinFlow.abrirAgenda(recepcao, "5012");
        StandIn.until(() -> texto(agenda, R.id.tvCodigoCheckin).equals("8012"));
        // Leaves appointment 5012 for the board, after it has been opened, so that a later write
        // to it would be visible on the server.
        agenda.onBackPressed();
        CheckinFlow.dialogo("Todas as informações não enviadas serão perdidas! Tem certeza que deseja voltar para o Quadro de Agendamentos?")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Calendar hoje = Calendar.getInstance();
        // Calendar.MONTH is zero-based and is passed on unchanged, as the helper expects.
        CheckinFlow.escolherDia(recepcao, hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH));

        CheckinActivity checkin = CheckinFlow.abrirPassante(recepcao);
        ((EditText) checkin.findViewById(R.id.etCgcCpf)).setText("52998224725");
        checkin.findViewById(R.id.btBuscarCpf).performClick();
        StandIn.until(() -> texto(checkin, R.id.etNomeCliente).equals("JOSE DA SILVA"));
        // Calls the fragment's menu handler directly with a RoboMenuItem carrying the save id,
        // without inflating a real menu.
        CheckinFlow.cliente(checkin).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.salvar_cliente_actbar));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirma) != null);
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) popup.findViewById(R.id.dp_previsao_entrega)).updateDate(2099, 0, 15);
        popup.findViewById(R.id.bt_confirma).performClick();
        // The walk-in's save is over once any showing dialog has a message mentioning
        // "agendamento", compared case-insensitively.
        StandIn.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().toLowerCase().contains("agendamento")));
        // Appointment 5012 must still hold its earlier forecast, not the date picked for the
        // walk-in.
        assertEquals("07/05/2024 12:00", noServidor("Agendas", "CodigoAgenda", "5012").get("DataPrevisaoEntrega").getAsString());
    }

    @Test
    public void passanteAbandonadoEExcluidoNaProximaCargaDoQuadro() {
        CheckinFlow.quadroODiaTodo(standIn.server);
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadro("consultor", "hyundai123");
        CheckinActivity checkin = CheckinFlow.abrirPassante(recepcao);
        ((EditText) checkin.findViewById(R.id.etCgcCpf)).setText("52998224725");
        checkin.findViewById(R.id.btBuscarCpf).performClick();
        StandIn.until(() -> texto(checkin, R.id.etNomeCliente).equals("JOSE DA SILVA"));
        ((EditText) checkin.findViewById(R.id.etPlaca)).setText("ABC1D23");
        checkin.findViewById(R.id.btBuscarPlaca).performClick();
        StandIn.until(() -> texto(checkin, R.id.tvCodigoCheckin).equals("8101"));
        assertEquals("5101", noServidor("Checkins", "CodigoCheckin", "8101").get("CodigoAgenda").getAsString());
        assertNotNull(noServidor("Agendas", "CodigoAgenda", "5101"));

        checkin.onBackPressed();
        CheckinFlow.dialogo("Todas as informações não enviadas serão perdidas! Tem certeza que deseja voltar para os Passantes?")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the back confirmation the screen finishes and the preference flag marks the
        // walk-in for deletion.
        StandIn.until(checkin::isFinishing);
        assertTrue(PreferenceHelper.isExcluirCheckin(recepcao));

        CheckinFlow.quadro(recepcao).agendasRecepcao = null;
        CheckinFlow.voltarPara(recepcao);
        StandIn.until(() -> CheckinFlow.quadro(recepcao).agendasRecepcao != null);
        // The reload deletes both the check-in and its appointment on the server and clears the
        // flag.
        assertNull(noServidor("Checkins", "CodigoCheckin", "8101"));
        assertNull(noServidor("Agendas", "CodigoAgenda", "5101"));
        assertFalse(PreferenceHelper.isExcluirCheckin(recepcao));
        // The first entry of the board ends up with no appointments, because the walk-in's
        // appointment is gone.
        assertTrue(CheckinFlow.quadro(recepcao).agendasRecepcao.get(0).getAgendamentos().isEmpty());
    }
}
