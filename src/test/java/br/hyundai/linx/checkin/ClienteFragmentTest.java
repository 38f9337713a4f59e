/*
 * Drives the check-in's Cliente tab with Robolectric: lookup by CPF/CNPJ, CEP and plate, model
 * choice, and saving through the menu and its waiting/delivery popup. After each flow the test
 * reads the StandIn server's store to see which customer, vehicle, agenda or check-in records were
 * written. The helpers return the stored objects themselves, or null, so a test can poll for a
 * record to appear. The tests depend on the seed's records and on new records taking the next
 * codes, 7101 for a customer and 8101 for a check-in.
 */
package br.hyundai.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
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

/** The Cliente tab of the check-in (customer and vehicle). */
@RunWith(RobolectricTestRunner.class)
public class ClienteFragmentTest {

    /**
     * A new rule, and so a new server, for each test instance.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void digitar(android.app.Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /**
     * Returns the stored object itself, not a copy, and null when no entry matches; values are
     * compared as strings, so numeric codes are passed as "7011".
     */
    private JsonObject noServidor(String lista, String chave, String valor) {
        Store store = standIn.server.store();
        synchronized (store) {
            for (JsonElement e : store.seed(lista).getAsJsonArray()) {
                if (e.getAsJsonObject().get(chave).getAsString().equals(valor)) return e.getAsJsonObject();
            }
            return null;
        }
    }

