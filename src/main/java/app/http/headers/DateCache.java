package app.http.headers;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The last formatted Date header value and when it was made, guarded by the cache itself.
 */
public class DateCache {

    /**
     * Locked on the cache itself, together with cachedDate, because SimpleDateFormat is not safe
     * to share between threads.
     */
    public final SimpleDateFormat dateFormat;
    public long lastUpdated;
    public String cachedDate;

    public DateCache() {
        // Locale.US keeps the day and month names in English whatever the device locale is.
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
}
