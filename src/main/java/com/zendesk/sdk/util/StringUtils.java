/*
 * True only for a non-null string of at least one character; a string of only spaces counts as
 * having length.
 */
package com.zendesk.sdk.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean hasLength(String value) {
        return value != null && value.length() > 0;
    }
}
