package com.valmevex.myapi.util;

import java.util.Map;

public class CommonUtils {
    /**
     * The first key mapped to value, or "" when no key is.
     */
    public static String getKeyWithValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return "";
    }
}
