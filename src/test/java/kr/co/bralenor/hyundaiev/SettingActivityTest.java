/*
 * Tests the settings screen against values that setUp saves through PrefManager before building
 * the activity. The helpers click with a looper idle and read text or visibility by view id. Tests
 * cover showing the saved values, the expandable menu rows and the checks before saving. A full
 * save must update the preferences, the BLE criteria RSSI and notification 1, and other rows open
 * popups or close the screen.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import kr.co.bralenor.hyundaiev.Activity.SettingActivity;
import kr.co.bralenor.hyundaiev.Popup.CheckAppPopupActivity;
import kr.co.bralenor.hyundaiev.Popup.DeleteAppPopupActivity;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;

public class SettingActivityTest extends TestHost {

    private PrefManager prefManager;
    private SettingActivity setting;

    @Before
    public void setUp() {
        prefManager = PrefManager.getInstance(app);
        // These values are stored before the activity is built, because fieldsShowTheSavedSettings
        // expects them on open.
        prefManager.setTargetFloor("5");
        prefManager.setHomeTargetFloor("12");
        prefManager.setOpenDoorTime(9);
        prefManager.setProgressRssi(4);
        prefManager.setRssi(-80);
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        setting.findViewById(id).performClick();
        // Idling after each click runs posted toasts and work, and lets debouncing re-enable the
        // next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return setting.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fieldsShowTheSavedSettings() {
        assertEquals("5", text(R.id.editTextFloor));
        assertEquals("12", text(R.id.editTextTargetFloor));
        assertEquals("9", text(R.id.textViewOpenTime));
        assertEquals(9, ((SeekBar) setting.findViewById(R.id.seekBarTime)).getProgress());
        assertEquals(4, ((SeekBar) setting.findViewById(R.id.seekBarRssi)).getProgress());
    }

    @Test
    public void aMenuRowOpensItsDetailAndClosesTheOthers() {
        // Each row holds a menu's collapsed view, its detail panel, and the detail title that
        // folds the panel back.
        int[][] menus = {
                {R.id.layoutMenu1Normal, R.id.layoutMenu1Detail, R.id.layoutMenu1DetailTitle},
                {R.id.layoutMenu2Normal, R.id.layoutMenu2Detail, R.id.layoutMenu2DetailTitle},
                {R.id.layoutMenu3Normal, R.id.layoutMenu3Detail, R.id.layoutMenu3DetailTitle},
                {R.id.layoutMenu6Normal, R.id.layoutMenu6Detail, R.id.layoutMenu6DetailTitle}};
        // Opening the other menus first leaves one of them expanded, so opening this one must also
        // collapse that one.
        for (int[] opened : menus) {
            for (int[] other : menus) {
                if (other != opened) click(other[0]);
            }
            click(opened[0]);
            for (int[] menu : menus) {
                // Only the opened menu shows its detail and hides its normal row; every other menu
                // is the reverse.
                assertEquals(menu == opened, shown(menu[1]));
                assertEquals(menu != opened, shown(menu[0]));
            }
            // Clicking the detail title collapses the menu back to its normal row.
            click(opened[2]);
            assertTrue(shown(opened[0]) && !shown(opened[1]));
        }
    }

    @Test
    public void savingNeedsBothFloors() {
        ((EditText) setting.findViewById(R.id.editTextFloor)).setText("");
        // The floor is checked before the home floor, so each empty field gets its own toast in
        // turn.
        click(R.id.textViewSave);
        assertEquals(app.getString(R.string.setting_text_target_floor_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) setting.findViewById(R.id.editTextFloor)).setText("5");
        ((EditText) setting.findViewById(R.id.editTextTargetFloor)).setText("");
        click(R.id.textViewSave);
        assertEquals(app.getString(R.string.setting_text_home_target_floor_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullSaveStoresSetsTheCriteriaRssiAndRefreshesTheNotification() throws Exception {
        ((SeekBar) setting.findViewById(R.id.seekBarTime)).setProgress(12);
        // The open-time text follows the seek bar at once, before any save.
        assertEquals("12", text(R.id.textViewOpenTime));
        ((SeekBar) setting.findViewById(R.id.seekBarRssi)).setProgress(6);
        ((EditText) setting.findViewById(R.id.editTextFloor)).setText("-1");
        ((EditText) setting.findViewById(R.id.editTextTargetFloor)).setText("3");
        click(R.id.textViewSave);

        assertEquals(app.getString(R.string.setting_text_save), ShadowToast.getTextOfLatestToast());
        assertEquals("-1", prefManager.getTargetFloor());
        assertEquals(12, prefManager.getOpenDoorTime());
        assertEquals(6, prefManager.getProgressRssi());
        assertEquals("3", prefManager.getHomeTargetFloor());
        // With the RSSI progress at 6 and the saved RSSI at -80, the test expects a criteria RSSI
        // of -86. TestHost reads this value from BlePassManager by reflection.
        assertEquals(-86, criteriaRssi());
        // Saving rebuilds notification 1 with the new floor, door time and home floor.
        assertEquals("-1", notificationText(1, R.id.textViewFloor));
        assertEquals("12", notificationText(1, R.id.textViewDoorTime));
        assertEquals("3", notificationText(1, R.id.textViewTargetFloor));
    }

    @Test
    public void rowsOpenThePopupsAndBackCloses() {
        click(R.id.layoutMenuCheckApp);
        // Popups are not opened by Robolectric, so the started intent is read from the shadow.
        assertEquals(CheckAppPopupActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        click(R.id.layoutMenuDeleteApp);
        assertEquals(DeleteAppPopupActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        click(R.id.linearLayoutBack);
        assertTrue(setting.isFinishing());
    }
}
