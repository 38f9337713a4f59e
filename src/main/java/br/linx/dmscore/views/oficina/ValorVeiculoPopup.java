package br.linx.dmscore.views.oficina;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import linx.lib.util.CurrencyTextWatcher;

/**
 * Asks for the vehicle value that the server requires for the vehicle entry note. The caller adds
 * the positive button and reads getValorVeiculo() in it; the field is formatted as "R$ 1.234,56"
 * while typing.
 */
public class ValorVeiculoPopup {

    private final Activity activity;
    private EditText etValorVeiculo;

    public ValorVeiculoPopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * The server's message explains what is missing; each call starts with the field at "R$ 0,00",
     * so typed digits shift in from the cents.
     */
    public AlertDialog.Builder buildValorVeiculoPopup(Context context, String mensagem) {
        etValorVeiculo = new EditText(activity);
        etValorVeiculo.setInputType(InputType.TYPE_CLASS_NUMBER);
        etValorVeiculo.setHint("R$ 0,00");
        etValorVeiculo.addTextChangedListener(new CurrencyTextWatcher(etValorVeiculo));
        etValorVeiculo.setText("R$ 0,00");

        int margem = (int) (20 * activity.getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margem, 0, margem, 0);
        container.addView(etValorVeiculo, params);

        return new AlertDialog.Builder(context)
                .setTitle("Valor do veículo")
                .setMessage(mensagem)
                .setView(container)
                .setCancelable(false)
                .setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss());
    }

    /**
     * The value typed, e.g. 45000.0 for "R$ 45.000,00"; 0.0 when nothing was typed.
     */
    public Double getValorVeiculo() {
        if (etValorVeiculo == null) {
            return null;
        }
        String texto = etValorVeiculo.getText().toString().trim();
        if (texto.isEmpty()) {
            return null;
        }
        return CurrencyTextWatcher.limparString(texto);
    }
}
