/*
 * Records the iBeacons the app advertises and reports start results through the main looper.
 * startAdvertising counts each start and fails with the set code when failure is non-zero.
 * Otherwise it decodes UUID, major and minor and stores them under the callback; stopAdvertising
 * drops that entry. TestHost clears the map and resets failure and starts before each test.
 */
package kr.co.bralenor.hyundaiev;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** 폰의 BLE 광고: 광고를 시작하고, 지금 광고 중인 iBeacon 들을 "UUID major minor" 로 기억합니다. */
@Implements(BluetoothLeAdvertiser.class)
public class ShadowLeAdvertiser extends ShadowBluetoothLeAdvertiser {

    /**
     * Entries are keyed by callback, so a restart with the same callback replaces its entry.
     * Insertion order keeps advertised() in start order.
     */
    static final Map<AdvertiseCallback, String> advertising = new LinkedHashMap<>();
    /** 0 이 아니면 무선이 이 오류 코드로 광고를 시작하지 못합니다. */
    public static int failure;
    public static int starts;

    @Implementation
    @Override
    protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
        // More than 20 starts, failed ones included, fail the test at once.
        if (++starts > 20) throw new AssertionError("광고를 " + starts + "번 시작했습니다");
        if (failure != 0) {
            // Posted, so the app sees the failure only when the looper idles, and nothing is
            // recorded.
            new Handler(Looper.getMainLooper()).post(() -> callback.onStartFailure(failure));
            return;
        }
        super.startAdvertising(settings, data, callback);
        // Skips two bytes and reads 20: two longs for the UUID, then shorts for major and minor.
        ByteBuffer iBeacon = ByteBuffer.wrap(data.getManufacturerSpecificData().get(0x004c), 2, 20);
        String uuid = new UUID(iBeacon.getLong(), iBeacon.getLong()).toString().toUpperCase();
        // Negative shorts still print as four hex digits: major 1 gives 0001, minor -1 gives FFFF.
        advertising.put(callback, String.format("%s %04X %04X", uuid, iBeacon.getShort(), iBeacon.getShort()));
        // 무선이 광고를 시작했다고 알립니다.
        new Handler(Looper.getMainLooper()).post(() -> callback.onStartSuccess(settings));
    }

    @Implementation
    protected void stopAdvertising(AdvertiseCallback callback) {
        advertising.remove(callback);
    }

    public static List<String> advertised() {
        // Returns a copy, so later starts or stops do not change a list already read.
        return new ArrayList<>(advertising.values());
    }
}
