package br.linx.dmscore.util.extensions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date to text in the pt-BR forms shown on screen.
 */
public final class DateUtils {

    private static final Locale PT_BR = new Locale("pt", "BR");

    private DateUtils() {
    }

    /**
     * For example "05/03/2024".
     */
    public static String toDateString(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", PT_BR).format(date);
    }

    /**
     * 24-hour time, for example "14:05".
     */
    public static String toTimeString(Date date) {
        return new SimpleDateFormat("HH:mm", PT_BR).format(date);
    }
}
