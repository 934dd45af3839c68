package com.prisatix.prisatix_dance.utils;

import java.util.regex.Pattern;

/**
 * 判断邮箱和手机号格式
 */

public class isphone {

    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        }
        return Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
    }

    /**
     * 11位中国大陆手机号
     */
    public static boolean isMobileNum(String mobiles) {
        if (mobiles == null) {
            return false;
        }
        return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }
}
