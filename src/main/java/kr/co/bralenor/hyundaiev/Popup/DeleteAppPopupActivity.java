/*
 * Shows a confirmation popup for removing this app. Cancel just closes the popup. OK first drops
 * the app's device-admin status through DevicePolicyManager and then opens the system uninstall
 * screen for the app's own package. Transition animations are switched off whenever the popup
 * pauses.
 */
package kr.co.bralenor.hyundaiev.Popup;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.co.bralenor.hyundaiev.R;
import kr.co.bralenor.hyundaiev.Receiver.AppDeviceAdminReceiver;

public class DeleteAppPopupActivity extends Activity {
    @BindView(R.id.textViewCancel) TextView mTextViewCancel;
    @BindView(R.id.textViewOk) TextView mTextViewOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_app_popup);
        // Binding must come after setContentView, because the annotated fields are looked up in
        // the inflated layout.
        ButterKnife.bind(this);

        mTextViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android will not uninstall a package that is still an active device admin, so
                // the admin is removed before the delete request.
                deactivateAdmin();
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animation resources turns off the enter and exit animations.
        overridePendingTransition(0, 0);
    }

    private void deactivateAdmin(){
        DevicePolicyManager manager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // If the service is unavailable, the admin is not removed and the uninstall screen still
        // opens.
        if (manager != null) {
            ComponentName mDeviceAdmin = new ComponentName(this, AppDeviceAdminReceiver.class);
            manager.removeActiveAdmin(mDeviceAdmin);
        }
    }
}
