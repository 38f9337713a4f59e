package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * DateTextWatcher
 * <p>
 * Faz a máscara de data "dd/MM/yyyy" automaticamente em um EditText: "01021990" vira "01/02/1990".
 * Only the layout is enforced; callers parse the text to validate the date.
 * <p>
 * Ex. uso: input.addTextChangedListener(new DateTextWatcher(input));
 */
public class DateTextWatcher implements TextWatcher {

    private static final int MAXIMO_DIGITOS = 8;

    private EditText editText;

    public DateTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        editText.removeTextChangedListener(this);
        String digitos = editable.toString().replaceAll("\\D", "");
        if (digitos.length() > MAXIMO_DIGITOS) {
            digitos = digitos.substring(0, MAXIMO_DIGITOS);
        }
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < digitos.length(); i++) {
            // The slashes go before the 3rd (month) and 5th (year) digits.
            if (i == 2 || i == 4) {
                data.append('/');
            }
            data.append(digitos.charAt(i));
        }
        String texto = data.toString();
        if (!texto.equals(editable.toString())) {
            editText.setText(texto);
            editText.setSelection(texto.length());
        }
        editText.addTextChangedListener(this);
    }
}
