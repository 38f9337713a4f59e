/*
 * Robolectric tests for the dashboard after login. The tile grids follow the default branch's
 * permissions, and switching branches makes the new one the default for later screens. The tests
 * also cover leaving through back with login kept, the update check in its three outcomes, and the
 * notification count in the menu. blocos reads tile labels from the grid adapter in order, and
 * mensagem reads an alert's text. StandIn.logar supplies the dashboard and StandIn.until does the
 * waiting, since the app does its work off the main thread.
 */
package br.hyundai.linx.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import br.hyundai.linx.HYUNDAIMobile;
import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.aprovacaoDescontosOs.NotificationService;
import linx.lib.model.Filial;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Asks the adapter for each view instead of using on-screen children, so it does not depend on
     * the grid having been laid out.
     */
    private static String[] blocos(DashboardActivity d, int grid) {
        GridView g = d.findViewById(grid);
        String[] nomes = new String[g.getAdapter().getCount()];
        for (int i = 0; i < nomes.length; i++) {
            nomes[i] = ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.tvDescricaoFuncionalidade)).getText().toString();
        }
        return nomes;
    }

    private static String mensagem(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void blocosSeguemAsPermissoesDaFilialPadrao() {
        DashboardActivity mecanico = StandIn.logar("mecanico", "oficina456");
        // The mechanic has no vehicle permissions, so the vehicle section header is hidden and
        // only the after-sales grid has tiles.
        assertEquals(View.GONE, mecanico.findViewById(R.id.tvFuncionalidadesVeiculos).getVisibility());
        assertArrayEquals(new String[] {"Check-In de Oficina", "Ficha de Gerenciamento", "CDT"},
                blocos(mecanico, R.id.gvFuncionalidadesPosVendas));

        GridView posVenda = mecanico.findViewById(R.id.gvFuncionalidadesPosVendas);
        // The third after-sales tile is CDT, so clicking position 2 must start the CDT activity.
        posVenda.performItemClick(posVenda.getAdapter().getView(2, null, posVenda), 2, 2);
        assertEquals(br.hyundai.linx.oficina.CDT.CDT.class.getName(),
                shadowOf(mecanico).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trocarDeFilialATornaPadraoComSuasPermissoes() {
        DashboardActivity consultor = StandIn.logar("consultor", "hyundai123");
        // The consultant's first branch shows two vehicle tiles. The assertions after the switch
        // show the second branch hides that section.
        assertEquals(2, blocos(consultor, R.id.gvFuncionalidadesVeiculos).length);
        ((Spinner) consultor.findViewById(R.id.sFiliais)).setSelection(1);
        // Selecting spinner index 1 switches to branch 2.1 asynchronously, so the test waits until
        // the application-wide branch reports that code.
        StandIn.until(() -> HYUNDAIMobile.getFilial() != null && "2.1".equals(HYUNDAIMobile.getFilial().getCodigoFilial()));

        // A fresh dashboard with no extras must restore the newly chosen branch and its
        // permissions from what the switch stored.
        DashboardActivity reaberto = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("HYUNDAI ZONA NORTE", ((Filial) ((Spinner) reaberto.findViewById(R.id.sFiliais)).getSelectedItem()).getNomeFilial());
        assertEquals(View.GONE, reaberto.findViewById(R.id.tvFuncionalidadesVeiculos).getVisibility());
        assertArrayEquals(new String[] {"Check-In de Oficina", "Ficha de Gerenciamento", "Visualização de O.S.",
                "Aprovação de Descontos O.S"}, blocos(reaberto, R.id.gvFuncionalidadesPosVendas));

        // Back asks for confirmation instead of closing at once. Confirming starts the HOME
        // category intent rather than logging out.
        reaberto.onBackPressed();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && mensagem(ShadowDialog.getLatestDialog())
                .equals("Deseja sair da aplicação? (Você continuará com o login ativo)"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.until(() -> {
            android.content.Intent aberta = shadowOf(reaberto).getNextStartedActivity();
            return aberta != null && aberta.hasCategory(android.content.Intent.CATEGORY_HOME);
        });
        // The notification user saved at login is still present after leaving, with code 101.
        assertTrue(linx.lib.util.PreferenceHelper.getUsuarioNotificacao(reaberto).getCodigoUsuario().equals("101"));
    }

    @Test
    public void atualizarComVersaoIgualDizQueNaoHaEComVersaoNovaBaixaOApk() {
        DashboardActivity dashboard = StandIn.logar("consultor", "hyundai123");
        // The store's app version matches the installed one, so the check reports that there are
        // no updates.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.atualiza_actbar));
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && mensagem(ShadowDialog.getLatestDialog()).equals("Não existem atualizações para o Hyundai Mobile"));

        // Raising the stored version to 5.14.4 makes the next check offer a download through a
        // custom dialog with a yes button.
        standIn.server.store().aplicativo("hyundai").addProperty("Versao", "5.14.4");
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.atualiza_actbar));
        StandIn.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_atualiza_sim) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_atualiza_sim).performClick();

        File apk = new File(Environment.getExternalStorageDirectory(), "HyundaiMobile.apk");
        // Waits until the APK has bytes on external storage and the download dialog has closed.
        // The file is then deleted so it does not stay in external storage after the test.
        StandIn.until(() -> apk.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(apk.delete());

        // With the server down, the update check falls through to its error message instead of
        // either result above.
        standIn.server.stop();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.atualiza_actbar));
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && mensagem(ShadowDialog.getLatestDialog()).startsWith("Não foi possível verificar as atualizações automáticas."));
    }

    @Test
    public void descontoPendenteViraUmaNotificacaoELerZeraAContagem() {
        DashboardActivity dashboard = StandIn.logar("consultor", "hyundai123");
        // Runs one service start, with flags 0 and start id 1. The service then posts one
        // notification per pending discount, two here.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        NotificationManager notificacoes = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.until(() -> shadowOf(notificacoes).size() == 2);

        // A RoboMenu is inflated and prepared by hand, because onPrepareOptionsMenu is where the
        // title gets its pending count.
        Menu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        dashboard.onPrepareOptionsMenu(menu);
        assertEquals("Notificações (2)", menu.findItem(R.id.notificacoes_actbar).getTitle().toString());

        // Opening notifications resets the count, so the same menu item loses the number suffix.
        dashboard.onOptionsItemSelected(menu.findItem(R.id.notificacoes_actbar));
        assertEquals("Notificações", menu.findItem(R.id.notificacoes_actbar).getTitle().toString());
    }
}
