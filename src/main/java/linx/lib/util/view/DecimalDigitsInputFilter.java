package linx.lib.util.view;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter for a decimal number with at most the given number of digits after the separator
 * ("." or ","): with 2, "12.34" is accepted and a third decimal digit is refused.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern padrao;

    public DecimalDigitsInputFilter(int digitosDecimais) {
        this.padrao = Pattern.compile("\\d*([.,]\\d{0," + digitosDecimais + "})?");
    }

    /**
     * Checks the text the edit would produce; returns "" to refuse the edit and null to accept it.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String resultado = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return padrao.matcher(resultado).matches() ? null : "";
    }
}
