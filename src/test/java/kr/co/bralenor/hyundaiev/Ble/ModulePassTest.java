/*
 * Drives BlePassManager on a phone that cannot advertise, so the manager talks to a BLE module
 * over GATT with text commands. scan() feeds a named device to the manager's non-beacon scan
 * callback. accept() answers the connection the manager opened with a module-like FFD0 service.
 * reply() then pushes notifications through the GATT callback, and written()/writtenHex() read the
 * manager's latest write. The gatt and notify fields are set by accept(), so reply() and written()
 * only work after it. Each exchange is checked write by write, followed by the entrance log and
 * the call notification.
 */
package kr.co.bralenor.hyundaiev.Ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.altbeacon.beacon.BeaconManager;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import kr.co.bralenor.hyundaiev.Preferences.PrefManager;
import kr.co.bralenor.hyundaiev.ShadowAdvertisingAdapter;
import kr.co.bralenor.hyundaiev.TestHost;

/** 광고할 수 없는 폰: BLE 모듈에 연결해 문자 프로토콜로 공동현관을 열고 엘리베이터를 부릅니다. */
public class ModulePassTest extends TestHost {

    /**
     * The connection the manager opened and its notify characteristic; accept() sets them and
     * reply() uses both.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    @Before
    public void setUp() throws Exception {
        // Must be set before startBlePass so the manager takes the module path instead of
        // advertising.
        ShadowAdvertisingAdapter.canAdvertise = false;
        startBlePass("01012345678");
    }

    /** 스캐너처럼 BlePassManager 가 등록한 callback 에 스캔 레코드를 넘깁니다. */
    private BluetoothDevice scan(String name, int rssi) {
        // Every scan uses the same address, so a test that scans twice gets the same device back.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:01");
        shadowOf(device).setName(name);
        BeaconManager.getInstanceForApplication(app).getNonBeaconLeScanCallback()
                .onNonBeaconLeScan(device, rssi, new byte[] {2, 1, 6, 0});
        // Advances the fake clock 500 ms so the manager's connect attempt, if any, is made before
        // the caller looks for it.
        idle(500);
        return device;
    }

    /** 모듈처럼 FFD0 서비스 (쓰기 FFD1, 알림 FFD2) 로 연결을 받습니다. */
    private void accept(BluetoothDevice device) {
        // get(0) is the connection the manager opened for this device; a test that expects no
        // connection must not call accept().
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BpConst.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BpConst.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(BpConst.READ_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 2902 is the standard client characteristic configuration descriptor, which a client
        // writes to turn notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // The service is made discoverable and notifications allowed before the connection is
        // reported, so discovery finds them. The 2000 ms idle covers discovery and the manager's
        // first write.
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle(2000);
    }

    /** 모듈이 알림으로 답합니다. */
    private void reply(String text) {
        // The value is set before the callback fires, because the manager reads it from the
        // characteristic.
        notify.setValue(text.getBytes(StandardCharsets.UTF_8));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(500);
    }

    private String written() {
        // ISO-8859-1 maps each byte to one character, so text commands compare byte for byte.
        return new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.ISO_8859_1);
    }

    private String writtenHex() {
        StringBuilder hex = new StringBuilder();
        // Binary writes are compared as upper-case hex, two digits per byte.
        for (byte b : shadowOf(gatt).getLatestWrittenBytes()) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<JSONObject> moduleLogs() {
        return server.records("01012345678", "/AddEnteranceLog");
    }

    @Test
    public void openThen011EOpensTheGate() throws Exception {
        accept(scan("BNGATE101", -60));
        // The first write after connecting, sent before the module has replied.
        assertEquals("BNPWD=0000", written());
        reply("OPEN");
        assertEquals("AT+KEY=A1B1M2PE", written());
        reply("011E");
        assertEquals("72501234,0100,0001", written());

        assertTrue(waitFor(() -> moduleLogs().size() == 1));
        assertEquals("BNGATE101", moduleLogs().get(0).getString("bluetoothName"));
        assertEquals("1A2B", moduleLogs().get(0).getString("buildingCode"));
        assertEquals("0", moduleLogs().get(0).getString("floor"));
        // The gate path also names floor 12 in the notification, while the log records floor "0".
        assertEquals("The 12th floor of elevator B is registered", callSuccessText());
    }

    @Test
    public void callThenCallSucceededCallsTheElevatorToTheTargetFloor() throws Exception {
        PrefManager.getInstance(app).setTargetFloor("5");
        accept(scan("BNELEV101", -60));
        reply("CALL");
        assertEquals("72220700050007", writtenHex());
        reply("CALL_SUCCEEDED");

        assertTrue(waitFor(() -> moduleLogs().size() == 1));
        assertEquals("BNELEV101", moduleLogs().get(0).getString("bluetoothName"));
        assertEquals("5", moduleLogs().get(0).getString("floor"));
        assertEquals("The 5th floor of elevator B is registered", callSuccessText());
        // After the call succeeds, beacon monitoring must come back on.
        assertTrue(waitFor(() -> BlePassManager.getInstance(app).isMonitoringBeaconsInRegion()));
    }

    @Test
    public void gateCallThenCallSucceededOpensTheGateWithTheHomeFloor() throws Exception {
        accept(scan("BNGATE101", -60));
        reply("GATE_CALL");
        // A gate call writes a different frame from the CALL path above and is logged with floor
        // "0".
        assertEquals("722207000C0007", writtenHex());
        reply("CALL_SUCCEEDED");

        assertTrue(waitFor(() -> moduleLogs().size() == 1));
        assertEquals("0", moduleLogs().get(0).getString("floor"));
    }

    @Test
    public void anUnknownDeviceOrAWeakSignalConnectsToNothing() {
        // A name the manager does not recognise, or a known name at -90, must open no connection.
        assertTrue(shadowOf(scan("PHONE123", -60)).getBluetoothGatts().isEmpty());
        assertTrue(shadowOf(scan("BNGATE101", -90)).getBluetoothGatts().isEmpty());
    }
}
