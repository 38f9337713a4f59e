package linx.lib.util;

import java.util.regex.Pattern;

/**
 * Checks on date and time text.
 */
public class DateHandler {

    /**
     * "HH:mm" on the 24-hour clock, 00:00 to 23:59.
     */
    private static final Pattern HORA_24 = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d");

    private DateHandler() {
    }

    /**
     * True for a time written as "HH:mm" on the 24-hour clock, e.g. "08:15" or "23:59"; false for
     * null, "8:15", "24:00" or any other text (agenda timelines carry labels besides slots).
     */
    public static boolean isTime24(String hora) {
        return hora != null && HORA_24.matcher(hora).matches();
    }
}
