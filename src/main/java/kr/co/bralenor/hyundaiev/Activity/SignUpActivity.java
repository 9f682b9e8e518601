/*
 * Collects registration details on a sign-up screen, prefilling the phone and email fields from
 * the device, and then runs a chain of three requests. A registration click validates the fields
 * and posts them, with the SIM's IMSI and serial, to the sign-up endpoint. On success it signs in
 * with the same phone number, stores the returned authorization token, and fetches the user's
 * profile into prefManager. It then fills in default floor and door-time settings, opens the main
 * screen and closes this one. Both gender checkboxes share one listener, which unchecks the other
 * box and records the choice in mSex.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import kr.co.bralenor.hyundaiev.Common.ApiURL;
import kr.co.bralenor.hyundaiev.Base.BaseActivity;
import kr.co.bralenor.hyundaiev.Helper.DeviceInfoHelper;
import kr.co.bralenor.hyundaiev.Listener.ApiResponseListener;
import kr.co.bralenor.hyundaiev.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

    @BindView(R.id.editTextName) EditText mEditTextName;
    @BindView(R.id.editTextPhoneNumber) EditText mEditTextPhoneNumber;
    @BindView(R.id.editTextEmail) EditText mEditTextEmail;
    @BindView(R.id.editTextBirth) EditText mEditTextBirth;
    @BindView(R.id.checkBoxMale) CheckBox mCheckBoxMale;
    @BindView(R.id.checkBoxFemale) CheckBox mCheckBoxFemale;

    /**
     * Set only when a box becomes checked; unchecking leaves the last value in place, which is why
     * validationCheck tests the checkboxes themselves rather than this string.
     */
    private String mSex = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        mCheckBoxMale.setOnCheckedChangeListener(onCheckedChangeListener);
        mCheckBoxFemale.setOnCheckedChangeListener(onCheckedChangeListener);

        // Only a non-empty value overwrites the field, so the layout's own text or hint stays when
        // the device reports nothing.
        String phoneNumber = DeviceInfoHelper.getPhoneNumber(this);
        if (!phoneNumber.isEmpty()) {
            mEditTextPhoneNumber.setText(phoneNumber);
        }

        String email = DeviceInfoHelper.getEmail(this);
        if (!email.isEmpty()) {
            mEditTextEmail.setText(email);
        }
    }

    /**
     * onClickXXX
     */
    @OnClick(R.id.linearLayoutBack) void onClickBack() {
        finish();
    }
    /**
     * Nothing is sent unless every check passes; a failed check has already shown its own toast.
     */
    @OnClick(R.id.textViewRegistration) void onClickRegistration() {
        if (validationCheck()) {
            signUp();
        }
    }

    /**
     * CompoundButton OnCheckedChangeListener
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

            // Checking one box calls setChecked(false) on the other, which fires this listener
            // again with isChecked false; that call changes nothing, so the two boxes cannot loop.
            switch (checkBox.getId()) {
                case R.id.checkBoxMale:
                    if (isChecked) {
                        mCheckBoxFemale.setChecked(false);
                        mSex = "male";
                    }
                    break;

                case R.id.checkBoxFemale:
                    if (isChecked) {
                        mCheckBoxMale.setChecked(false);
                        mSex = "female";
                    }
                    break;
            }
        }
    };

    /**
     * Checks run in a fixed order (name, phone, email, birth, then sex) and stop at the first
     * failure, so each click shows one toast and focuses that field. Values are trimmed, so a
     * field of only spaces counts as empty.
     */
    private boolean validationCheck() {
        String name = mEditTextName.getText().toString().trim();
        String phoneNumber = mEditTextPhoneNumber.getText().toString().trim();
        String email = mEditTextEmail.getText().toString().trim();
        String birth = mEditTextBirth.getText().toString().trim();

        if (name.isEmpty()) {
            showToastShort(getString(R.string.sign_up_check_name));
            mEditTextName.requestFocus();
            return false;
        }

        if (phoneNumber.isEmpty()) {
            showToastShort(getString(R.string.sign_up_check_phone_number));
            mEditTextPhoneNumber.requestFocus();
            return false;
        }

        if (email.isEmpty()) {
            showToastShort(getString(R.string.sign_up_check_email));
            mEditTextEmail.requestFocus();
            return false;
        }

        if (birth.isEmpty()) {
            showToastShort(getString(R.string.sign_up_check_birth));
            mEditTextBirth.requestFocus();
            return false;
        }

        if (!mCheckBoxMale.isChecked() && !mCheckBoxFemale.isChecked()) {
            showToastShort(getString(R.string.sign_up_check_sex));
            return false;
        }

        return true;
    }

    /**
     * Re-reads and trims the fields instead of reusing validationCheck's values, so the posted
     * text matches what was validated.
     */
    private void signUp() {
        JSONObject body = new JSONObject();

        String name = mEditTextName.getText().toString().trim();
        final String phoneNumber = mEditTextPhoneNumber.getText().toString().trim();
        String email = mEditTextEmail.getText().toString().trim();
        String birth = mEditTextBirth.getText().toString().trim();
        String imsi = DeviceInfoHelper.getIMSI(getApplicationContext());
        String iccId = DeviceInfoHelper.getSIMSerial(getApplicationContext());

        if (phoneNumber != null) {
            try {
                body.put("name", name);
                body.put("phoneNumber", phoneNumber);
                body.put("email", email);
                body.put("birth", birth);
                body.put("sex", mSex);
                body.put("imsi", imsi);
                body.put("iccid", iccId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only onSuccess and onReqDataError act here; the other callbacks are empty, so in those
        // cases the screen stays as it is with no message.
        runHttpRequestPost(ApiURL.SIGN_UP, false, body.toString(), true, new ApiResponseListener() {
            @Override
            public void onNoConnectionError() { }

            @Override
            public void onSuccess(String response) {
                // The phone number is final so this callback can capture it; sign-in uses exactly
                // the number that was just registered.
                signIn(phoneNumber);
            }

            @Override
            public void onServerError() { }

            @Override
            public void onAuthTokenError() { }

            @Override
            public void onReqDataError(String message) {
                showAlertDialogDefault(getString(R.string.sign_up_fail) + "\n" + getString(R.string.common_text_try_again), null);
            }
        });
    }

    private void signIn(final String phoneNumber) {
        JSONObject body = new JSONObject();

        try {
            body.put("phoneNumber", phoneNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        runHttpRequestPost(ApiURL.SIGN_IN, false, body.toString(), true, new ApiResponseListener() {
            @Override
            public void onNoConnectionError() { }

            @Override
            public void onSuccess(String response) throws JSONException {
                // The phone number is stored before the response is parsed. If "authorization" is
                // missing, getString throws JSONException after this line has already run.
                prefManager.setPhoneNumber(phoneNumber);

                JSONObject object =  new JSONObject(response);
                String authorization = object.getString("authorization");
                prefManager.setAuthorization(authorization);

                // Called only after the token has been saved to prefManager, so the user-info
                // request runs with the new authorization already stored.
                httpGetUserInfo();
            }

            @Override
            public void onServerError() { }

            @Override
            public void onAuthTokenError() { }

            @Override
            public void onReqDataError(String message) { }
        });
    }

    private void httpGetUserInfo() {
        runHttpRequestGet(ApiURL.GET_USER_INFO, true, true, new ApiResponseListener() {
            @Override
            public void onNoConnectionError() { }

            @Override
            public void onSuccess(String response) throws JSONException {
                // Each getString throws JSONException if its key is absent. In that case none of
                // the four profile values is written, since the setters run only after all four
                // reads succeed.
                JSONObject jsonObject = new JSONObject(response);

                String name = jsonObject.getString("name");
                String email = jsonObject.getString("email");
                String birth = jsonObject.getString("birth");
                String sex = jsonObject.getString("sex");

                prefManager.setName(name);
                prefManager.setEmail(email);
                prefManager.setBirth(birth);
                prefManager.setSex(sex);

                // Defaults are written only when nothing is stored yet, so settings from an
                // earlier session survive. On a fresh install, for example, the target floor
                // becomes "1", the door time 7 and the home floor "0".
                if (prefManager.getTargetFloor().isEmpty()) {
                    prefManager.setTargetFloor("1");
                }
                if (prefManager.getOpenDoorTime() == 0) {
                    prefManager.setOpenDoorTime(7);
                }
                if (prefManager.getHomeTargetFloor().isEmpty()) {
                    prefManager.setHomeTargetFloor("0");
                }
                // finish removes the sign-up screen, so pressing back from the main screen does
                // not return here.
                startActivity(MainActivity.class);
                finish();
            }

            @Override
            public void onServerError() { }

            @Override
            public void onAuthTokenError() { }

            @Override
            public void onReqDataError(String message) { }
        });
    }

}
