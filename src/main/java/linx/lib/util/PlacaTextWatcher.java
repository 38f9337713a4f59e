package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * PlacaTextWatcher
 * <p>
 * Faz a máscara de placa de veículo automaticamente em um EditText: letras maiúsculas e hífen
 * depois das três primeiras posições ("abc1d23" vira "ABC-1D23"). Callers remove the hyphen
 * before sending the plate.
 * <p>
 * Ex. uso: input.addTextChangedListener(new PlacaTextWatcher(input));
 */
public class PlacaTextWatcher implements TextWatcher {

    private static final int TAMANHO_PLACA = 7;

    private EditText editText;

    public PlacaTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        // Detached while rewriting, because setText would call this method again.
        editText.removeTextChangedListener(this);
        String caracteres = editable.toString().replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        if (caracteres.length() > TAMANHO_PLACA) {
            caracteres = caracteres.substring(0, TAMANHO_PLACA);
        }
        String placa = caracteres.length() > 3
                ? caracteres.substring(0, 3) + "-" + caracteres.substring(3)
                : caracteres;
        if (!placa.equals(editable.toString())) {
            editText.setText(placa);
            editText.setSelection(placa.length());
        }
        editText.addTextChangedListener(this);
    }
}
