/*
 * Stores a list of string maps as one JSON string in the library's preferences through
 * SharedPreferencesUtils, and parses it back.
 */
package com.valmevex.myapi.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps a list of string maps under a key, as JSON in the library's preferences.
 */
public class SharedListUtils {
    public static List<Map<String, String>> getDataList(Context context, String key) {
        String json = SharedPreferencesUtils.getString(context, key, "");
        // A missing key yields a new empty list, so callers can add to it and save it without a
        // null check.
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        // The TypeReference keeps the generic element type, so fastjson builds string maps rather
        // than plain JSON objects.
        return JSON.parseObject(json, new TypeReference<List<Map<String, String>>>() {});
    }

    public static void setDataList(Context context, String key, List<Map<String, String>> list) {
        // Overwrites the whole stored list in one write; there is no update of a single item.
        SharedPreferencesUtils.saveString(context, key, JSON.toJSONString(list));
    }
}
