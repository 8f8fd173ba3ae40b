package com.bellelin.coral.util;

/** 0 for null or unparseable input; see StringUtils.stringParse*. */
public final class MathUtils {

    private MathUtils() {
    }

    public static int parseInt(String value) {
        return StringUtils.stringParseInt(value);
    }

    public static long parseLong(String value) {
        return StringUtils.stringParseLong(value);
    }

    public static double parseDouble(String value) {
        return StringUtils.stringParseDouble(value);
    }
}
