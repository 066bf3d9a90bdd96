/*
 * Shows long-duration snackbars whose message can wrap to five lines, with the text given either
 * directly or as a string resource.
 */
package com.aldatix.smartvm.license.util;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.aldatix.smartvm.license.R;

public class SnackbarUtil {

    // 最大行数
    private static final int SNACK_BAR_MAX_LINES = 5;

    /**
     * Finds the message TextView by the design library's snackbar_text id and raises its line
     * limit; both callers do this before show, so the limit applies when the snackbar first
     * appears.
     */
    private static void setSnackbarLines(Snackbar snackbar) {
        TextView snackTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackTextView.setMaxLines(SNACK_BAR_MAX_LINES);
    }

    public static void showSnackbar(View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        setSnackbarLines(snackbar);
        snackbar.show();
    }

    public static void showSnackbar(View view, int resId) {
        Snackbar snackbar = Snackbar.make(view, resId, Snackbar.LENGTH_LONG);
        setSnackbarLines(snackbar);
        snackbar.show();
    }
}
