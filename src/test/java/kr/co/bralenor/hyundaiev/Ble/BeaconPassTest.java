/*
 * Drives BlePassManager on a phone that can advertise, standing in for the radio. range() hands a
 * ranged beacon to every notifier registered on the app's BeaconManager. ShadowLeAdvertiser
 * records what the manager then advertises. A gate or elevator beacon seen at good strength makes
 * the manager advertise an info and security pair. An answering beacon that carries the resident's
 * major and minor makes it post an entrance log, show the call notification and stop advertising.
 * Weak signals, other apartments and answers for other residents must leave no advertisement or
 * log.
 */
package kr.co.bralenor.hyundaiev.Ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.AdvertiseCallback;
import android.os.Looper;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import kr.co.bralenor.hyundaiev.Application.AppApplication;
import kr.co.bralenor.hyundaiev.Preferences.PrefManager;
import kr.co.bralenor.hyundaiev.ShadowLeAdvertiser;
import kr.co.bralenor.hyundaiev.TestHost;

/** 광고할 수 있는 폰: 비콘으로 공동현관을 열고 엘리베이터를 부릅니다. 테스트가 무선의 몫을 합니다. */
public class BeaconPassTest extends TestHost {

    // 입주민 01012345678: 1A2B 아파트 101동 1203호, identifer 0A1B2C3D
    private static final String GATE = "7222BB00-1A2B-0101-0104-000000000001";
    /**
     * The answering beacon differs from GATE only in its first group; it is the one whose major
     * and minor identify the resident being answered.
     */
    private static final String GATE_OPENED = "7222BB11-1A2B-0101-0104-000000000001";
    /**
     * Passed as decimal strings because the Beacon builder parses identifiers from text.
     */
    private static final String RESIDENT_MAJOR = "2587";   // 0x0A1B
    private static final String RESIDENT_MINOR = "11325";  // 0x2C3D

    @Before
    public void setUp() throws Exception {
        startBlePass("01012345678");
    }

