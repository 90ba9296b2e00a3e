/*
 * Shows a short toast, and does nothing when the context is null or the message is null or empty.
 */
package com.valmevex.syncmanager.util;

import android.content.Context;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

public class ToastUtils {
    public static void showToast(Context context, String msg) {
        if (null == context) {
            return;
        }
        if (StringUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
