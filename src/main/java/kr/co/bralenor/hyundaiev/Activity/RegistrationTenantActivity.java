/*
 * Lets the user request approval for a household. On start it fetches the apartment list and fills
 * the spinner. The apply button checks the dong and ho fields, then posts the chosen building code
 * together with them. Two lists are filled side by side so that spinner position i maps to
 * building code i. A successful post shows a toast and closes the screen, and a request-data error
 * shows an alert.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;

import kr.co.bralenor.hyundaiev.Base.BaseActivity;
import kr.co.bralenor.hyundaiev.Common.ApiURL;
import kr.co.bralenor.hyundaiev.Listener.ApiResponseListener;
import kr.co.bralenor.hyundaiev.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    세대 등록 신청. 아파트를 고르고 동, 호를 입력해 승인을 신청한다.
 */
public class RegistrationTenantActivity extends BaseActivity {

    @BindView(R.id.spinnerApartment) Spinner mSpinnerApartment;
    @BindView(R.id.editTextDong) EditText mEditTextDong;
    @BindView(R.id.editTextHo) EditText mEditTextHo;

    /**
     * Holds the building names shown in the spinner and is filled only by httpGetAptList.
     */
    private ArrayAdapter<String> mApartmentAdapter;
    /**
     * Building codes in the same order as the adapter's names, so a spinner position picks the
     * matching code; both lists must be added to in step.
     */
    private ArrayList<String> mBuildingCodes = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_registration_tenant;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // The adapter starts empty and the list arrives asynchronously, so the spinner has no
        // items until the GET succeeds.
        mApartmentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        mSpinnerApartment.setAdapter(mApartmentAdapter);

        httpGetAptList();
    }

    /**
     * onClickXXX
     */
    @OnClick(R.id.linearLayoutBack) void onClickBack() {
        finish();
    }
    @OnClick(R.id.textViewApply) void onClickApply() {
        // trim makes input of only spaces count as empty.
        String dong = mEditTextDong.getText().toString().trim();
        String ho = mEditTextHo.getText().toString().trim();
        int position = mSpinnerApartment.getSelectedItemPosition();

        if (dong.isEmpty()) {
            showToastShort(getString(R.string.registration_tenant_check_dong));
            mEditTextDong.requestFocus();
            return;
        }

        if (ho.isEmpty()) {
            showToastShort(getString(R.string.registration_tenant_check_ho));
            mEditTextHo.requestFocus();
            return;
        }

        // Spinner returns INVALID_POSITION (-1) when nothing is selected, for example when the
        // list has not loaded or came back empty. The tap then does nothing and shows no message.
        if (position < 0) {
            return;
        }

        // Example: with apartments A (code X) and B (code Y) loaded, choosing B gives position 1
        // and sends mBuildingCodes.get(1), which is Y.
        httpApplyApproval(mBuildingCodes.get(position), dong, ho);
    }

    private void httpGetAptList() {
        // The no-connection, server and auth callbacks here are empty, so in those cases this
        // listener leaves the spinner as it was.
        runHttpRequestGet(ApiURL.GET_APT_LIST, true, true, new ApiResponseListener() {
            @Override
            public void onNoConnectionError() { }

            @Override
            public void onSuccess(String response) throws JSONException {
                // Expects a JSON array of objects, each with buildingCode and buildingName; a
                // missing key throws JSONException out of onSuccess.
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    mBuildingCodes.add(object.getString("buildingCode"));
                    mApartmentAdapter.add(object.getString("buildingName"));
                }
            }

            @Override
            public void onServerError() { }

            @Override
            public void onAuthTokenError() { }

            @Override
            public void onReqDataError(String message) { }
        });
    }

    private void httpApplyApproval(String buildingCode, String dong, String ho) {
        JSONObject body = new JSONObject();

        try {
            body.put("buildingCode", buildingCode);
            body.put("dong", dong);
            body.put("ho", ho);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        runHttpRequestPost(ApiURL.APPLY_APPROVAL, true, body.toString(), true, new ApiResponseListener() {
            @Override
            public void onNoConnectionError() { }

            @Override
            public void onSuccess(String response) {
                // finish closes the screen right after the toast. Among this listener's callbacks,
                // only onReqDataError tells the user about a failure.
                showToastShort(getString(R.string.registration_tenant_success));
                finish();
            }

            @Override
            public void onServerError() { }

            @Override
            public void onAuthTokenError() { }

            @Override
            public void onReqDataError(String message) {
                showAlertDialogDefault(getString(R.string.registration_tenant_fail), null);
            }
        });
    }

}
