package com.valmevex.myapi.util;

public class PhoneFormatCheckUtils {
    /**
     * A mainland China mobile number: eleven digits, starting 13 to 19.
     */
    public static boolean isPhoneLegal(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
