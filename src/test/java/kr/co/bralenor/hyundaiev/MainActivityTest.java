/*
 * Tests the main screen against the local API server that TestHost starts. openMain saves a login,
 * follows launch past the splash, and fails unless the main screen is reached. Server answers
 * arrive asynchronously, so the tests poll with waitFor. They check the shown texts, the stored
 * home floor, notification 1 and what the app reported back to the account. Other tests send state
 * broadcasts, press back while advancing the looper clock, and click the dialog and buttons to
 * read the next started intent.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.co.bralenor.hyundaiev.Activity.MainActivity;
import kr.co.bralenor.hyundaiev.Activity.RegistrationTenantActivity;
import kr.co.bralenor.hyundaiev.Activity.SettingActivity;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;
import kr.co.bralenor.hyundaiev.Receiver.AppDeviceAdminReceiver;

/**
 * TestHost starts a fresh server and prepares the phone before each test, and clears the app
 * singletons after it, so every test starts from empty state.
 */
public class MainActivityTest extends TestHost {


    /**
     * The login must come before launch because the splash reads the saved phone number and token.
     * Without them, launch ends on sign-up instead.
     */
    private Activity openMain(String phoneNumber) throws Exception {
        login(phoneNumber);
        Activity main = launch().get();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /**
     * The cast is unchecked, so the id must belong to a TextView or a subclass of it.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void approvedResidenceFillsTheScreenAndSetsTheHomeFloor() throws Exception {
        Activity main = openMain("01012345678");

        // The dong-ho text stays empty until the account answer is handled, so the test polls the
        // looper for up to about 10 seconds.
        assertTrue(waitFor(() -> !text(main, R.id.textViewDongHo).isEmpty()));
        assertEquals("현대 힐스테이트", text(main, R.id.textViewApartmentName));
        assertEquals("101동 1203호", text(main, R.id.textViewDongHo));
        // The expected floor is the ho number without its last two digits: 1203 gives 12. It must
        // reach both the preferences and the notification.
        assertEquals("12", PrefManager.getInstance(app).getHomeTargetFloor());
        assertEquals("12", notificationText(1, R.id.textViewTargetFloor));
        // The os and version report reaches the server separately, so the test waits for it before
        // reading the fields.
        assertTrue(waitFor(() -> server.account("01012345678").has("os")));
        assertEquals("ANDROID", server.account("01012345678").getString("os"));
        assertEquals("1.0.0", server.account("01012345678").getString("applicationVersion"));
    }

    @Test
    public void floorFromAThreeDigitHoManagerRowAndNoResidence() throws Exception {
        Activity main = openMain("01055556666");
        assertTrue(waitFor(() -> !text(main, R.id.textViewDongHo).isEmpty()));
        assertEquals("101동 803호", text(main, R.id.textViewDongHo));
        // A three-digit ho keeps only its first digit: 803 gives 8.
        assertEquals("8", PrefManager.getInstance(app).getHomeTargetFloor());

        // Each openMain saves a new login over the previous one and launches a fresh main screen.
        Activity manager = openMain("01077778888");
        assertTrue(waitFor(() -> !text(manager, R.id.textViewApartmentName).isEmpty()));
        assertEquals("현대 힐스테이트 " + app.getString(R.string.main_text_manager), text(manager, R.id.textViewApartmentName));
        assertEquals("", text(manager, R.id.textViewDongHo));

        Activity none = openMain("01000000000");
        assertTrue(waitFor(() -> !text(none, R.id.textViewApartmentName).isEmpty()));
        assertEquals(app.getString(R.string.main_approval_text), text(none, R.id.textViewApartmentName));
        // With no residence, the name field shows the approval prompt and the open-state text is
        // hidden.
        assertEquals(View.GONE, none.findViewById(R.id.textViewOpenState).getVisibility());
    }

    @Test
    public void stateBroadcastsSwitchTheOpenStateText() throws Exception {
        Activity main = openMain("01012345678");

        app.sendBroadcast(new Intent(MainActivity.ACTION_STATE_OFF));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.main_text_open_state_off), text(main, R.id.textViewOpenState));
        app.sendBroadcast(new Intent(MainActivity.ACTION_STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.main_text_open_state_on), text(main, R.id.textViewOpenState));
    }

    @Test
    public void closedMainNoLongerReceivesStateBroadcasts() throws Exception {
        login("01012345678");
        launch().destroy();

        // After destroy, no receiver may remain registered for the state action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(MainActivity.ACTION_STATE_ON)).isEmpty());
    }

    @Test
    public void secondBackPressWithinThreeSecondsCloses() throws Exception {
        Activity main = openMain("01012345678");

        pressBack(main);
        assertEquals(app.getString(R.string.main_text_app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 3.1 seconds passes the three-second window, so the next press counts as a first press
        // again and only shows the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        pressBack(main);
        assertFalse(main.isFinishing());
        // This press falls within the window of the previous one, so main finishes.
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    private void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void deviceAdminDialogAndButtonsOpenTheirScreens() throws Exception {
        Activity main = openMain("01012345678");

        // The device-admin dialog shows as soon as main opens. Its OK button must start the
        // add-admin screen naming the app's receiver.
        assertEquals(app.getString(R.string.main_text_set_device_manager), dialogMessage());
        clickDialogOk();
        Intent admin = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(app, AppDeviceAdminReceiver.class),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        main.findViewById(R.id.imageViewSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Idling between the clicks lets click debouncing, described in TestHost, re-enable
        // clicks, so the next click is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.textViewTenantRegistration).performClick();
        assertEquals(RegistrationTenantActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
