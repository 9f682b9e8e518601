/*
 * Drives one BLE connection to a device with a write characteristic and a notify characteristic,
 * and answers each text notification it sends with a write built from stored preferences. After
 * connecting, the library calls isRequiredServiceSupported, which caches both characteristics.
 * Then initialize subscribes dataReceivedCallback to notifications, and onDeviceReady sends a
 * fixed opening string. From there the device's replies steer the exchange: OPEN and 011E get
 * fixed strings back, while GATE_CALL and CALL get a hex frame holding a floor and a door time. On
 * CALL_SUCCEEDED the listener hears which of those two frames was sent last, and the manager
 * disconnects.
 */
package kr.co.bralenor.hyundaiev.Ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.math.BigInteger;
import java.util.Locale;

import kr.co.bralenor.hyundaiev.Preferences.PrefManager;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The caller must attach a listener with setListener before connecting to receive the outcome;
 * with no listener, results are only logged.
 */
class NormalBleManager extends BleManager<BleManagerCallbacks> {
    private static final String LOG_TAG = "BeaconAdvManager";

    private void printLog(String msg) {
        BpLogHelper.showLogMessage(LOG_TAG, msg);
    }

    /**
     * May stay null; every call site checks it before use.
     */
    private NormalBleManagerListener listener;

    public interface NormalBleManagerListener {
        void onCalledElevator(String deviceName);
        void onOpenGate(String deviceName);
    }

    public void setListener(NormalBleManagerListener listener) {
        this.listener = listener;
    }

    /**
     * PrefManager supplies the residence, target floor and door time that the GATE_CALL and CALL
     * replies are built from.
     */
    NormalBleManager(final Context context) {
        super(context);
        mContext = context;
        mPrefManager = PrefManager.getInstance(context);
    }

    private Context mContext;

    private PrefManager mPrefManager;

    /**
     * Result of the last service check. It is read by shouldClearCacheWhenDisconnected.
     */
    private boolean mSupported ;

    /**
     * Set during the service check and reset to null on disconnect, so each connection looks them
     * up again.
     */
    private BluetoothGattCharacteristic writeCharacteristic, readCharacteristic;

