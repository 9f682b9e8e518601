/*
 * Checks that the app is wired correctly: the manifest's application class, the launcher entry and
 * every declared activity. Each activity is built with an empty intent and fully set up. Every
 * ButterKnife-bound field on it must be non-null afterwards, so a view id missing from a layout
 * fails the test.
 */
package kr.co.bralenor.hyundaiev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import kr.co.bralenor.hyundaiev.Activity.SplashActivity;
import kr.co.bralenor.hyundaiev.Application.AppApplication;

public class BuildTest extends TestHost {


    @Test
    public void applicationComesFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
    }

    @Test
    public void launcherIntentStartsSplashWithItsLayout() throws Exception {
        // The launcher intent must resolve to the splash screen, which is then created with that
        // same intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash layout's second child must show the app name.
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), ((TextView) layout.getChildAt(1)).getText().toString());
    }

    @Test
    public void everyManifestActivityIsCreatedWithItsViewsBound() throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The manifest must declare exactly nine activities; adding or removing one changes this
        // count.
        assertEquals(9, activities.length);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            // An empty intent means every activity must start without extras.
            Activity activity = Robolectric.buildActivity(cls, new Intent()).setup().get();
            for (Field field : cls.getDeclaredFields()) {
                // Only fields annotated with @BindView are checked, and each must have been bound
                // during setup.
                if (field.isAnnotationPresent(BindView.class)) {
                    field.setAccessible(true);
                    assertNotNull(info.name + "." + field.getName(), field.get(activity));
                }
            }
        }
    }
}
