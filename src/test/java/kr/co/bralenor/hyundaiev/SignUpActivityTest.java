/*
 * Tests the sign-up form built directly in setUp. type fills an EditText by id, and register
 * clicks the button and idles the looper. The tests check that missing fields are reported in
 * order before anything is sent and that the two sex boxes exclude each other. A full form must
 * create the account, save the login and open main, while a number that already has an account
 * gets the failure dialog.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import kr.co.bralenor.hyundaiev.Activity.MainActivity;
import kr.co.bralenor.hyundaiev.Activity.SignUpActivity;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;

public class SignUpActivityTest extends TestHost {

    private SignUpActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void register() {
        activity.findViewById(R.id.textViewRegistration).performClick();
        // Idling shows validation toasts; network answers are awaited with waitFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillForm(String phoneNumber) {
        type(R.id.editTextName, "김철수");
        type(R.id.editTextPhoneNumber, phoneNumber);
        type(R.id.editTextEmail, "kim@example.com");
        type(R.id.editTextBirth, "19800101");
        ((CheckBox) activity.findViewById(R.id.checkBoxMale)).setChecked(true);
    }

    @Test
    public void eachEmptyFieldGetsItsToastAndNothingIsSent() {
        // Each press reports the first empty field, which is then filled with 1 so the next press
        // reaches the next check. The sex step has no field (0), so it is only reported.
        int[][] steps = {
                {R.id.editTextName, R.string.sign_up_check_name},
                {R.id.editTextPhoneNumber, R.string.sign_up_check_phone_number},
                {R.id.editTextEmail, R.string.sign_up_check_email},
                {R.id.editTextBirth, R.string.sign_up_check_birth},
                {0, R.string.sign_up_check_sex}};
        for (int[] step : steps) {
            register();
            assertEquals(app.getString(step[1]), ShadowToast.getTextOfLatestToast());
            if (step[0] != 0) type(step[0], "1");
        }
        // An empty request log shows that no press sent anything while a field was missing.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void maleAndFemaleExcludeEachOther() {
        CheckBox male = activity.findViewById(R.id.checkBoxMale);
        CheckBox female = activity.findViewById(R.id.checkBoxFemale);
        male.setChecked(true);
        female.setChecked(true);
        // Checking one box unchecks the other, in both directions.
        assertFalse(male.isChecked());
        male.setChecked(true);
        assertFalse(female.isChecked());
    }

    @Test
    public void fullFormCreatesTheAccountLogsInAndOpensMain() throws Exception {
        fillForm("01098765432");
        register();

        // Main opens after the server answer, so the test waits until some activity is started.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("male", server.account("01098765432").getString("sex"));
        PrefManager prefManager = PrefManager.getInstance(app);
        assertEquals("01098765432", prefManager.getPhoneNumber());
        // The saved token only has to be non-empty, since the server issues it.
        assertFalse(prefManager.getAuthorization().isEmpty());
        assertEquals("김철수", prefManager.getName());
        assertEquals("kim@example.com", prefManager.getEmail());
    }

    @Test
    public void numberWithAnAccountGetsTheFailDialog() throws Exception {
        // signIn creates the account first, so registering the same number is refused. The message
        // may carry more text after the fail text.
        server.signIn("01098765432", "김철수");
        fillForm("01098765432");
        register();

        assertTrue(waitFor(() -> dialogMessage() != null));
        assertTrue(dialogMessage().startsWith(app.getString(R.string.sign_up_fail)));
    }
}