    /** 비콘 서비스처럼 BlePassManager 가 등록한 range notifier 에 비콘들을 넘깁니다. */
    private void range(String uuid, String major, String minor, int rssi) {
        // The region passed has all-null ids, so it matches any beacon, as a catch-all ranging
        // region would.
        Beacon beacon = new Beacon.Builder().setId1(uuid).setId2(major).setId3(minor).setRssi(rssi).build();
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacon), new Region("test", null, null, null));
        }
        // Lets the advertising work the notifiers posted run before the caller reads
        // ShadowLeAdvertiser.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 광고 중인 정보/보안 비콘 쌍을 확인합니다: 보안 코드는 정보 비콘의 두 난수로 BpConst 표에서 고른 값입니다. */
    private void assertAdvertisedPair(String infoPrefix, String securityFormat) {
        List<String> advertised = ShadowLeAdvertiser.advertised();
        // Exactly two advertisements are expected, the info beacon first and the security beacon
        // second.
        assertEquals(2, advertised.size());
        String info = advertised.get(0);
        // The info string starts with the prefix plus "A" and ends with the resident's major and
        // minor as hex words, "0A1B 2C3D".
        assertTrue(info, info.startsWith(infoPrefix + "A") && info.endsWith("0000 0A1B 2C3D"));
        // Reads two single hex digits after the "A", one and three places on. For example
        // "...A3x9..." gives r1=3 and r2=9, and the expected security code is then
        // SECURITY_CODES[9][3], row r2 and column r1.
        int r1 = Integer.parseInt(info.substring(infoPrefix.length() + 1, infoPrefix.length() + 2), 16);
        int r2 = Integer.parseInt(info.substring(infoPrefix.length() + 3, infoPrefix.length() + 4), 16);
        assertEquals(String.format(securityFormat, BpConst.SECURITY_CODES[r2][r1]) + " 0A1B 2C3D", advertised.get(1));
    }

    private List<JSONObject> gateLogs() {
        return server.records("01012345678", "/AddBeaconV2EntranceLog");
    }

    @Test
    public void idleGateBeaconAdvertisesAndItsAnswerOpensTheGate() throws Exception {
        // At -60 the gate beacon is strong enough to start the advertised pair.
        range(GATE, "0", "0", -60);
        assertAdvertisedPair("72220400-1A2B-0101-0003-000C", "72220500-%s-0000-0007-000000000000");

        range(GATE_OPENED, RESIDENT_MAJOR, RESIDENT_MINOR, -60);
        // The log request is asynchronous, so the test waits for it.
        assertTrue(waitFor(() -> gateLogs().size() == 1));
        JSONObject log = gateLogs().get(0);
        assertEquals("0001", log.getString("gateBeaconId"));
        assertEquals("1A2B", log.getString("buildingCode"));
        // A gate entry logs floor "0". The notification still names floor 12, the resident's home
        // target floor.
        assertEquals("0", log.getString("floor"));
        assertEquals("The 12th floor of elevator B is registered", callSuccessText());
        // Once the answer has been handled, advertising must stop.
        assertTrue(ShadowLeAdvertiser.advertised().isEmpty());
    }

    @Test
    public void anotherApartmentsBeaconAdvertisesNothing() {
        // A beacon whose building group is not the resident's 1A2B advertises nothing.
        range("7222BB00-3C4D-0201-0102-000000000001", "0", "0", -60);
        assertTrue(ShadowLeAdvertiser.advertised().isEmpty());
    }

    @Test
    public void aWeakSignalStopsAdvertising() {
        range(GATE, "0", "0", -60);
        assertEquals(2, ShadowLeAdvertiser.advertised().size());
        // The same beacon at -95 counts as too weak, and the running pair is withdrawn.
        range(GATE, "0", "0", -95);
        assertTrue(ShadowLeAdvertiser.advertised().isEmpty());
    }

    @Test
    public void anAnswerForAnotherResidentLogsNothing() throws Exception {
        range(GATE, "0", "0", -60);
        // Major 1 and minor 2 do not match the resident, so the answer is ignored.
        range(GATE_OPENED, "1", "2", -60);
        // An absence cannot be waited for, so settle() lets pending work finish before the test
        // checks that nothing was logged and no notification was shown.
        settle();
        assertTrue(gateLogs().isEmpty());
        assertEquals(null, callSuccessText());
    }

    @Test
    public void aRadioThatCannotAdvertiseIsNotAskedAgainAndAgain() {
        // Makes every advertise start fail with the too-many-advertisers code.
        ShadowLeAdvertiser.failure = AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS;
        range(GATE, "0", "0", -60);
        // After one ranging the advertiser was asked twice, once for each beacon of the pair, and
        // the failure must not trigger further attempts.
        assertEquals(2, ShadowLeAdvertiser.starts);
    }

    @Test
    public void aCommonModuleOpensForAnyDong() {
        // A beacon with 9999 groups in place of the dong still gets the resident's own dong-0101
        // pair.
        range("7222BB00-1A2B-9999-9999-000000000003", "0", "0", -60);
        assertAdvertisedPair("72220400-1A2B-0101-0003-000C", "72220500-%s-0000-0007-000000000000");
    }

    @Test
    public void aBasementHomeFloorAdvertisesFloorZero() {
        // With a basement home floor of -1 the info prefix ends in "0000", where the default home
        // floor gives "000C".
        PrefManager.getInstance(app).setHomeTargetFloor("-1");
        range(GATE, "0", "0", -60);
        assertAdvertisedPair("72220400-1A2B-0101-0003-0000", "72220500-%s-0000-0007-000000000000");
    }

    @Test
    @Config(qualifiers = "ko")
    public void idleElevatorBeaconCallsTheElevatorToTheTargetFloor() throws Exception {
        // The target floor set here appears in the elevator's security format as "0005".
        PrefManager.getInstance(app).setTargetFloor("5");
        range("7222EE00-1A2B-0101-0104-000000010002", "0", "0", -60);
        assertAdvertisedPair("72220600-1A2B-0101-0003-0001", "72220700-%s-0005-0007-000000000000");

        range("7222EE11-1A2B-0101-0104-000000010002", RESIDENT_MAJOR, RESIDENT_MINOR, -60);
        assertTrue(waitFor(() -> gateLogs().size() == 1));
        assertEquals("0002", gateLogs().get(0).getString("gateBeaconId"));
        assertEquals("5", gateLogs().get(0).getString("floor"));
        // The "ko" qualifier makes the notification use the Korean text.
        assertEquals("B호기 호출 5층이 등록됩니다", callSuccessText());
    }

    @Test
    public void englishCallNotificationUsesOrdinalsAndBasementFloors() {
        AppApplication application = (AppApplication) app;
        // Pairs of floor and expected ordinal. 11 gives "11th", 21 gives "21st", and basement -1
        // gives "B1st".
        String[][] floors = {{"1", "1st"}, {"2", "2nd"}, {"3", "3rd"}, {"11", "11th"}, {"21", "21st"}, {"23", "23rd"}, {"-1", "B1st"}};
        for (String[] floor : floors) {
            application.createCallSuccessNotification(Integer.parseInt(floor[0]));
            assertEquals("The " + floor[1] + " floor of elevator B is registered", callSuccessText());
        }
    }
}
