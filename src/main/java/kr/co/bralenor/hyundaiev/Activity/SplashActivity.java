/*
 * Runs the startup gate that decides which screen opens first. After a short delay it requests
 * runtime permissions, then checks whether the device is rooted, then inspects the stored phone
 * number and auth token. Each step starts only from the success branch of the one before it. Saved
 * credentials are checked against the server's user info, which is copied into prefManager before
 * the main screen opens. Missing credentials and auth or request errors send the user to sign-up
 * instead.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;

import com.gun0912.tedpermission.PermissionListener;
import com.scottyab.rootbeer.RootBeer;

import java.util.List;

import kr.co.bralenor.hyundaiev.Common.ApiURL;
import kr.co.bralenor.hyundaiev.Base.BaseActivity;
import kr.co.bralenor.hyundaiev.Helper.PermissionsHelper;
import kr.co.bralenor.hyundaiev.Listener.ApiResponseListener;
import kr.co.bralenor.hyundaiev.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before the permission request starts.
     */
    private static final int SPLASH_DELAY = 1500;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        new Handler().postDelayed(() -> checkPermission(), SPLASH_DELAY);
    }

    private void checkPermission() {
        // Only a full grant moves on. The denial callback is empty, so the app then stays on the
        // splash screen with no navigation.
        PermissionsHelper.checkPermissions(this,
                new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        checkRooted();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) { }
                },
                getString(R.string.splash_permission_text),
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void checkRooted() {
        RootBeer rootBeer = new RootBeer(this);
        // On a rooted device, the dialog's button closes the activity, so startup goes no further.
        if (rootBeer.isRootedWithoutBusyBoxCheck()) {
            showAlertDialogDefault(getString(R.string.common_text_rooting), (dialog, which) -> finish());

        } else {
            checkUser();
        }
    }

    private void checkUser() {
        String phoneNumber = prefManager.getPhoneNumber();
        String authorization = prefManager.getAuthorization();

        // Both values must be non-empty to try the saved session; if either is empty, the server
        // is skipped and sign-up opens.
        if (!phoneNumber.isEmpty() && !authorization.isEmpty()) {
            httpGetUserInfo();
        } else {
            startActivity(SignUpActivity.class);
            finish();
        }
    }

    private void httpGetUserInfo() {
        runHttpRequestGet(ApiURL.GET_USER_INFO, true, false, new ApiResponseListener() {
            @Override
            public void onNoConnectionError() { }

            @Override
            public void onSuccess(String response) throws JSONException {
                // A missing key makes getString throw, which leaves onSuccess before anything is
                // saved or any screen opens.
                JSONObject jsonObject = new JSONObject(response);

                String name = jsonObject.getString("name");
                String email = jsonObject.getString("email");
                String birth = jsonObject.getString("birth");
                String sex = jsonObject.getString("sex");

                prefManager.setName(name);
                prefManager.setEmail(email);
                prefManager.setBirth(birth);
                prefManager.setSex(sex);

                // Defaults are written only when unset: target floor "1" and home target floor
                // "0". An open-door time of 0 counts as unset, so a stored 0 is replaced by 7.
                if (prefManager.getTargetFloor().isEmpty()) {
                    prefManager.setTargetFloor("1");
                }
                if (prefManager.getOpenDoorTime() == 0) {
                    prefManager.setOpenDoorTime(7);
                }
                if (prefManager.getHomeTargetFloor().isEmpty()) {
                    prefManager.setHomeTargetFloor("0");
                }
                startActivity(MainActivity.class);
                finish();
            }

            @Override
            public void onServerError() { finish(); }

            @Override
            public void onAuthTokenError() {
                startActivity(SignUpActivity.class);
                finish();
            }

            @Override
            public void onReqDataError(String message) {
                startActivity(SignUpActivity.class);
                finish();
            }
        });
    }

}
