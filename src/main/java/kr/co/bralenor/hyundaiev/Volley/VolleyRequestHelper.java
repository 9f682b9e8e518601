/*
 * Builds and sends HTTP requests through Volley over a TLS socket factory, using a builder that
 * holds the method, URL, Authorization value, body, content type, timeout and retry count. All
 * helpers share one static request queue, created by the first helper constructed. request() wraps
 * the builder's values into a VolleyStringRequest tagged with the URL. Volley's callbacks are
 * relayed to a ResponseListener, always calling onEnded before onSuccess or onFailure.
 */
package kr.co.bralenor.hyundaiev.Volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class VolleyRequestHelper {

    /*
     * REQUEST METHOD
     */
    public interface Method {
        /**
         * Each constant re-exposes Volley's own value, so these can be passed wherever
         * Request.Method values are expected, including getMethodString.
         */
        int DEPRECATED_GET_OR_POST = Request.Method.DEPRECATED_GET_OR_POST;
        int GET = Request.Method.GET;
        int POST = Request.Method.POST;
        int PUT = Request.Method.PUT;
        int DELETE = Request.Method.DELETE;
        int HEAD = Request.Method.HEAD;
        int OPTIONS = Request.Method.OPTIONS;
        int TRACE = Request.Method.TRACE;
        int PATCH = Request.Method.PATCH;
    }

    /**
     * Maps a Volley method code to its name; any value outside the nine listed cases returns the
     * empty string.
     */
    public static String getMethodString(int method) {
        String METHOD = "";
        switch (method) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                METHOD = "DEPRECATED_GET_OR_POST";
                break;
            case Request.Method.GET:
                METHOD = "GET";
                break;
            case Request.Method.POST:
                METHOD = "POST";
                break;
            case Request.Method.PUT:
                METHOD = "PUT";
                break;
            case Request.Method.DELETE:
                METHOD = "DELETE";
                break;
            case Request.Method.HEAD:
                METHOD = "HEAD";
                break;
            case Request.Method.OPTIONS:
                METHOD = "OPTIONS";
                break;
            case Request.Method.TRACE:
                METHOD = "TRACE";
                break;
            case Request.Method.PATCH:
                METHOD = "PATCH";
                break;
        }
        return METHOD;
    }

    /**
     * 비동기 요청 인터페이스
     */
    public interface ResponseListener {
        void onSuccess(String response);

        void onFailure(VolleyError error);

        void onEnded();
    }

    /**
     * 요청을 관리하는 RequestQueue
     */
    private static RequestQueue sslRequestQueue = null;

    /**
     * 기본 요청 Retry 관련 설정값 (Policy)
     */
    private static final int TIMEOUT_MS = 5000;
    /**
     * These defaults feed the retry policy that each VolleyStringRequest sets; a retry count of
     * zero gives a single attempt.
     */
    private static final int MAX_RETRIES = 1;

    /**
     * Volley Request
     */
    private int method;
    private String url;
    private String authorization;
    private String bodyContentType;
    private String body;
    private int timeoutMs;
    private int maxRetries;
    private ResponseListener responseListener;

    /**
     * 요청 성공 결과를 받는 리스너
     */
    private Response.Listener<String> listener = response -> {
        // With no listener the result is dropped. onEnded runs before onSuccess, so whatever it
        // resets is already reset when onSuccess sees the response.
        if (responseListener != null) {
            responseListener.onEnded();
            responseListener.onSuccess(response);
        }
    };

    /**
     * 요청 실패 결과를 받는 리스너
     */
    private Response.ErrorListener errorListener = error -> {
        if (responseListener != null) {
            responseListener.onEnded();
            responseListener.onFailure(error);
        }
    };

    private static final String BODY_CONTENT_TYPE_DEFAULT = "application/json; charset=utf-8";

    /**
     * 생성자
     */
    private VolleyRequestHelper(Context context, Builder builder) {
        // The queue is static and built only once, from the context of the first helper; contexts
        // passed later are not used for it. Requests from every helper therefore share one queue
        // and one socket factory.
        if (sslRequestQueue == null) {
            sslRequestQueue = Volley.newRequestQueue(context, new HurlStack(null, newSslSocketFactory()));
        }
        this.method = builder.method;
        this.url = builder.url;
        this.authorization = builder.authorization;
        this.bodyContentType = builder.bodyContentType;
        this.body = builder.body;
        this.timeoutMs = builder.timeoutMs;
        this.maxRetries = builder.maxRetries;
        this.responseListener = builder.responseListener;
    }

    private SSLSocketFactory newSslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make init fall back to the
            // platform defaults, so server certificates are checked against the system trust
            // store.
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 서버에 요청
     */
    public void request() {
        // Each call creates a fresh request, so calling request twice sends the call twice. The
        // URL is used as the tag so that cancelPendingRequests can find it.
        VolleyStringRequest volleyStringRequest = new VolleyStringRequest(method, url, authorization, bodyContentType, body, timeoutMs, maxRetries, listener, errorListener);
        volleyStringRequest.setTag(url);
        sslRequestQueue.add(volleyStringRequest);
    }

    public void cancelPendingRequests() {
        // Cancels every queued or in-flight request whose tag equals this URL, including ones
        // other helpers added for the same URL, because the queue is shared; a cancelled request
        // delivers no callback.
        sslRequestQueue.cancelAll(url);
    }

    public static class Builder {
        /**
         * Defaults are GET, JSON in UTF-8 as the content type, a 5000 ms timeout and one retry;
         * authorization, body and listener stay null unless set.
         */
        private int method = Request.Method.GET;
        private Context context;
        private String url;
        private String authorization;
        private String bodyContentType = BODY_CONTENT_TYPE_DEFAULT;
        private String body;
        private int timeoutMs = TIMEOUT_MS;
        private int maxRetries = MAX_RETRIES;
        private ResponseListener responseListener;

        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        /**
         * Replaces the URL given to the constructor; the last value set is the one request() sends
         * and the tag cancelPendingRequests matches.
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder authorization(String authorization) {
            this.authorization = authorization;
            return this;
        }

        public Builder bodyContentType(String bodyContentType) {
            this.bodyContentType = bodyContentType;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder timeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public Builder maxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder responseListener(ResponseListener responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        /**
         * The context is used only here, to create the shared queue if no helper has done so yet.
         */
        public VolleyRequestHelper build() {
            return new VolleyRequestHelper(context, this);
        }
    }
}
