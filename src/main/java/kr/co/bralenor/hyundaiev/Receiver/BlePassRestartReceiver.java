/*
 * Restarts the BLE pass service after the device finishes booting, after this app is replaced by
 * an update, or when the app's own crash-restart action arrives. Each of the three cases logs
 * which action fired and then calls runBlePass on the application object. Any other action does
 * nothing.
 */
package kr.co.bralenor.hyundaiev.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.bralenor.hyundaiev.Application.AppApplication;
import kr.co.bralenor.hyundaiev.Common.Const;
import kr.co.bralenor.hyundaiev.Helper.LogHelper;

public class BlePassRestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Returns on an intent with no action, because a switch on a null String throws.
        if (intentAction == null) return;
        switch (intentAction) {
            case Intent.ACTION_BOOT_COMPLETED:
                LogHelper.showLogMessage("ACTION_BOOT_COMPLETED");
                ((AppApplication) context.getApplicationContext()).runBlePass();
                break;
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                LogHelper.showLogMessage("ACTION_MY_PACKAGE_REPLACED");
                ((AppApplication) context.getApplicationContext()).runBlePass();
                break;
            // The app's own action, unlike the two system broadcasts above.
            case Const.ACTION_BLE_PASS_RESTART_BY_CRASH:
                LogHelper.showLogMessage("ACTION_BLE_PASS_RESTART_BY_CRASH");
                ((AppApplication) context.getApplicationContext()).runBlePass();
                break;
        }
    }
}
