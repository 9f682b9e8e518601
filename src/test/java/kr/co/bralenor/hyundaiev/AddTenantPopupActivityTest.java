/*
 * Checks the popup that files a family-member application for a contact. Each test opens the popup
 * with its extras through open(), which presses OK at once, so every call submits one attempt.
 * Invalid input is expected to end in a toast with no request at all. A valid input should end in
 * one recorded request, with the number stripped of dashes. Server refusals should show a dialog
 * that closes the popup only after its OK is pressed.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import kr.co.bralenor.hyundaiev.Popup.AddTenantPopupActivity;

public class AddTenantPopupActivityTest extends TestHost {


    @Before
    public void setUp() throws Exception {
        login("01012345678");
    }

    /**
     * Builds the popup with fixed building "1A2B" and dong "101", presses OK and drains the main
     * looper, so any toast or request has started before the caller asserts.
     */
    private AddTenantPopupActivity open(String name, String phoneNumber, String ho) {
        Intent intent = new Intent(app, AddTenantPopupActivity.class).putExtra("name", name)
                .putExtra("phoneNumber", phoneNumber).putExtra("buildingCode", "1A2B")
                .putExtra("dong", "101").putExtra("ho", ho);
        AddTenantPopupActivity popup = Robolectric.buildActivity(AddTenantPopupActivity.class, intent).setup().get();
        popup.findViewById(R.id.textViewOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    @Test
    public void emptyOrMalformedInputGetsItsToastAndSendsNothing() {
        // Each invalid case replaces the latest toast. Empty name, empty number, then a number
        // that is not in mobile form: "02-123-4567" is rejected while "010-3333-4444" passes
        // below.
        open("", "01033334444", "1203");
        assertEquals(app.getString(R.string.add_tenant_popup_input_name), ShadowToast.getTextOfLatestToast());
        open("박민수", "", "1203");
        assertEquals(app.getString(R.string.add_tenant_popup_input_phone_number), ShadowToast.getTextOfLatestToast());
        AddTenantPopupActivity popup = open("박민수", "02-123-4567", "1203");
        assertEquals(app.getString(R.string.add_tenant_popup_input_phone_number_format), ShadowToast.getTextOfLatestToast());
        // None of the three rejected inputs may reach the server.
        assertTrue(server.requests().isEmpty());

        popup.findViewById(R.id.textViewCancel).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void validApplicationMakesAFamilyMemberAndCloses() throws Exception {
        AddTenantPopupActivity popup = open("박민수", "010-3333-4444", "1203");

        // The request is asynchronous, so the test waits for the popup to close instead of
        // checking at once.
        assertTrue(waitFor(popup::isFinishing));
        assertEquals("(박민수) " + app.getString(R.string.add_tenant_popup_registration_finish),
                ShadowToast.getTextOfLatestToast());
        // The dashed input "010-3333-4444" must be sent as "01033334444", with the building, dong
        // and ho taken from the extras.
        JSONObject application = server.records("01012345678", "/MakeFamilyApplicationV2").get(0);
        assertEquals("박민수", application.getString("name"));
        assertEquals("01033334444", application.getString("phoneNumber"));
        assertEquals("1A2B", application.getString("buildingCode"));
        assertEquals("101", application.getString("dong"));
        assertEquals("1203", application.getString("ho"));
    }

    @Test
    public void refusalsShowTheirDialogsWhichClose() throws Exception {
        // Uses the logged-in resident's own number. The popup must stay open while the refusal
        // dialog shows and close only when the dialog's OK is pressed.
        AddTenantPopupActivity existing = open("홍길동", "01012345678", "1203");
        assertTrue(waitFor(() -> app.getString(R.string.add_tenant_popup_registration_error1)
                .equals(dialogMessage())));
        assertFalse(existing.isFinishing());
        clickDialogOk();
        assertTrue(existing.isFinishing());

        // A ho other than the resident's 1203 gets the second refusal message, and its dialog's OK
        // closes the popup in the same way.
        AddTenantPopupActivity other = open("박민수", "01033334444", "803");
        assertTrue(waitFor(() -> app.getString(R.string.add_tenant_popup_registration_error2)
                .equals(dialogMessage())));
        clickDialogOk();
        assertTrue(other.isFinishing());
    }
}
