package app.charge;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import kotlin.text.StringsKt;

/**
 * Timestamp parsing and display formatting. {@code formatTimestamp} returns null on failure;
 * callers decide the fallback.
 */
public abstract class TimestampFormat {

    /**
     * Locale and pattern are fixed here. The zone is read once when the class loads, so a later
     * change to the device zone is not picked up. A single instance serves all callers because
     * DateTimeFormatter is immutable.
     */
    public static final DateTimeFormatter formatter = DateTimeFormatter
            .ofPattern("dd/MM/yyyy HH:mm", Locale.GERMANY)
            .withZone(ZoneId.systemDefault());

    /** Formats an ISO-8601 timestamp as {@code dd/MM/yyyy HH:mm} in the local timezone. */
    public static String formatTimestamp(String timestamp) {
        Instant instant = null;
        if (timestamp != null && !StringsKt.isBlank(timestamp)) {
            try {
                // A string that Instant.parse rejects is retried as an OffsetDateTime. Anything
                // both parsers reject ends as null.
                instant = Instant.parse(timestamp);
            } catch (Exception ignored) {
                try {
                    instant = OffsetDateTime.parse(timestamp).toInstant();
                } catch (Exception alsoIgnored) {
                    instant = null;
                }
            }
        }
        return instant != null ? formatter.format(instant) : null;
    }
}
