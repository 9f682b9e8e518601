/*
 * Watches for iBeacon-format gate and elevator beacons and for named BLE modules, and turns what
 * it sees into requests to open a building gate or call an elevator. Results go out through
 * BlePassManagerListener and a success notification. One lazily created instance holds all state:
 * getInstance builds it, setBeaconConsumer and setForegroundNotification must come before bind,
 * and startMonitoring (called from onBeaconServiceConnect or onBleStateOn) starts ranging once the
 * region reports INSIDE. If the phone can transmit beacons, didRangeBeacons picks the strongest
 * matching gate or floor beacon, checks it against a per-module RSSI threshold and has
 * checkConditionForAdv build info and security UUIDs that startPassAdv advertises. Otherwise
 * nonBeaconLeScanCallback connects through NormalBleManager to scanned modules whose names are in
 * the openable set, and ranging only updates lobby and elevator flags; both paths do nothing until
 * setResidenceJArray and setOpenableModuleSet have supplied data.
 */
package kr.co.bralenor.hyundaiev.Ble;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import kr.co.bralenor.hyundaiev.Application.AppApplication;
import kr.co.bralenor.hyundaiev.Common.Const;
import kr.co.bralenor.hyundaiev.Model.OpenableBleModule;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;
import kr.co.bralenor.hyundaiev.Receiver.BlePassRestartReceiver;

