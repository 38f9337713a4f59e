package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyTextWatcher implements TextWatcher {
    EditText editText;

    public CurrencyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The watcher is detached during the rewrite so setText does not re-enter this method. The
     * whole text is reformatted each time, and the cursor always ends up at the end.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            editText.removeTextChangedListener(this);

            Locale locale = new Locale("pt", "BR");
            DecimalFormatSymbols decimalFormatSymbolsBR = new DecimalFormatSymbols(locale);
            decimalFormatSymbolsBR.setDecimalSeparator(',');
            decimalFormatSymbolsBR.setGroupingSeparator('.');
            // Separators are set explicitly, so output takes the form "R$ 1.234,56".
            String pattern = "R$ #,##0.00";
            DecimalFormat decimalFormatBR = new DecimalFormat(pattern, decimalFormatSymbolsBR);

            String valor = decimalFormatBR.format(limparString(s.toString()));
            editText.setText(valor);
            editText.setSelection(valor.length());

            editText.addTextChangedListener(this);
        }
    }

    /**
     * Returns the amount with two decimals. Only a dot after the last comma triggers cutting to
     * two decimals; text with a comma after its dots keeps every digit, so typed digits shift in
     * from the right. Example: "R$ 1,234" gives 1234 / 100 = 12.34, shown as "R$ 12,34", and "R$
     * 8.750,000" gives 87500.00. "R$ 1.234,56" gives 1234.56, and "5" gives 5.00. Any character
     * other than digits, R, $, comma, dot or whitespace makes parseDouble throw.
     */
    public static Double limparString(String moeda) {
        String valor;
        // "1.5" becomes "1.50", so it reads as 1.50 rather than 0.15.
        if (moeda.length() > 2 && moeda.charAt(moeda.length() - 2) == '.') {
            moeda = moeda + "0";
        }
        if (moeda.indexOf(".") == -1 && moeda.indexOf(",") == -1) {
            moeda = moeda + "00";
        }
        if (moeda.indexOf(".") > -1 && moeda.lastIndexOf(",") < moeda.lastIndexOf(".")) {
            if (moeda.substring(moeda.lastIndexOf(".") + 1, moeda.length()).length() > 2) {
                moeda = moeda.substring(0, moeda.lastIndexOf(".") + 3);
            }
        }

        valor = moeda;

        valor = valor.replaceAll("[R$,.\\s]", "");
        return (!valor.equals("")) ? Double.parseDouble(valor) / 100 : Double.valueOf(0);
    }
}
