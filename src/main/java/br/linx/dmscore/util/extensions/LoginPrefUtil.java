package br.linx.dmscore.util.extensions;

import android.preference.Preference;
import android.util.Patterns;

import java.util.function.Supplier;

import br.linx.dmscore.util.DMSDialogHelper;

/**
 * Checks for the server address preferences. A listener that returns false keeps the previous
 * value.
 */
public final class LoginPrefUtil {

    private LoginPrefUtil() {
    }

    /**
     * Accepts an IPv4 address such as "10.0.2.2" (surrounding blanks ignored); anything else runs
     * aoInvalidar and is rejected.
     */
    public static Preference.OnPreferenceChangeListener ipChangeListener(Supplier<?> aoInvalidar) {
        return (preference, newValue) -> {
            String ip = newValue == null ? "" : newValue.toString().trim();
            if (Patterns.IP_ADDRESS.matcher(ip).matches()) {
                return true;
            }
            aoInvalidar.get();
            return false;
        };
    }

    /**
     * Accepts a host name such as "dms.concessionaria.com.br" or an IP address; anything else
     * shows a warning and is rejected.
     */
    public static Preference.OnPreferenceChangeListener fqdnChangeListener() {
        return (preference, newValue) -> {
            String fqdn = newValue == null ? "" : newValue.toString().trim();
            if (Patterns.DOMAIN_NAME.matcher(fqdn).matches()) {
                return true;
            }
            DMSDialogHelper.showConfirmDialog(preference.getContext(), "Endereço externo inválido.", "Atenção!");
            return false;
        };
    }
}
