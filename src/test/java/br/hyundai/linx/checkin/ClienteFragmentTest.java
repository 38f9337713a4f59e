package br.hyundai.linx.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

/** J19: the Cliente tab of the check-in (customer and vehicle). */
@RunWith(RobolectricTestRunner.class)
public class ClienteFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void digitar(android.app.Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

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
    public void buscaPorCnpjComVariosEscolheNaListaEClienteNovoComCepESalvo() {
        CheckinActivity checkin = CheckinFlow.abrirPassante(standIn.server, "consultor", "hyundai123");
        digitar(checkin, R.id.etCgcCpf, "11222333000181");
        checkin.findViewById(R.id.btBuscarCpf).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_selecionar_clientes) != null);
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.lv_selecionar_clientes);
        assertEquals(2, lista.getAdapter().getCount());
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.cb_cliente_selecionado).performClick();
        assertEquals("TRANSPORTES RAPIDOS LTDA - FILIAL CAMPINAS", texto(checkin, R.id.etNomeCliente));
        assertEquals("CAMPINAS", texto(checkin, R.id.etCidade));

        digitar(checkin, R.id.etCgcCpf, "12345678909");
        checkin.findViewById(R.id.btBuscarCpf).performClick();
        CheckinFlow.dialogo("Cliente não encontrado!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        digitar(checkin, R.id.etNomeCliente, "MARIA NOVA SANTOS");
        digitar(checkin, R.id.etCelular, "(21) 98765-4321");
        digitar(checkin, R.id.etEmail, "maria.santos@example.com");
        digitar(checkin, R.id.etCep, "20040-002");
        checkin.findViewById(R.id.btBuscarCep).performClick();
        StandIn.until(() -> texto(checkin, R.id.etCidade).equals("RIO DE JANEIRO"));
        assertEquals("RJ", texto(checkin, R.id.etUF));
        assertEquals("RIO BRANCO", texto(checkin, R.id.etEndereco));

        checkin.findViewById(R.id.ll_adiciona_cliente).performClick();
        CheckinFlow.dialogo("Dados alterados com sucesso.");
        JsonObject salvo = noServidor("Clientes", "CodigoCliente", "7101");
        assertEquals("MARIA NOVA SANTOS", salvo.get("NomeCliente").getAsString());
        assertEquals("12345678909", salvo.get("CpfCnpj").getAsString());
        assertEquals("RIO DE JANEIRO", salvo.get("Cidade").getAsString());
        assertEquals("AV", salvo.get("TipoVia").getAsString());
    }
}
