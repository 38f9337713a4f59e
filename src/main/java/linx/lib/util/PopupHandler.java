package linx.lib.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.PopupWindow;

/**
 * Sizes popups relative to the screen.
 */
public class PopupHandler {

    private PopupHandler() {
    }

    /**
     * Resizes a popup that is already showing to a percentage of the current screen: 50 and 80 on
     * a 1280x800 screen give 640x640 px.
     */
    public static void definirTamanhoPopup(Activity activity, int percentualLargura, int percentualAltura, PopupWindow popup) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int largura = metrics.widthPixels * percentualLargura / 100;
        int altura = metrics.heightPixels * percentualAltura / 100;

        popup.setWidth(largura);
        popup.setHeight(altura);
        popup.update(largura, altura);
    }
}
