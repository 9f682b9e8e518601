/*
 * Follows the system Bluetooth adapter state and keeps the BLE pass manager, the beacon
 * notification and the main screen in step with it. When the adapter becomes fully off or fully
 * on, it informs the manager, refreshes the notification and sends the matching MainActivity
 * broadcast, in that order. Turning, error and unknown states are only logged. Nothing but the log
 * runs if no manager instance is returned.
 */
package kr.co.bralenor.hyundaiev.Receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.bralenor.hyundaiev.Activity.MainActivity;
import kr.co.bralenor.hyundaiev.Application.AppApplication;
import kr.co.bralenor.hyundaiev.Ble.BlePassManager;
import kr.co.bralenor.hyundaiev.Helper.LogHelper;

public class BleStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // ERROR is the fallback when the extra is missing, so such an intent lands in the
            // ERROR case and is only logged.
            final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            BlePassManager blePassManager = BlePassManager.getInstance(context);
            switch (bluetoothState) {
                case BluetoothAdapter.STATE_OFF:
                    LogHelper.showLogMessage("Bluetooth state is OFF");

                    // If getInstance returns null, only the log line runs: no notification update
                    // and no broadcast.
                    if (blePassManager != null) {
                        blePassManager.onBleStateOff();

                        AppApplication mApplication = (AppApplication) context.getApplicationContext();
                        mApplication.updateBeaconNoti();
                        Intent intenthome = new Intent(MainActivity.ACTION_STATE_OFF);
                        // Sends MainActivity.ACTION_STATE_OFF so receivers listening for it can
                        // show the off state.
                        context.sendBroadcast(intenthome);
                    }
                    break;
                // Transitional states change nothing; the handling runs only once STATE_OFF or
                // STATE_ON arrives.
                case BluetoothAdapter.STATE_TURNING_OFF:
                    LogHelper.showLogMessage("Bluetooth state is TURNING_OFF");
                    break;
                case BluetoothAdapter.STATE_ON:
                    LogHelper.showLogMessage("Bluetooth state is ON");

                    if (blePassManager != null) {
                        blePassManager.onBleStateOn();

                        AppApplication mApplication = (AppApplication) context.getApplicationContext();
                        mApplication.updateBeaconNoti();
                        Intent intenthome = new Intent(MainActivity.ACTION_STATE_ON);
                        // Sends ACTION_STATE_ON, mirroring the off case.
                        context.sendBroadcast(intenthome);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    LogHelper.showLogMessage("Bluetooth state is TURNING_ON");
                    break;
                case BluetoothAdapter.ERROR:
                    LogHelper.showLogMessage("Bluetooth state is ERROR");
                    break;
                default:
                    break;
            }
        }
    }
}
