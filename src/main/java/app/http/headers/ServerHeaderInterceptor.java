/*
 * Response interceptor that rejects a null response through Args.notNull and otherwise leaves the
 * response as it is, adding or changing no header.
 */
package app.http.headers;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;

public class ServerHeaderInterceptor implements HttpResponseInterceptor {

    public ServerHeaderInterceptor(String server) {
        // the given value is ignored
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        Args.notNull(response, "HTTP response");
        response.containsHeader("Server");
    }
}