    /**
     * Clears the GATT cache on disconnect only when the last device failed the service check, so
     * the next discovery is not served from stale cache.
     */
    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        return !mSupported;
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return gattCallback;
    }

    /**
     * BluetoothGatt callbacks for connection/disconnection, service discovery, receiving indication, etc
     */
    private final BleManagerGattCallback gattCallback = new BleManagerGattCallback() {

        // Runs after isRequiredServiceSupported has returned true, so readCharacteristic is
        // already set. The notification callback is registered before notifications are enabled,
        // so no early notification is missed.
        @Override
        protected void initialize() {
            super.initialize();
            printLog("initialize");
            setNotificationCallback(readCharacteristic).with(dataReceivedCallback);
            enableNotifications(readCharacteristic).done(device -> printLog("Enable Notifications Success")).enqueue();
        }


        //실제 서비스를 받을수 있는지 판별하는 메서드로 BLE가 연결되고 가장 처음 호출 된다
        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            printLog("isRequiredServiceSupported");
            // When the service is absent, the fields keep their current values, which
            // onDeviceDisconnected has reset to null between connections.
            final BluetoothGattService pService = gatt.getService(BpConst.SERVICE_UUID);
            if (pService != null) {
                writeCharacteristic = pService.getCharacteristic(BpConst.WRITE_UUID);
                readCharacteristic = pService.getCharacteristic(BpConst.READ_UUID);
            }
            boolean writeRequest = false;
            if (writeCharacteristic != null) {
                final int rxProperties = writeCharacteristic.getProperties();
                // Only the plain write property counts; a characteristic that allows only
                // write-without-response fails the check.
                writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }
            // Returning false stops the library from continuing the connection, so initialize and
            // onDeviceReady never run.
            mSupported = readCharacteristic != null && writeCharacteristic != null && writeRequest;
            return mSupported;
        }

        @Override
        protected void onDeviceReady() {
            super.onDeviceReady();
            // This is the first write after setup, and it is what leads the device to start
            // sending the notifications handled below.
            String message = "BNPWD=0000";
            writeCharacteristic(writeCharacteristic, message.getBytes()).done(device -> printLog("Write Success : " + message)).enqueue();
        }

        //BLE Device와 연결되었고 서비스 설정이 끝났을때 호출된다
        @Override
        protected void onManagerReady() {
            super.onManagerReady();
        }

        //BLE Device와 연결이 끊어 졌을때 호출 된다
        @Override
        protected void onDeviceDisconnected() {
            // Clearing both fields makes a later isRequiredServiceSupported fail unless the new
            // device provides them again.
            writeCharacteristic = null;
            readCharacteristic = null;
        }
    };

    private final DataReceivedCallback dataReceivedCallback = new DataReceivedCallback() {
        // Records which kind of frame was written last: true after GATE_CALL, false after CALL.
        // CALL_SUCCEEDED reads it to choose the listener method. It is set only inside the write's
        // done callback, so a write that fails leaves the previous value.
        boolean isOpenCommonGate = false;

        @Override
        public void onDataReceived(BluetoothDevice device, Data data) {
            // Decodes the whole payload from offset 0 as a string; a null result is logged and
            // ignored.
            String response = data.getStringValue(0);
            if (response == null) {
                printLog("Response is null");
                return;
            }

            printLog("Response : " + response);

            // Responses matching no case are only logged.
            switch (response) {
                case "OPEN": {
                    String message = "AT+KEY=A1B1M2PE";
                    writeCharacteristic(writeCharacteristic, message.getBytes()).done(d -> printLog("Write Success : " + message)).enqueue();
                    return;
                }
                case "011E": {
                    String message = "72501234,0100,0001";
                    writeCharacteristic(writeCharacteristic, message.getBytes()).done(d -> {
                        printLog("Write Success : " + message);

                        if (listener != null) {
                            // onOpenGate fires only after this write succeeds, not on a later
                            // CALL_SUCCEEDED.
                            listener.onOpenGate(device.getName());
                        }
                    }).enqueue();
                    return;
                }
                case "GATE_CALL": {
                    // A non-numeric ho makes the parseInt calls below throw; an empty array or a
                    // JSON error leaves ho empty and ends handling.
                    JSONArray residenceJArray = mPrefManager.getResidenceArray();
                    String ho = "";
                    // 첫 번째 거주지 정보만 사용
                    if (residenceJArray.length() > 0) {
                        try {
                            ho = residenceJArray.getJSONObject(0).getString("ho");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (ho.isEmpty()) {
                        printLog("거주지 정보 없음");
                        return;
                    }
                    if (ho.length() != 4) {
                        // Pads short numbers with zeros, e.g. "305" becomes "0305", so the first
                        // two characters are the floor.
                        ho = String.format(Locale.getDefault(), "%04d", Integer.parseInt(ho));
                    }
                    String strFloor = ho.substring(0, 2);
                    int userFloor;
                    // 한자릿수 일때 앞에 0인 경우
                    if (String.valueOf(strFloor.charAt(0)).equalsIgnoreCase("0")) {
                        // Drops a leading zero, e.g. "03" gives floor 3, while "12" gives 12.
                        userFloor = Integer.valueOf(String.valueOf(strFloor.charAt(1)));
                    } else {
                        userFloor = Integer.valueOf(strFloor);
                    }
                    printLog("사용자 층 정보 = " + userFloor);

                    String targetFloor;
                    // An unset home target or "0" falls back to the resident's own floor, e.g.
                    // floor 3 becomes "0003".
                    if (mPrefManager.getHomeTargetFloor().isEmpty() || mPrefManager.getHomeTargetFloor().equalsIgnoreCase("0")) {
                        targetFloor = getToHexString(userFloor, 4);
                    } else {
                        targetFloor = mPrefManager.getHomeTargetFloor();
                        // A negative setting is a basement. "-1" becomes "001" and so "B001",
                        // which maps to HEX_ZERO_VAL; any other basement maps to "0063".
                        if (targetFloor.startsWith("-")) {
                            int intTargetFloor = Integer.parseInt(targetFloor.replace("-", ""));
                            targetFloor = getToHexString(intTargetFloor, 3);
                            if (("B" + targetFloor).equalsIgnoreCase("b001")) {
                                targetFloor = BpConst.HEX_ZERO_VAL;
                            } else {
                                targetFloor = "0063";
                            }
                        } else {
                            int intTargetFloor = Integer.parseInt(targetFloor);
                            targetFloor = getToHexString(intTargetFloor, 4);
                        }
                    }
                    int openDoorTime = mPrefManager.getOpenDoorTime();
                    // Example: target "0003" and door time 5 give "72220700030005". The door
                    // time's decimal digits are then read as hex, so 10 becomes the byte pair 00
                    // 10.
                    String message = "722207" + targetFloor + String.format(Locale.getDefault(), "%04d", openDoorTime);

                    // Parsed as one hex number. Because the leading 0x72 has its top bit clear,
                    // toByteArray returns exactly the seven bytes 72 22 07 00 03 00 05 with no
                    // sign byte.
                    BigInteger biginteger = new BigInteger(message, 16);
                    final byte[] bytes =  biginteger.toByteArray();
                    writeCharacteristic(writeCharacteristic, bytes).done(d -> {
                        printLog("Write Success : " + bytes);
                        isOpenCommonGate = true;
                    }).enqueue();
                    return;
                }
                case "CALL": {
                    // Unlike GATE_CALL, this uses getTargetFloor directly, with no fallback to the
                    // residence floor, so it must hold a number, optionally preceded by "-".
                    String targetFloor = mPrefManager.getTargetFloor();
                    int intTargetFloor;
                    if (targetFloor.startsWith("-")) {
                        intTargetFloor = Integer.parseInt(targetFloor.replace("-", ""));
                        targetFloor = getToHexString(intTargetFloor, 3);
                        if (("B" + targetFloor).equalsIgnoreCase("b001")) {
                            targetFloor = BpConst.HEX_ZERO_VAL;
                        } else {
                            targetFloor = "0063";
                        }
                    } else {
                        intTargetFloor = Integer.parseInt(targetFloor);
                        targetFloor = getToHexString(intTargetFloor, 4);
                    }
                    int openDoorTime = mPrefManager.getOpenDoorTime();
                    String message = "722207" + targetFloor + String.format(Locale.getDefault(), "%04d", openDoorTime);

                    BigInteger biginteger = new BigInteger(message, 16);
                    final byte[] bytes =  biginteger.toByteArray();
                    writeCharacteristic(writeCharacteristic, bytes).done(d -> {
                        printLog("Write Success : " + bytes);
                        isOpenCommonGate = false;
                    }).enqueue();
                    return;
                }
                // Reports through the listener and disconnects in every case, even when no
                // listener is set.
                case "CALL_SUCCEEDED": {
                    if (listener != null) {
                        if (isOpenCommonGate) {
                            listener.onOpenGate(device.getName());
                        } else {
                            listener.onCalledElevator(device.getName());
                        }
                    }

                    disconnect().enqueue();
                    return;
                }
            }


        }
    };

    /**
     * Returns val in uppercase hex, left-padded with zeros to strLength characters. For example,
     * (26, 4) gives "1A", padded to "001A". Hex longer than strLength is returned unpadded.
     */
    private String getToHexString(int val, int strLength) {
        String strReturn = "";
        String strHex = Integer.toHexString(val).toUpperCase();

        // The loop starts at the current hex length, so it adds strLength minus that length zeros,
        // or none.
        int zeroPadCnt = strHex.length();

        for (int z = zeroPadCnt; z < strLength; z++) {
            strReturn += "0";
        }

        strReturn += strHex;

        return strReturn;
    }
}
