package linx.lib.util.draw;

import android.content.Context;

/**
 * Conversions between density-independent pixels and screen pixels.
 */
public final class DrawUtilities {

	private DrawUtilities() {
	}

	/**
	 * Converts dp to pixels with the screen density, rounded to the nearest pixel: 60 dp on a
	 * 2.0 density screen gives 120 px. Takes fractional dp too (1.5 dp at density 2.0 gives 3 px).
	 */
	public static int dpToPx(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
}
