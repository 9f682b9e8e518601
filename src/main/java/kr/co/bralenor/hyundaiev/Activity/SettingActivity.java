/*
 * Runs the settings screen that loads, edits and saves the door-pass options kept in prefManager:
 * the target floor, the home target floor, the door-open time and an RSSI slider position.
 * initActivity copies the stored values into the views and then attaches two slider listeners,
 * which keep mOpenTime and mRssi current as the user drags. Four expandable help panels act like
 * an accordion: opening one collapses any other open one. Nothing is written back until the save
 * button is tapped. Save checks both floor fields, stores every value, passes a derived RSSI
 * threshold to BlePassManager and refreshes the background beacon notification.
 */
package kr.co.bralenor.hyundaiev.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.xw.repo.BubbleSeekBar;

import kr.co.bralenor.hyundaiev.Application.AppApplication;
import kr.co.bralenor.hyundaiev.Base.BaseActivity;
import kr.co.bralenor.hyundaiev.Ble.BlePassManager;
import kr.co.bralenor.hyundaiev.Popup.CheckAppPopupActivity;
import kr.co.bralenor.hyundaiev.Popup.DeleteAppPopupActivity;
import kr.co.bralenor.hyundaiev.R;

public class SettingActivity extends BaseActivity {

    /**
     * Each help menu is a pair of layouts, a collapsed Normal row and an expanded Detail block,
     * and the click handlers show one of the pair at a time.
     */
    @BindView(R.id.layoutMenu1Normal)
    LinearLayout mLayoutMenu1Normal;                    // 최대 돌림 슬라이드 설명
    @BindView(R.id.layoutMenu1Detail)
    LinearLayout mLayoutMenu1Detail;
    @BindView(R.id.layoutMenu1DetailTitle)
    LinearLayout mLayoutMenu1DetailTitle;

    @BindView(R.id.layoutMenu2Normal)
    LinearLayout mLayoutMenu2Normal;                    // 최대 돌림 버튼 설명
    @BindView(R.id.layoutMenu2Detail)
    LinearLayout mLayoutMenu2Detail;
    @BindView(R.id.layoutMenu2DetailTitle)
    LinearLayout mLayoutMenu2DetailTitle;

    @BindView(R.id.layoutMenu3Normal)
    LinearLayout mLayoutMenu3Normal;                    // 최대 당김 슬라이드 설명
    @BindView(R.id.layoutMenu3Detail)
    LinearLayout mLayoutMenu3Detail;
    @BindView(R.id.layoutMenu3DetailTitle)
    LinearLayout mLayoutMenu3DetailTitle;

    @BindView(R.id.layoutMenu6Normal)
    LinearLayout mLayoutMenu6Normal;                    // 최대 자동문(오피스) 설명
    @BindView(R.id.layoutMenu6Detail)
    LinearLayout mLayoutMenu6Detail;

    @BindView(R.id.editTextFloor)
    EditText mEditTextFloor;                        // 타겟 층수
    @BindView(R.id.editTextTargetFloor)
    EditText mEditTextTargetFloor;                  // 홈 타겟 층수

    @BindView(R.id.textViewOpenTime)
    TextView mTextViewOpenTime;                          // 문열림 시간
    @BindView(R.id.seekBarTime)
    BubbleSeekBar mSeekBarTime;                             // 문열림 시간 변경 seakbar

    @BindView(R.id.seekBarRssi)
    BubbleSeekBar mSeekBarRssi;                             // rssi 값 변경 seakbar

    /**
     * Working copy of the door-open time that the slider listener updates; it reaches prefManager
     * only in onClickSave.
     */
    private int mOpenTime = 0;                      // 문열림 시간
    /**
     * Slider position, not an RSSI reading; onClickSave subtracts it from prefManager.getRssi(),
     * so if that returns 100 and the slider is at 20, the criteria becomes 80.
     */
    private int mRssi = 0;                          // rssi 값
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        // 층수 정보
        mEditTextFloor.setText(prefManager.getTargetFloor());
        // Puts the cursor after the loaded text so typing appends to it.
        mEditTextFloor.setSelection(mEditTextFloor.length());

        // 문열림 시간 저장 정보
        mOpenTime = prefManager.getOpenDoorTime();
        // mOpenTime and the label are filled directly because the slider listeners are attached
        // only below, after the initial setProgress calls.
        mTextViewOpenTime.setText(String.valueOf(mOpenTime));
        mSeekBarTime.setProgress(prefManager.getOpenDoorTime());

        // rssi 저장 정보
        mRssi = prefManager.getProgressRssi();
        mSeekBarRssi.setProgress(mRssi);

