package com.prisatix.prisatix_dance.utils;

/**
 * 身份证号校验
 */

public class ExcelCreateUserAction {

    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 身份证号格式错误时返回true，正确时返回false
     */
    public static boolean IDCardValidate(String IDStr) {
        if (IDStr == null) {
            return true;
        }
        if (IDStr.matches("\\d{15}")) {
            return false;
        }
        if (!IDStr.matches("\\d{17}[\\dXx]")) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (IDStr.charAt(i) - '0') * WEIGHT[i];
        }
        return CHECK[sum % 11] != Character.toUpperCase(IDStr.charAt(17));
    }
}
