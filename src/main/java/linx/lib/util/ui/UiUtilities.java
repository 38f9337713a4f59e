package linx.lib.util.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures, used to size signature pads and dialogs.
 */
public class UiUtilities {

    private UiUtilities() {
    }

    /**
     * Width of the screen in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Height of the screen in pixels, in the current orientation.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
