/*
 * Extends Volley's StringRequest to carry an optional Authorization header, a custom body and
 * content type, and a per-request retry policy. VolleyRequestHelper builds one for each request.
 * Each override falls back to the parent's behavior when its field is null, and responses are
 * decoded as UTF-8.
 */
package kr.co.bralenor.hyundaiev.Volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VolleyStringRequest extends StringRequest {

    private String mAuthorization;
    private String mBodyContentType;
    private String mBody;

    /**
     * 생성자
     * @param method 요청 Method
     * @param url 요청 URL
     * @param listener 요청 결과를 받기 위한 인터페이스
     */
    VolleyStringRequest(int method,
                        String url,
                        String authorization,
                        String bodyContentType,
                        String body,
                        int timeoutMs,
                        int maxRetries,
                        Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mAuthorization = authorization;
        mBodyContentType = bodyContentType;
        mBody = body;
        // A backoff multiplier of 1.0 doubles the timeout on each retry, so 5000 ms with one retry
        // gives attempts that wait 5000 ms and then 10000 ms.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, 1.0f));
    }

    /**
     * Authorization 설정
     * @return Authorization 이 담긴 요청 헤더
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // When a value is set, the returned map holds only the Authorization header and replaces
        // the parent's headers rather than adding to them.
        if (mAuthorization == null) return super.getHeaders();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", mAuthorization);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return mBodyContentType == null ? super.getBodyContentType() : mBodyContentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // String bodies are sent as UTF-8 bytes. The builder's default content type also names
        // UTF-8, so the two agree unless a caller changes one of them.
        return mBody != null ? mBody.getBytes(StandardCharsets.UTF_8) : super.getBody();
    }

    /**
     * Response 를 byte[] -> String 으로 파싱
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decoding is always UTF-8, whatever charset the response's Content-Type names; the cache
        // entry is still derived from the response headers.
        String utf8String = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
    }
}
