// Stand-in for the ad SDK's string helpers (com.adsdk.utils.StringUtils, outside code).
package com.adsdk.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
