package com.valmevex.myapi.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ChineseToFirstLetterUtils {
    /**
     * The initials of the text in upper case: a Chinese character gives the first letter of its
     * pinyin, any other character stands as it is. "张三" gives "ZS", "Tom" gives "TOM".
     */
    public static String ChineseToFirstLetter(String text) {
        StringBuilder letters = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                letters.append(pinyin[0].charAt(0));
            } else {
                letters.append(c);
            }
        }
        return letters.toString().toUpperCase();
    }
}
