/*
 * Tests applying for residence from the main screen of an account that has none. setUp opens main,
 * clicks the tenant row and builds the registration screen from the intent that main started. It
 * then waits until the apartment spinner holds the server's two entries. apply fills dong and ho
 * and presses apply; the tests check validation toasts, the server's request log, the refusal
 * dialog and the waiting state on main.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kr.co.bralenor.hyundaiev.Activity.RegistrationTenantActivity;

public class RegistrationTenantActivityTest extends TestHost {

    /**
     * Main is kept as a controller so a test can pause and resume it after applying.
     */
    private ActivityController<? extends Activity> main;
    private RegistrationTenantActivity registration;

    @Before
    public void setUp() throws Exception {
        login("01000000000");
        main = launch();
        main.get().findViewById(R.id.textViewTenantRegistration).performClick();
        // Robolectric does not start the next activity itself, so the recorded intent is built by
        // hand.
        registration = Robolectric.buildActivity(RegistrationTenantActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        Spinner spinner = registration.findViewById(R.id.spinnerApartment);
        // The spinner fills from a server answer, so two entries are awaited before any test runs.
        assertTrue(waitFor(() -> spinner.getCount() == 2));
    }

    private void apply(String dong, String ho) {
        ((EditText) registration.findViewById(R.id.editTextDong)).setText(dong);
        ((EditText) registration.findViewById(R.id.editTextHo)).setText(ho);
        registration.findViewById(R.id.textViewApply).performClick();
        // Idling runs any toast or dialog posted by the click before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applicationReachesTheServerAndMainShowsItWaiting() throws Exception {
        Spinner spinner = registration.findViewById(R.id.spinnerApartment);
        assertEquals("현대 힐스테이트", spinner.getItemAtPosition(0));
        assertEquals("현대 아이파크", spinner.getItemAtPosition(1));

        apply("101", "1204");
        // Finishing follows the server reply, so it has to be awaited.
        assertTrue(waitFor(() -> registration.isFinishing()));
        assertEquals(app.getString(R.string.registration_tenant_success), ShadowToast.getTextOfLatestToast());

        // The test expects the waiting suffix on main only after a pause and resume.
        main.pause().resume();
        TextView name = main.get().findViewById(R.id.textViewApartmentName);
        String waiting = "현대 힐스테이트 " + app.getString(R.string.main_text_waiting_approval);
        assertTrue(waitFor(() -> name.getText().toString().equals(waiting)));
    }

    @Test
    public void emptyDongOrHoGivesItsToastAndAnUnknownHouseholdIsRefused() throws Exception {
        apply("", "1204");
        assertEquals(app.getString(R.string.registration_tenant_check_dong), ShadowToast.getTextOfLatestToast());
        apply("101", "");
        assertEquals(app.getString(R.string.registration_tenant_check_ho), ShadowToast.getTextOfLatestToast());
        // Both empty-field checks stop before any request, so the server has no application yet.
        assertFalse(server.requests().contains("POST /MakeApplication"));

        // A ho unknown to the server is refused with a dialog, and the screen stays open.
        apply("101", "9999");
        assertTrue(waitFor(() -> app.getString(R.string.registration_tenant_fail).equals(dialogMessage())));
        assertFalse(registration.isFinishing());
    }
}
