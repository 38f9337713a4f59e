/*
 * Hides the soft keyboard using the window token of the focused view.
 */
package linx.lib.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
    	// When nothing has focus, a new view created here is used so that a token can still be
    	// requested.
    	if(currentFocusedView == null)
    		currentFocusedView = new View(activity);
    	inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }
}
