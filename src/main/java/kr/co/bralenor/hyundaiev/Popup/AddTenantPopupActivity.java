/*
 * Shows a popup form prefilled from the launching intent with a name and phone number, and on
 * confirm validates the input and posts it, along with the building code, dong and ho from the
 * intent, to the add-family API. httpAddFamily checks the fields, builds a JSON body and passes it
 * through runHttpRequestPost to runHttpRequest. runHttpRequest builds a VolleyRequestHelper with
 * the stored authorization, shows a progress dialog and routes the outcome to an
 * ApiResponseListener. On success the popup shows a toast and finishes, and request-data errors
 * E03 and E04 show a dialog that finishes the popup when OK is pressed.
 */
package kr.co.bralenor.hyundaiev.Popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import kr.co.bralenor.hyundaiev.Common.ApiURL;
import kr.co.bralenor.hyundaiev.Common.Const;
import kr.co.bralenor.hyundaiev.Dialog.ProgressDialog;
import kr.co.bralenor.hyundaiev.Helper.LogHelper;
import kr.co.bralenor.hyundaiev.Listener.ApiResponseListener;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;
import kr.co.bralenor.hyundaiev.R;
import kr.co.bralenor.hyundaiev.Utils.ValidationUtils;
import kr.co.bralenor.hyundaiev.Volley.VolleyRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTenantPopupActivity extends Activity {

    @BindView(R.id.editTextName)
    EditText mEditTextName;
    @BindView(R.id.editTextNumber)
    EditText mEditTextPhoneNumber;
    @BindView(R.id.textViewOk)
    TextView mTextViewOk;
    @BindView(R.id.textViewCancel)
    TextView mTextViewCancel;

    /**
     * Holds at most one progress dialog; null means none is showing, which both showProgress and
     * closeProgress rely on.
     */
    private ProgressDialog progressDialog;
    /**
     * Supplies the authorization attached when is_auth is true; it is set in onCreate before any
     * click can start a request.
     */
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind below, because binding looks up the
        // annotated view ids in it.
        setContentView(R.layout.activity_add_tenant_popup);

        // [START] Bind View
        ButterKnife.bind(this);
        // [END] Bind View

        // [START] Init Preference Manager
        prefManager = PrefManager.getInstance(getApplicationContext());
        // [END] Init Preference Manager

        Intent intent = getIntent();

        String name = intent.getStringExtra("name");
        String phoneNumber = intent.getStringExtra("phoneNumber");
        // buildingCode, dong and ho are final so the click listener can capture them; they are not
        // shown in the form and are sent exactly as received.
        final String buildingCode = intent.getStringExtra("buildingCode");
        final String dong = intent.getStringExtra("dong");
        final String ho = intent.getStringExtra("ho");

        mEditTextName.setText(name);
        mEditTextName.setSelection(mEditTextName.length());
        mEditTextPhoneNumber.setText(phoneNumber);

        mTextViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time, so what gets sent is whatever the user edited,
                // not the original intent extras.
                final String name = mEditTextName.getText().toString();
                final String phoneNumber = mEditTextPhoneNumber.getText().toString();

                httpAddFamily(name, phoneNumber, buildingCode, dong, ho);
            }
        });

        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup without sending anything.
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 종료, 일시 정지 시 Animation 효과가 없도록 한다.
        overridePendingTransition(0, 0);
    }

    /**
     * Shows a non-cancelable dialog titled with the app name, so it closes only through OK; with a
     * null listener OK just dismisses, otherwise the given listener runs instead.
     */
    private void showAlertDialogDefault(String message, DialogInterface.OnClickListener positiveBtnClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog);

        builder.setTitle(R.string.app_name);
        builder.setMessage(message);

        if (positiveBtnClick == null) {
            builder.setPositiveButton(R.string.common_text_ok, (dialog, which) -> dialog.dismiss());
        } else {
            builder.setPositiveButton(R.string.common_text_ok, positiveBtnClick);
        }

        builder.setCancelable(false);
        builder.show();
    }

    private void httpAddFamily(String name, String phoneNumber, String buildingCode, String dong, String ho) {
        // Checks run in order name, phone, format, and the first failure shows a toast and returns
        // with no request; an empty name with an empty phone shows only the name message.
        if (name.isEmpty()) {
            showToastShort(getString(R.string.add_tenant_popup_input_name));
            return;
        }
        if (phoneNumber.isEmpty()) {
            showToastShort(getString(R.string.add_tenant_popup_input_phone_number));
            return;
        }

        // Hyphens are removed before validation and sending, so "010-1234-5678" is checked and
        // posted as "01012345678".
        phoneNumber = phoneNumber.replaceAll("-", "");
        if (!ValidationUtils.isValidCellPhoneNumber(phoneNumber)) {
            showToastShort(getString(R.string.add_tenant_popup_input_phone_number_format));
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("name", name); // 세입자 이름
            body.put("phoneNumber", phoneNumber); // 세입자 휴대전화번호
            body.put("buildingCode", buildingCode); // 건물코드
            body.put("dong", dong); // 동
            body.put("ho", ho); // 호
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request carries the stored authorization and shows the progress dialog while it
        // runs.
        runHttpRequestPost(ApiURL.APPLY_ADD_FAMILY, true, body.toString(), true, new ApiResponseListener() {
            @Override
            public void onSuccess(String data) {
                // The toast prefixes the entered name in parentheses, e.g. "(Kim) " followed by
                // the completion text, and the popup then closes.
                Toast.makeText(AddTenantPopupActivity.this, "(" + name + ") " + getString(R.string.add_tenant_popup_registration_finish), Toast.LENGTH_LONG).show();
                finish();
            }

            // These callbacks do nothing more; for no connection and other server errors
            // runHttpRequest has already shown a toast or dialog, and an auth token error shows no
            // message here.
            @Override
            public void onNoConnectionError() {
            }

            @Override
            public void onReqDataError(String data) throws JSONException {
                // The error body must be JSON with an errorCode field; a malformed body or missing
                // field throws JSONException, which runHttpRequest catches and prints.
                JSONObject jsonObject = new JSONObject(data);

                String errorCode = jsonObject.getString("errorCode");

                // Only E03 and E04 get a message; any other code matches no case, so nothing is
                // shown and the popup stays open.
                switch (errorCode) {
                    case Const.E03:
                        showAlertDialogDefault(
                                getString(R.string.add_tenant_popup_registration_error1),
                                (dialog, which) -> finish());
                        break;

                    case Const.E04:
                        showAlertDialogDefault(
                                getString(R.string.add_tenant_popup_registration_error2),
                                (dialog, which) -> finish());
                        break;
                }
            }

            @Override
            public void onAuthTokenError() {
            }

            @Override
            public void onServerError() {
            }
        });
    }

    private void runHttpRequestPost(String url, boolean is_auth, String body, boolean is_progress, ApiResponseListener listener) {
        runHttpRequest(Request.Method.POST, url, is_auth, body, is_progress, listener);
    }

    /**
     * Collects a log of the request and its outcome in one StringBuilder shared with the
     * callbacks, printing it once per result. The authorization value itself is never logged, only
     * "(hidden)" or "Not Used".
     */
    private void runHttpRequest(int volleyMethodType, String url, boolean is_auth, String body, boolean is_progress, ApiResponseListener listener) {
        final StringBuilder log = new StringBuilder();

        log.append("Run Http Request");
        log.append("\n");
        log.append("Method : ");
        log.append(VolleyRequestHelper.getMethodString(volleyMethodType));
        log.append("\n");
        log.append("Url : ");
        log.append(url);
        log.append("\n");
        log.append("Authorization : ");
        log.append(is_auth ? "(hidden)" : "Not Used");
        log.append("\n");
        log.append("Body : ");
        log.append(body);
        log.append("\n");
        log.append("Is Progress : ");
        log.append(is_progress);
        log.append("\n");

        if (is_progress) {
            showProgress();
        }

        // Authorization is attached only when is_auth is true; otherwise null is passed to the
        // builder.
        VolleyRequestHelper volleyRequestHelper = new VolleyRequestHelper.Builder(AddTenantPopupActivity.this, url)
                .method(volleyMethodType)
                .authorization(is_auth ? prefManager.getAuthorization() : null)
                .body(body)
                .responseListener(new VolleyRequestHelper.ResponseListener() {
                    @Override
                    public void onEnded() {
                        // closeProgress does nothing when no dialog is showing, so requests made
                        // with is_progress false are unaffected.
                        closeProgress();
                    }

                    @Override
                    public void onSuccess(String data) {
                        log.append("Result : Success");
                        log.append("\n");
                        log.append("Response : ");
                        log.append(data);
                        log.append("\n");

                        LogHelper.showLogMessage(log.toString());

                        // A JSONException from the caller's success handling becomes a generic
                        // server-error dialog instead of propagating.
                        try {
                            listener.onSuccess(data);
                        } catch (JSONException e) {
                            showAlertDialogDefault(getString(R.string.common_text_server_error1) + "\n" + getString(R.string.common_text_try_again), null);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        log.append("Result : Failure");
                        log.append("\n");
                        log.append("Volley Error : ");
                        log.append(error);
                        log.append("\n");

                        // Cases are tested in order: no connection first, then errors carrying an
                        // HTTP response by status code; an error that is neither is only logged.
                        if (error instanceof NoConnectionError) {
                            Toast.makeText(AddTenantPopupActivity.this, R.string.common_text_check_network_status, Toast.LENGTH_LONG).show();

                            listener.onNoConnectionError();
                        } else if (error.networkResponse != null) {
                            int status_code = error.networkResponse.statusCode;

                            log.append("Status Code : ");
                            log.append(status_code);
                            log.append(" ");

                            // For the request-data status the raw response bytes are decoded as
                            // UTF-8 and handed to onReqDataError; auth token status goes to
                            // onAuthTokenError, other statuses of 400 or more show a dialog, and
                            // lower statuses are only logged.
                            if (status_code == Const.HTTP_STATUS_CODE_REQ_DATA_ERROR) {
                                log.append("(Request Data Error)");

                                String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                                try {
                                    listener.onReqDataError(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (status_code == Const.HTTP_STATUS_CODE_AUTH_TOKEN_ERROR) {
                                log.append("(Auth Token Error)");

                                listener.onAuthTokenError();
                            } else if (status_code >= 400) {
                                log.append("(Server Error)");

                                // onServerError runs only after the user presses OK on this
                                // dialog.
                                showAlertDialogDefault(getString(R.string.common_text_server_error2) + "\n" + getString(R.string.common_text_try_again), (dialog, which) -> listener.onServerError());
                            }
                        }

                        log.append("\n");

                        LogHelper.showLogMessage(log.toString());
                    }
                })
                .build();

        volleyRequestHelper.request();
    }

    private void showProgress() {
        // The null check keeps a second dialog from stacking if a request starts while one is
        // already showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
        }
    }

    private void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Resetting to null lets the next showProgress create a fresh dialog.
            progressDialog = null;
        }
    }

    private void showToastShort(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
