/*
 * Removes all whitespace, then turns every "+62" into "0": "+62 81 234" becomes "081234".
 */
package tv.selnoro.android.contact;

public class StringUtils {

    public static String normalizePhoneNumber(String number) {
        String n = number.replaceAll("\\s", "");
        return n.replace("+62", "0");
    }
}
