/*
 * Checks how BlePassManager starts for an approved resident and how the outside world controls it.
 * Each case starts the pass through TestHost, then checks the manager's state, the main screen's
 * open-state text and the texts of notification 1. The controls tested are taps on the
 * notification, Bluetooth state broadcasts, unbinding, and the restart broadcasts that must reload
 * the gates, residence and RSSI setting each time. Private manager fields are read by reflection,
 * so renaming them breaks these tests.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kr.co.bralenor.hyundaiev.Activity.SettingActivity;
import kr.co.bralenor.hyundaiev.Application.AppApplication;
import kr.co.bralenor.hyundaiev.Ble.BlePassManager;
import kr.co.bralenor.hyundaiev.Common.Const;
import kr.co.bralenor.hyundaiev.Receiver.BlePassRestartReceiver;

public class BlePassTest extends TestHost {

    private BlePassManager blePass() {
        return BlePassManager.getInstance(app);
    }

    private String openState(Activity main) {
        return ((TextView) main.findViewById(R.id.textViewOpenState)).getText().toString();
    }

    @Test
    public void approvedResidentStartsTheBlePass() throws Exception {
        Activity main = startBlePass("01012345678");

        // The main screen's open-state text updates after the manager starts, so it is awaited.
        assertTrue(waitFor(() -> app.getString(R.string.main_text_open_state_on).equals(openState(main))));
        // Notification 1 shows target floor 12, current floor 1 and door time 7 once the residence
        // has loaded.
        assertTrue(waitFor(() -> "12".equals(notificationText(1, R.id.textViewTargetFloor))));
        assertEquals("1", notificationText(1, R.id.textViewFloor));
        assertEquals("7", notificationText(1, R.id.textViewDoorTime));
        // The module names the resident may open, taken from the gates the server returned.
        assertEquals(Set.of("BNGATE101", "BNELEV101", "BNGATE9999"), field("openableModuleSet"));
        assertEquals(3, ((List<?>) field("mOpenableBleModuleList")).size());
        assertEquals("0A1B2C3D", ((JSONArray) field("residenceJArray")).getJSONObject(0).getString("identifer"));
    }

    /**
     * Reads a private field by name; it throws if the field is renamed.
     */
    private Object field(String name) throws Exception {
        java.lang.reflect.Field field = BlePassManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(blePass());
    }

    /** 알림의 view 를 누릅니다: RemoteViews 가 건 PendingIntent 가 NotificationReceiver 로 갑니다. */
    private void tap(int viewId) {
        // Inflates the first active notification's RemoteViews into real views. Clicking one then
        // fires its PendingIntent just as a tap would, and the idle delivers the broadcast.
        View view = app.getSystemService(NotificationManager.class).getActiveNotifications()[0]
                .getNotification().contentView.apply(app, new FrameLayout(app));
        view.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationControls() throws Exception {
        Activity main = startBlePass("01012345678");
        assertTrue(waitFor(() -> "12".equals(notificationText(1, R.id.textViewTargetFloor))));

        // noti1 toggles monitoring off and then on again, and both the notification and the main
        // screen must follow.
        tap(R.id.noti1);
        assertFalse(blePass().isMonitoringBeaconsInRegion());
        assertEquals(app.getString(R.string.notification_text_auto_open_door_off), notificationText(1, R.id.tv_onoff));
        assertEquals(app.getString(R.string.main_text_open_state_off), openState(main));
        tap(R.id.noti1);
        assertTrue(blePass().isMonitoringBeaconsInRegion());
        assertEquals(app.getString(R.string.notification_text_auto_open_door_on), notificationText(1, R.id.tv_onoff));
        assertEquals(app.getString(R.string.main_text_open_state_on), openState(main));

        tap(R.id.noti2);
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Floor down from 1 gives -1, so floor 0 is skipped; up from -1 returns to 1.
        tap(R.id.linearLayoutFloorDown);
        assertEquals("-1", notificationText(1, R.id.textViewFloor));
        tap(R.id.linearLayoutFloorUp);
        assertEquals("1", notificationText(1, R.id.textViewFloor));
        // Door time goes from 7 up to 8 and back to 7.
        tap(R.id.linearLayoutDoorTimeUp);
        assertEquals("8", notificationText(1, R.id.textViewDoorTime));
        tap(R.id.linearLayoutDoorTimeDown);
        assertEquals("7", notificationText(1, R.id.textViewDoorTime));
        // Target floor goes from 12 up to 13, then down twice to 11.
        tap(R.id.linearLayoutTargetFloorUp);
        assertEquals("13", notificationText(1, R.id.textViewTargetFloor));
        tap(R.id.linearLayoutTargetFloorDown);
        tap(R.id.linearLayoutTargetFloorDown);
        assertEquals("11", notificationText(1, R.id.textViewTargetFloor));
    }

    @Test
    public void bluetoothOffStopsAndOnStartsMonitoring() throws Exception {
        Activity main = startBlePass("01012345678");

        // A Bluetooth-off broadcast must stop monitoring and turn the main screen's state off. The
        // later on broadcast restores both.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blePass().isMonitoringBeaconsInRegion());
        assertEquals(app.getString(R.string.main_text_open_state_off), openState(main));

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(blePass().isMonitoringBeaconsInRegion());
        assertEquals(app.getString(R.string.main_text_open_state_on), openState(main));
    }

    @Test
    public void unbindingReleasesTheBeaconService() throws Exception {
        startBlePass("01012345678");

        ((AppApplication) app).unbinedBlePass();
        // After unbinding, no consumer may remain bound and monitoring must be off.
        assertFalse(blePass().isAnyConsumerBound());
        assertFalse(blePass().isMonitoringBeaconsInRegion());
    }

    @Test
    public void restartBroadcastsRunTheBlePass() throws Exception {
        login("01012345678");
        // Each action is sent on its own, addressed explicitly to the restart receiver.
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED, Const.ACTION_BLE_PASS_RESTART_BY_CRASH};
        for (int i = 0; i < actions.length; i++) {
            app.sendBroadcast(new Intent(actions[i]).setClass(app, BlePassRestartReceiver.class));
            // Counts are cumulative. After the first broadcast each GET has been made once, after
            // the second twice, so every action must rerun the whole start.
            int runs = i + 1;
            assertTrue(waitFor(() -> Collections.frequency(server.requests(), "GET /GetGates") == runs
                    && Collections.frequency(server.requests(), "GET /GetResidence") == runs
                    && Collections.frequency(server.requests(), "GET /UserRssi") == runs));
        }
        assertTrue(waitFor(() -> blePass().isMonitoringBeaconsInRegion()));
    }
}
