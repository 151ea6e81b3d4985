package tv.selnoro.android.utils;

/**
 * String conversions for the server's formats.
 */
public class StringFormatter {

    /**
     * Turns a Facebook birthday (MM/dd/yyyy) into the server's yyyy-MM-dd. A birthday without a
     * year or day gives the server's empty date, 0000-00-00.
     */
    public static String convertToDateFormat(String birthday) {
        String[] parts = birthday.split("/");
        if (parts.length != 3) return "0000-00-00";
        return parts[2] + "-" + parts[0] + "-" + parts[1];
    }
}
