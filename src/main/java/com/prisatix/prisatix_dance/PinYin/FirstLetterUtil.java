package com.prisatix.prisatix_dance.PinYin;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 取汉字拼音的首字母(小写)
 */

public class FirstLetterUtil {

    // 城市名里的多音字取城市的读音
    private static final Map<Character, String> CITY = new HashMap<Character, String>();
    static {
        CITY.put('重', "c");
        CITY.put('长', "c");
        CITY.put('厦', "x");
        CITY.put('蚌', "b");
    }

    public static String getFirstLetter(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char c = str.charAt(0);
        if (CITY.containsKey(c)) {
            return CITY.get(c);
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0) {
            return pinyin[0].substring(0, 1).toLowerCase();
        }
        return String.valueOf(c).toLowerCase();
    }
}
