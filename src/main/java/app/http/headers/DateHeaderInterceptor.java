/*
 * Response interceptor that adds a Date header to responses with status 200 or above that lack
 * one. It formats the time through a shared static cache, so responses within the same second
 * reuse one string.
 */
package app.http.headers;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;

import java.util.Date;

public class DateHeaderInterceptor implements HttpResponseInterceptor {

    public static final DateCache dateCache = new DateCache();

    @Override
    public void process(HttpResponse response, HttpContext context) {
        Args.notNull(response, "HTTP response");
        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode >= 200 && !response.containsHeader("Date")) {
            String currentDate;
            // the formatted date is reused for up to one second
            synchronized (dateCache) {
                long now = System.currentTimeMillis();
                // The test is strictly greater than: with lastUpdated at 5000, a call at 6000
                // reuses the string, while one at 6001 reformats and stores 6001.
                if (now - dateCache.lastUpdated > 1000L) {
                    dateCache.cachedDate = dateCache.dateFormat.format(new Date(now));
                    dateCache.lastUpdated = now;
                }
                currentDate = dateCache.cachedDate;
            }
            response.setHeader("Date", currentDate);
        }
    }
}
