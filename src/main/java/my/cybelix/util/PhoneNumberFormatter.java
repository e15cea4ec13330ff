/*
 * Strips all characters except digits and plus signs; null stays null.
 */
package my.cybelix.util;

public final class PhoneNumberFormatter {
    public static String normalizePhoneNumber(String phoneNumber) {
        return phoneNumber == null ? null : phoneNumber.replaceAll("[^\\d\\+]", "");
    }
}
