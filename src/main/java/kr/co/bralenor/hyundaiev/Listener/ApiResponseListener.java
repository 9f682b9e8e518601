/*
 * Callback contract for the outcome of an API call: one success path and four separate kinds of
 * failure.
 */
package kr.co.bralenor.hyundaiev.Listener;

import org.json.JSONException;

public interface ApiResponseListener {

    void onSuccess(String data) throws JSONException;
    void onNoConnectionError();
    void onReqDataError(String data) throws JSONException;
    void onAuthTokenError();
    void onServerError();
}
