/*
 * View helpers: a visibility setter that ignores null and a dp to pixel converter.
 */
package com.zendesk.sdk.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public final class UiUtils {

    private UiUtils() {
    }

    /**
     * A null view is ignored.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static int dpToPixels(int dp, DisplayMetrics metrics) {
        // The dp value is scaled by the display density and rounded. For example, 16 dp at density
        // 1.5 gives 24.0, which becomes 24 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
