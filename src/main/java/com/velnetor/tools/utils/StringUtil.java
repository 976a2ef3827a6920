/*
 * Static helpers for emptiness and format checks, checksum validation of ID and card numbers,
 * two-decimal money rounding through BigDecimal, and masking that keeps a few characters and
 * replaces the rest with stars.
 */
package com.velnetor.tools.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 字符串、金额、证件号等的校验与格式化
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 非空且不是文本 "null"
     */
    public static boolean isNotEmptyAndNull(String str) {
        return isNotEmpty(str) && !"null".equalsIgnoreCase(str.trim());
    }

    public static boolean isNumber(String str) {
        // Needs at least one digit, so "" is false.
        return str != null && str.matches("\\d+");
    }

    public static boolean isMobile(String str) {
        // Exactly 11 digits, starting with 1.
        return str != null && str.matches("1\\d{10}");
    }

    /**
     * 18 位身份证号（末位校验码）或 15 位旧号
     */
    public static boolean isIDCard(String str) {
        if (str == null) return false;
        // 15-digit numbers pass without any checksum.
        if (str.matches("\\d{15}")) return true;
        if (!Pattern.matches("\\d{17}[\\dxX]", str)) return false;
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String check = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Builds a weighted sum of the first 17 digits; sum mod 11 indexes the check string,
            // and a lowercase x matches X through toUpperCase.
            sum += (str.charAt(i) - '0') * weight[i];
        }
        return check.charAt(sum % 11) == Character.toUpperCase(str.charAt(17));
    }

    /**
     * 银行卡号 Luhn 校验
     */
    public static boolean checkBankCard(String cardNo) {
        // Requires 12 to 19 digits before the sum is computed.
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = cardNo.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = cardNo.charAt(i) - '0';
            // Every second digit from the right is doubled, and 9 is subtracted from two-digit
            // results, so 7 becomes 14 and then 5.
            if (n % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    public static String formatMoney(double money) {
        // String.valueOf keeps the short decimal form, so 2.345 rounds half up to "2.35".
        return new BigDecimal(String.valueOf(money)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatMoney(String money) {
        return formatMoney(formatMoneyDouble(money));
    }

    public static double formatMoneyDouble(String money) {
        Double d = string2double(money);
        // Unparseable input gives 0, so formatMoney("abc") returns "0.00".
        return d == null ? 0 : new BigDecimal(String.valueOf(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static float formatMoneyFloat(String money) {
        return (float) formatMoneyDouble(money);
    }

    /**
     * @return 不是数字时为 null
     */
    public static Double string2double(String str) {
        try {
            // Null input throws inside the try and also returns null.
            return Double.valueOf(str.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 证件号只留首尾各一位
     */
    public static String replace(String str) {
        if (isEmpty(str) || str.length() < 3) return str;
        // "ABCDE" becomes "A***E"; strings under 3 characters are returned unchanged.
        return str.charAt(0) + stars(str.length() - 2) + str.charAt(str.length() - 1);
    }

    /**
     * 姓名只留最后一个字
     */
    public static String nameReplace(String name) {
        if (isEmpty(name) || name.length() < 2) return name;
        // "abc" becomes "**c".
        return stars(name.length() - 1) + name.substring(name.length() - 1);
    }

    /**
     * 证件号只留前四位和后四位
     */
    public static String idCardReplace(String idCard) {
        if (isEmpty(idCard) || idCard.length() <= 8) return idCard;
        // "1234567890" becomes "1234**7890"; strings of 8 characters or fewer are unchanged.
        return idCard.substring(0, 4) + stars(idCard.length() - 8) + idCard.substring(idCard.length() - 4);
    }

    /**
     * 过长的用户名截断为前 6 个字加 "..."
     */
    public static String getFixUserName(String name) {
        if (name == null || name.length() <= 6) return name;
        // "abcdefg" becomes "abcdef...".
        return name.substring(0, 6) + "...";
    }

    private static String stars(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append('*');
        return sb.toString();
    }
}
