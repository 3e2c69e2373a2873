/*
 * Builds the shared joda-time formatters for dates, times and date-times. Loading the class also
 * sets the JVM-wide joda and java.util default time zones to UTC/GMT. Parsing is layered:
 * BASE_TIME reads hours, minutes, seconds and optional milliseconds, and two parsers add either a
 * literal z or a numeric offset. TIME accepts either form, and DATE_TIME joins DATE and TIME with
 * a literal t. Printing uses the separate PRINT_ formatters, which always emit milliseconds.
 */
package apex.jorje.services.datetimes;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

/**
 * Formatters for Date/Time data types. The default joda-time timezone is set to UTC by the static initializer.
 */
public class DateTimeFormats {

    // forcefully set the default timezone to UTC.   Affects joda-time and Date.toString
    static {
        // These defaults apply to the whole JVM, not just this class, and are set the first time
        // any field of the class is touched.
        DateTimeZone.setDefault(DateTimeZone.UTC);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Base formatter independent of time zone
     */
    private static final DateTimeFormatter BASE_TIME = (new DateTimeFormatterBuilder())
            .append(DateTimeFormat.forPattern("HH:mm:ss"))
            .appendOptional(new DateTimeFormatterBuilder().appendLiteral('.')
                    .append(DateTimeFormat.forPattern("SSS")).toParser())
            .toFormatter();

    /**
     * 'z' here is a quoted literal letter, so "13:05:09z" and "13:05:09.250z" both parse.
     */
    private static final DateTimeParser TIME_NO_OFFSET =
            (new DateTimeFormatterBuilder()).append(BASE_TIME).append(DateTimeFormat.forPattern("'z'")).toParser();

    /**
     * The unquoted Z pattern is a numeric zone offset, so "13:05:09.250+0100" parses.
     */
    private static final DateTimeParser TIME_OFFSET =
            (new DateTimeFormatterBuilder()).append(BASE_TIME).append(DateTimeFormat.forPattern("Z")).toParser();

    public static final DateTimeFormatter PRINT_DATE = DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * The letter z is printed as fixed text, for example "09:30:00.000z".
     */
    public static final DateTimeFormatter PRINT_TIME = DateTimeFormat.forPattern("HH:mm:ss.SSS'z'");

    public static final DateTimeFormatter PRINT_DATE_TIME = DateTimeFormat.forPattern("yyyy-MM-dd't'HH:mm:ss.SSS'z'");

    public static final DateTimeFormatter DATE = (new DateTimeFormatterBuilder())
            .append(DateTimeFormat.forPattern("yyyy-MM-dd")).toFormatter();

    /**
     * The null printer makes TIME parse-only, which is why PRINT_TIME exists. Input is accepted if
     * either parser matches.
     */
    public static final DateTimeFormatter TIME =
            (new DateTimeFormatterBuilder()).append(null, new DateTimeParser[] { TIME_NO_OFFSET, TIME_OFFSET })
                    .toFormatter();

    /**
     * DATE_TIME contains TIME, so it can only parse as well. PRINT_DATE_TIME does the printing.
     */
    public static final DateTimeFormatter DATE_TIME = (new DateTimeFormatterBuilder())
            .append(DATE).appendLiteral('t').append(TIME).toFormatter();
}
