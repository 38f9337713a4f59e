package linx.lib.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Reformats an EditText as a pt-BR two-decimal number after every edit, treating the typed digits
 * as hundredths.
 */
public class PorcentagemTextWatcher  implements TextWatcher {
	EditText editText;

	public PorcentagemTextWatcher(EditText edt) {
		this.editText = edt;
	}

	@Override
	public void afterTextChanged(Editable s) {

		if (s != null) {

			// The listener detaches itself before setText so its own edit does not call this
			// method again, then re-attaches and moves the cursor to the end.
			editText.removeTextChangedListener(this);

			DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));
			symbols.setDecimalSeparator(',');
			symbols.setGroupingSeparator('.');
			DecimalFormat df = new DecimalFormat("#,##0.00",symbols);

			String valorStr = s.toString();
			// Text longer than six characters loses its last character, so "12,3451" becomes
			// "12,345" before formatting.
			if (valorStr.toString().length() > 6) {
				valorStr = valorStr.substring(0, valorStr.length() - 1);
			}
			String teste = df.format(limparString(valorStr));

			editText.setText(teste);
			editText.setSelection(teste.length());
			editText.addTextChangedListener(this);

		}
	}

	/**
	 * Pads a dot with one trailing digit, keeps two characters after the last dot, strips R, $,
	 * commas, dots and whitespace, and divides by 100. For example, "12,345" becomes "12345" and
	 * then 123.45, and "1.5" becomes "1.50" and then 1.5. Empty text yields 0.
	 */
	public static Double limparString(String s) {

		if(s.length() > 2 && s.charAt(s.length() - 2) == '.'){
			s = s + "0";
		}

		// Mantém no máximo dois caracteres após o último ponto

		if(s.indexOf(".") > -1 && s.substring(s.lastIndexOf(".") + 1, s.length()).length() > 2){

			int index = s.lastIndexOf(".") + 3;

			s = s.substring(0, index);

		}

		String valor = s.replaceAll("[R$,.\\s]", "");

		if (!valor.equals("")){
			return Double.parseDouble(valor) / 100;
		}
		else{
			return Double.valueOf(0);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
