package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * PhoneTextWatcher
 * <p>
 * Faz a máscara de telefone automaticamente em um EditText: "(11) 8888-5555" para fixo (10
 * dígitos) e "(11) 98888-5555" para celular (11 dígitos). Callers split the text on the space to
 * get the DDD and the number.
 * <p>
 * Ex. uso: input.addTextChangedListener(new PhoneTextWatcher(input));
 */
public class PhoneTextWatcher implements TextWatcher {

    private static final int MAXIMO_DIGITOS = 11;

    private EditText editText;

    public PhoneTextWatcher(EditText editText) {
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
        String telefone = formatar(digitos);
        if (!telefone.equals(editable.toString())) {
            editText.setText(telefone);
            editText.setSelection(telefone.length());
        }
        editText.addTextChangedListener(this);
    }

    /**
     * Builds the mask as far as the digits go: "11" gives "(11", "119" gives "(11) 9", and the
     * hyphen goes before the last four digits once the number is complete.
     */
    private static String formatar(String digitos) {
        int tamanho = digitos.length();
        if (tamanho == 0) {
            return "";
        }
        if (tamanho <= 2) {
            return "(" + digitos;
        }
        String ddd = digitos.substring(0, 2);
        String numero = digitos.substring(2);
        if (tamanho < 7) {
            return "(" + ddd + ") " + numero;
        }
        // 10 digits: 4 + 4; 11 digits: 5 + 4; while typing, the first part holds 4 digits.
        int corte = tamanho == MAXIMO_DIGITOS ? 5 : 4;
        if (numero.length() <= corte) {
            return "(" + ddd + ") " + numero;
        }
        return "(" + ddd + ") " + numero.substring(0, corte) + "-" + numero.substring(corte);
    }
}
