package linx.lib.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Version of the installed app, for the "about" settings.
 */
public class ObterVersaoUtil {

    private ObterVersaoUtil() {
    }

    /**
     * The versionName of the app's package, or "" when the package cannot be read.
     */
    public static String obterVersaoNome(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
