/*
 * Checks the popup that sends the app's log to the server. sendLog() presses OK, waits in real
 * time for the log file to be written, then advances the fake clock past the delayed send. The
 * tests then cover success, a refused token, a stopped server, an answer that breaks off, and
 * cancel.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import kr.co.bralenor.hyundaiev.Popup.CheckAppPopupActivity;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;

public class CheckAppPopupActivityTest extends TestHost {

    /** OK 를 누르고, logcat 이 파일을 다 쓰면 10초 뒤의 전송까지 시계를 돌립니다. */
    private CheckAppPopupActivity sendLog() throws Exception {
        // The file is written off the main looper, so the test polls real time, 500 times 10 ms
        // for at most 5 s. Only after that does it advance the clock the 10 s the send waits.
        CheckAppPopupActivity popup = Robolectric.buildActivity(CheckAppPopupActivity.class).setup().get();
        popup.findViewById(R.id.textViewOk).performClick();
        File dir = new File(popup.getFilesDir(), "MyDir");
        for (int i = 0; i < 500 && !written(dir); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return popup;
    }

    private static boolean written(File dir) {
        File[] files = dir.listFiles();
        // Done once the directory holds exactly one non-empty file.
        return files != null && files.length == 1 && files[0].length() > 0;
    }

    @Test
    public void okSendsTheAppsOwnLogAndCloses() throws Exception {
        login("01012345678");
        CheckAppPopupActivity popup = sendLog();

        assertTrue(waitFor(popup::isFinishing));
        assertEquals(app.getString(R.string.check_app_popup_success), ShadowToast.getTextOfLatestToast());
        String log = server.records("01012345678", "/SaveDeviceLog").get(0).getString("deviceLog");
        // The sent text must contain a line the app itself logs, showing it is this app's own log.
        assertTrue(log.contains("CreateFilestart"));
    }

    @Test
    public void aRefusedTokenOrNoServerShowsTheFailDialog() throws Exception {
        // With a token the server never issued, the send is refused; the fail dialog shows and the
        // popup stays open.
        PrefManager.getInstance(app).setAuthorization("not-issued");
        CheckAppPopupActivity refused = sendLog();
        assertTrue(waitFor(() -> app.getString(R.string.check_app_popup_fail).equals(dialogMessage())));
        assertFalse(refused.isFinishing());

        // With the server stopped, the fail dialog and the network-status toast must both appear.
        server.stop();
        sendLog();
        assertTrue(waitFor(() -> app.getString(R.string.check_app_popup_fail).equals(dialogMessage())
                && app.getString(R.string.common_text_check_network_status).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void anAnswerThatBreaksOffShowsTheFailDialog() throws Exception {
        login("01012345678");
        // The server accepts the request but cuts the answer off, which must end the same way as
        // no server.
        answersBreakOff();
        sendLog();
        assertTrue(waitFor(() -> app.getString(R.string.check_app_popup_fail).equals(dialogMessage())
                && app.getString(R.string.common_text_check_network_status).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void cancelCloses() {
        CheckAppPopupActivity popup = Robolectric.buildActivity(CheckAppPopupActivity.class).setup().get();
        popup.findViewById(R.id.textViewCancel).performClick();
        assertTrue(popup.isFinishing());
    }
}
