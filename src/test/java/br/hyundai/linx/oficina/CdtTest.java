/*
 * Exercises the CDT screen as a logged-in user. abrirCdt logs in through StandIn.logar, clicks the
 * dashboard tile labelled "CDT" and builds the activity that tile starts. Helpers then list card
 * texts (cards), tap a card by its hour (tocar) and wait for an AlertDialog with an exact message
 * (alerta). The tests start, pause and end a service, switch the agenda date, leave out a service
 * whose end time is blank, expect error 2010 for a user with no mechanic, and open an order's
 * dashboard with its inspection and management screens. The server's seeded OficinaMecanica data
 * is shared mutable state: some tests edit it before CDT opens, and situacao reads it to see the
 * changes the app's requests made.
 */
package br.hyundai.linx.oficina;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.hyundai.linx.oficina.CDT.CDT;
import br.hyundai.linx.oficina.FichaGerenciamento.FichaGerenciamentoActivity;
import br.hyundai.linx.oficina.FichaGerenciamento.OficinaDashboard;
import br.hyundai.linx.oficina.SeisPassos.InspecaoCondicaoVeiculoActivity;

@RunWith(RobolectricTestRunner.class)
public class CdtTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The next activity started by a (skipping intents without a component, such as the permission request). */
    static Intent proxima(Activity a) {
        // The one-slot array lets the lambda hand back the intent it pulled from the queue.
        Intent[] i = new Intent[1];
        // Each evaluation consumes one started intent, and any intent without a component is
        // discarded.
        StandIn.until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && i[0].getComponent() != null);
        return i[0];
    }

    /** Logs in, taps the dashboard's CDT tile and waits for the agenda. */
    static CDT abrirCdt(String usuario, String senha) {
        DashboardActivity d = StandIn.logar(usuario, senha);
        GridView g = d.findViewById(R.id.gvFuncionalidadesPosVendas);
        // Every tile is built through the adapter and clicked if its description reads "CDT". The
        // loop does not stop at the first match, so a second "CDT" tile would also be clicked.
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row, whatever is currently on
            // screen.
            View tile = g.getAdapter().getView(i, null, g);
            if (texto(tile, R.id.tvDescricaoFuncionalidade).equals("CDT")) g.performItemClick(tile, i, i);
        }
        // The CDT activity is built from the intent the dashboard started, so the extras it
        // carries reach it.
        return Robolectric.buildActivity(CDT.class, proxima(d)).setup().get();
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Cards that start a service: "hour plate status" of each, in list order. */
    static List<String> cards(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // Rows whose plate text is empty are left out, so only rows with a vehicle are listed.
            if (!texto(v, R.id.tv_placa_veiculo).isEmpty()) {
                // For example, the 08:00 row for plate ABC1D23 with status Agendado becomes "08:00
                // ABC1D23 Agendado".
                out.add(texto(v, R.id.tv_hora) + " " + texto(v, R.id.tv_placa_veiculo) + " " + texto(v, R.id.tv_status));
            }
        }
        return out;
    }

    /** Taps the card that starts at this hour. */
    static void tocar(ListView lv, String hora) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (texto(v, R.id.tv_hora).equals(hora)) {
                // performItemClick reaches the list's item click listener as a tap would, with the
                // index used as both position and id.
                lv.performItemClick(v, i, i);
                return;
            }
        }
        // Throwing here stops a test from going on with no card selected when the hour is absent.
        throw new AssertionError("no card at " + hora);
    }

    static AlertDialog alerta(String mensagem) {
        // The message view is checked for null before it is read, so a latest dialog that has no
        // such view does not throw.
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).equals(mensagem));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String situacao(String os, int lancamento) {
        // Scans each order for the matching CodigoOs, then that order's Servicos for the matching
        // NroLancamento, and returns null if nothing matches.
        for (JsonElement o : standIn.server.store().seed("OficinaMecanica").getAsJsonObject().getAsJsonArray("OrdensServico")) {
            if (!o.getAsJsonObject().get("CodigoOs").getAsString().equals(os)) continue;
            for (JsonElement s : o.getAsJsonObject().getAsJsonArray("Servicos")) {
                JsonObject servico = s.getAsJsonObject();
                if (servico.get("NroLancamento").getAsInt() == lancamento) return servico.get("Situacao").getAsString();
            }
        }
        return null;
    }

    @Test
    public void agendaDoMecanicoIniciaPausaEEncerraUmServico() {
        CDT cdt = abrirCdt("mecanico", "oficina456");
        ListView lv = cdt.findViewById(R.id.lv_card);
        StandIn.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // Three services are expected, in hour order and all Agendado. Plate ABC1D23 appears at
        // two different hours.
        assertEquals(List.of("08:00 ABC1D23 Agendado", "10:00 EFG4H56 Agendado", "13:00 ABC1D23 Agendado"), cards(lv));

        // With no card chosen, starting must only ask the user to select a service.
        cdt.findViewById(R.id.ib_iniciar_cdt).performClick();
        alerta("Selecione um serviço");

        tocar(lv, "08:00");
        // Tapping the 08:00 card puts its order number, 45120, into the screen's order field.
        assertEquals("45120", texto(cdt.getWindow().getDecorView(), R.id.tv_nro_os));
        cdt.findViewById(R.id.ib_iniciar_cdt).performClick();
        alerta("Deseja iniciar o CDT?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the first card is checked, and it is the 08:00 card tapped above.
        StandIn.until(() -> cards(lv).get(0).equals("08:00 ABC1D23 Andamento"));
        // Launch 1 of order 45120 must now read Andamento in the server data, so the start reached
        // the server and did not only change the screen.
        assertEquals("Andamento", situacao("45120", 1));

        cdt.findViewById(R.id.ib_parar_cdt).performClick();
        // The pause-or-end choice is a custom dialog with no standard message, so it is found by
        // its pausar_rb view.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pausar_rb) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.pausar_rb).performClick();
        popup.findViewById(R.id.confirmar_btn).performClick();
        alerta("Deseja Pausar o CDT?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The pause choice made here must show up with its reason in the card's status text.
        StandIn.until(() -> cards(lv).get(0).equals("08:00 ABC1D23 Pausado - Aguardando peça"));

        cdt.findViewById(R.id.ib_iniciar_cdt).performClick();
        alerta("Deseja iniciar o CDT?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> cards(lv).get(0).endsWith("Andamento"));
        cdt.findViewById(R.id.ib_parar_cdt).performClick();
        // The first popup stays the latest dialog until a new one opens, so the wait rejects it to
        // get the second one.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().findViewById(R.id.encerrar_rb) != null);
        Dialog popup2 = ShadowDialog.getLatestDialog();
        popup2.findViewById(R.id.encerrar_rb).performClick();
        popup2.findViewById(R.id.confirmar_btn).performClick();
        alerta("Deseja encerrar o CDT?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> cards(lv).get(0).equals("08:00 ABC1D23 Encerrado"));
        assertEquals("Encerrado", situacao("45120", 1));
    }

    @Test
    public void outraDataDoSeletorMostraSeusServicosEContinuaNelaAoIniciar() {
        CDT cdt = abrirCdt("mecanico", "oficina456");
        ListView lv = cdt.findViewById(R.id.lv_card);
        StandIn.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        cdt.findViewById(R.id.tv_data_agenda).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog seletor = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from zero, so 4 is the fifth month, which matches the label
        // checked below.
        seletor.updateDate(2024, 4, 6);
        seletor.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // After the date changes, the list must hold only the single 14:00 service of that day.
        StandIn.until(() -> cards(lv).equals(List.of("14:00 EFG4H56 Agendado")));
        assertEquals("Segunda-feira, 06 de maio de 2024", texto(cdt.getWindow().getDecorView(), R.id.tv_data_agenda));

        tocar(lv, "14:00");
        cdt.findViewById(R.id.ib_iniciar_cdt).performClick();
        alerta("Deseja iniciar o CDT?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the seeded service (order 45133, launch 3) and its card must reach Andamento, and
        // the list must stay on the chosen day after starting.
        StandIn.until(() -> "Andamento".equals(situacao("45133", 3)));
        StandIn.until(() -> cards(lv).equals(List.of("14:00 EFG4H56 Andamento")));
    }

    @Test
    public void servicoComDataQueNaoSeLeFicaForaDaAgenda() {
        for (JsonElement o : standIn.server.store().seed("OficinaMecanica").getAsJsonObject().getAsJsonArray("OrdensServico")) {
            for (JsonElement s : o.getAsJsonObject().getAsJsonArray("Servicos")) {
                // Blanks HoraTermino on each seeded service that starts at 13:00. This is done
                // before CDT opens, so the agenda loads the edited data.
                if (s.getAsJsonObject().get("HoraInicio").getAsString().equals("13:00")) s.getAsJsonObject().addProperty("HoraTermino", "");
            }
        }
        ListView lv = abrirCdt("mecanico", "oficina456").findViewById(R.id.lv_card);
        StandIn.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // The 13:00 card must be missing while the other two remain.
        assertEquals(List.of("08:00 ABC1D23 Agendado", "10:00 EFG4H56 Agendado"), cards(lv));
    }

    @Test
    public void usuarioSemMecanicoVeOErro2010() {
        abrirCdt("consultor", "hyundai123");
        // alerta compares the whole message, so the error code and its text must match in full.
        alerta("Erro: 2010 - Usuário não possui mecânico cadastrado");
    }

    @Test
    public void cardAbreODashboardDaOsComClienteEPlaca() {
        CDT cdt = abrirCdt("mecanico", "oficina456");
        ListView lv = cdt.findViewById(R.id.lv_card);
        StandIn.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        tocar(lv, "10:00");
        // With the 10:00 card selected, the inspection button opens the dashboard of that card's
        // order.
        cdt.findViewById(R.id.ib_inspecao_veiculo).performClick();
        OficinaDashboard os = Robolectric.buildActivity(OficinaDashboard.class, proxima(cdt)).setup().get();
        // Waiting on the plate first lets the screen finish filling in before the client and order
        // number are read at once.
        StandIn.until(() -> texto(os.getWindow().getDecorView(), R.id.tv_placa).equals("EFG4H56"));
        assertEquals("ANA MARIA COSTA", texto(os.getWindow().getDecorView(), R.id.tv_cliente));
        assertEquals("45133", texto(os.getWindow().getDecorView(), R.id.et_numero_os));

        os.findViewById(R.id.batida).performClick();
        // proxima consumes intents in order, so the next call gets the management screen and not
        // the inspection screen again.
        Intent inspecao = proxima(os);
        assertEquals(InspecaoCondicaoVeiculoActivity.class.getName(), inspecao.getComponent().getClassName());
        assertEquals("45133", inspecao.getStringExtra("os"));
        os.findViewById(R.id.engrenagem).performClick();
        Intent ficha = proxima(os);
        assertEquals(FichaGerenciamentoActivity.class.getName(), ficha.getComponent().getClassName());
        // The management screen gets NroOS as an int, while the inspection screen got "os" as a
        // string, so each extra must be read with its own type.
        assertEquals(45133, ficha.getIntExtra("NroOS", 0));
        assertEquals("MARIA APARECIDA SOUZA", ficha.getStringExtra("NomeMecanico"));
        // The management screen built from that intent must list exactly one entry.
        ListView problemas = Robolectric.buildActivity(FichaGerenciamentoActivity.class, ficha).setup().get().findViewById(R.id.lv_obs_problema_agendamento);
        assertEquals(1, problemas.getAdapter().getCount());

        // Going back must first warn that unsent information will be lost. Confirming the warning
        // finishes the activity.
        os.onBackPressed();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).startsWith("Todas as informações não enviadas serão perdidas!"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(os::isFinishing);
    }
}
