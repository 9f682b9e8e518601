/*
 * Home screen that shows the selected residence and the door open state, and leads to settings,
 * tenant registration and contact-based tenant adding. initActivity registers a receiver for three
 * custom actions, asks for device admin activation when it is inactive, starts the BLE pass
 * through the application and sends device details to the server. onResume fetches the residence
 * list each time, stores it in prefManager and fills mBuildingCode, mDong and mHo. When no target
 * floor is stored, it also derives one from ho. startAddTenantActivity forwards those three
 * fields, but only once READ_CONTACTS is granted.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gun0912.tedpermission.PermissionListener;

import java.util.List;
import java.util.Locale;

import kr.co.bralenor.hyundaiev.Common.ApiURL;
import kr.co.bralenor.hyundaiev.Common.Const;
import kr.co.bralenor.hyundaiev.Application.AppApplication;
import kr.co.bralenor.hyundaiev.Base.BaseActivity;
import kr.co.bralenor.hyundaiev.Ble.BlePassManager;
import kr.co.bralenor.hyundaiev.Helper.ApplicationVersion;
import kr.co.bralenor.hyundaiev.Helper.DeviceInfoHelper;
import kr.co.bralenor.hyundaiev.Helper.PermissionsHelper;
import kr.co.bralenor.hyundaiev.Listener.ApiResponseListener;
import kr.co.bralenor.hyundaiev.R;
import kr.co.bralenor.hyundaiev.Receiver.AppDeviceAdminReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @BindView(R.id.textViewApartmentName)
    TextView mTextViewApartmentName;

    @BindView(R.id.textViewDongHo)
    TextView mTextViewDongHo;

    @BindView(R.id.textViewOpenState)
    TextView mTextViewOpenState;

    @OnClick(R.id.imageViewSetting)
    void onClickSetting(){
        startActivity(SettingActivity.class);
    }

    @OnClick(R.id.textViewTenantRegistration)
    void onClickTenantRegistration() {
        startActivity(RegistrationTenantActivity.class);
    }

    @OnClick(R.id.textViewTenantAdd)
    void onClickTenantAdd() {
        // AddTenantActivity opens only after the contacts permission is granted; a denial does
        // nothing.
        checkPermission();
    }

    /**
     * Request code sent with the device admin activation intent.
     */
    private static final int DEVICE_ADMIN_ADD_RESULT_ENABLE = 1;

    /**
     * Actions the receiver reacts to: the first two set the open state text directly, the third
     * refreshes it from BlePassManager.
     */
    public static final String ACTION_STATE_ON= "stateon";
    public static final String ACTION_STATE_OFF = "stateoff";
    public static final String ACTION_APT_DATA = "aptdata";

    /**
     * Milliseconds in which a second back press exits the screen.
     */
    private static final int FINISH_DELAY_TIME = 3000;

    /**
     * True from a first back press until exitRunner clears it after FINISH_DELAY_TIME.
     */
    private boolean isFinishFlag = false;

    private Runnable exitRunner = () -> isFinishFlag = false;

    /**
     * Residence of the selected entry, set in httpGetResidence; they stay empty until a successful
     * response with at least one residence, so an earlier tenant add sends empty strings.
     */
    private String mBuildingCode = "";
    private String mDong = "";
    private String mHo = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_STATE_ON);

        intentFilter.addAction(ACTION_STATE_OFF);

        intentFilter.addAction(ACTION_APT_DATA);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mhomebroadcastreciver,intentFilter);

        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        if(mDPM != null) {
            ComponentName mAdminName = new ComponentName(this, AppDeviceAdminReceiver.class);

            // The activation prompt appears only while this app's admin receiver is inactive, and
            // again on each creation until it is activated.
            if (!mDPM.isAdminActive(mAdminName)) {
                showActivateAdminConfirmDialog();
            }
        }

        final AppApplication application = (AppApplication) getApplication();
        application.runBlePass();

        // Read right after runBlePass to set the initial label; later changes arrive through the
        // receiver.
        if (BlePassManager.getInstance(getApplicationContext()).isMonitoringBeaconsInRegion()) {
            mTextViewOpenState.setText(getString(R.string.main_text_open_state_on));
        } else {
            mTextViewOpenState.setText(getString(R.string.main_text_open_state_off));
        }

        httpUpdateUserInfo();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so labels and stored residence data follow server changes
        // after returning from other screens.
        httpGetResidence();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mhomebroadcastreciver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press only shows a toast, sets the flag and schedules its reset after 3000
            // ms.
            if (!isFinishFlag) {
                showToastShort(R.string.main_text_app_exit);
                isFinishFlag = true;
                new Handler().postDelayed(exitRunner, FINISH_DELAY_TIME);
                // Returning false without calling super swallows this first press.
                return false;
            }
        }

        // A second press inside the window, or any other key, gets the default handling, so back
        // then closes the activity.
        return super.onKeyDown(keyCode, event);
    }

    private void showActivateAdminConfirmDialog() {

        showAlertDialogDefault(getString(R.string.main_text_set_device_manager), (dialogInterface, i) -> {
            activateAdmin();
        });
    }

    private void activateAdmin() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, AppDeviceAdminReceiver.class));
        startActivityForResult(intent, DEVICE_ADMIN_ADD_RESULT_ENABLE);
    }

    private void httpGetResidence() {

        // All error callbacks are silent, leaving the previous labels and stored data in place.
        runHttpRequestGet(ApiURL.GET_RESIDENCE, true, false, new ApiResponseListener() {
            @Override
            public void onNoConnectionError() {
                //silent
            }

            @Override
            public void onAuthTokenError() {
                //silent
            }

            @Override
            public void onSuccess(String responseString) throws JSONException {

                JSONArray responseJsonArray = new JSONArray(responseString);
                JSONObject object;

                // The raw array is stored even when it is empty.
                prefManager.setResidenceArray(responseJsonArray);

                if (responseJsonArray.length() > 0) {

                    int index = prefManager.getSelectedResidenceIndex();

                    // A stored index past the end of the new array, e.g. 2 when only two entries
                    // come back, is reset to 0 and saved.
                    if (responseJsonArray.length() > index) {
                        object = responseJsonArray.getJSONObject(index);
                    } else {
                        index = 0;
                        prefManager.setSelectedResidenceIndex(index);
                        object = responseJsonArray.getJSONObject(index);
                    }

                    String residentId = object.getString("residentId");
                    String buildingName = object.getString("buildingName");
                    String dong = object.getString("dong");
                    String ho = object.getString("ho");

                    mBuildingCode = object.getString("buildingCode");
                    mDong = dong;
                    mHo = ho;

                    /*
                        동이 "관리자"이면 동호 표시를 하지 않는다.
                     */
                    if (dong.equals(Const.GATE_MANAGER)) {
                        buildingName = buildingName + " " + getString(R.string.main_text_manager);
                        mTextViewApartmentName.setText(buildingName);
                        mTextViewDongHo.setText("");
                    } else {
                        // With dong "101" and ho "1203" the label reads 101, the dong suffix, a
                        // space, 1203, then the ho suffix, all from string resources.
                        dong = dong + getString(R.string.main_text_dong) + " " + ho + getString(R.string.main_text_ho);

                        // An empty residentId marks the residence as not yet approved, so the
                        // building name gets the waiting-approval suffix.
                        if (residentId.isEmpty()) {
                            buildingName = buildingName + " " + getString(R.string.main_text_waiting_approval);
                        }

                        mTextViewApartmentName.setText(buildingName);
                        mTextViewDongHo.setText(dong);
                    }

                    // Shown again here because the empty-list branch hides it.
                    mTextViewOpenState.setVisibility(View.VISIBLE);

                    String homeTargetFloor = prefManager.getHomeTargetFloor();

                    // 목표 층이 없으면 호수 앞 두 자리로 층을 정한다.
                    if (homeTargetFloor.equalsIgnoreCase("0")) {

                        // Shorter numbers are zero-padded to four digits, e.g. "305" becomes
                        // "0305"; a five-digit ho keeps its length.
                        if(ho.length() != 4) {
                            ho = String.format(Locale.getDefault(),"%04d",Integer.parseInt(ho));
                        }

                        // The first two digits are the floor, e.g. "0305" gives "03" and "1203"
                        // gives "12".
                        ho = ho.substring(0,2);

                        int targetFloor;

                        // A leading zero is skipped by reading only the second digit, so "03"
                        // yields floor 3, while "12" yields 12.
                        if(String.valueOf(ho.charAt(0)).equalsIgnoreCase("0")) {
                            targetFloor = Integer.valueOf( String.valueOf(ho.charAt(1)));
                        } else {
                            targetFloor = Integer.valueOf(ho);
                        }

                        // Saving a non-zero floor stops later resumes from deriving it again; the
                        // application then updates its beacon notification.
                        prefManager.setHomeTargetFloor(String.valueOf(targetFloor));
                        AppApplication application = (AppApplication) getApplication();
                        application.updateBeaconNoti();
                    }

                } else {
                    // With no residences, the index is reset, an approval message is shown and the
                    // open state label is hidden.
                    prefManager.setSelectedResidenceIndex(0);

                    mTextViewApartmentName.setText(getString(R.string.main_approval_text));
                    mTextViewDongHo.setText("");
                    mTextViewOpenState.setVisibility(View.GONE);
                }


            }

            @Override
            public void onReqDataError(String errString) {
                //silent
            }

            @Override
            public void onServerError() {
                //silent
            }
        });
    }

    private void checkPermission() {
        PermissionsHelper.checkPermissions(this, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startAddTenantActivity();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
            }
        }, getString(R.string.splash_permission_text), Manifest.permission.READ_CONTACTS);
    }

    /**
     * Sends the residence fields captured by the last successful httpGetResidence.
     */
    private void startAddTenantActivity() {
        Intent intent = new Intent(this, AddTenantActivity.class);
        intent.putExtra("buildingCode", mBuildingCode);
        intent.putExtra("dong",mDong);
        intent.putExtra("ho",mHo);
        startActivity(intent);
    }

    private BroadcastReceiver mhomebroadcastreciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_STATE_ON)) {
                mTextViewOpenState.setText(getString(R.string.main_text_open_state_on));
            } else if(intent.getAction().equals(ACTION_STATE_OFF)) {
                mTextViewOpenState.setText(getString(R.string.main_text_open_state_off));
            } else if(intent.getAction().equals(ACTION_APT_DATA)) {
                try {
                    JSONArray mData = prefManager.getResidenceArray();
                    JSONObject mObject = mData.getJSONObject(0);

                    mObject.getString("buildingName");
                    mObject.getString("dong");
                    mObject.getString("ho");
                } catch (JSONException e ) {
                    e.printStackTrace();
                }
                // For the apartment data action, the label is refreshed from BlePassManager's
                // current monitoring state.
                if (BlePassManager.getInstance(getApplicationContext()).isMonitoringBeaconsInRegion()) {
                    mTextViewOpenState.setText(getString(R.string.main_text_open_state_on));
                } else {
                    mTextViewOpenState.setText(getString(R.string.main_text_open_state_off));
                }
            }
        }
    };

    /**
     * 사용자의 휴대폰 정보를 업데이트 한다.
     */
    private void httpUpdateUserInfo() {

        // Collects device and app details into a JSON body for a PATCH request; os and
        // serviceProvider are fixed strings.
        String imei = DeviceInfoHelper.getIMEINumber(getApplicationContext());
        String token = "aabbcc";
        String os = "ANDROID";
        String osVersion = Build.VERSION.RELEASE;
        String phoneModel = Build.MODEL;
        String applicationVersion = ApplicationVersion.getVersionName(getApplicationContext());
        String serviceProvider = "MOBILE";


        JSONObject object = new JSONObject();

        try {
            object.put("imei",imei);
            object.put("token",token);
            object.put("os", os);
            object.put("osVersion",osVersion);
            object.put("phoneModel",phoneModel);
            object.put("applicationVersion", applicationVersion);
            object.put("serviceProvider",serviceProvider);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every outcome, success or error, is ignored, so the update never changes the screen.
        runHttpRequestPatch(ApiURL.UPDATE_USER_INFO, true, object.toString(), false, new ApiResponseListener() {
            @Override
            public void onSuccess(String responseString) throws JSONException {
                //silent
            }

            @Override
            public void onNoConnectionError() {
                //silent
            }

            @Override
            public void onReqDataError(String errString) throws JSONException {
                //silent
            }

            @Override
            public void onAuthTokenError() {
                //silent
            }

            @Override
            public void onServerError() {
                //silent
            }
        });
    }

}
