/*
 * Tests the start screen using TestHost's launch, which follows the splash to the screen it opens.
 * A saved login must reach main after fetching the profile, while missing or refused logins fall
 * back to sign-up. A broken server answer must keep the splash open with a network toast. A rooted
 * phone must get a dialog and then close.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.bralenor.hyundaiev.Activity.MainActivity;
import kr.co.bralenor.hyundaiev.Activity.SignUpActivity;
import kr.co.bralenor.hyundaiev.Activity.SplashActivity;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;

public class SplashActivityTest extends TestHost {

    @Test
    public void savedLoginFetchesProfileStoresDefaultsAndOpensMain() throws Exception {
        // login creates the account under a fixed name, which the splash must copy into
        // PrefManager.
        PrefManager prefManager = login("01012345678");

        Activity reached = launch().get();

        assertTrue(reached instanceof MainActivity);
        assertTrue(server.requests().contains("GET /GetAccountInfo"));
        assertEquals("홍길동", prefManager.getName());
        // Target floor 1 and door time 7 are expected after the first launch.
        assertEquals("1", prefManager.getTargetFloor());
        assertEquals(7, prefManager.getOpenDoorTime());
    }

    @Test
    public void withoutSavedLoginOrWithARefusedTokenSignUpOpens() throws Exception {
        // With no saved phone number or token, the splash opens sign-up.
        assertTrue(launch().get() instanceof SignUpActivity);

        PrefManager prefManager = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefManager.setPhoneNumber("01012345678");
        // A token the server never issued is refused, and sign-up opens again.
        prefManager.setAuthorization("not-issued");
        assertTrue(launch().get() instanceof SignUpActivity);
    }

    @Test
    public void anAnswerThatBreaksOffAsksToCheckTheNetwork() throws Exception {
        login("01012345678");
        // The replacement server promises 100 bytes, sends one and closes, so the Volley error has
        // no server response.
        answersBreakOff();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.common_text_check_network_status)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void rootedPhoneGetsTheRootingDialogThenCloses() throws Exception {
        // TestHost resets this to false before each test.
        ShadowRootBeer.rooted = true;

        Activity splash = launch().get();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_text_rooting), dialogMessage());
        clickDialogOk();
        assertTrue(splash.isFinishing());
    }
}
