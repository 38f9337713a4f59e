package br.hyundai.linx.checkin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.dashboard.DashboardActivity;
import dmsstandin.DmsServer;
import linx.lib.model.checkin.Agenda;
import linx.lib.model.checkin.Celula;

/**
 * Test helper for the check-in screens, as a user reaches them: log in, tap the Check-In de Oficina
 * tile, the fields load and the appointment board (RecepcaoActivity) opens; pick a day; tap an
 * appointment to open CheckinActivity. Needs the {@link StandIn} rule of the calling test.
 */
public final class CheckinFlow {

    /** The seed's day (seed-checkin.json DiaAgendas). */
    public static final int ANO = 2024, MES = 4, DIA = 6;

    private CheckinFlow() {
    }

    /** The next activity started from an activity (intents without a component, like permission requests, skipped), built and resumed. */
    public static <T extends Activity> T proxima(Activity de, Class<T> tipo) {
        Intent[] aberta = new Intent[1];
        StandIn.until(() -> {
            Intent i;
            while ((i = shadowOf(de).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    aberta[0] = i;
                    return true;
                }
            }
            return false;
        });
        if (!aberta[0].getComponent().getClassName().equals(tipo.getName())) {
            throw new AssertionError("abriu " + aberta[0].getComponent().getClassName() + ", esperava " + tipo.getName());
        }
        ActivityController<T> controle = Robolectric.buildActivity(tipo, aberta[0]).setup();
        CONTROLES.put(controle.get(), controle);
        return controle.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLES = new WeakHashMap<>();

    /** The user comes back to this screen (opened by {@link #proxima}) from another one: it pauses and resumes. */
    public static void voltarPara(Activity tela) {
        CONTROLES.get(tela).pause().resume();
    }

    /** Taps the Check-In de Oficina tile of the dashboard; returns the field-loading screen. */
    public static CarregamentoCamposCheckinActivity tocarCheckin(DashboardActivity dashboard) {
        GridView posVenda = dashboard.findViewById(R.id.gvFuncionalidadesPosVendas);
        for (int i = 0; i < posVenda.getAdapter().getCount(); i++) {
            View bloco = posVenda.getAdapter().getView(i, null, posVenda);
            if (((TextView) bloco.findViewById(R.id.tvDescricaoFuncionalidade)).getText().toString().equals("Check-In de Oficina")) {
                posVenda.performItemClick(bloco, i, i);
                return proxima(dashboard, CarregamentoCamposCheckinActivity.class);
            }
        }
        throw new AssertionError("sem o bloco Check-In de Oficina");
    }

    /** Logs in, taps the tile and returns the board once the fields loaded and today's board came. */
    public static RecepcaoActivity abrirQuadro(String usuario, String senha) {
        CarregamentoCamposCheckinActivity campos = tocarCheckin(StandIn.logar(usuario, senha));
        RecepcaoActivity recepcao = proxima(campos, RecepcaoActivity.class);
        StandIn.until(() -> quadro(recepcao).agendasRecepcao != null);
        return recepcao;
    }

    public static QuadroAgendamentoFragment quadro(RecepcaoActivity recepcao) {
        return (QuadroAgendamentoFragment) recepcao.getSupportFragmentManager().findFragmentByTag("quadro");
    }

    /** Picks the day in the board's date picker and waits for its board. */
    public static void escolherDia(RecepcaoActivity recepcao, int ano, int mes, int dia) {
        QuadroAgendamentoFragment quadro = quadro(recepcao);
        quadro.agendasRecepcao = null;
        quadro.getView().findViewById(R.id.tvDataAgenda).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(ano, mes, dia);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> quadro.agendasRecepcao != null);
    }

    /** The board on the seed's day, as the user logged in sees it. */
    public static RecepcaoActivity abrirQuadroDoDia(String usuario, String senha) {
        RecepcaoActivity recepcao = abrirQuadro(usuario, senha);
        escolherDia(recepcao, ANO, MES, DIA);
        return recepcao;
    }

