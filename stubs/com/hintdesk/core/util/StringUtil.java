/* Replacement for hintdesk's core utilities (not served by any registry): the one member the app calls. */
package com.hintdesk.core.util;

public class StringUtil {

    public static boolean isNullOrWhitespace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
