/*
 * Checks strings against two precompiled patterns; a null string returns false rather than
 * throwing.
 */
package com.zenvora.chat.Util;

import java.util.regex.Pattern;

public class RxRegTool {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

    /** A mainland mobile number: 11 digits starting 13..19. */
    public static boolean isMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    /**
     * Needs an http, https or ftp scheme in any letter case, and no whitespace anywhere after it.
     */
    public static boolean isURL(String s) {
        return s != null && URL.matcher(s).matches();
    }
}
