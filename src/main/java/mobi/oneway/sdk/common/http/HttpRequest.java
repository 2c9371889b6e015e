/*
 * Builds one OkHttp call from settings gathered by chained setters and sends it from a shared
 * daemon timer after an optional delay. Each call uses its own client derived from one shared
 * client, so per-request timeouts and redirect policy do not affect other requests. A response
 * whose body is read fully goes to onSuccess whatever its status code. Transport or body-read
 * failures go to onError with status 0, and invalid input found while building goes to onError
 * through UiThread.post. The call is built in enqueue, so all setters must run before it.
 */
package mobi.oneway.sdk.common.http;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import mobi.oneway.sdk.common.util.UiThread;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 异步HTTP请求 (OkHttp), 结果回调在网络线程
 */
public class HttpRequest {
    public interface Callback {
        void onSuccess(HttpResponse response);

        void onError(Throwable e, HttpResponse response);
    }

    /**
     * newBuilder copies this client's settings while sharing its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Daemon thread, so pending delayed requests do not keep the process alive; all delays share
     * this one thread.
     */
    private static final Timer timer = new Timer("oneway-http", true);

    private final String url;
    /**
     * Null keeps the shared client's default; values are milliseconds.
     */
    private Integer connectTimeout;
    private Integer readTimeout;
    private Map<String, String> headers;
    private boolean headOnly;
    /**
     * Defaults to false, so a redirect comes back as the 3xx response itself unless it is enabled.
     */
    private boolean followRedirects;
    /**
     * GET sends no body; any other method sends body, or an empty body when none is set.
     */
    private String method = "GET";
    private String body;

    public HttpRequest(String url) {
        this.url = url;
    }

    public HttpRequest setTimeouts(Integer connectTimeout, Integer readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequest setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest setHeadOnly(boolean headOnly) {
        this.headOnly = headOnly;
        return this;
    }

    public HttpRequest setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    public HttpRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public void enqueue(Callback callback) {
        enqueue(callback, 0);
    }

    /**
     * @param delayMillis 延迟发出请求的毫秒数
     */
    public void enqueue(final Callback callback, int delayMillis) {
        final Call call;
        try {
            // Building first means invalid input is reported without anything being scheduled.
            call = newCall();
        } catch (final IllegalArgumentException e) {
            // reported after the caller has answered, like the failures of a sent request
            UiThread.post(new Runnable() {
                @Override
                public void run() {
                    // Status 0 with null headers and body marks a failure that has no response.
                    callback.onError(e, new HttpResponse(0, null, null, false));
                }
            });
            return;
        }
        // delayMillis must not be negative, since Timer.schedule rejects negative delays; the
        // delay postpones only the hand-off to OkHttp.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp runs these callbacks on its own dispatcher threads, not on
                        // UiThread.
                        callback.onError(e, new HttpResponse(0, null, null, call.isCanceled()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // body().string() reads the whole body into memory and closes it.
                            String text = response.body().string();
                            callback.onSuccess(new HttpResponse(response.code(), response.headers().toMultimap(), text, false));
                        } catch (IOException e) {
                            // A failure while reading the body is reported like a transport
                            // failure, and the status code is lost.
                            onFailure(call, e);
                        }
                    }
                });
            }
        }, delayMillis);
    }

    private Call newCall() {
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value with the same name, so each map key sends
                // one value.
                request.header(header.getKey(), header.getValue());
            }
        }
        if (headOnly) {
            request.head();
        } else {
            // OkHttp rejects a body on GET and requires one on methods such as POST, so GET gets
            // null and other methods get at least an empty body; any rejection becomes
            // IllegalArgumentException and is caught in enqueue.
            request.method(method, "GET".equals(method) ? null : RequestBody.create(null, body == null ? "" : body));
        }
        // Redirect policy is set on every request, overriding the shared client's default.
        OkHttpClient.Builder builder = client.newBuilder().followRedirects(followRedirects);
        if (connectTimeout != null) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (readTimeout != null) {
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        return builder.build().newCall(request.build());
    }
}
