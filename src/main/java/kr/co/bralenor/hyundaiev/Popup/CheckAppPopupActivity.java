/*
 * A confirmation popup that lets the user send the device's log to the server. Cancel just closes
 * it. OK shows a progress dialog, dumps the logcat buffer into a timestamped file under the app's
 * private "MyDir" folder, and waits ten seconds. It then reads the file back as text and POSTs it
 * as JSON to the device-log endpoint with the stored authorization. The single progressDialog
 * field is shared by the wait and the request. A success toast closes the activity, while each
 * failure path shows an alert and leaves the popup open for another try.
 */
package kr.co.bralenor.hyundaiev.Popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import kr.co.bralenor.hyundaiev.Common.ApiURL;
import kr.co.bralenor.hyundaiev.Common.Const;
import kr.co.bralenor.hyundaiev.Dialog.ProgressDialog;
import kr.co.bralenor.hyundaiev.Helper.LogHelper;
import kr.co.bralenor.hyundaiev.Listener.ApiResponseListener;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;
import kr.co.bralenor.hyundaiev.R;
import kr.co.bralenor.hyundaiev.Volley.VolleyRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppPopupActivity extends Activity {
    /**
     * Both views are null until ButterKnife.bind in onCreate fills them from the inflated layout.
     */
    @BindView(R.id.textViewCancel) TextView mTextViewCancel;
    @BindView(R.id.textViewOk) TextView mTextViewOk;

    private PrefManager prefManager;
    /**
     * Null whenever no progress dialog is open; showProgress and closeProgress keep that true.
     */
    private ProgressDialog progressDialog;
    /**
     * Created at most once per activity instance, so repeated OK presses reuse the same file path.
     */
    private File mLogFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_app_popup);
        // Must follow setContentView, because the bound views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);

        // Kept for runHttpRequest, which reads the authorization value from it when a request uses
        // auth.
        prefManager = PrefManager.getInstance(getApplicationContext());

        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up through the whole ten-second wait below.
                showProgress();
                startFileLogging();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations makes the transition happen without animation.
        overridePendingTransition(0, 0);
    }

    public void startFileLogging(){
        try {
            Log.e("BRALENOR", "CreateFilestart");
            createLogFile();
            // "-d" dumps the current buffer and exits instead of streaming, and "-f" writes it to
            // the file. exec returns without waiting for the process.
            Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", mLogFile.getPath()});
            // Give logcat time to finish writing before reading the file back
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    // 기다리는 동안 화면이 닫혔으면 아무것도 하지 않습니다.
                    if (isFinishing() || isDestroyed()) return;

                    // The path is rebuilt the same way createLogFile built it, so it names the
                    // file logcat was told to write.
                    String data = ReadTextFile(getFilesDir().getAbsolutePath() + "/MyDir/" + mLogFile.getName());
                    Log.e("BRALENOR", "ReadText");
                    // The dialog is closed on both branches; the upload reopens it because
                    // httpDeviceLog passes showProgress as true.
                    closeProgress();
                    // ReadTextFile returns null only when opening or reading the file threw an
                    // IOException.
                    if (data == null) {
                        showAlertDialogDefault(getString(R.string.check_app_popup_fail), ok);
                        return;
                    }
                    httpDeviceLog(data);
                }
            }, 10000);
        } catch (IOException e) {
            Log.e("BRALENOR", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * mkdir returns false when the folder already exists, so the isDirectory check lets an
     * existing folder pass. If neither holds, mLogFile stays null. The name has the form
     * log_<current millis>.txt.
     */
    private void createLogFile() {
        if (mLogFile == null) {
            String filePath = getFilesDir().getAbsolutePath() + File.separator + "MyDir";
            String fileNameOnly = "log_" + System.currentTimeMillis() + ".txt";
            File newDirectory = new File(filePath);
            Log.e("BRALENOR", "log1");
            if (newDirectory.mkdir() || newDirectory.isDirectory()) {
                Log.e("BRALENOR", "log2");
                mLogFile = new File(filePath, fileNameOnly);
                try {
                    // createNewFile returns false if the file already exists; that case is not
                    // treated as an error.
                    if (mLogFile.createNewFile()) {
                        Log.e("BRALENOR", "CreateFile");
                    }
                } catch (IOException e) {
                    Log.e("BRALENOR", e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the file line by line and appends "\n" after each line, decoding with the default
     * charset. For example, "a\r\nb" becomes "a\nb\n", and an empty file gives "".
     */
    private String ReadTextFile(String filePath) {
        InputStream inputStream;
        BufferedReader bufferedReader;
        StringBuffer strBuffer = new StringBuffer();
        try {
            inputStream = new FileInputStream(filePath);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line + "\n");
            }
            bufferedReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return strBuffer.toString();
    }

    private void httpDeviceLog(String log) {
        JSONObject body = new JSONObject();
        try {
            // The whole log goes into one string field, {"deviceLog": "..."}, with its newlines
            // escaped by JSON.
            body.put("deviceLog", log);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Arguments: auth header on, progress dialog shown while the request runs.
        runHttpRequestPost(ApiURL.DEVICE_LOG, true, body.toString(),true,  new ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                // Only success closes the popup. All four failure callbacks show the same failure
                // alert and leave the activity open.
                Toast.makeText(CheckAppPopupActivity.this, getString(R.string.check_app_popup_success), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNoConnectionError() {
                showAlertDialogDefault(getString(R.string.check_app_popup_fail), ok);
            }

            @Override
            public void onReqDataError(String response) {
                showAlertDialogDefault(getString(R.string.check_app_popup_fail), ok);
            }

            @Override
            public void onAuthTokenError() {
                showAlertDialogDefault(getString(R.string.check_app_popup_fail), ok);
            }

            @Override
            public void onServerError() {
                showAlertDialogDefault(getString(R.string.check_app_popup_fail), ok);
            }
        });
    }

    /**
     * With a null listener, OK just dismisses. The dialog cannot be cancelled by back or an
     * outside tap, so the user must press OK.
     */
    private void showAlertDialogDefault(String message, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(CheckAppPopupActivity.this, R.style.Theme_AppCompat_DayNight_Dialog);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);

        if (listener == null) {
            builder.setPositiveButton(R.string.common_text_ok, (dialog, which) -> dialog.dismiss());
        } else {
            builder.setPositiveButton(R.string.common_text_ok, listener);
        }

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Does nothing if a dialog already exists, so calling it twice still leaves a single dialog.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
        }
    }

    private void closeProgress() {
        // Clearing the field lets the next showProgress create a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    private void runHttpRequestPost(String url, boolean useAuth, String body, boolean showProgress, ApiResponseListener responseListener) {
        runHttpRequest(Request.Method.POST, url, useAuth, body, showProgress, responseListener);
    }

    private void runHttpRequest(int method, String url, boolean useAuth, String body, boolean showProgress, ApiResponseListener responseListener) {
        // This text collects request details and is extended inside the response callbacks. It is
        // printed on success and on status-code failures, but not on the no-connection branch.
        StringBuilder log = new StringBuilder();
        log.append("Run Http Request").append("\n");
        log.append("Method : ").append(VolleyRequestHelper.getMethodString(method)).append("\n");
        log.append("Url : ").append(url).append("\n");
        log.append("Authorization : ").append((useAuth) ? "Used" : "Not Used").append("\n");
        log.append("Body : ").append(body).append("\n");
        log.append("Is Progress : ").append(showProgress).append("\n");

        if (showProgress) {
            showProgress();
        }

        VolleyRequestHelper volleyRequestHelper = new VolleyRequestHelper.Builder(CheckAppPopupActivity.this, url)
                .method(method)
                .authorization((useAuth) ? prefManager.getAuthorization() : null)
                .body(body)
                .responseListener(new VolleyRequestHelper.ResponseListener() {
                    @Override
                    public void onEnded() {
                        closeProgress();
                    }

                    @Override
                    public void onSuccess(String response) {
                        log.append("Result : Success").append("\n");
                        log.append("Response : ").append(response).append("\n");

                        LogHelper.showLogMessage(log.toString());

                        // If the caller's success handler throws JSONException, a generic
                        // server-error alert with the default OK button is shown.
                        try {
                            responseListener.onSuccess(response);
                        } catch (JSONException e) {
                            showAlertDialogDefault(getString(R.string.common_text_server_error1) + "\n" + getString(R.string.common_text_try_again), null);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        log.append("Result : Failure").append("\n");
                        log.append("Volley Error : ").append(error).append("\n");

                        // A failure with no HTTP response is handled as a lost connection, so the
                        // user sees this toast and then whatever alert the caller's
                        // onNoConnectionError shows.
                        if (error instanceof NoConnectionError || error.networkResponse == null) {
                            Toast.makeText(CheckAppPopupActivity.this, R.string.common_text_check_network_status, Toast.LENGTH_LONG).show();
                            responseListener.onNoConnectionError();
                        } else {
                            int statusCode = error.networkResponse.statusCode;
                            log.append("Status Code : ").append(statusCode).append(" ");

                            if (statusCode == Const.HTTP_STATUS_CODE_REQ_DATA_ERROR) {
                                log.append("(Request Data Error)");

                                // The error response body is decoded as UTF-8 before it is handed
                                // to the caller.
                                String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                                try {
                                    responseListener.onReqDataError(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (statusCode == Const.HTTP_STATUS_CODE_AUTH_TOKEN_ERROR) {
                                log.append("(Auth Token Error)");
                                responseListener.onAuthTokenError();
                            } else if (statusCode >= 400) {
                                log.append("(Server Error)");
                                showAlertDialogDefault(getString(R.string.common_text_server_error2) + "\n" + getString(R.string.common_text_try_again), (dialog, which) -> responseListener.onServerError());
                            }

                            log.append("\n");

                            LogHelper.showLogMessage(log.toString());
                        }
                    }
                }).build();

        volleyRequestHelper.request();
    }

    /**
     * Only dismisses the dialog, so it acts the same as passing a null listener to
     * showAlertDialogDefault.
     */
    private DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
}
