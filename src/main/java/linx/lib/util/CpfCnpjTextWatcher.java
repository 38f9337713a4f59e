package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * CpfCnpjTextWatcher
 * <p>
 * Faz a máscara de CPF ("123.456.789-09", até 11 dígitos) ou CNPJ ("12.345.678/0001-90", 12 a 14
 * dígitos) automaticamente em um EditText. Callers strip everything but digits before sending.
 * <p>
 * Ex. uso: input.addTextChangedListener(new CpfCnpjTextWatcher(input));
 */
public class CpfCnpjTextWatcher implements TextWatcher {

    private static final String MASCARA_CPF = "###.###.###-##";
    private static final String MASCARA_CNPJ = "##.###.###/####-##";
    private static final int DIGITOS_CPF = 11;
    private static final int DIGITOS_CNPJ = 14;

    private EditText editText;

    public CpfCnpjTextWatcher(EditText editText) {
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
        if (digitos.length() > DIGITOS_CNPJ) {
            digitos = digitos.substring(0, DIGITOS_CNPJ);
        }
        String texto = aplicarMascara(digitos.length() > DIGITOS_CPF ? MASCARA_CNPJ : MASCARA_CPF, digitos);
        if (!texto.equals(editable.toString())) {
            editText.setText(texto);
            editText.setSelection(texto.length());
        }
        editText.addTextChangedListener(this);
    }

    /**
     * Fills the '#' of the mask with the digits and stops where the digits end, so a separator is
     * only written once a digit follows it.
     */
    private static String aplicarMascara(String mascara, String digitos) {
        StringBuilder texto = new StringBuilder();
        int i = 0;
        for (char m : mascara.toCharArray()) {
            if (i >= digitos.length()) {
                break;
            }
            if (m == '#') {
                texto.append(digitos.charAt(i));
                i++;
            } else {
                texto.append(m);
            }
        }
        return texto.toString();
    }
}
