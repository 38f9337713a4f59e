package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalTextWatcher implements TextWatcher {
    EditText editText;

    public DecimalTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Same rewrite as CurrencyTextWatcher without the "R$" prefix. The watcher is detached during
     * setText to avoid re-entry, and the cursor is moved to the end.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            editText.removeTextChangedListener(this);

            Locale locale = new Locale("pt", "BR");
            DecimalFormatSymbols decimalFormatSymbolsBR = new DecimalFormatSymbols(locale);
            decimalFormatSymbolsBR.setDecimalSeparator(',');
            decimalFormatSymbolsBR.setGroupingSeparator('.');
            String pattern = "#,##0.00";
            DecimalFormat decimalFormatBR = new DecimalFormat(pattern, decimalFormatSymbolsBR);

            String numero = decimalFormatBR.format(limparString(s.toString()));
            editText.setText(numero);
            editText.setSelection(numero.length());

            editText.addTextChangedListener(this);
        }
    }

    /**
     * Same rules as CurrencyTextWatcher.limparString. Text with a comma after its dots keeps all
     * digits, so "1,234" reads as 12.34 and "8.750,000" as 87500.00. "1.2345" is cut to "1.23"
     * and reads as 1.23, "7" reads as 7.00, and empty text reads as 0. R and $ are stripped here
     * too.
     */
    public static Double limparString(String numero) {
        String valor;
        // A tiny percentage written with String.valueOf comes as "8.0E-4"; it is read as 0.0008.
        if (numero.indexOf('E') > -1) {
            numero = new BigDecimal(numero).toPlainString();
        }
        // "1.5" becomes "1.50", so it reads as 1.50 rather than 0.15.
        if (numero.length() > 2 && numero.charAt(numero.length() - 2) == '.') {
            numero = numero + "0";
        }
        if (numero.indexOf(".") == -1 && numero.indexOf(",") == -1) {
            numero = numero + "00";
        }
        if (numero.indexOf(".") > -1 && numero.lastIndexOf(",") < numero.lastIndexOf(".")) {
            if (numero.substring(numero.lastIndexOf(".") + 1, numero.length()).length() > 2) {
                numero = numero.substring(0, numero.lastIndexOf(".") + 3);
            }
        }

        valor = numero;

        valor = valor.replaceAll("[R$,.\\s]", "");
        return (!valor.equals("")) ? Double.parseDouble(valor) / 100 : Double.valueOf(0);
    }
}
