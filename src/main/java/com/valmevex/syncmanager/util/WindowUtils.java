/*
 * Dims an activity by setting its whole window's alpha to one half, and undoes it by setting the
 * alpha back to one.
 */
package com.valmevex.syncmanager.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Dims the activity's window behind a popup, and restores it.
 */
public class WindowUtils {
    public static void lucencyBackground(Activity activity) {
        setAlpha(activity, 0.5f);
    }

    public static void cancelBackground(Activity activity) {
        setAlpha(activity, 1f);
    }

    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The changed alpha takes effect only once the attributes are passed back through
        // setAttributes; editing lp alone does nothing.
        activity.getWindow().setAttributes(lp);
    }
}
