package com.valmevex.myapi.util;

public class RegexUtils {
    /**
     * True for one or more ASCII digits and nothing else.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
