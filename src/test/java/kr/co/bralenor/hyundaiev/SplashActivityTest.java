package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.bralenor.hyundaiev.Activity.MainActivity;
import kr.co.bralenor.hyundaiev.Activity.SignUpActivity;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        TestHost.setUpPhone();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.clearSingletons();
    }

    @Test
    public void savedLoginFetchesProfileStoresDefaultsAndOpensMain() throws Exception {
        PrefManager prefManager = TestHost.login("01012345678");

        Activity reached = TestHost.launch().get();

        assertTrue(reached instanceof MainActivity);
        assertTrue(TestHost.server.requests().contains("GET /GetAccountInfo"));
        assertEquals("홍길동", prefManager.getName());
        assertEquals("1", prefManager.getTargetFloor());
        assertEquals(7, prefManager.getOpenDoorTime());
    }

    @Test
    public void withoutSavedLoginOrWithARefusedTokenSignUpOpens() throws Exception {
        assertTrue(TestHost.launch().get() instanceof SignUpActivity);

        PrefManager prefManager = PrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefManager.setPhoneNumber("01012345678");
        prefManager.setAuthorization("not-issued");
        assertTrue(TestHost.launch().get() instanceof SignUpActivity);
    }

    @Test
    public void rootedPhoneGetsTheRootingDialogThenCloses() throws Exception {
        ShadowRootBeer.rooted = true;

        Activity splash = TestHost.launch().get();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_text_rooting), TestHost.dialogMessage());
        TestHost.clickDialogOk();
        assertTrue(splash.isFinishing());
    }
}