    /** The grid of the board page on screen. */
    public static GridView grade(RecepcaoActivity recepcao) {
        ViewPager pager = quadro(recepcao).getView().findViewById(R.id.vpAgenda);
        AgendaPagerAdapter adapter = (AgendaPagerAdapter) pager.getAdapter();
        AgendaFragment pagina = (AgendaFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
        StandIn.until(() -> pagina.getView() != null);
        GridView grade = pagina.getView().findViewById(R.id.gvAgenda);
        if (grade.getNumColumns() < 1) grade.measure(0, 0); // a page not laid out yet has no column count
        return grade;
    }

    /** Position in the page's grid of the cell holding this appointment; -1 when not on the page. */
    public static int posicao(GridView grade, String codigoAgenda) {
        for (int i = 0; i < grade.getAdapter().getCount(); i++) {
            Object item = grade.getAdapter().getItem(i);
            if (item instanceof Celula) {
                for (Agenda a : ((Celula) item).getAgendas()) {
                    if (codigoAgenda.equals(a.getCodigoAgenda())) return i;
                }
            }
        }
        return -1;
    }

    /** Turns the board to the page holding the appointment; returns that page's grid. */
    public static GridView gradeCom(RecepcaoActivity recepcao, String codigoAgenda) {
        ViewPager pager = quadro(recepcao).getView().findViewById(R.id.vpAgenda);
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p);
            GridView grade = grade(recepcao);
            if (posicao(grade, codigoAgenda) >= 0) return grade;
        }
        throw new AssertionError("agenda " + codigoAgenda + " fora do quadro");
    }

    /** Goes to the board page holding the appointment, taps it and returns the CheckinActivity it opens. */
    public static CheckinActivity abrirAgenda(RecepcaoActivity recepcao, String codigoAgenda) {
        GridView grade = gradeCom(recepcao, codigoAgenda);
        int pos = posicao(grade, codigoAgenda);
        grade.performItemClick(grade.getAdapter().getView(pos, null, grade), pos, pos);
        return proxima(recepcao, CheckinActivity.class);
    }

    /**
     * Starts a walk-in as the user does: on today's board, taps twice an empty slot of the first
     * consultant that starts after now; returns the CheckinActivity it opens.
     */
    public static CheckinActivity abrirPassante(RecepcaoActivity recepcao) {
        Calendar agora = Calendar.getInstance();
        int minutoAgora = agora.get(Calendar.HOUR_OF_DAY) * 60 + agora.get(Calendar.MINUTE);
        ViewPager pager = quadro(recepcao).getView().findViewById(R.id.vpAgenda);
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p);
            GridView grade = grade(recepcao);
            for (int i = 1; i < grade.getNumColumns(); i++) {
                Celula celula = (Celula) grade.getAdapter().getItem(i);
                Agenda vaga = celula.getAgendas().get(0);
                Calendar hora = Calendar.getInstance();
                hora.setTime(vaga.getHoraAgenda());
                if (vaga.getCodigoAgenda().isEmpty() && vaga.isClicavel()
                        && hora.get(Calendar.HOUR_OF_DAY) * 60 + hora.get(Calendar.MINUTE) > minutoAgora) {
                    grade.performItemClick(grade.getAdapter().getView(i, null, grade), i, i);
                    grade.performItemClick(grade.getAdapter().getView(i, null, grade), i, i);
                    return proxima(recepcao, CheckinActivity.class);
                }
            }
        }
        throw new AssertionError("nenhum horário vago depois de agora no quadro");
    }

    /** Opens the stand-in's board the whole day (ParametrosAgenda 00:00 to 23:59), so today's board has free slots after now for a walk-in. */
    public static void quadroODiaTodo(DmsServer server) {
        com.google.gson.JsonObject horario = server.store().seed("ParametrosAgenda").getAsJsonObject();
        horario.addProperty("HoraInicio", "00:00:00");
        horario.addProperty("HoraFim", "23:59:00");
    }

    /** Logs in and starts a walk-in on today's board (see {@link #quadroODiaTodo}). */
    public static CheckinActivity abrirPassante(DmsServer server, String usuario, String senha) {
        quadroODiaTodo(server);
        return abrirPassante(abrirQuadro(usuario, senha));
    }

    /** Logs in, opens the board of the seed's day and the appointment's check-in. */
    public static CheckinActivity abrirCheckin(String usuario, String senha, String codigoAgenda) {
        return abrirAgenda(abrirQuadroDoDia(usuario, senha), codigoAgenda);
    }

    /** Waits for a dialog on screen (any of those shown, progress dialogs skipped) whose message is the text; returns it. */
    public static AlertDialog dialogo(String mensagem) {
        AlertDialog[] achado = new AlertDialog[1];
        StandIn.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()
                        && d.findViewById(android.R.id.message) != null
                        && mensagem.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())) {
                    achado[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return achado[0];
    }

    /** The Cliente tab's fragment of the check-in. */
    public static ClienteFragment cliente(CheckinActivity checkin) {
        for (android.app.Fragment f : checkin.getFragmentManager().getFragments()) {
            if (f instanceof ClienteFragment) return (ClienteFragment) f;
        }
        throw new AssertionError("aba Cliente sem fragmento");
    }
}
