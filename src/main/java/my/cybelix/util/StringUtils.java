/*
 * Null-tolerant string checks: isEmpty is true for null or "", and isBlank is also true for
 * whitespace only.
 */
package my.cybelix.util;

public final class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.equals("");
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().equals("");
    }
}
