package br.linx.dmscore.util.extensions;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public final class LocalTimeUtils {

    private static final DateTimeFormatter HORA_24 = DateTimeFormatter.ofPattern("HH:mm");

    private LocalTimeUtils() {
    }

    /**
     * True when hora lies strictly between inicio and fim; both ends are excluded.
     */
    public static boolean isBetween(LocalTime hora, LocalTime inicio, LocalTime fim) {
        return hora.isAfter(inicio) && hora.isBefore(fim);
    }

    /**
     * For example 07:05 gives "07:05" and 14:30 gives "14:30".
     */
    public static String to24HourString(LocalTime hora) {
        return hora.format(HORA_24);
    }
}
