package kr.co.bralenor.hyundaiev.Base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import kr.co.bralenor.hyundaiev.Application.AppApplication;
import kr.co.bralenor.hyundaiev.Common.Const;
import kr.co.bralenor.hyundaiev.Dialog.ProgressDialog;
import kr.co.bralenor.hyundaiev.Helper.LogHelper;
import kr.co.bralenor.hyundaiev.Listener.ApiResponseListener;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;
import kr.co.bralenor.hyundaiev.R;
import kr.co.bralenor.hyundaiev.Volley.VolleyRequestHelper;

import org.json.JSONException;

public abstract class BaseActivity extends AppCompatActivity {

    public PrefManager prefManager;

    /* #### 해당 액티비티의 layout 파일의 id 를 반환하도록 구현해주어야 합니다. #### */
    /* #### 해당 전달 내용을 통해 setContentView 를 진행하게 됩니다. #### */
    protected abstract int getLayoutResId();

    /* #### 레이아웃을 상태 바 영역까지 확장할지 여부를 반환합니다. #### */
    protected boolean getIsLayoutNoLimits() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure to lock portrait is swallowed, so the screen still opens in whatever
        // orientation the system allows.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception exception) {
        }
        /* #### 시스템 레이아웃 및 바 설정을 위함입니다. #### */
        if (getIsLayoutNoLimits() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
            // Content draws behind the transparent status bar, and its insets stay stable when the
            // bars change.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // 싱글톤 참조 객체를 설정해 줍니다.
        application = (AppApplication) getApplication();
        // The order matters. application and prefManager are set before initActivity so subclasses
        // can use them. ButterKnife.bind needs the layout inflated first. initActivity runs last
        // so bound views already exist.
        prefManager = PrefManager.getInstance(getApplicationContext());
        // 설정된 layout resource id 를 바탕으로 setContentView 설정을 진행합니다.
        setContentView(getLayoutResId());
        // ButterKnife binding 적용을 진행합니다.
        ButterKnife.bind(this);
        // 각 액티비티의 초기화를 진행합니다.
        initActivity(savedInstanceState);
    }

    // 현재 액티비티에서 다른 액티비티를 실행하는 기능입니다.
    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    // 현재 액티비티에서 다른 액티비티를 실행하고 결과를 전달받기 위한 기능입니다.
    public void startActivityForResult(Class<?> cls, int request_code) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, request_code);
    }

    /* #### 현재 액티비티에서 Fragment 를 추가하거나 변경하기 위한 기능입니다. #### */
    public void addFragment(int containerId, Fragment fragment) {
        // add keeps any fragment already in the container, so their views stack. Neither helper
        // uses the back stack, and commit throws if called after the activity state is saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerId, fragment)
                .commit();
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    /* #### 현재 액티비티에서 짧거나 길게 토스트 메시지를 보여주기 위한 기능입니다. #### */
    public void showToastShort(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
    }

    public void showToastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // 기본적인 Alert Dialog Box 를 보여주기 위한 기능입니다.
    public void showAlertDialogDefault(String message, DialogInterface.OnClickListener onClickListener) {
        // The dialog cannot be cancelled, so OK is the only way out. OK always closes it, and a
        // non-null listener runs in addition.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(message);
        if(onClickListener == null) {
            dialog.setPositiveButton(R.string.common_text_ok, (dialog1, which) -> dialog1.dismiss());
        } else {
            dialog.setPositiveButton(R.string.common_text_ok, onClickListener);
        }
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * This backs the GET, POST, DELETE and PATCH wrappers, and listener must not be null. The log
     * builder is shared with the callbacks, so the request details and the outcome print as one
     * message. The token is read from prefManager when the request is built.
     */
    private void runHttpRequest(final int method, final String requestUrl, final boolean isAuth,
                                final String body, final boolean isProgressShow,
                                final ApiResponseListener listener) {
        final StringBuilder log = new StringBuilder();
        log.append("Run Http Request"); log.append("\n");
        log.append("Method : "); log.append(VolleyRequestHelper.getMethodString(method)); log.append("\n");
        log.append("Url : "); log.append(requestUrl); log.append("\n");
        // 인증 토큰 값은 로그에 남기지 않습니다.
        log.append("Authorization : "); log.append(isAuth ? "****" : "Not Used"); log.append("\n");
        log.append("Body : "); log.append(body); log.append("\n");
        log.append("Is Progress : "); log.append(isProgressShow); log.append("\n");
        // isProgressShow 값의 유무에 따라서 showProgress 를 호출해줍니다.
        if(isProgressShow) {
            showProgress();
        }

        new VolleyRequestHelper.Builder(this, requestUrl)
                .method(method)
                .authorization(isAuth ? prefManager.getAuthorization() : null)
                .body(body)
                .responseListener(new VolleyRequestHelper.ResponseListener() {
                    @Override
                    public void onEnded() {
                        // closeProgress has no effect when no dialog is showing, so this does
                        // nothing for requests started without progress.
                        closeProgress();
                    }

                    @Override
                    public void onSuccess(String response) {
                        log.append("Result : Success"); log.append("\n");
                        log.append("Response : "); log.append(response); log.append("\n");
                        LogHelper.showLogMessage(log.toString());
                        // A JSONException thrown by the caller's parsing becomes a generic
                        // server-error dialog instead of propagating.
                        try {
                            listener.onSuccess(response);
                        } catch (JSONException e) {
                            showAlertDialogDefault(
                                    getString(R.string.common_text_server_error1) + "\n" + getString(R.string.common_text_try_again),
                                    null
                            );
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // Volley Error 에 대한 오류 메시지에 대한 점검 및 확인을 진행합니다.
                        log.append("Result : Failure"); log.append("\n");
                        log.append("Volley Error : "); log.append(error); log.append("\n");
                        // 1. error 가 NoConnectionError 이거나 서버 응답이 없는 경우(시간 초과 등) 인터넷 연결이 되어있지 않은 상황이기 때문에
                        // 네트워크 환경 확인하라는 메시지를 보여주고 종료하도록 합니다.
                        if(error instanceof NoConnectionError || error.networkResponse == null) {
                            showToastLong(R.string.common_text_check_network_status);
                            listener.onNoConnectionError();
                            return;
                        }
                        // 2. error 가 NoConnectionError 가 아닌 경우 Response Status Code 를 확인합니다.
                        final int statusCode = error.networkResponse.statusCode;
                        log.append("Status Code : "); log.append(statusCode); log.append(" ");
                        switch (statusCode) {
                            // 2.1. statusCode 가 400 인 경우
                            case Const.HTTP_STATUS_CODE_REQ_DATA_ERROR:
                                log.append("(Request Data Error)");
                                // The body is decoded as UTF-8 whatever charset the response
                                // declares, and it is passed on unparsed.
                                final String errorMessage = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                                try {
                                    listener.onReqDataError(errorMessage);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showAlertDialogDefault(
                                            getString(R.string.common_text_server_error1) + "\n" + getString(R.string.common_text_try_again),
                                            null
                                    );
                                }
                                break;
                            // 2.2. statusCode 가 401 인 경우
                            case Const.HTTP_STATUS_CODE_AUTH_TOKEN_ERROR:
                                log.append("(Auth Token Error)");
                                listener.onAuthTokenError();
                                break;
                            // 2.3. statusCode 가 그 밖의 오류 코드(403, 404, 500 이상 등)인 경우
                            default:
                                // A non-null response with a status below 400 reaches no listener
                                // method; only the log is written. onServerError runs only after
                                // the user taps OK, not when the error arrives.
                                if(statusCode >= 400) {
                                    log.append("(Server Error)");
                                    showAlertDialogDefault(
                                            getString(R.string.common_text_server_error2) + "\n" + getString(R.string.common_text_try_again),
                                            (dialog, which) -> listener.onServerError()
                                    );
                                }
                                break;
                        }
                        log.append("\n");
                        LogHelper.showLogMessage(log.toString());
                    }
                }).build().request();
    }

    // Http 요청 중 GET 요청에 대한 처리를 하기 위함입니다.
    public void runHttpRequestGet(final String requestUrl, final boolean isAuth,
                                  final boolean isProgressShow, final ApiResponseListener listener) {
        // GET never sends a body.
        runHttpRequest(
                Request.Method.GET,
                requestUrl, isAuth, null,
                isProgressShow, listener
        );
    }

    // Http 요청 중 Post 요청에 대한 처리를 하기 위함입니다.
    @SuppressWarnings("unused")
    public void runHttpRequestPost(final String requestUrl, final boolean isAuth,
                                   final String body, final boolean isProgressShow,
                                   final ApiResponseListener listener) {
        runHttpRequest(
                Request.Method.POST,
                requestUrl, isAuth, body,
                isProgressShow, listener
        );
    }

    // Http 요청 중 Delete 요청에 대한 처리를 하기 위함입니다.
    @SuppressWarnings("unused")
    public void runHttpRequestDelete(final String requestUrl, final boolean isAuth,
                                     final String body, final boolean isProgressShow,
                                     final ApiResponseListener listener) {
        runHttpRequest(
                Request.Method.DELETE,
                requestUrl, isAuth, body,
                isProgressShow, listener
        );
    }

    // Http 요청 중 Patch 요청에 대한 처리를 하기 위함입니다.
    @SuppressWarnings("unused")
    public void runHttpRequestPatch(final String requestUrl, final boolean isAuth,
                                    final String body, final boolean isProgressShow,
                                    final ApiResponseListener listener) {
        runHttpRequest(
                Request.Method.PATCH,
                requestUrl, isAuth, body,
                isProgressShow, listener
        );
    }

    /* #### Progress 를 표시하기 위한 기능에 대한 선언입니다. #### */
    public ProgressDialog progressDialog;
    public void showProgress() {
        // An existing dialog is reused, so repeated calls still show only one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
        }
    }

    public void closeProgress() {
        // The reference is cleared only when the dialog was showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /* #### 앱 싱글톤 참조 안드로이드 애플리케이션 클래스 #### */
    public AppApplication application;
    /* #### setContentView 와 ButterKnife binding 이후 각 액티비티의 초기화를 진행합니다. #### */
    protected abstract void initActivity(Bundle savedInstanceState);
}
