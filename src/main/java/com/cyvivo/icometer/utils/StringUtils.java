/*
 * Removes every '[' and ']' from a string, so "[{"a":1},{"b":2}]" becomes "{"a":1},{"b":2}". Null
 * gives "", and brackets are stripped only when the text holds a '['.
 */
package com.cyvivo.icometer.utils;

public class StringUtils {

    public static String formatJson(String json) {
        if (json == null) return "";
        if (json.contains("[")) {
            String temp = deleteCharString(json, '[');
            return deleteCharString(temp, ']');
        }
        return json;
    }

    private static String deleteCharString(String sourceString, char elem) {
        String charString = elem + "";
        StringBuffer sb = new StringBuffer(sourceString);
        // Each pass deletes the first remaining match and searches again, so the loop ends only
        // when indexOf returns -1 and no copy of the character is left.
        while (true) {
            int index = sb.indexOf(charString);
            if (index != -1) {
                sb.deleteCharAt(index);
            } else {
                return sb.toString();
            }
        }
    }
}
