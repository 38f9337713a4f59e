/*
 * Robolectric tests for demonstration mode. The @Before method turns it on through the Advanced
 * settings. After that, login and the approval screens work from built-in data with no server.
 * abrirBloco taps a dashboard tile, checks which activity it started and builds that activity.
 * texto reads a TextView under any root view. Each test therefore depends on ligarDemo having
 * stored VIEW_DEMO before StandIn.logar runs.
 */
package br.hyundai.linx.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import br.hyundai.linx.R;
import br.hyundai.linx.StandIn;
import br.hyundai.linx.aprovacaoDescontosOs.AprovacaoDescontoActivity;
import br.hyundai.linx.aprovacaoProposta.AprovacaoPropostaActivity;
import br.hyundai.linx.configuracoes.ConfiguracaoActivity;
import br.hyundai.linx.dashboard.DashboardActivity;
import br.hyundai.linx.login.LoginActivity;
import br.linx.dmscore.AppPreferences;
import linx.lib.model.Filial;
import linx.lib.model.configuracao.Set;

@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Turns on Configurações › Avançado › Modo demonstração from the login screen's menu. */
    @Before
    public void ligarDemo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.configuracoes_actbar));
        Intent intent = shadowOf(login).getNextStartedActivity()
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ConfiguracaoActivity.AdvancedFragment.class.getName());
        ConfiguracaoActivity config = Robolectric.buildActivity(ConfiguracaoActivity.class, intent).setup().get();
        PreferenceFragment avancado = (PreferenceFragment) config.getFragmentManager().getFragments().get(0);
        ((CheckBoxPreference) avancado.findPreference(Set.VIEW_DEMO.key())).setChecked(true);
        // Backs out of settings, so the login flow that follows starts from the login screen with
        // demo mode on.
        config.onBackPressed();
    }

    @Test
    public void loginDeDemonstracaoAbreODashboardSemServidor() {
        // The server is stopped to show that a demo login needs no network.
        standIn.server.stop();
        // Any user name and password are accepted. The user, branch and token then come from fixed
        // demo values rather than from the credentials.
        DashboardActivity dashboard = StandIn.logar("qualquer", "senha");
        assertEquals("DEMONSTRACAO", ((TextView) dashboard.findViewById(R.id.tvUsuario)).getText().toString());
        assertEquals("HYUNDAI DEMONSTRAÇÃO", ((Filial) ((Spinner) dashboard.findViewById(R.id.sFiliais)).getSelectedItem()).getNomeFilial());
        assertEquals("demo", AppPreferences.getToken());
        assertEquals(2, ((GridView) dashboard.findViewById(R.id.gvFuncionalidadesVeiculos)).getAdapter().getCount());
        // The demo branch grants two vehicle tiles and five after-sales tiles, and the later tests
        // open tiles by those positions.
        assertEquals(5, ((GridView) dashboard.findViewById(R.id.gvFuncionalidadesPosVendas)).getAdapter().getCount());
    }

    /** Taps the tile at the position of the grid and builds the screen it starts. */
    private static <T extends Activity> T abrirBloco(DashboardActivity dashboard, int grid, int posicao, Class<T> tela) {
        GridView g = dashboard.findViewById(grid);
        g.performItemClick(g.getAdapter().getView(posicao, null, g), posicao, posicao);
        Intent aberta = shadowOf(dashboard).getNextStartedActivity();
        while (aberta.getComponent() == null) aberta = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(tela.getName(), aberta.getComponent().getClassName());
        return Robolectric.buildActivity(tela, aberta).setup().get();
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    @Test
    public void aprovacaoDePropostaListaAsTresPropostasEAprovaAPrimeira() {
        DashboardActivity dashboard = StandIn.logar("qualquer", "senha");
        // Vehicle tile 1 is proposal approval, and in demo mode its action bar subtitle reads
        // DEMO.
        AprovacaoPropostaActivity tela = abrirBloco(dashboard, R.id.gvFuncionalidadesVeiculos, 1, AprovacaoPropostaActivity.class);
        assertEquals("DEMO", tela.getActionBar().getSubtitle());

        ListView lista = tela.findViewById(R.id.lv_propostas_lista);
        // Waits for the three demo proposals and for the detail pane, whose views exist only after
        // the list has loaded.
        StandIn.until(() -> lista.getAdapter().getCount() == 3 && tela.findViewById(R.id.tv_proposta_codigo) != null);
        assertEquals("PEDRO HENRIQUE SOUZA", texto(lista.getAdapter().getView(0, null, lista), R.id.tv_proposta_lista_cliente));
        assertEquals("JOSÉ DA SILVA", texto(lista.getAdapter().getView(2, null, lista), R.id.tv_proposta_lista_cliente));
        assertEquals("Proposta 3", texto(tela.getWindow().getDecorView(), R.id.tv_proposta_codigo));
        assertEquals("Usado avaliado em R$ 62.000,00.", texto(tela.getWindow().getDecorView(), R.id.tv_proposta_observacao));

        // Row 2, the client JOSÉ DA SILVA, holds Proposta 1, so clicking it moves the detail pane
        // from Proposta 3 to Proposta 1.
        lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
        StandIn.until(() -> texto(tela.getWindow().getDecorView(), R.id.tv_proposta_codigo).equals("Proposta 1"));
        assertEquals("Cliente: JOSÉ DA SILVA", texto(tela.getWindow().getDecorView(), R.id.tv_proposta_cliente));

        tela.onOptionsItemSelected(new RoboMenuItem(R.id.aprovar_actbar));
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Searches all shown dialogs instead of the latest, because a progress dialog or the
        // closed confirmation may be newer than the success message.
        StandIn.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && !(d instanceof ProgressDialog)
                && "Proposta aprovada com sucesso!".equals(texto(d.getWindow().getDecorView(), android.R.id.message))));
    }

    @Test
    public void aprovacaoDeDescontoTiraDaListaODescontoAprovado() {
        DashboardActivity dashboard = StandIn.logar("qualquer", "senha");
        // After-sales tile 3 is discount approval, which starts with two demo discounts.
        AprovacaoDescontoActivity tela = abrirBloco(dashboard, R.id.gvFuncionalidadesPosVendas, 3, AprovacaoDescontoActivity.class);
        ListView lista = tela.findViewById(R.id.lv_aprovacao_desconto_lista);
        StandIn.until(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        // Waits until the detail view exists and shows approval code 9002, the one for row 1.
        StandIn.until(() -> tela.findViewById(R.id.tv_aprovacao_desconto_codigo_aprovacao) != null
                && texto(tela.getWindow().getDecorView(), R.id.tv_aprovacao_desconto_codigo_aprovacao).equals("9002"));

        ((android.widget.EditText) tela.findViewById(R.id.et_aprovacao_desconto_observacoes_volta)).setText("Aprovado");
        // The observation text is filled before approving, and the approval then asks for
        // confirmation in an alert.
        tela.findViewById(R.id.ll_aprovacao_desconto_aprovar).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Approving removes that discount from the list, leaving only the entry for order 45120.
        StandIn.until(() -> lista.getAdapter().getCount() == 1);
        assertEquals("45120", texto(lista.getAdapter().getView(0, null, lista), R.id.tv_aprovacao_desconto_lista_os));
    }
}
