/*
 * Exercises the path from the field-loading screen to the appointment board, RecepcaoActivity with
 * its QuadroAgendamentoFragment, against the StandIn server. The tests check that the check-in
 * fields response is cached in preferences. They check that a missing branch parameter keeps the
 * loader open with an error. On the board they check cell text, plate search, refresh and the
 * popup of a shared cell. Cells are read by building views straight from the grid adapter, and
 * waits on reloads are detected by nulling the fragment's agendasRecepcao list.
 */
package br.hyundai.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import linx.lib.util.PreferenceHelper;

/** Check-in fields load and the appointment board opens and works. */
@RunWith(RobolectricTestRunner.class)
public class QuadroAgendamentoTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Builds the cell through the adapter with a null convertView and reads its text, so the cell
     * view itself must be a TextView; gradeCom and posicao locate the grid and the index of the
     * appointment.
     */
    private static String celula(RecepcaoActivity recepcao, String codigoAgenda) {
        GridView grade = CheckinFlow.gradeCom(recepcao, codigoAgenda);
        int pos = CheckinFlow.posicao(grade, codigoAgenda);
        return ((TextView) grade.getAdapter().getView(pos, null, grade)).getText().toString();
    }

    @Test
    public void camposCarregamEOQuadroDeHojeAbreVazio() {
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadro("consultor", "hyundai123");
        // Today has no appointments, so loading the board must show this message; dialogo fails if
        // it does not appear.
        CheckinFlow.dialogo("Não existe agendamento para o dia selecionado.");
        assertTrue(PreferenceHelper.getCarregarCamposCheckinResponse(recepcao).contains("\"ItensChecklistCategorias\""));
        assertEquals("Check-in de Oficina", recepcao.getActionBar().getTitle());
        assertEquals("Quadro de Agendamentos", recepcao.getActionBar().getSelectedTab().getText());
    }

    @Test
    public void filialSemCamposDeCheckinMostraOErroENaoAbreOQuadro() {
        // Removes the first check-in branch record before logging in, so loading the fields fails
        // with the message below.
        standIn.server.store().seed("FiliaisCheckin").getAsJsonArray().remove(0);
        CarregamentoCamposCheckinActivity campos = CheckinFlow.tocarCheckin(StandIn.logar("consultor", "hyundai123"));
        CheckinFlow.dialogo("A filial 1.1 não possui parâmetros de check-in cadastrados.");
        assertFalse(campos.isFinishing());
        // An empty stored response shows that nothing from the failed load was cached.
        assertEquals("", PreferenceHelper.getCarregarCamposCheckinResponse(campos));
    }

    @Test
    public void quadroDoDiaListaAsAgendasBuscaPelaPlacaEAtualiza() {
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        QuadroAgendamentoFragment quadro = CheckinFlow.quadro(recepcao);
        assertEquals("CARLOS ALBERTO SILVA", quadro.agendasRecepcao.get(0).getNomeConsultor());
        assertEquals("FERNANDA LIMA ROCHA", quadro.agendasRecepcao.get(1).getNomeConsultor());
        assertEquals("ABC1D23\nSUV 1.0 TURBO AUTOMATICO", celula(recepcao, "5001"));
        // A cell that holds two appointments shows their count instead of plate and vehicle.
        assertEquals("2 agendas", celula(recepcao, "5005"));
        assertEquals("IJK7L89\nSEDAN 1.6 AUTOMATICO", celula(recepcao, "5003"));
        GridView grade = CheckinFlow.gradeCom(recepcao, "5003");
        ViewPager paginas = quadro.getView().findViewById(R.id.vpAgenda);
        // Remembers the current page and moves to the last one, so the search below must bring the
        // pager back to prove it works.
        int pagina = paginas.getCurrentItem();
        paginas.setCurrentItem(paginas.getAdapter().getCount() - 1);

        // Inflates the fragment's options menu into a RoboMenu only to reach the SearchView action
        // view.
        RoboMenu menu = new RoboMenu(recepcao);
        quadro.onCreateOptionsMenu(menu, recepcao.getMenuInflater());
        SearchView busca = (SearchView) menu.findItem(R.id.buscar_agenda_actbar).getActionView();
        // Passing true submits the query, as pressing search on the keyboard would; a match
        // selects its cell in the grid.
        busca.setQuery("IJK7L89", true);
        assertEquals(pagina, paginas.getCurrentItem());
        assertEquals(CheckinFlow.posicao(grade, "5003"), grade.getCheckedItemPosition());
        busca.setQuery("ZZZ9Z99", true);
        assertEquals("Nenhum agendamento encontrado.", ShadowToast.getTextOfLatestToast());

        // deepCopy keeps the seeded first appointment unchanged while the copy's fields are
        // overwritten.
        JsonObject nova = ((JsonArray) standIn.server.store().seed("Agendas")).get(0).getAsJsonObject().deepCopy();
        nova.addProperty("CodigoAgenda", "5009");
        nova.addProperty("HoraAgenda", "16:00");
        nova.addProperty("HoraFimAgenda", "16:30");
        nova.addProperty("PlacaVeiculo", "XYZ9K88");
        nova.addProperty("Veiculo", "SEDAN 2.0 AUTOMATICO");
        standIn.server.store().seed("Agendas").getAsJsonArray().add(nova);
        quadro.agendasRecepcao = null;
        quadro.onOptionsItemSelected(new RoboMenuItem(R.id.atualizar_actbar));
        StandIn.until(() -> quadro.agendasRecepcao != null);
        // The search succeeding on XYZ9K88 shows the refreshed board contains appointment 5009.
        busca.setQuery("XYZ9K88", true);
        assertEquals("XYZ9K88\nSEDAN 2.0 AUTOMATICO", celula(recepcao, "5009"));
    }

    @Test
    public void celulaComDuasAgendasAbreAEscolhidaNoPopup() {
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        GridView grade = CheckinFlow.gradeCom(recepcao, "5006");
        int pos = CheckinFlow.posicao(grade, "5006");
        // The position doubles as the item id.
        grade.performItemClick(grade.getAdapter().getView(pos, null, grade), pos, pos);
        android.view.View popup = org.robolectric.Shadows.shadowOf(recepcao.getApplication()).getLatestPopupWindow().getContentView();
        java.util.ArrayList<android.view.View> nomes = new java.util.ArrayList<>();
        popup.findViewsWithText(nomes, "ANA MARIA COSTA", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View linha = nomes.get(0);
        while (!linha.hasOnClickListeners()) linha = (android.view.View) linha.getParent();
        linha.performClick();
        CheckinActivity checkin = CheckinFlow.proxima(recepcao, CheckinActivity.class);
        TextView agenda = checkin.findViewById(R.id.tvCodigoAgenda);
        // The appointment code only appears after the check-in loads, so the wait comes before the
        // assertion.
        StandIn.until(() -> agenda.getText().length() > 0); // the header is filled once the check-in loads
        assertEquals("5006", agenda.getText().toString());
    }
}
