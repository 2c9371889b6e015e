/*
 * Carries what HttpRequest passes to its callback: status code, header multimap, body text and
 * whether the call was cancelled. Only this package can create one. Failed calls carry status 0
 * with null headers and body.
 */
package mobi.oneway.sdk.common.http;

import java.util.List;
import java.util.Map;

public class HttpResponse {
    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final String body;
    private final boolean cancelled;

    HttpResponse(int statusCode, Map<String, List<String>> headers, String body, boolean cancelled) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.cancelled = cancelled;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
