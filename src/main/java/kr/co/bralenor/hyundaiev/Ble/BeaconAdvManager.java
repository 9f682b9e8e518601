/*
 * Keeps one process-wide pair of BLE beacon transmitters. One advertises an info beacon and the
 * other a security-code beacon; both are built with the same parser and the manufacturer code from
 * BpConst. Callers must set both beacons through the two setters before startAdvertising;
 * otherwise the start is skipped and only logged. Starting and stopping act on each transmitter
 * separately and skip one that is already in the requested state. When a start fails with an
 * internal error, the callback builds a fresh transmitter and starts it again.
 */
package kr.co.bralenor.hyundaiev.Ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

class BeaconAdvManager {
    private static final String LOG_TAG = "BeaconAdvManager";
    /**
     * Created on the first getInstance call and then shared by every later caller.
     */
    private static BeaconAdvManager mInstance;
    // Advertise 대상이 되는 Beacon
    private Beacon beaconInfo, beaconSecurityCode;
    // AdvBeaconTransmitter 클래스
    private BeaconTransmitter beaconTransInfo, beaconTransSecurityCode;
    private Context mContext;
    private BeaconParser beaconParser;

    private void printLog(String message) {
        BpLogHelper.showLogMessage(LOG_TAG, message);
    }

    /**
     * The first call fixes the context and parser, and later calls return the same instance,
     * ignoring both arguments. The application context is stored, so the singleton does not keep a
     * reference to the caller's activity.
     */
    static BeaconAdvManager getInstance(Context context, BeaconParser beaconParser) {
        if (mInstance == null)
            mInstance = new BeaconAdvManager(context.getApplicationContext(), beaconParser);
        return mInstance;
    }

    private BeaconAdvManager(Context context, BeaconParser beaconParser) {
        printLog("BeaconAdvManager Instance 생성");
        mContext = context;
        this.beaconParser = beaconParser;
        initBeaconTransmitters(context, beaconParser);
    }

    /**
     * Both transmitters are connectable and use low-latency mode. The two failure callbacks
     * rebuild a transmitter with these same settings, so a change here should be made there too.
     */
    private void initBeaconTransmitters(Context context, BeaconParser beaconParser) {
        printLog("Init Beacon Transmitters");
        beaconTransInfo = new BeaconTransmitter(context, beaconParser);
        beaconTransInfo.setConnectable(true);
        beaconTransInfo.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        beaconTransSecurityCode = new BeaconTransmitter(context, beaconParser);
        beaconTransSecurityCode.setConnectable(true);
        beaconTransSecurityCode.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
    }

    // Beacon Info 설정
    void setAdvBeaconInfo(String id1, String id2, String id3) {
        // Replaces the previous info beacon. A transmitter that is already started keeps sending
        // the old one, because startAdvertising skips started transmitters.
        beaconInfo = new Beacon.Builder()
                .setId1(id1)
                .setId2(id2)
                .setId3(id3)
                .setManufacturer(BpConst.APPLE_COMPANY_ID_CODE)
                .build();
    }

    // Beacon Security Info 설정
    void setAdvBeaconSecurity(String id1, String id2, String id3) {
        beaconSecurityCode = new Beacon.Builder()
                .setId1(id1)
                .setId2(id2)
                .setId3(id3)
                .setManufacturer(BpConst.APPLE_COMPANY_ID_CODE)
                .build();
    }

    // Adv Start
    void startAdvertising() {
        // Both beacons must be set, even when only one transmitter is idle.
        if (beaconInfo == null || beaconSecurityCode == null) {
            printLog("Method startDoorOpenAdvertising() invocation will be ignored.");
            return;
        }

        // The isStarted checks make repeated calls safe to issue: only a stopped transmitter is
        // started, for example the security one after its earlier start failed.
        if (!beaconTransInfo.isStarted())
            beaconTransInfo.startAdvertising(beaconInfo, infoAdvertiseCallback);

        if (!beaconTransSecurityCode.isStarted())
            beaconTransSecurityCode.startAdvertising(beaconSecurityCode, securityAdvertiseCallback);
    }

    // Adv Stop
    void stopAdvertising() {
        if (beaconTransInfo.isStarted()) {
            beaconTransInfo.stopAdvertising();
            printLog("----Info Advertise is stopped----");
        }
        if (beaconTransSecurityCode.isStarted()) {
            beaconTransSecurityCode.stopAdvertising();
            printLog("----Security Advertise is stopped----");
        }
    }

    // 현재 비콘이 둘다 송신이 켜져 있는지 유무를 반납
    boolean isStartedAdv() {
        // Returns false when either transmitter is off, for example when info is running but
        // security failed to start.
        return beaconTransInfo.isStarted() && beaconTransSecurityCode.isStarted();
    }

    // 비콘 정보 AdvCallback
    private final AdvertiseCallback infoAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            printLog("----Info Advertise is started----");
            // Reads the field when the callback fires, so it shows the beacon from the latest
            // setter call.
            printLog("Info Adv Beacon : " + beaconInfo.toString());
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            printLog("Info Advertise is failure");
            // 내부 오류일 때만 새 송신기로 다시 시도합니다. 미지원, 광고기 부족 등은 다시 해도 실패합니다.
            if (errorCode == ADVERTISE_FAILED_INTERNAL_ERROR && !beaconTransInfo.isStarted()) {
                // The new transmitter is stored in the field before it starts. This way
                // stopAdvertising and isStartedAdv act on it rather than on the failed one.
                beaconTransInfo = new BeaconTransmitter(mContext, beaconParser);
                beaconTransInfo.setConnectable(true);
                beaconTransInfo.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
                beaconTransInfo.startAdvertising(beaconInfo, infoAdvertiseCallback);
            }
        }
    };

    // 보안 코드 AdvCallback
    private AdvertiseCallback securityAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            printLog("----Security Advertise is started----");
            // Reads the field when the callback fires, so it reflects the latest
            // setAdvBeaconSecurity call.
            printLog("Security Adv Beacon : " + beaconSecurityCode.toString());
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            printLog("Security Advertise is failure");
            // 내부 오류일 때만 새 송신기로 다시 시도합니다. 미지원, 광고기 부족 등은 다시 해도 실패합니다.
            if (errorCode == ADVERTISE_FAILED_INTERNAL_ERROR && !beaconTransSecurityCode.isStarted()) {
                // Same replacement as for the info transmitter. The field is updated first so that
                // later stop and state checks reach the new instance.
                beaconTransSecurityCode = new BeaconTransmitter(mContext, beaconParser);
                beaconTransSecurityCode.setConnectable(true);
                beaconTransSecurityCode.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
                beaconTransSecurityCode.startAdvertising(beaconSecurityCode, securityAdvertiseCallback);
            }
        }
    };
}
