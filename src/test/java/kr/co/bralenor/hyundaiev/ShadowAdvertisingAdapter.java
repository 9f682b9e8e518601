/*
 * Lets a test model a phone that cannot advertise over BLE; otherwise the adapter's own advertiser
 * is returned.
 */
package kr.co.bralenor.hyundaiev;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** 폰의 블루투스: canAdvertise 가 false 이면 광고할 수 없는 폰처럼 BLE 광고기가 없습니다. */
@Implements(BluetoothAdapter.class)
public class ShadowAdvertisingAdapter extends ShadowBluetoothAdapter {

    /**
     * This is static, so it outlives a test; TestHost sets it back to true before each one.
     */
    public static boolean canAdvertise = true;

    @RealObject private BluetoothAdapter adapter;

    @Implementation
    protected BluetoothLeAdvertiser getBluetoothLeAdvertiser() {
        // When advertising is off, the app gets null.
        return canAdvertise ? reflector(AdapterReflector.class, adapter).getBluetoothLeAdvertiser() : null;
    }

    @ForType(BluetoothAdapter.class)
    interface AdapterReflector {
        @Direct
        BluetoothLeAdvertiser getBluetoothLeAdvertiser();
    }
}
