/*
 * Checks the popup for removing the app. Pressing OK must deactivate the app's device-admin
 * receiver and then start a delete request for this package. Cancel must close the popup.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.bralenor.hyundaiev.Popup.DeleteAppPopupActivity;
import kr.co.bralenor.hyundaiev.Receiver.AppDeviceAdminReceiver;

public class DeleteAppPopupActivityTest extends TestHost {

    @Test
    public void okRemovesTheAdminAndAsksToUninstall() {
        DevicePolicyManager manager = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, AppDeviceAdminReceiver.class);
        // The admin is made active first, so that its removal by OK can be seen.
        shadowOf(manager).setActiveAdmin(admin);
        DeleteAppPopupActivity popup = Robolectric.buildActivity(DeleteAppPopupActivity.class).setup().get();

        popup.findViewById(R.id.textViewOk).performClick();

        assertFalse(manager.isAdminActive(admin));
        Intent delete = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The uninstall request targets this app's own package URI.
        assertEquals("package:kr.co.bralenor.hyundaiev", delete.getDataString());
    }

    @Test
    public void cancelCloses() {
        DeleteAppPopupActivity popup = Robolectric.buildActivity(DeleteAppPopupActivity.class).setup().get();
        popup.findViewById(R.id.textViewCancel).performClick();
        assertTrue(popup.isFinishing());
    }
}
