package com.valmevex.myapi.util;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class IntentUtils {
    /**
     * The extras of the activity's intent as a map; null when it has none.
     */
    public static Map<String, Object> handleIntentData(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        for (String key : extras.keySet()) {
            params.put(key, extras.get(key));
        }
        return params;
    }
}