        // From here on, each slider change rewrites mOpenTime or mRssi; onClickSave reads those
        // fields, not the sliders.
        mSeekBarTime.setOnProgressChangedListener(openTimeChangedListener);
        mSeekBarRssi.setOnProgressChangedListener(rssiChangedListener);

        // Set up last, after the listeners, but it does not depend on them.
        mEditTextTargetFloor.setText(prefManager.getHomeTargetFloor());
        mEditTextTargetFloor.setSelection(mEditTextTargetFloor.length());
    }

    /* [S] ========== 슬라이드 시간 탭 이벤트 ========== */
    @OnClick(R.id.layoutMenu1Normal)
    void onClickMenu1() {
        // Before expanding menu 1, every other open panel is collapsed so that only one detail
        // block is visible at a time.
        if (mLayoutMenu2Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu2Detail.setVisibility(View.GONE);
            mLayoutMenu2Normal.setVisibility(View.VISIBLE);
        }

        if (mLayoutMenu3Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu3Detail.setVisibility(View.GONE);
            mLayoutMenu3Normal.setVisibility(View.VISIBLE);
        }

        if (mLayoutMenu6Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu6Detail.setVisibility(View.GONE);
            mLayoutMenu6Normal.setVisibility(View.VISIBLE);
        }

        // Swaps menu 1 from its collapsed row to its detail block.
        mLayoutMenu1Normal.setVisibility(View.GONE);
        mLayoutMenu1Detail.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.layoutMenu1DetailTitle)
    void onClickMenu1Detail() {
        // Tapping the detail title collapses the panel back to its Normal row.
        mLayoutMenu1Normal.setVisibility(View.VISIBLE);
        mLayoutMenu1Detail.setVisibility(View.GONE);
    }
    /* [E] ========== 슬라이드 시간 탭 이벤트 ========== */


    /* [S] ========== 버튼 시간 탭 이벤트 ========== */
    @OnClick(R.id.layoutMenu2Normal)
    void onClickMenu2() {
        // The same accordion rule as menu 1: close menus 1, 3 and 6 if open, then expand menu 2.
        if (mLayoutMenu1Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu1Detail.setVisibility(View.GONE);
            mLayoutMenu1Normal.setVisibility(View.VISIBLE);
        }

        if (mLayoutMenu3Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu3Detail.setVisibility(View.GONE);
            mLayoutMenu3Normal.setVisibility(View.VISIBLE);
        }

        if (mLayoutMenu6Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu6Detail.setVisibility(View.GONE);
            mLayoutMenu6Normal.setVisibility(View.VISIBLE);
        }

        mLayoutMenu2Normal.setVisibility(View.GONE);
        mLayoutMenu2Detail.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.layoutMenu2DetailTitle)
    void onClickMenu2Detail() {
        // Collapses menu 2 only; the other panels are already closed.
        mLayoutMenu2Normal.setVisibility(View.VISIBLE);
        mLayoutMenu2Detail.setVisibility(View.GONE);
    }
    /* [E] ========== 버튼 시간 탭 이벤트 ========== */


    /* [S] ========== 당김 버튼 시간 탭 이벤트 ========== */
    @OnClick(R.id.layoutMenu3Normal)
    void onClickMenu3() {
        // Closes menus 1, 2 and 6 before expanding menu 3.
        if (mLayoutMenu1Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu1Detail.setVisibility(View.GONE);
            mLayoutMenu1Normal.setVisibility(View.VISIBLE);
        }

        if (mLayoutMenu2Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu2Detail.setVisibility(View.GONE);
            mLayoutMenu2Normal.setVisibility(View.VISIBLE);
        }

        if (mLayoutMenu6Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu6Detail.setVisibility(View.GONE);
            mLayoutMenu6Normal.setVisibility(View.VISIBLE);
        }

        mLayoutMenu3Normal.setVisibility(View.GONE);
        mLayoutMenu3Detail.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.layoutMenu3DetailTitle)
    void onClickMenu3Detail() {
        // Collapses menu 3 back to its summary row.
        mLayoutMenu3Normal.setVisibility(View.VISIBLE);
        mLayoutMenu3Detail.setVisibility(View.GONE);
    }
    /* [E] ========== 당김 버튼 시간 탭 이벤트 ========== */


    /* [S] ========== 자동문 탭 이벤트 ========== */
    @OnClick(R.id.layoutMenu6Normal)
    void onClickMenu6() {
        // Closes menus 1, 2 and 3 before expanding the office door panel.
        if (mLayoutMenu1Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu1Detail.setVisibility(View.GONE);
            mLayoutMenu1Normal.setVisibility(View.VISIBLE);
        }

        if (mLayoutMenu2Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu2Detail.setVisibility(View.GONE);
            mLayoutMenu2Normal.setVisibility(View.VISIBLE);
        }

        if (mLayoutMenu3Detail.getVisibility() == View.VISIBLE) {
            mLayoutMenu3Detail.setVisibility(View.GONE);
            mLayoutMenu3Normal.setVisibility(View.VISIBLE);
        }

        mLayoutMenu6Normal.setVisibility(View.GONE);
        mLayoutMenu6Detail.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.layoutMenu6DetailTitle)
    void onClickMenu6Detail() {
        // Collapses menu 6 back to its summary row.
        mLayoutMenu6Normal.setVisibility(View.VISIBLE);
        mLayoutMenu6Detail.setVisibility(View.GONE);
    }
    /* [E] ========== 자동문 탭 이벤트 ========== */

    /* [S] ========== 이전 버튼 탭 이벤트 ========== */
    @OnClick(R.id.linearLayoutBack)
    void onClickBack() {
        // Leaves without saving, so slider and text changes made since the last save are dropped.
        finish();
    }
    /* [E] ========== 이전 버튼 탭 이벤트 ========== */


    /* [S] ========== 문열림 인증 앱 실행 버튼 탭 이벤트 ========== */
    @OnClick(R.id.layoutMenuCheckApp)
    void onClickCheckApp() {
        // Opens the popup that launches the door-authentication app.
        Intent intent = new Intent(this, CheckAppPopupActivity.class);
        startActivity(intent);
        // Passing 0, 0 turns off the transition animation, so the popup appears at once over this
        // screen.
        overridePendingTransition(0, 0);
    }
    /* [E] ========== 문열림 인증 앱 실행 버튼 탭 이벤트 ========== */


    /* [S] ========== 문열림 인증 앱 삭제 버튼 탭 이벤트 ========== */
    @OnClick(R.id.layoutMenuDeleteApp)
    void onClickDeleteApp() {
        // Opens the popup for removing the door-authentication app.
        Intent intent = new Intent(this, DeleteAppPopupActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    /* [E] ========== 문열림 인증 앱 삭제 버튼 탭 이벤트 ========== */


    /* [S] ========== 설정값 저장 버튼 탭 이벤트 ========== */
    @OnClick(R.id.textViewSave)
    void onClickSave() {
        // 타겟 층수 저장
        String targetFloor = mEditTextFloor.getText().toString();
        // Both floors are validated before anything is written, so an empty field leaves every
        // stored setting unchanged; the target floor is checked first and shows its own toast.
        if (targetFloor.isEmpty()) {
            showToastShort(getString(R.string.setting_text_target_floor_empty));
            return;
        }
        String homeTargetFloor = mEditTextTargetFloor.getText().toString();
        if (homeTargetFloor.isEmpty()) {
            showToastShort(getString(R.string.setting_text_home_target_floor_empty));
            return;
        }
        // Writes start only after both checks pass.
        prefManager.setTargetFloor(targetFloor);

        // 문열림 시간 저장
        prefManager.setOpenDoorTime(mOpenTime);

        // rssi 값 저장
        BlePassManager.getInstance(getApplicationContext()).setCriteriaRssi(prefManager.getRssi() - mRssi);
        // The criteria set on BlePassManager just before this line is prefManager.getRssi() minus
        // the slider position, applied at once to the running instance; the raw slider position is
        // stored as well so initActivity can restore the slider next time.
        prefManager.setProgressRssi(mRssi);

        // The home target floor is written last among the preferences, after the RSSI update.
        prefManager.setHomeTargetFloor(homeTargetFloor);

        // The confirmation comes before the notification refresh, which works from the values just
        // written to prefManager.
        showToastLong(getString(R.string.setting_text_save));

        // 저장시 백그라운드 통지 업데이트
        ((AppApplication) getApplicationContext()).updateBeaconNoti();
    }
    /* [E] ========== 설정값 저장 버튼 탭 이벤트 ========== */


    /* [S] ========== 문열림 시간, rssi 값 seakbar listener ========== */
    private BubbleSeekBar.OnProgressChangedListener openTimeChangedListener = new BubbleSeekBar.OnProgressChangedListener() {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            // Keeps the label in step with the slider while it is dragged.
            mTextViewOpenTime.setText(String.valueOf(progress));
            // Stored for onClickSave; dragging alone does not persist the value.
            mOpenTime = progress;
        }

        // Left empty; the listener interface requires it, and this screen reacts only to
        // onProgressChanged.
        @Override
        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

        }

        @Override
        public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

        }
    };

    private BubbleSeekBar.OnProgressChangedListener rssiChangedListener = new BubbleSeekBar.OnProgressChangedListener() {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            // Unlike the time slider, this updates no label; the value matters only when saved.
            mRssi = progress;
        }

        // Left empty; only onProgressChanged is used.
        @Override
        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

        }

        @Override
        public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

        }
    };
    /* [E] ========== 문열림 시간, rssi 값 seakbar listener ========== */
}
