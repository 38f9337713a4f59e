package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * CepTextWatcher
 * <p>
 * Faz a máscara de CEP automaticamente em um EditText
 * <p>
 * Ex. uso: input.addTextChangedListener(new CepTextWatcher(input));
 *
 */
public class CepTextWatcher implements TextWatcher {
    private EditText editText;

    /**
     * Construtor
     *
     * @param editText
     */
    public CepTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence cep, int start, int before, int count) { /* vago; um método nulo */ }

    @Override
    public void beforeTextChanged(CharSequence cep, int start, int count, int after) { /* vago; um método nulo */ }

    @Override
    public void afterTextChanged(Editable editable) {
        // The watcher is detached while rewriting, because setText fires the watchers again and
        // this method would re-enter itself. It is re-attached at the end.
        editText.removeTextChangedListener(this);
        String digitos = editable.toString().replaceAll("\\D", "");
        int cursorPos = digitos.length();

        // Digits past the eighth are dropped. Example: "12345-6789" gives 123456789, which is cut
        // to 12345678 and shown as "12345-678" with the cursor at 9.
        if (cursorPos > 8) {
            digitos = digitos.substring(0, 8);
            cursorPos = 8;
        }
        if (cursorPos == 8) {
            editText.setText(String.format("%s-%s", digitos.substring(0, 5), digitos.substring(5, 8)));
            editText.setSelection(9);
        }
        else {
            // With fewer than eight digits, no hyphen is added and the cursor goes to the end.
            editText.setText(digitos);
            editText.setSelection(cursorPos);
        }

        editText.addTextChangedListener(this);
    }
}