    @Test
    public void buscaPorCnpjComVariosEscolheNaListaTrocaOCepESalva() {
        CheckinActivity checkin = CheckinFlow.abrirPassante(standIn.server, "consultor", "hyundai123");
        // This CNPJ matches two seeded customers, so the app shows a list to choose from instead
        // of filling the form.
        digitar(checkin, R.id.etCgcCpf, "11222333000181");
        checkin.findViewById(R.id.btBuscarCpf).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_selecionar_clientes) != null);
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.lv_selecionar_clientes);
        assertEquals(2, lista.getAdapter().getCount());
        // Ticking row 1's checkbox on a freshly built row picks the second match and fills the
        // form with it.
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.cb_cliente_selecionado).performClick();
        assertEquals("TRANSPORTES RAPIDOS LTDA - FILIAL CAMPINAS", texto(checkin, R.id.etNomeCliente));
        assertEquals("CAMPINAS", texto(checkin, R.id.etCidade));

        // A new CEP replaces city, state and street with the lookup's result, even though the
        // chosen customer already had them.
        digitar(checkin, R.id.etCep, "20040-002");
        checkin.findViewById(R.id.btBuscarCep).performClick();
        StandIn.until(() -> texto(checkin, R.id.etCidade).equals("RIO DE JANEIRO"));
        assertEquals("RJ", texto(checkin, R.id.etUF));
        assertEquals("RIO BRANCO", texto(checkin, R.id.etEndereco));
        digitar(checkin, R.id.etComplemento, "GALPAO 3");

        salvarPeloMenu(checkin, R.id.salvar_cliente_actbar);
        CheckinFlow.dialogo("Dados alterados com sucesso.");
        JsonObject salvo = noServidor("Clientes", "CodigoCliente", "7011");
        // Customer 7011, the one picked, gets the new address, while 7010, the other match, keeps
        // its name.
        assertEquals("RIO DE JANEIRO", salvo.get("Cidade").getAsString());
        // The street type was not typed; it comes from the CEP lookup.
        assertEquals("AV", salvo.get("TipoVia").getAsString());
        assertEquals("GALPAO 3", salvo.get("ComplementoEndereco").getAsString());
        assertEquals("TRANSPORTES RAPIDOS LTDA", noServidor("Clientes", "CodigoCliente", "7010").get("NomeCliente").getAsString());
    }

    /** Picks a model in the vehicle's model popup as the user does: tap the field, search, tap the result. */
    private static void escolherModelo(CheckinActivity checkin, String busca, String descricao) {
        // Tapping the field opens the model popup; the application's shadow gives the last popup
        // shown.
        checkin.findViewById(R.id.etModelo).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(checkin.getApplication()).getLatestPopupWindow();
        EditText campo = popup.getContentView().findViewById(R.id.etBuscarModeloSolicitacao);
        campo.setText(busca);
        // The search runs only on the IME search action, as when the user presses the keyboard's
        // search key.
        campo.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ListView modelos = popup.getContentView().findViewById(R.id.lvBuscarModelosSolicitacao);
        // Results arrive asynchronously, so the list is polled until it has rows.
        StandIn.until(() -> modelos.getAdapter().getCount() > 0);
        for (int i = 0; i < modelos.getAdapter().getCount(); i++) {
            android.view.View item = modelos.getAdapter().getView(i, null, modelos);
            if (((TextView) item.findViewById(R.id.tvDescricaoModeloVeiculoChekin)).getText().toString().equals(descricao)) {
                // Position and id are both passed as the row index.
                modelos.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("modelo fora da lista: " + descricao);
    }

    /** Menu salvar_cliente_actbar, then confirms the waiting/delivery popup with a delivery date in the future. */
    private static void salvarPeloMenu(CheckinActivity checkin, int menu) {
        // The menu item is sent straight to the Cliente fragment; the popup with bt_confirma is
        // awaited because it opens only after the app's checks pass.
        CheckinFlow.cliente(checkin).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(menu));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirma) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) popup.findViewById(R.id.dp_previsao_entrega)).updateDate(2099, 0, 15);
        popup.findViewById(R.id.bt_confirma).performClick();
    }

    @Test
    public void veiculoAchadoPelaPlacaTrocaDeModeloESalva() {
        // Agenda 5002 loads check-in 8101, whose vehicle is found by plate and fills the chassis.
        CheckinActivity checkin = CheckinFlow.abrirCheckin("consultor", "hyundai123", "5002");
        StandIn.until(() -> texto(checkin, R.id.tvCodigoCheckin).equals("8101"));
        assertEquals("9BHHB10BBMP000002", texto(checkin, R.id.etChassi));
        escolherModelo(checkin, "1.6", "HATCH 1.6 AUTOMATICO");
        // Choosing the model also fills its model code.
        assertEquals("HB16A", texto(checkin, R.id.etModelCode));

        salvarPeloMenu(checkin, R.id.salvar_cliente_actbar);
        CheckinFlow.dialogo("Dados alterados com sucesso.");
        assertEquals("HATCH 1.6 AUTOMATICO", noServidor("Veiculos", "Placa", "EFG4H56").get("DescricaoModelo").getAsString());
        // The check-in's vehicle model may be stored after the vehicle itself, so it is polled
        // rather than read once.
        StandIn.until(() -> "HB16A".equals(noServidor("Checkins", "CodigoCheckin", "8101")
                .getAsJsonObject("VeiculoCliente").get("CodigoModelo").getAsString()));
    }

    @Test
    public void veiculoDeOutroDonoTrocaDeProprietario() {
        CheckinActivity checkin = CheckinFlow.abrirPassante(standIn.server, "consultor", "hyundai123");
        digitar(checkin, R.id.etCgcCpf, "11144477735");
        checkin.findViewById(R.id.btBuscarCpf).performClick();
        StandIn.until(() -> texto(checkin, R.id.etNomeCliente).equals("ANA MARIA COSTA"));
        digitar(checkin, R.id.etPlaca, "ABC1D23");
        checkin.findViewById(R.id.btBuscarPlaca).performClick();
        // The plate belongs to another customer; the positive button moves the vehicle to the
        // customer just searched, 7002.
        CheckinFlow.dialogo("O proprietário do veículo é JOSE DA SILVA. O que deseja fazer?")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CheckinFlow.dialogo("Proprietario alterado com sucesso.");
        assertEquals(7002, noServidor("Veiculos", "Placa", "ABC1D23").get("CodigoCliente").getAsInt());
    }

    /** A walk-in for a customer not found (typed in, CEP looked up) and a plate not found. */
    private CheckinActivity passanteComClienteNovo(String placa) {
        CheckinActivity checkin = CheckinFlow.abrirPassante(standIn.server, "consultor", "hyundai123");
        digitar(checkin, R.id.etCgcCpf, "12345678909");
        checkin.findViewById(R.id.btBuscarCpf).performClick();
        // An unknown CPF shows a not-found dialog; its positive button lets the user type the
        // customer in.
        CheckinFlow.dialogo("Cliente não encontrado!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        digitar(checkin, R.id.etNomeCliente, "MARIA NOVA SANTOS");
        digitar(checkin, R.id.etCelular, "(21) 98765-4321");
        digitar(checkin, R.id.etEmail, "maria.santos@example.com");
        digitar(checkin, R.id.etCep, "20040-002");
        checkin.findViewById(R.id.btBuscarCep).performClick();
        StandIn.until(() -> texto(checkin, R.id.etCidade).equals("RIO DE JANEIRO"));
        digitar(checkin, R.id.etPlaca, placa);
        checkin.findViewById(R.id.btBuscarPlaca).performClick();
        // An unknown plate does the same for the vehicle.
        CheckinFlow.dialogo("Veículo não encontrado!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return checkin;
    }

    @Test
    public void salvarPeloMenuClienteNovoComPlacaCriaOCheckin() {
        CheckinActivity checkin = passanteComClienteNovo("TST1A23");

        salvarPeloMenu(checkin, R.id.salvar_cliente_actbar);
        // Saving a new customer with a new plate creates the check-in, whose code appears in the
        // header once stored.
        StandIn.until(() -> texto(checkin, R.id.tvCodigoCheckin).equals("8101"));
        assertEquals("MARIA NOVA SANTOS", noServidor("Clientes", "CodigoCliente", "7101").get("NomeCliente").getAsString());
        // The new check-in points at the new customer's code.
        assertEquals(7101, noServidor("Checkins", "CodigoCheckin", "8101").get("CodigoClienteManter").getAsInt());
    }

    @Test
    public void passanteComClienteEVeiculoNovosGuardaOVeiculoComSuaQuilometragem() {
        CheckinActivity checkin = passanteComClienteNovo("BRA2E19");
        escolherModelo(checkin, "1.6", "HATCH 1.6 AUTOMATICO");
        digitar(checkin, R.id.etChassi, "9BHHB16BBRP000019");
        digitar(checkin, R.id.etAnoFabricacao, "2024");
        digitar(checkin, R.id.etAnoModelo, "2024");
        digitar(checkin, R.id.etDataVenda, "10/01/2024");
        digitar(checkin, R.id.etQuilometragem, "12000");
        ((android.widget.Spinner) checkin.findViewById(R.id.spCores)).setSelection(1);
        ((android.widget.Spinner) checkin.findViewById(R.id.spTiposCombustivel)).setSelection(1);

        salvarPeloMenu(checkin, R.id.salvar_cliente_actbar);
        // The vehicle record does not exist until the save reaches the server, so the null from
        // the lookup is polled away.
        StandIn.until(() -> noServidor("Veiculos", "Placa", "BRA2E19") != null);
        assertEquals(12000, noServidor("Veiculos", "Placa", "BRA2E19").get("Quilometragem").getAsInt());
    }

    @Test
    public void agendaComOsAbertaSoAtualizaOAtendimento() {
        CheckinFlow.quadroODiaTodo(standIn.server);
        RecepcaoActivity recepcao = CheckinFlow.abrirQuadroDoDia("consultor", "hyundai123");
        // Agenda 5004 loads check-in 8002, for which the menu hides saving and offers only the
        // update of waiting and delivery.
        CheckinActivity checkin = CheckinFlow.abrirAgenda(recepcao, "5004");
        StandIn.until(() -> texto(checkin, R.id.tvCodigoCheckin).equals("8002"));
        // A RoboMenu is filled through onCreateOptionsMenu so the items' visibility can be read
        // directly.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(checkin);
        CheckinFlow.cliente(checkin).onCreateOptionsMenu(menu, checkin.getMenuInflater());
        assertEquals(false, menu.findItem(R.id.salvar_cliente_actbar).isVisible());
        assertEquals(true, menu.findItem(R.id.atualizar_cliente_aguarda_actbar).isVisible());

        CheckinFlow.cliente(checkin).onOptionsItemSelected(menu.findItem(R.id.atualizar_cliente_aguarda_actbar));
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirma) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) popup.findViewById(R.id.cb_cliente_aguarda)).setChecked(true);
        ((android.widget.DatePicker) popup.findViewById(R.id.dp_previsao_entrega)).updateDate(2099, 0, 15);
        ((android.widget.TimePicker) popup.findViewById(R.id.tp_previsao_entrega)).setHour(17);
        ((android.widget.TimePicker) popup.findViewById(R.id.tp_previsao_entrega)).setMinute(30);
        popup.findViewById(R.id.bt_confirma).performClick();
        CheckinFlow.dialogo("Agendamento atualizado com sucesso");
        JsonObject agenda = noServidor("Agendas", "CodigoAgenda", "5004");
        assertEquals("S", agenda.get("ClienteAguarda").getAsString());
        // The two pickers are joined into one value, day/month/year then hour:minute.
        assertEquals("15/01/2099 17:30", agenda.get("DataPrevisaoEntrega").getAsString());

        // the session's next check-in, a walk-in, still has its own forecast to confirm
        checkin.finish();
        Calendar hoje = Calendar.getInstance();
        CheckinFlow.escolherDia(recepcao, hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH));
        CheckinFlow.abrirPassante(recepcao).getActionBar().setSelectedNavigationItem(1);
        // Switching tab on the walk-in without confirming shows this warning.
        CheckinFlow.dialogo("Confirme os dados carregados ou editados antes de avançar para a próxima aba.");
    }

    @Test
    public void camposDoClienteSaoConferidosAntesDeSalvar() {
        CheckinActivity checkin = CheckinFlow.abrirPassante(standIn.server, "consultor", "hyundai123");
        checkin.findViewById(R.id.btBuscarCpf).performClick();
        // An empty CPF/CNPJ stops the lookup with a dialog before any request.
        CheckinFlow.dialogo("Insira o CPF/CNPJ.");
        // Ten digits is neither a valid CPF nor a valid CNPJ length, which the error below
        // reports.
        digitar(checkin, R.id.etCgcCpf, "1234567890");
        CheckinFlow.cliente(checkin).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.salvar_cliente_actbar));
        assertEquals("CNPJ/CPF inválido", ((EditText) checkin.findViewById(R.id.etCgcCpf)).getError().toString());
        assertEquals("Campo obrigatório", ((EditText) checkin.findViewById(R.id.etNomeCliente)).getError().toString());
        assertEquals("Numero de telefone ou de celular é obrigatório", ((EditText) checkin.findViewById(R.id.etCelular)).getError().toString());
        // The latest dialog is still one without bt_confirma, so the waiting/delivery popup never
        // opened and nothing was saved.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirma));
    }
}
