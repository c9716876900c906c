package app.http.headers;

import app.http.core.HttpResponse;
import app.http.core.ResponseInterceptor;
import app.http.core.util.Args;

/**
 * Built with a server string that is not kept, so every instance behaves the same.
 */
public class ServerHeaderInterceptor implements ResponseInterceptor {

    public ServerHeaderInterceptor(String server) {
        // the given value is ignored
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        Args.notNull(response, "HTTP response");
        // The result of the lookup is not used, and the response is not modified.
        response.containsHeader("Server");
    }
}