import no.nordicsemi.android.ble.BleManagerCallbacks;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlePassManager {

    private static final String LOG_TAG = "BlePassManager";

    /**
     * Shared instance created on the first getInstance call; every flag, counter and manager
     * reference below lives in this one object, so state carries over between bind/unbind cycles.
     */
    private static BlePassManager mInstance = null;
    private PrefManager mPrefManager;
    /**
     * Receives results from both paths: onOpenedGate and onCalledElevator come from the
     * advertising path in didRangeBeacons, the NormalBle variants from a direct module connection,
     * and onStartedMonitoring after each successful start of region monitoring.
     */
    public interface BlePassManagerListener {
        void onOpenedGate(String modelId, String buildingCode);
        void onCalledElevator(String modelId, String buildingCode);
        void onOpenedNormalBleGate(String buildingCode, String moduleName);

        void onCalledNormalBleElevator(String buildingCode, String moduleName);

        void onStartedMonitoring();
    }

    private BlePassManagerListener listener;

    private BeaconConsumer beaconConsumer;
    private BeaconManager beaconManager;

    private BeaconAdvManager beaconAdvManager;
    private Region region;

    /**
     * True only between a successful startMonitoringBeaconsInRegion and stopMonitoring; unbind
     * reads it to decide whether monitoring must be stopped before unbinding.
     */
    private boolean isMonitoringBeaconsInRegion = false;
    /**
     * Set while a direct connection to a module is under way, so further scan callbacks are
     * ignored until a disconnect, error, unsupported-device callback or onBleStateOff clears it.
     */
    private boolean isRunningValidDevice = false;
    /**
     * Refreshed on every startMonitoring: true selects the advertising path in didRangeBeacons,
     * false selects the direct-connection path in nonBeaconLeScanCallback.
     */
    private boolean isSupportBeaconMode = true;

    /**
     * Normalized residence entries from setResidenceJArray; the ranging code and
     * checkConditionForAdv read buildingCode, dong, ho and identifer from it, and ranging returns
     * early while it is null or empty.
     */
    private JSONArray residenceJArray;
    /**
     * Bluetooth names of modules the direct-connection path may connect to;
     * nonBeaconLeScanCallback checks scanned names against this set.
     */
    private Set<String> openableModuleSet = new ConcurrentSkipListSet<>();
    /**
     * Fallback RSSI threshold returned by both getModuleRssi overloads when no module entry
     * matches; stays -100 until setCriteriaRssi is called.
     */
    private int criteriaRssi = -100;
    /**
     * Set after more than two consecutive passes in which the lobby beacon was present without a
     * stronger gate beacon; while set, an own gate opening is treated as opened from inside and
     * the listener is not told.
     */
    private boolean isDetectedOnlyEBeacon = false;
    /**
     * Consecutive-pass counter feeding isDetectedOnlyEBeacon; reset to 0 whenever the lobby beacon
     * is absent or weaker than the gate beacon.
     */
    private int countContinueDetectedEBeacon = 0;
    /**
     * Guards the 5-second timer that clears isDetectedOnlyEBeacon, so only one timer is pending at
     * a time.
     */
    private boolean isRunningECallBlock = false;
    /**
     * Ranging passes in a row without a gate beacon in advertising mode; at 5, advertising stops
     * and the lobby flags are cleared.
     */
    private int didNotRangeGateBeaconCountForStopAdv = 0;
    /**
     * Set for PASS_GATE_TIME milliseconds after a gate beacon reports success while advertising; a
     * floor elevator beacon seen in that window sets isPassGateToElevator.
     */
    private boolean isPassGate = false;
    /**
     * 300000 ms, i.e. five minutes, as the Handler delay for clearing isPassGate.
     */
    private final int PASS_GATE_TIME = 300000; // 5분
    /**
     * Counts ranging passes without a floor elevator beacon while isPassGateToElevator is set.
     */
    private int intPassGateNotElevatorCall = 0;
    /**
     * A number of ranging passes, not a duration: after 10 passes without a floor beacon the
     * gate-to-elevator state is cleared and advertising stops.
     */
    private final int HOUSE_CALLED_ELEVATOR_TIME = 10;
    private boolean isPassElevator = false;
    /**
     * Counts passes without a gate beacon while isPassElevatorToGate is set; the sixth such pass
     * clears the elevator-to-gate flags.
     */
    private int stopCallElevatorBeaconCountAdv = 0;
    /**
     * Read when no gate beacon is ranged; when set, the miss counting uses
     * stopCallElevatorBeaconCountAdv instead of didNotRangeGateBeaconCountForStopAdv.
     */
    private boolean isPassElevatorToGate = false;
    /**
     * While set, a ranged floor elevator beacon is not acted on; it is cleared after
     * HOUSE_CALLED_ELEVATOR_TIME passes without one.
     */
    private boolean isPassGateToElevator = false;
    /**
     * Set once the elevator-pass beacon has been seen more than three times (countInElevator past
     * 2); in non-advertising mode it lets a matching gate beacon be recorded.
     */
    private boolean isInElevatorPass = false;
    /**
     * Sightings of the elevator-pass beacon; only the non-advertising branch resets it, after five
     * passes without a gate beacon.
     */
    private int countInElevator = 0;
    private boolean isPassInElevatorBeaconToGate = false;
    /**
     * Passes without a gate beacon while isPassInElevatorBeaconToGate is set; at 5 the in-elevator
     * flags and countInElevator are reset.
     */
    private int didNotRangeConnectionGateBeaconCountForStopAdv = 0;
    /**
     * Set by the elevator-pass beacon, an own gate opening or a direct gate open; in
     * non-advertising mode it allows a matching gate beacon to be recorded, and several miss
     * counters clear it.
     */
    private boolean isNotGateCallback = false;
    private boolean isInLobby = false;
    /**
     * Passes with neither gate nor lobby beacon while the lobby-to-gate or not-gate-callback state
     * is active; at 5 that state is cleared.
     */
    private int didNotRangeConnectionNotGateCallbackCountForStopAdv = 0;
    private boolean isPassLobbyToGate = false;
    /**
     * Residence entry whose data is currently being advertised; checkConditionForAdv sets it, and
     * the result handling reads its identifer and buildingCode to recognize the user's own
     * openings.
     */
    private JSONObject openingResidentJson;
    /**
     * Module records rebuilt from PrefManager by setOpenableBleModuleList; both getModuleRssi
     * overloads search it for a per-module RSSI threshold.
     */
    private List<OpenableBleModule> mOpenableBleModuleList = new ArrayList<>();
    /**
     * Set after a successful direct gate open or elevator call and cleared 4 seconds later by
     * setIsSuccessCallFlag; while set, nonBeaconLeScanCallback starts no new connection.
     */
    private boolean isSuccessCall = false;
    private Context mContext;
    /**
     * Private so instances come only from getInstance; the BeaconManager is configured here,
     * before any bind.
     */
    private BlePassManager(Context context) {
        printLog("BlePassManager Instance 생성");
        mContext = context;
        initBeaconManager(mContext);
    }

    private void printLog(String str) {
        BpLogHelper.showLogMessage(LOG_TAG, str);
    }

    /**
     * Lazily creates the instance with the application context, so the singleton does not hold on
     * to an Activity; later calls ignore their context argument.
     */
    public static BlePassManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BlePassManager(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Configures the library's application-wide BeaconManager: only the iBeacon parser, and a
     * region covering every beacon.
     */
    private void initBeaconManager(Context context) {
        mPrefManager = PrefManager.getInstance(mContext);
        beaconManager = BeaconManager.getInstanceForApplication(context);
        printLog("BeaconManager Instance 생성");

        try {
            // checkAvailability throws a RuntimeException when Bluetooth LE is unavailable; it is
            // caught so construction still finishes and the rest of the setup runs.
            beaconManager.checkAvailability();

        } catch (RuntimeException e) {
            printLog("BLE is not supported");
        }
        // Clearing the list first leaves the iBeacon layout as the only parser, so getId1 of each
        // ranged beacon is the 16-byte UUID that didRangeBeacons takes apart byte by byte.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(getIBeaconParser());

        // A region with all three identifiers null matches any beacon the parser accepts, so
        // region entry and exit follow all nearby iBeacons.
        region = new Region(BpConst.REGION_UNI_ID_B_GATE, null, null, null);
        BeaconManager.setDebug(true);
    }

    /**
     * Builds a new parser with the iBeacon layout and the manufacturer code used for
     * hardware-assisted scan filtering; startPassAdv passes the same kind of parser to
     * BeaconAdvManager for transmitting.
     */
    private BeaconParser getIBeaconParser() {
        BeaconParser parser = new BeaconParser();
        parser.setBeaconLayout(BpConst.IBEACON_LAYOUT);
        parser.setHardwareAssistManufacturerCodes(new int[] { BpConst.APPLE_COMPANY_ID_CODE });

        return parser;
    }

    /**
     * Asks the library whether this device can transmit beacons; anything other than SUPPORTED
     * switches the manager to the direct-connection path.
     */
    private void refreshBeaconSupported() {
        int checkBeacon = BeaconTransmitter.checkTransmissionSupported(mContext);
        isSupportBeaconMode = checkBeacon == BeaconTransmitter.SUPPORTED;
        printLog("isSupportBeaconMode : " + isSupportBeaconMode);
    }

    public void setBeaconConsumer(BeaconConsumer beaconConsumer) {
        this.beaconConsumer = beaconConsumer;
    }

    /**
     * Must run before bind, because bind ignores calls while the BeaconManager has no foreground
     * notification; any exception from the library is only logged.
     */
    public void setForegroundNotification(Notification notification, int notificationId) {
        if (beaconManager == null) {
            printLog("Method setForegroundNotification() invocation will be ignored.");
            return;
        }

        try {
            beaconManager.enableForegroundServiceScanning(notification, notificationId);
            printLog("Set Foreground Notification");
        } catch (Exception e) {
            printLog("Cannot set Foreground Notification due to exception : " + e);
        }
    }

    public boolean isMonitoringBeaconsInRegion() {
        return isMonitoringBeaconsInRegion;
    }

    /**
     * Rewrites each entry's dong and ho in place as four-character strings, e.g. dong "101"
     * becomes "0101" and ho "503" becomes "0503", while "1203" is kept; the manager dong value
     * replaces both fields with HEX_MANAGER_VAL.
     */
    public void setResidenceJArray(JSONArray jsonArray) {
        printLog("Residence Info : " + jsonArray.toString());

        // 공용(관리) APT 코드 9999로 변경
        for (int i = 0; i < jsonArray.length(); i++) {
            // A malformed entry is logged and skipped; the remaining entries are still converted.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String dongString = jsonObject.getString("dong");
                String hoString = jsonObject.getString("ho");
                // Manager entries get HEX_MANAGER_VAL for both dong and ho; checkConditionForAdv
                // later matches that value to advertise without comparing dong or line.
                if (dongString.equals(BpConst.GATE_MANAGER)) {
                    dongString = BpConst.HEX_MANAGER_VAL;
                    hoString = BpConst.HEX_MANAGER_VAL;
                }
                else {
                    // Only strings of another length are reparsed and zero-padded, so a
                    // four-character value is kept exactly as given.
                    if (dongString.length() != 4) {
                        dongString = String.format(Locale.getDefault(), "%04d", Integer.parseInt(dongString));
                    }
                    if (hoString.length() != 4) {
                        hoString = String.format(Locale.getDefault(), "%04d", Integer.parseInt(hoString));
                    }
                }
                jsonObject.put("dong", dongString);
                jsonObject.put("ho", hoString);
                jsonArray.put(i, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        printLog("Converted Residence Info : " + jsonArray.toString());

        // Keeps the caller's array object itself, already modified by the loop above.
        this.residenceJArray = jsonArray;
    }

    /**
     * Replaces the set of connectable module names with the bluetoothName of each entry; an empty
     * array keeps the previous set, and entries without the field are skipped.
     */
    public void setOpenableModuleSet(JSONArray jsonArray) {
        printLog("Openable Modules : " + jsonArray.toString());

        // 새로운 정보 얻으면 초기화
        if (jsonArray.length() > 0)
            openableModuleSet.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String bluetoothName = jsonObject.getString("bluetoothName");
                openableModuleSet.add(bluetoothName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The module list is rebuilt from PrefManager's stored modules, not from the array passed
        // in here.
        setOpenableBleModuleList();
    }

    /**
     * Rebuilds mOpenableBleModuleList from preferences; when nothing is stored the previous list
     * is kept, and entries that fail to parse are skipped.
     */
    private void setOpenableBleModuleList() {
        JSONArray nBleModuleArray = mPrefManager.getOpenableModule();
        if (nBleModuleArray.length() < 1) {
            return;
        }

        if (mOpenableBleModuleList.size() > 0) {
            mOpenableBleModuleList.clear();
        }

        for (int i = 0; i < nBleModuleArray.length(); i++) {
            try {
                JSONObject jsonObject = nBleModuleArray.getJSONObject(i);
                OpenableBleModule openableBleModule = new OpenableBleModule(jsonObject);
                mOpenableBleModuleList.add(openableBleModule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the fallback threshold that getModuleRssi returns when no module record matches a
     * beacon or device name.
     */
    public void setCriteriaRssi(int criteriaRssi) {
        printLog("Seted Criteria Rssi : " + criteriaRssi);
        this.criteriaRssi = criteriaRssi;
    }

    public void setListener(BlePassManagerListener listener) {this.listener = listener;}

    public boolean isAnyConsumerBound() {
        return beaconManager.isAnyConsumerBound();
    }

    /**
     * Binds the consumer to the beacon service; ignored unless setBeaconConsumer and
     * setForegroundNotification have both been called.
     */
    public void bind() {
        if (beaconManager == null || beaconConsumer == null
                || beaconManager.getForegroundServiceNotification() == null) {
            printLog("Method bind() invocation will be ignored.");
            return;
        }

        Intent intent = new Intent(mContext, BlePassRestartReceiver.class)
                        .setAction(Const.ACTION_BLE_PASS_RESTART_BY_CRASH);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Binding completes asynchronously; monitoring begins only once onBeaconServiceConnect is
        // called.
        beaconManager.bind(beaconConsumer);
        printLog("----Bind!----");
    }

    /**
     * Stops monitoring, which also stops ranging and advertising, before unbinding; ignored when
     * the consumer is not bound.
     */
    public void unbind() {
        if (beaconManager == null || !beaconManager.isBound(beaconConsumer)) {
            printLog("Method unbind() invocation will be ignored.");
            return;
        }

        if (isMonitoringBeaconsInRegion)
            stopMonitoring();
        beaconManager.unbind(beaconConsumer);
        printLog("----Unbind!----");
    }

    /**
     * Entry point once the beacon service connection is up; it only starts monitoring.
     */
    public void onBeaconServiceConnect() {
        startMonitoring();
    }

    /**
     * Starts region monitoring; ignored unless the consumer is bound. Called again after each
     * direct connection ends and when Bluetooth turns on.
     */
    public void startMonitoring() {
        if (beaconManager == null || beaconConsumer == null || !beaconManager.isBound(beaconConsumer)) {
            printLog("Method startMonitoring() invocation will be ignored.");
            return;
        }

        // 비콘 지원 여부 확인
        refreshBeaconSupported();

        // Receives scan results that the iBeacon parser rejects; this is where named modules for
        // the direct-connection path are seen.
        beaconManager.setNonBeaconLeScanCallback((device, rssi, scanRecord) -> {
            nonBeaconLeScanCallback(device, rssi, scanRecord);
        });

        // Previous notifiers are removed first so repeated startMonitoring calls do not register
        // the same handling twice.
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                printLog("Did Enter Region");
            }

            @Override
            public void didExitRegion(Region region) {
                printLog("Did Exit Region");
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                printLog("Did Determine State For Region");

                try {
                    switch (state) {
                        // Entering the region resets the lobby-only counters and starts ranging,
                        // which drives didRangeBeacons.
                        case MonitorNotifier.INSIDE:
                            countContinueDetectedEBeacon = 0;
                            isDetectedOnlyEBeacon = false;
                            isRunningECallBlock = false;

                            beaconManager.startRangingBeaconsInRegion(region);
                            printLog("INSIDE, Ranging is started");
                            break;
                        case MonitorNotifier.OUTSIDE:
                            // Leaving the region stops ranging and any advertisement in progress.
                            beaconManager.stopRangingBeaconsInRegion(region);
                            stopPassAdv();
                            printLog("OUTSIDE, Ranging is stopped");
                            break;
                        default :
                            break;
                    }
                } catch (RemoteException e) {
                    // A RemoteException means the beacon service call failed, so the manager
                    // unbinds.
                    e.printStackTrace();
                    unbind();
                }
            }
        });

        beaconManager.removeAllRangeNotifiers();
        // The range notifier is replaced like the monitor notifier; beacons are processed only on
        // Lollipop and later, the same level startPassAdv and stopPassAdv require.
        beaconManager.addRangeNotifier((beacons, region) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                didRangeBeacons(beacons);
        });

        try {
            // The flag and onStartedMonitoring are set only after this call succeeds; on
            // RemoteException the manager unbinds instead.
            beaconManager.startMonitoringBeaconsInRegion(region);
            isMonitoringBeaconsInRegion = true;
            if (listener != null)
                listener.onStartedMonitoring();
            printLog("Monitoring is started");
        } catch (RemoteException e) {
            e.printStackTrace();
            unbind();
        }
    }

    /**
     * Stops advertising first, then ranging and monitoring; ignored unless bound, and a
     * RemoteException leads to unbind.
     */
    public void stopMonitoring() {
        if (beaconManager == null || beaconConsumer == null || !beaconManager.isBound(beaconConsumer)) {
            printLog("Method stopMonitoring() invocation will be ignored.");
            return;
        }

        stopPassAdv();
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
            beaconManager.stopMonitoringBeaconsInRegion(region);
            isMonitoringBeaconsInRegion = false;
            printLog("Monitoring is stopped");
        } catch (RemoteException e) {
            e.printStackTrace();
            unbind();
        }
    }

    /**
     * Extracts the Complete Local Name from the raw scan record, then, only when beacon
     * transmission is unsupported, connects to the device if its name is an openable module and
     * its RSSI beats that module's threshold.
     */
    private synchronized void nonBeaconLeScanCallback(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        String localName = null;
        // The record is a series of structures: one length byte, one type byte, then length-1 data
        // bytes; e.g. 05 09 'A' 'B' 'C' 'D' gives localName "ABCD". A zero length ends the
        // padding.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xff;
            if (length == 0)
                break;

            byte type = buffer.get();
            // Stops parsing when a structure claims more bytes than remain, so a truncated record
            // cannot read past the buffer.
            if (length - 1 > buffer.remaining())
                break;
            switch (type) {
                case 0x09: // Complete Local Name
                    byte sb[] = new byte[length - 1];
                    buffer.get(sb);
                    localName = new String(sb, StandardCharsets.UTF_8);

                    break;

                default: // skip
                    buffer.position(buffer.position() + length - 1);

                    break;
            }
        }

        // In beacon-transmitting mode the parsed name is discarded; gates are handled by
        // didRangeBeacons instead.
        if (isSupportBeaconMode) {
            return;
        }

        if (isRunningValidDevice) {
            printLog("[Connection] 유효한 모듈을 열고 있는 중");
            return;
        }

        // The name from the device object is preferred; the advertised local name is the fallback,
        // and a device with neither is ignored.
        String deviceName = device.getName();
        if (deviceName == null) {
            printLog("[Connection] deviceName == null");
            if (localName == null)
                return;
            deviceName = localName;
            printLog("[Connection] deviceName is " + deviceName);
        }

        if (openableModuleSet.contains(deviceName)) {
            printLog("[Connection] Detected Valid Device");
            printLog("[Connection] Module RSSI : " + rssi);
            printLog("[Connection] Criteria RSSI : " + criteriaRssi);

            int moduleRssi = getModuleRssi(deviceName);
            printLog("[Connection] Server Module RSSI : " + moduleRssi);

            // The scan RSSI must be strictly above the module's threshold, e.g. -72 beats a
            // threshold of -75, and no success may have happened in the last 4 seconds.
            if (rssi > moduleRssi) {
                if (!isSuccessCall) {
                    connectToModule(device);
                }
            }
        }
    }

    /**
     * Marks a connection as running and pauses monitoring, then connects to the module through
     * NormalBleManager; each end-of-connection callback clears the mark and restarts monitoring.
     */
    private void connectToModule(BluetoothDevice device) {
        printLog("[Connection] connectToModule");
        printLog("[Connection] connect device name = " + device.getName());
        // 멀티 디바이스를 연결을 시도하고 있으므로 유효한 기기를 연결했다고 표시
        isRunningValidDevice = true;

        // Stopping monitoring also stops ranging and advertising, so the two paths do not act
        // while the connection runs.
        stopMonitoring();

        NormalBleManager normalBleManager = new NormalBleManager(mContext);
        // Only disconnect, error and unsupported-device callbacks change state: each clears
        // isRunningValidDevice and restarts monitoring; the others only log.
        normalBleManager.setGattCallbacks(new BleManagerCallbacks() {
            @Override
            public void onDeviceConnecting(BluetoothDevice device) {
                printLog("[Connection] onDeviceConnecting");
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                printLog("[Connection] onDeviceConnected");
            }

            @Override
            public void onDeviceDisconnecting(BluetoothDevice device) {
                printLog("[Connection] onDeviceDisconnecting");
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                printLog("[Connection] onDeviceDisconnected");
                isRunningValidDevice = false;
                startMonitoring();
            }

            @Override
            public void onLinkLossOccurred(BluetoothDevice device) {
                printLog("[Connection] onLinkLossOccurred");
            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
                printLog("[Connection] onServicesDiscovered");
            }

            @Override
            public void onDeviceReady(BluetoothDevice device) {
                printLog("[Connection] onDeviceReady");
            }

            @Override
            public void onBondingRequired(BluetoothDevice device) {
                printLog("[Connection] onBondingRequired");
            }

            @Override
            public void onBonded(BluetoothDevice device) {
                printLog("[Connection] onBonded");
            }

            @Override
            public void onBondingFailed(BluetoothDevice device) {
                printLog("[Connection] onBondingFailed");
            }

            @Override
            public void onError(BluetoothDevice device, String message, int errorCode) {
                printLog("[Connection] onError : " + message);
                isRunningValidDevice = false;
                startMonitoring();
            }

            @Override
            public void onDeviceNotSupported(BluetoothDevice device) {
                printLog("[Connection] onDeviceNotSupported");
                isRunningValidDevice = false;
                startMonitoring();
            }
        });
        // Up to 3 retries 100 ms apart, with a 3000 ms timeout for the connect request.
        normalBleManager.connect(device)
            .retry(3, 100)
            .timeout(3000)
            .enqueue();

        // The result listener is attached after the connect request is queued.
        normalBleManager.setListener(new NormalBleManager.NormalBleManagerListener() {
            @Override
            public void onOpenGate(String moduleName) {
                for (int i = 0; i < residenceJArray.length(); i++) {
                    try {
                        JSONObject jsonObject = residenceJArray.getJSONObject(i);
                        String buildingCode = jsonObject.getString("buildingCode");
                        listener.onOpenedNormalBleGate(buildingCode, moduleName);
                        isNotGateCallback = true;
                        isSuccessCall = true;
                        setIsSuccessCallFlag();

                        // 출력 전용
                        int userFloor;
                        // Floor is the first two digits of the four-digit ho; e.g. "0503" gives
                        // "05", whose leading zero is dropped to give floor 5, while "1203" gives
                        // 12.
                        String strFloor = jsonObject.getString("ho").substring(0, 2);

                        if (String.valueOf(strFloor.charAt(0)).equalsIgnoreCase("0")) {
                            userFloor = Integer.valueOf(String.valueOf(strFloor.charAt(1))) ;
                        } else {
                            userFloor = Integer.valueOf(strFloor);
                        }
                        // A saved home target floor takes precedence over the floor derived from
                        // ho for the notification.
                        String targetFloor = mPrefManager.getHomeTargetFloor();
                        if (targetFloor.isEmpty()) {
                            targetFloor = String.valueOf(userFloor);
                        }
                        ((AppApplication)mContext.getApplicationContext()).createCallSuccessNotification(Integer.valueOf(targetFloor));
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCalledElevator(String moduleName) {
                for (int i = 0; i < residenceJArray.length(); i++) {
                    try {
                        JSONObject jsonObject = residenceJArray.getJSONObject(i);
                        String buildingCode = jsonObject.getString("buildingCode"); // apt 관리번호
                        listener.onCalledNormalBleElevator(buildingCode, moduleName);
                        isSuccessCall = true;
                        setIsSuccessCallFlag();

                        // 출력 전용
                        String targetFloor = mPrefManager.getTargetFloor();
                        ((AppApplication)mContext.getApplicationContext()).createCallSuccessNotification(Integer.valueOf(targetFloor));
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Clears isSuccessCall 4000 ms later on the Looper of the calling thread, which a plain
     * Handler requires.
     */
    private void setIsSuccessCallFlag() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isSuccessCall = false;
            }
        }, 4000);
    }

    /**
     * Processes one ranging pass; in advertising mode it chooses the strongest gate or floor
     * beacon and starts, checks or stops advertising, otherwise it only tracks lobby and elevator
     * presence flags.
     */
    private synchronized void didRangeBeacons(Collection<Beacon> beacons) {
        // Direct-connection mode: no advertising happens here, only the lobby, elevator-pass and
        // gate flags and their miss counters are updated.
        if (!isSupportBeaconMode) {
            if (residenceJArray == null || residenceJArray.length() == 0) {
                printLog("[비컨] residenceJArray is null or empty");
                return;
            }

            Beacon moduleBeacon = null;
            Beacon elevatorBeacon = null;
            Beacon inElevatorPassBeacon = null;

            for (Beacon beacon : beacons) {
                printLog("[비컨] Did Range Beacon : " + beacon.toString());

                // Beacons whose UUID is not exactly 16 bytes are skipped; in the rest, byte 2 is
                // the command, byte 3 the result, bytes 4-5 the building code, 6-7 the dong, 8-11
                // line ranges, 12-13 a floor and 14-15 a module id.
                byte[] beaconUUID = beacon.getId1().toByteArray();
                if (beaconUUID.length != 16) {
                    printLog("[비컨] Irrelevant Beacon");
                    continue;
                }

                int command = beaconUUID[2] & 0xff;
                int lobbyBeaconDong1 = beaconUUID[6] & 0xff;
                int lobbyBeaconDong2= beaconUUID[7] & 0xff;
                // Both dong bytes set to the elevator value marks the lobby beacon; both set to
                // the pass value marks the elevator-pass beacon.
                if (lobbyBeaconDong1 == BpConst.ELEVATOR_BEACON_DONG_BYTE_VALUE && lobbyBeaconDong2 == BpConst.ELEVATOR_BEACON_DONG_BYTE_VALUE) {
                    elevatorBeacon = beacon;
                    isInLobby = true;
                    continue;
                } else if (lobbyBeaconDong1 == BpConst.ELEVATOR_PASS_BEACON_BYTE_VALUE && lobbyBeaconDong2 == BpConst.ELEVATOR_PASS_BEACON_BYTE_VALUE) {
                    isNotGateCallback = true;
                    isInLobby = true;

                    // countInElevator persists across passes: the first three sightings raise it
                    // to 3, and the fourth sets isInElevatorPass, at most once per pass.
                    if (countInElevator > 2 && inElevatorPassBeacon == null) {
                        isInElevatorPass = true;
                        inElevatorPassBeacon = beacon;
                    } else {
                        countInElevator++;
                    }
                    continue;
                }

                if (command == BpConst.CMD_GATE_BEACON_IDLE) {
                    // Bytes 4-5 are read as an unsigned big-endian number and compared with the
                    // residence buildingCode parsed as hex; e.g. bytes 12 34 give 4660, as does
                    // "1234".
                    int aptCode = new BigInteger(1, Arrays.copyOfRange(beaconUUID, 4, 6)).intValue();

                    for (int i = 0; i < residenceJArray.length(); i++) {
                        try {
                            JSONObject jsonObject = residenceJArray.getJSONObject(i);
                            String aptCodeString = jsonObject.getString("buildingCode");

                            int moduleAptCode = 0;
                            try {
                                moduleAptCode = new BigInteger(aptCodeString, 16).intValue();
                            } catch (Exception e) {
                                printLog("[비컨] Cannot convert BigInteger APT Code, APT Code : " + aptCodeString);
                            }

                            if (aptCode == moduleAptCode) {
                                // A matching gate beacon is kept, strongest first, only when one
                                // of the elevator-pass, lobby or not-gate-callback states is
                                // active; the first two also mark which way the user moved.
                                if (isInElevatorPass) {
                                    if (moduleBeacon == null) {
                                        moduleBeacon = beacon;
                                    } else {
                                        if (moduleBeacon.getRssi() < beacon.getRssi())
                                            moduleBeacon = beacon;
                                    }

                                    isPassInElevatorBeaconToGate = true;
                                } else if (isInLobby) {
                                    if (moduleBeacon == null) {
                                        moduleBeacon = beacon;
                                    } else {
                                        if (moduleBeacon.getRssi() < beacon.getRssi())
                                            moduleBeacon = beacon;
                                    }

                                    isPassLobbyToGate = true;
                                } else if (isNotGateCallback) {
                                    if (moduleBeacon == null) {
                                        moduleBeacon = beacon;
                                    } else {
                                        if (moduleBeacon.getRssi() < beacon.getRssi())
                                            moduleBeacon = beacon;
                                    }
                                }

                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (command == BpConst.CMD_FLOOR_ELEVATOR_BEACON_IDLE) {
                    // A floor beacon means the user has moved on: the floor values are only
                    // logged, and the lobby and not-gate-callback flags are cleared.
                    int bModuleFloor = new BigInteger(1, Arrays.copyOfRange(beaconUUID, 12, 14)).intValue();

                    // 출력 전용
                    int userFloor;
                    String ho = "";
                    for (int i = 0; i < residenceJArray.length(); i++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = residenceJArray.getJSONObject(i);
                            ho = jsonObject.getString("ho");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // The floor comes from the first residence entry's ho, using the same
                    // two-digit rule as elsewhere.
                    String strFloor = ho.substring(0, 2);

                    if (String.valueOf(strFloor.charAt(0)).equalsIgnoreCase("0")) {
                        userFloor = Integer.valueOf(String.valueOf(strFloor.charAt(1))) ;
                    } else {
                        userFloor = Integer.valueOf(strFloor);
                    }

                    printLog("[비컨] 사용자 층 정보 = " + userFloor);
                    printLog("[비컨] 모듈 층 정보 = " + bModuleFloor);

                    isNotGateCallback = false;
                    isInLobby = false;
                }
            }

            // Five passes in a row without gate or lobby beacon, while the lobby-to-gate or
            // not-gate-callback state is on, clear that state; any other pass resets the count.
            if ((moduleBeacon == null && elevatorBeacon == null && isPassLobbyToGate)
                    || (moduleBeacon == null && elevatorBeacon == null && isNotGateCallback)) {
                didNotRangeConnectionNotGateCallbackCountForStopAdv++;

                if (didNotRangeConnectionNotGateCallbackCountForStopAdv >= 5) {
                    isNotGateCallback = false;
                    isInLobby = false;
                    isPassLobbyToGate = false;
                    didNotRangeConnectionNotGateCallbackCountForStopAdv = 0;
                }
            } else {
                didNotRangeConnectionNotGateCallbackCountForStopAdv = 0;
            }

            // Five passes in a row without a matching gate beacon while the in-elevator-to-gate
            // state is on reset it, including countInElevator.
            if (moduleBeacon == null && isPassInElevatorBeaconToGate) {
                didNotRangeConnectionGateBeaconCountForStopAdv++;

                if (didNotRangeConnectionGateBeaconCountForStopAdv >= 5) {
                    isPassInElevatorBeaconToGate = false;
                    isInElevatorPass = false;
                    countInElevator = 0;
                    didNotRangeConnectionGateBeaconCountForStopAdv = 0;
                }
            } else {
                didNotRangeConnectionGateBeaconCountForStopAdv = 0;
            }
        } else {
            // Advertising mode: selects the gate and floor candidates, then handles the floor
            // elevator beacon first and the gate beacon second.
            if (residenceJArray == null || residenceJArray.length() == 0) {
                printLog("residenceJArray is null or empty");
                return;
            }

            printLog("----Did Range Beacons----");

            Beacon moduleBeacon = null;
            Beacon elevatorBeacon = null;
            Beacon elevatorModuleBeacon = null;
            Beacon inElevatorPassBeacon = null;

            for (Beacon beacon : beacons) {
                printLog("Did Range Beacon : " + beacon.toString());

                byte[] beaconUUID = beacon.getId1().toByteArray();
                if (beaconUUID.length != 16) {
                    printLog("Irrelevant Beacon");
                    continue;
                }

                int command = beaconUUID[2] & 0xff;
                int lobbyBeaconDong1 = beaconUUID[6] & 0xff;
                int lobbyBeaconDong2= beaconUUID[7] & 0xff;
                // Unlike the direct-connection branch, these classifications do not skip the
                // command checks, but both dong bytes cannot also be read as gate or floor
                // commands because the branches are exclusive.
                if (lobbyBeaconDong1 == BpConst.ELEVATOR_BEACON_DONG_BYTE_VALUE && lobbyBeaconDong2 == BpConst.ELEVATOR_BEACON_DONG_BYTE_VALUE) {
                    elevatorBeacon = beacon;
                    isInLobby = true;
                } else if (lobbyBeaconDong1 == BpConst.ELEVATOR_PASS_BEACON_BYTE_VALUE && lobbyBeaconDong2 == BpConst.ELEVATOR_PASS_BEACON_BYTE_VALUE) {
                    isInLobby = true;

                    // Same sighting count as above: the fourth elevator-pass sighting sets
                    // isInElevatorPass.
                    if (countInElevator > 2 && inElevatorPassBeacon == null) {
                        isInElevatorPass = true;
                        inElevatorPassBeacon = beacon;
                    } else {
                        countInElevator++;
                    }
                } else if (command == BpConst.CMD_GATE_BEACON_IDLE) {
                    // Among gate beacons whose building code matches a residence entry, the one
                    // with the highest RSSI is kept.
                    int aptCode = new BigInteger(1, Arrays.copyOfRange(beaconUUID, 4, 6)).intValue();

                    for (int i = 0; i < residenceJArray.length(); i++) {
                        try {
                            JSONObject jsonObject = residenceJArray.getJSONObject(i);
                            String aptCodeString = jsonObject.getString("buildingCode");

                            int moduleAptCode = 0;
                            try {
                                moduleAptCode = new BigInteger(aptCodeString, 16).intValue();
                            } catch (Exception e) {
                                printLog("Cannot convert BigInteger APT Code, APT Code : " + aptCodeString);
                            }

                            if (aptCode == moduleAptCode) {
                                if (moduleBeacon == null) {
                                    moduleBeacon = beacon;
                                } else {
                                    if (moduleBeacon.getRssi() < beacon.getRssi())
                                        moduleBeacon = beacon;
                                }

                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (command == BpConst.CMD_FLOOR_ELEVATOR_BEACON_IDLE) {
                    // The floor in bytes 12-13 and the user's floor are only logged; the first
                    // floor beacon of the pass becomes the elevator candidate.
                    int bModuleFloor = new BigInteger(1, Arrays.copyOfRange(beaconUUID, 12, 14)).intValue();

                    // 출력 전용
                    int userFloor;
                    String ho = "";
                    for (int i = 0; i < residenceJArray.length(); i++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = residenceJArray.getJSONObject(i);
                            ho = jsonObject.getString("ho");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    String strFloor = ho.substring(0, 2);

                    if (String.valueOf(strFloor.charAt(0)).equalsIgnoreCase("0")) {
                        userFloor = Integer.valueOf(String.valueOf(strFloor.charAt(1))) ;
                    } else {
                        userFloor = Integer.valueOf(strFloor);
                    }

                    printLog("사용자 층 정보 = " + userFloor);
                    printLog("모듈 층 정보 = " + bModuleFloor);

                    // A floor beacon within the five minutes after a gate success marks the
                    // gate-to-elevator state, which suppresses elevator handling below.
                    if (isPassGate)
                        isPassGateToElevator = true;

                    if (elevatorModuleBeacon == null)
                        elevatorModuleBeacon = beacon;
                }
            }

            if (moduleBeacon != null)
                printLog("공동현관 RSSI = " + moduleBeacon.getRssi());
            if (elevatorModuleBeacon != null)
                printLog("엘리베이터 RSSI = " + elevatorModuleBeacon.getRssi());
            // When both candidates exist only the stronger one is kept; on equal RSSI the floor
            // beacon wins because the gate RSSI is not greater.
            if (moduleBeacon != null && elevatorModuleBeacon != null) {
                if (moduleBeacon.getRssi() > elevatorModuleBeacon.getRssi()) {
                    printLog("gateBeacon RSSI > floorElevatorBeacon RSSI");
                    elevatorModuleBeacon = null;
                } else {
                    printLog("gateBeacon RSSI < floorElevatorBeacon RSSI");
                    moduleBeacon = null;
                }
            }

            /** 엘리베이터 광고를 위한 조건 구성 =================================================== */
            if (elevatorModuleBeacon != null) {
                // Inside the gate-to-elevator window the floor beacon is ignored and gate handling
                // is skipped for this pass.
                if (isPassGateToElevator)
                    return;

                byte[] beaconUUID = elevatorModuleBeacon.getId1().toByteArray();
                int moduleRssi = elevatorModuleBeacon.getRssi();
                // Threshold comes from the matching module record, else criteriaRssi; the beacon
                // must be strictly stronger.
                int serverModuleRssi = getModuleRssi(beaconUUID);

                printLog("User Criteria RSSI is " + criteriaRssi);
                printLog("Beacon RSSI is " + moduleRssi);
                printLog("Server Module RSSI is " + serverModuleRssi);
                if (moduleRssi > serverModuleRssi) {
                    // Byte 3 is the result reported by the module; 0 means it is idle and may be
                    // asked, RESULT_SUCCESS means it acted on a request.
                    int result = beaconUUID[3] & 0xff;

                    // While advertising, a success result is checked to see whether the user's own
                    // request was served; while not advertising, an idle result starts
                    // advertising.
                    if (beaconAdvManager != null && beaconAdvManager.isStartedAdv()) {
                        if (result == BpConst.RESULT_SUCCESS) {
                            if (openingResidentJson == null)
                                return;

                            String userId = "";
                            try {
                                userId = openingResidentJson.getString("identifer");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String managerCodeFirst = BpConst.HEX_ZERO_VAL;
                            String managerCodeSecond = BpConst.HEX_ZERO_VAL;
                            // The first eight characters of the advertised resident's identifer,
                            // as two four-character halves, are what the beacon's major and minor
                            // must match; shorter identifiers fall back to HEX_ZERO_VAL.
                            if (userId != null && userId.length() > 7) {
                                managerCodeFirst = userId.substring(0, 4);
                                managerCodeSecond = userId.substring(4, 8);
                            }

                            // Major and minor are decimal strings converted to hex and zero-padded
                            // to four characters, e.g. 161 becomes "a1" then "00a1", matched
                            // without regard to case.
                            String major = Integer.toHexString(Integer.parseInt(elevatorModuleBeacon.getId2().toString()));
                            String minor = Integer.toHexString(Integer.parseInt(elevatorModuleBeacon.getId3().toString()));
                            major = String.format(Locale.getDefault(), "%4s", major).replace(' ', '0');
                            minor = String.format(Locale.getDefault(), "%4s", minor).replace(' ', '0');

                            if (managerCodeFirst.equalsIgnoreCase(major) && managerCodeSecond.equalsIgnoreCase(minor)) {
                                if (listener != null) {
                                    // Bytes 14-15 printed in hex and reread as decimal give the
                                    // model id, e.g. bytes 00 12 give 18, hex "12", so "0012".
                                    String modelId = String.format(Locale.getDefault(), "%04d", Integer.parseInt(new BigInteger(1, Arrays.copyOfRange(beaconUUID, 14, 16)).toString(16)));

                                    // The call is reported once, for the first residence entry
                                    // that parses, then advertising stops.
                                    for (int i = 0; i < residenceJArray.length(); i++) {
                                        try {
                                            JSONObject jsonObject = residenceJArray.getJSONObject(i);
                                            String buildingCode = jsonObject.getString("buildingCode");
                                            listener.onCalledElevator(modelId, buildingCode);
                                            isPassElevator = true;
                                            // 출력 전용
                                            String targetFloor = mPrefManager.getTargetFloor();
                                            ((AppApplication)mContext.getApplicationContext()).createCallSuccessNotification(Integer.valueOf(targetFloor));

                                            printLog("It's Elevator Call !!");
                                            stopPassAdv();
                                            break;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                printLog("It's Called Elevator by others");
                            }
                        } else if (result == 0) {
                            printLog("isStartedAdv Detected My APT Code Elevator Beacon");
                        }
                    } else if (result == 0) {
                        printLog("Detected My APT Code Elevator Beacon");
                        checkConditionForAdv(beaconUUID);
                    } else {
                        printLog("Irrelevant Elevator Beacon");
                    }
                } else {
                    // A floor beacon below threshold stops advertising and ends the pass before
                    // gate handling.
                    printLog("Elevator Beacon Rssi condition is not met");
                    stopPassAdv();
                    return;
                }
            } else {
                // Without a floor beacon during the gate-to-elevator window, the tenth such pass
                // clears the gate state and stops advertising; gate handling is skipped meanwhile.
                if (isPassGateToElevator) {
                    intPassGateNotElevatorCall++;
                    if (intPassGateNotElevatorCall >= HOUSE_CALLED_ELEVATOR_TIME) {
                        isPassGate = false;
                        isPassGateToElevator = false;
                        intPassGateNotElevatorCall = 0;
                        stopPassAdv();
                    }
                    return;
                }

                // Outside that window the miss count restarts and gate handling continues.
                intPassGateNotElevatorCall = 0;
                printLog("Floor Elevator Beacon Null");
            }

            // A gate beacon was kept: the miss counter resets, and a stronger lobby beacon is
            // checked before the threshold.
            if (moduleBeacon != null) {
                didNotRangeGateBeaconCountForStopAdv = 0;
                byte[] moduleBeaconUUID = moduleBeacon.getId1().toByteArray();

                int moduleRssi = moduleBeacon.getRssi();

                // 엘리베이터 비콘이 더 강한 신호로 감지되면 광고 중단
                if (elevatorBeacon != null) {
                    // A lobby beacon stronger than the gate beacon means the user is indoors:
                    // advertising stops and the fourth consecutive such pass sets
                    // isDetectedOnlyEBeacon.
                    int elevatorBeaconRssi = elevatorBeacon.getRssi();
                    if (moduleRssi < elevatorBeaconRssi) {
                        stopPassAdv();

                        if (countContinueDetectedEBeacon > 2) {
                            countContinueDetectedEBeacon = 0;
                            isDetectedOnlyEBeacon = true;
                        } else {
                            countContinueDetectedEBeacon++;
                        }
                        printLog("User is inside the door");
                        return;
                    } else {
                        countContinueDetectedEBeacon = 0;
                    }
                } else {
                    countContinueDetectedEBeacon = 0;
                }

                // Threshold from the matching module record or criteriaRssi; e.g. stored -70 minus
                // progress 5 gives -75.
                int serverModuleRssi = getModuleRssi(moduleBeaconUUID);

                printLog("User Criteria RSSI is " + criteriaRssi);
                printLog("Beacon RSSI is " + moduleRssi);
                printLog("Server Module RSSI is " + serverModuleRssi);
                if (moduleRssi > serverModuleRssi) {
                    int result = moduleBeaconUUID[3] & 0xff;

                    // Success results are judged only while advertising for a known resident;
                    // otherwise an idle result starts advertising via checkConditionForAdv.
                    if (beaconAdvManager != null && beaconAdvManager.isStartedAdv() && openingResidentJson != null) {
                        printLog("Info & Security beacons is advertising");

                        if (result == BpConst.RESULT_SUCCESS) {
                            String aptCode = null;
                            String userId = null;
                            try {
                                aptCode = openingResidentJson.getString("buildingCode");
                                userId = openingResidentJson.getString("identifer");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String managerCodeFirst = BpConst.HEX_ZERO_VAL;
                            String managerCodeSecond = BpConst.HEX_ZERO_VAL;
                            if (userId != null && userId.length() > 7) {
                                managerCodeFirst = userId.substring(0, 4);
                                managerCodeSecond = userId.substring(4, 8);
                            }

                            // Same major and minor comparison as the elevator path: a match means
                            // the gate opened for this user's advertisement.
                            String major = Integer.toHexString(Integer.parseInt(moduleBeacon.getId2().toString()));
                            String minor = Integer.toHexString(Integer.parseInt(moduleBeacon.getId3().toString()));
                            major = String.format(Locale.getDefault(), "%4s", major).replace(' ', '0');
                            minor = String.format(Locale.getDefault(), "%4s", minor).replace(' ', '0');

                            // 본인이 연 문 여부 체크
                            if (managerCodeFirst.equalsIgnoreCase(major) && managerCodeSecond.equalsIgnoreCase(minor)) {

                                // 출력 전용 >>
                                int userFloor;
                                // The floor for the success notification is derived from the first
                                // entry's ho unless a home target floor is saved.
                                String ho = "";
                                for (int i = 0; i < residenceJArray.length(); i++) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = residenceJArray.getJSONObject(i);
                                        ho = jsonObject.getString("ho");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }

                                String strFloor = ho.substring(0, 2);

                                if (String.valueOf(strFloor.charAt(0)).equalsIgnoreCase("0")) {
                                    userFloor = Integer.valueOf(String.valueOf(strFloor.charAt(1)));
                                } else {
                                    userFloor = Integer.valueOf(strFloor);
                                }

                                String targetFloor = mPrefManager.getHomeTargetFloor();
                                if (targetFloor.isEmpty()) {
                                    targetFloor = String.valueOf(userFloor);
                                }
                                ((AppApplication)mContext.getApplicationContext()).createCallSuccessNotification(Integer.valueOf(targetFloor));
                                // << 출력 전용
                                printLog("It's opened!!");
                                // An opening seen while the user was indoors is not reported; the
                                // flag is cleared by a single 5-second timer.
                                if (isDetectedOnlyEBeacon) {
                                    printLog("It's opened on the inside");
                                    if (isRunningECallBlock)
                                        return;

                                    isRunningECallBlock = true;
                                    new Handler().postDelayed(() -> {
                                        isDetectedOnlyEBeacon = false;
                                        isRunningECallBlock = false;
                                    }, 5000);
                                    return;
                                }
                                if (listener != null) {
                                    // The model id is read from bytes 14-15 as for elevators, and
                                    // the building code comes from the advertised resident entry.
                                    String modelId = String.format(Locale.getDefault(), "%04d", Integer.parseInt(new BigInteger(1, Arrays.copyOfRange(moduleBeaconUUID, 14, 16)).toString(16)));
                                    listener.onOpenedGate(modelId, aptCode);
                                }

                                // After reporting, advertising stops and the not-gate-callback
                                // state is set.
                                isNotGateCallback = true;
                                stopPassAdv();
                            } else {
                                printLog("It's opened by others");
                            }

                            // Any success result, own or another user's, starts the five-minute
                            // gate window unless it is already running.
                            if (!isPassGate) {
                                isPassGate = true;

                                new Handler().postDelayed(() -> {
                                    if (isPassGate)
                                        isPassGate = false;
                                }, PASS_GATE_TIME);
                            }
                        } else {
                            printLog("It's Not opened");
                        }
                    } else if (result == 0) {
                        printLog("Detected My APT Code Beacon");
                        checkConditionForAdv(moduleBeaconUUID);
                    } else {
                        printLog("Irrelevant Beacon");
                    }
                } else {
                    // Gate beacon below threshold: advertising stops and the pass ends.
                    printLog("Rssi condition is not met");
                    stopPassAdv();
                    return;
                }

                printLog("=============================================");
            } else {
                printLog("Gate Beacon is Null");

                // With the elevator-to-gate state on, the sixth pass without a gate beacon clears
                // it and the lobby flags and stops advertising, and this pass ends here.
                if (isPassElevatorToGate) {
                    stopCallElevatorBeaconCountAdv++;
                    if (stopCallElevatorBeaconCountAdv > 5) {
                        stopCallElevatorBeaconCountAdv = 0;
                        isPassElevatorToGate = false;
                        isPassElevator = false;

                        isInElevatorPass = false;
                        isNotGateCallback = false;
                        isInLobby = false;

                        stopPassAdv();
                    }
                    return;
                } else {
                    // 개수 초과 시 광고 중단
                    didNotRangeGateBeaconCountForStopAdv++;
                    // Five passes without a gate beacon stop advertising and clear the lobby
                    // flags.
                    if (didNotRangeGateBeaconCountForStopAdv >= 5) {
                        isNotGateCallback = false;
                        isInLobby = false;

                        stopPassAdv();
                        didNotRangeGateBeaconCountForStopAdv = 0;
                    }
                }

                // 엘리베이터 또는 elevatorBeacon 을 감지했을 경우 별도로 처리할 로직
                if (elevatorBeacon != null) {
                    // The lobby beacon alone also counts toward isDetectedOnlyEBeacon, which then
                    // turns on at the fourth consecutive sighting.
                    if (countContinueDetectedEBeacon > 2) {
                        countContinueDetectedEBeacon = 0;
                        isDetectedOnlyEBeacon = true;
                    } else {
                        countContinueDetectedEBeacon++;
                    }
                } else {
                    countContinueDetectedEBeacon = 0;
                }
            }
        }
    }

    /**
     * For each residence entry whose building code matches the beacon, builds info and security
     * UUIDs and starts advertising for the first entry allowed by the dong and line rules,
     * recording it in openingResidentJson.
     */
    private void checkConditionForAdv(byte[] beaconUUID) {
        // 입력받은 값을 이용해 광고할 정보 작성
        for (int i = 0; i < residenceJArray.length(); i++) {
            try {
                JSONObject jsonObject = residenceJArray.getJSONObject(i);
                String aptCode = jsonObject.getString("buildingCode");
                String dongString = jsonObject.getString("dong");
                String hoString = jsonObject.getString("ho");
                String userId = jsonObject.getString("identifer");
                // Line is the last two digits of ho, e.g. "1203" gives 3.
                int line = Integer.parseInt(hoString.substring(2, 4));

                String site1 = BpConst.HEX_ZERO_VAL;
                String site2 = BpConst.HEX_ZERO_VAL;
                // The first eight characters of identifer are read as two hex numbers and passed
                // on as decimal strings, e.g. "00A1" gives "161"; shorter identifiers keep
                // HEX_ZERO_VAL.
                if (userId.length() > 7) {
                    site1 = String.valueOf(Integer.parseInt(userId.substring(0, 4), 16));
                    site2 = String.valueOf(Integer.parseInt(userId.substring(4, 8), 16));
                } else {
                    printLog("User ID is not valid");
                }

                // 문을 열기 위한 비콘 UUID 작성
                int aptCodeBytes = 0;
                try {
                    aptCodeBytes = new BigInteger(aptCode, 16).intValue();
                } catch (Exception e) {
                    printLog("Cannot convert BigInteger APT Code, APT Code : " + aptCode);
                }

                // Entries for other buildings are skipped; an unparseable buildingCode stays 0.
                int moduleAptCode = new BigInteger(1, Arrays.copyOfRange(beaconUUID, 4, 6)).intValue();
                if (moduleAptCode != aptCodeBytes)
                    continue;

                // Two random indices from 0 to 15 choose both the challenge put into the info UUID
                // and the response put into the security UUID.
                Random random = new SecureRandom();
                int rVal1 = random.nextInt(16);
                int rVal2 = random.nextInt(16);

                // The challenge is "A", the hex digit at the first index, "B", the digit at the
                // second; the response table is indexed second index first.
                String secCode = "A" + BpConst.HEX_NUMBER[rVal1] + "B" + BpConst.HEX_NUMBER[rVal2];
                String resSecCode = BpConst.SECURITY_CODES[rVal2][rVal1];

                String infoUUID = "";
                String securityUUID = "";

                int command = beaconUUID[2] & 0xff;
                // Gate beacon: the floor field is the user's own floor unless a home target floor
                // other than "0" is saved.
                if (command == BpConst.CMD_GATE_BEACON_IDLE) {
                    String strUserFloor;
                    if (mPrefManager.getHomeTargetFloor().isEmpty() || mPrefManager.getHomeTargetFloor().equalsIgnoreCase("0")) {
                        if (hoString.length() != 4) {
                            hoString = String.format(Locale.getDefault(), "%04d", Integer.parseInt(hoString));
                        }
                        int userFloor;
                        String strFloor = hoString.substring(0, 2);

                        if (String.valueOf(strFloor.charAt(0)).equalsIgnoreCase("0")) {
                            userFloor = Integer.valueOf(String.valueOf(strFloor.charAt(1))) ;
                        } else {
                            userFloor = Integer.valueOf(strFloor);
                        }
                        // Floor to hex padded to four, e.g. 12 gives "000C".
                        strUserFloor = getToHexString(userFloor, 4);
                    }
                    else {
                        String targetFloor = mPrefManager.getHomeTargetFloor();
                        // Negative floors become "-1" to HEX_ZERO_VAL and any other basement floor
                        // to "0063"; e.g. "-2" gives "002", and "B002" is not "b001".
                        if (targetFloor.startsWith("-")) {
                            targetFloor = targetFloor.replace ("-", "");
                            int intTargetFloor = Integer.parseInt(targetFloor);
                            targetFloor = getToHexString(intTargetFloor, 3);
                            if (("B" + targetFloor).equalsIgnoreCase("b001")) {
                                targetFloor = BpConst.HEX_ZERO_VAL;
                            }
                            else {
                                targetFloor = "0063";
                            }
                        }
                        else {
                            int intTargetFloor = Integer.parseInt(targetFloor);
                            targetFloor = getToHexString(intTargetFloor, 4);
                        }
                        strUserFloor = targetFloor;
                    }

                    // Dash-separated UUID text built from the code prefix, command, building code,
                    // dong, four-digit line, floor, challenge and a trailing "0000".
                    infoUUID += BpConst.BLUE_N_CODE + BpConst.CMD_INFO + "-" + aptCode
                            + "-" + dongString + "-" + String.format(Locale.getDefault(), "%04d", line)
                            + "-" + strUserFloor + secCode + "0000";
                    int openDoorTime = mPrefManager.getOpenDoorTime();
                    // Carries the response code and the saved open-door time as four decimal
                    // digits.
                    securityUUID += BpConst.BLUE_N_CODE + BpConst.CMD_SECURITY + "-" + resSecCode + "-0000-" + String.format(Locale.getDefault(), "%04d", openDoorTime) + "-000000000000";
                } else if (command == BpConst.CMD_FLOOR_ELEVATOR_BEACON_IDLE) {
                    // Elevator beacon: the info UUID carries the module's floor in hex, and the
                    // security UUID the saved target floor.
                    int bModuleFloor = new BigInteger(1, Arrays.copyOfRange(beaconUUID, 12, 14)).intValue();
                    String strModuleFloor = getToHexString(bModuleFloor, 4);

                    infoUUID += BpConst.BLUE_N_CODE + BpConst.CMD_ELEVATOR_INFO + "-" + aptCode
                            + "-" + dongString + "-" + String.format(Locale.getDefault(), "%04d", line)
                            + "-" + strModuleFloor + secCode + "0000";

                    // 보낼 비콘의 타겟 층 변경
                    String targetFloor = mPrefManager.getTargetFloor();
                    // Same negative-floor mapping as the gate case, applied to the elevator target
                    // floor.
                    if (targetFloor.startsWith("-")) {
                        targetFloor = targetFloor.replace ("-", "");
                        int intTargetFloor = Integer.parseInt(targetFloor);
                        targetFloor = getToHexString(intTargetFloor, 3);
                        if (("B" + targetFloor).equalsIgnoreCase("b001")) {
                            targetFloor = BpConst.HEX_ZERO_VAL;
                        }
                        else {
                            targetFloor = "0063";
                        }
                    }
                    else {
                        int intTargetFloor = Integer.parseInt(targetFloor);
                        targetFloor = getToHexString(intTargetFloor, 4);
                    }

                    int openDoorTime = mPrefManager.getOpenDoorTime();
                    securityUUID += BpConst.BLUE_N_CODE + BpConst.CMD_ELEVATOR_SECURITY + "-" + resSecCode + "-" + targetFloor + "-"
                            + String.format(Locale.getDefault(), "%04d", openDoorTime) + "-000000000000";
                }

                // 관리자인 경우
                if (dongString.equals(BpConst.HEX_MANAGER_VAL)) {
                    // Manager entries advertise to any module of the matching building without
                    // checking dong or line.
                    printLog("Dong == MANAGER");
                    startPassAdv(infoUUID, securityUUID, site1, site2);
                    openingResidentJson = jsonObject;
                    break;
                }

                // Bytes 6-7 printed in hex are reread as decimal, so bytes 01 01 give 257, hex
                // "101", hence "0101", comparable with the padded dong.
                String beaconDong = String.format(Locale.getDefault(), "%04d", Integer.parseInt(new BigInteger(1, Arrays.copyOfRange(beaconUUID, 6, 8)).toString(16)));
                String beaconLine = String.format(Locale.getDefault(), "%04d", Integer.parseInt(new BigInteger(1, Arrays.copyOfRange(beaconUUID, 8, 10)).toString(16)));

                // A module whose dong and line fields are both the common value accepts every
                // resident of the building.
                if (beaconDong.equals(BpConst.HEX_MANAGER_VAL) && beaconLine.equals(BpConst.HEX_MANAGER_VAL)) {
                    printLog("Module Dong == COMMON and Module Line == COMMON");
                    startPassAdv(infoUUID, securityUUID, site1, site2);
                    openingResidentJson = jsonObject;
                    break;
                }

                // A module for the resident's dong with a common line accepts every line of that
                // dong.
                if (beaconDong.equals(dongString) && beaconLine.equals(BpConst.HEX_MANAGER_VAL)) {
                    printLog("Module Dong == My and Module Line == COMMON");
                    startPassAdv(infoUUID, securityUUID, site1, site2);
                    openingResidentJson = jsonObject;
                    break;
                }

                // Each line byte's hex text is read as decimal, e.g. 0x01 and 0x05 give a range of
                // 1 to 5.
                int lineMin1 = Integer.parseInt(String.format(Locale.getDefault(), "%x", beaconUUID[8]));
                int lineMax1 = Integer.parseInt(String.format(Locale.getDefault(), "%x", beaconUUID[9]));
                int lineMin2 = Integer.parseInt(String.format(Locale.getDefault(), "%x", beaconUUID[10]));
                int lineMax2 = Integer.parseInt(String.format(Locale.getDefault(), "%x", beaconUUID[11]));

                // The resident's line must fall in either inclusive range of a module in the same
                // dong.
                if (beaconDong.equals(dongString) && ((lineMin1 <= line && line <= lineMax1) || (lineMin2 <= line && line <= lineMax2))) {
                    printLog("Module Dong == My and Module Line == My");
                    startPassAdv(infoUUID, securityUUID, site1, site2);
                    openingResidentJson = jsonObject;
                    break;
                }

                // No rule matched; the next residence entry is tried.
                printLog("Check Condition For Adv : False, About : " + aptCode + ", " + dongString + ", " + hoString);
            } catch (JSONException e) {
                // A JSON error skips only this entry.
                printLog("Residence JSon Parsing Exceptiom, Loop continue");
                printLog("Exception : " + e);
            }
        }
    }

    /**
     * Uppercase hex padded on the left to strLength, e.g. (255, 4) gives "00FF"; longer values are
     * not cut.
     */
    private String getToHexString(int val, int strLength) {
        String ret = Integer.toHexString(val).toUpperCase();
        String ret0 = "";

        int len = ret.length();
        for (int z = len; z < strLength; z++) {
            ret0 += "0";
        }

        ret = ret0 + ret;

        return ret;
    }

    /**
     * Requires Lollipop or later; creates the advertising manager on first use, sets both beacons
     * with the site values and starts advertising.
     */
    private void startPassAdv(String infoUUID, String securityUUID, String site1, String site2) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        if (beaconAdvManager == null)
            beaconAdvManager = BeaconAdvManager.getInstance(mContext, getIBeaconParser());
        beaconAdvManager.setAdvBeaconInfo(infoUUID, site1, site2);
        beaconAdvManager.setAdvBeaconSecurity(securityUUID, site1, site2);
        beaconAdvManager.startAdvertising();
    }

    /**
     * Requires Lollipop or later; does nothing if advertising has never been set up.
     */
    private void stopPassAdv() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        if (beaconAdvManager != null)
            beaconAdvManager.stopAdvertising();
    }

    /**
     * Bluetooth on restarts monitoring, which also rechecks transmitter support.
     */
    public void onBleStateOn() {
        startMonitoring();
    }

    /**
     * Clears the running-connection flag so a connection cut by Bluetooth going off does not block
     * later scans.
     */
    public void onBleStateOff() {
        isRunningValidDevice = false;
        stopMonitoring();
    }

    /**
     * Matches the beacon's building code, dong and module id against each module record; a match
     * yields the record's RSSI minus the saved progress value, else criteriaRssi.
     */
    private int getModuleRssi(byte[] beaconUUID) {
        int aptCode = new BigInteger(1, Arrays.copyOfRange(beaconUUID, 4, 6)).intValue();
        int dong = new BigInteger(1, Arrays.copyOfRange(beaconUUID, 6, 8)).intValue();
        int bModuleId = new BigInteger(1, Arrays.copyOfRange(beaconUUID, 14, 16)).intValue();

        int moduleRssi = criteriaRssi;
        for (OpenableBleModule m : mOpenableBleModuleList) {
            String beaconUuid = m.getBeaconUuid();

            int moduleAptCode = new BigInteger(m.getBuildingCode(), 16).intValue();
            int moduleDong = new BigInteger(m.getDong(), 16).intValue();

            // Records without a beacon UUID of at least 36 characters are skipped.
            if (beaconUuid == null || beaconUuid.isEmpty() || beaconUuid.length() < 36)
                continue;

            // The module id is the last four hex characters of the record's beacon UUID, compared
            // with bytes 14-15.
            String strId = beaconUuid.substring(beaconUuid.length() - 4, beaconUuid.length());
            int id = new BigInteger(strId, 16).intValue();

            if (aptCode == moduleAptCode && dong == moduleDong && bModuleId == id) {
                String rssiValue = m.getRssiValue();
                moduleRssi = Integer.valueOf(rssiValue);
                int advProgressValue = mPrefManager.getProgressRssi();
                moduleRssi -= advProgressValue;
                break;
            }
        }

        return moduleRssi;
    }

    /**
     * Finds a module record by Bluetooth name; a match gives its RSSI minus the saved progress
     * value, otherwise criteriaRssi.
     */
    private int getModuleRssi(String deviceName) {
        int moduleRssi = criteriaRssi;

        for (OpenableBleModule m : mOpenableBleModuleList) {
            String name = m.getBluetoothName();

            if (deviceName.equals(name)) {
                String rssiValue = m.getRssiValue();
                moduleRssi = Integer.valueOf(rssiValue);
                int advProgressValue = mPrefManager.getProgressRssi();
                moduleRssi -= advProgressValue;
                break;
            }
        }

        return moduleRssi;
    }
}
