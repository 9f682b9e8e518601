/*
 * Builds every server endpoint once, when the class loads, by appending a fixed path to a single
 * base address taken from the hyundaiev.server system property or its default. Because the fields
 * are static final, the property has to be set before ApiURL is first used; changing it afterwards
 * leaves the URLs unchanged.
 */
package kr.co.bralenor.hyundaiev.Common;

public class ApiURL {

    // 서버 주소는 시스템 속성 hyundaiev.server 로 바꿀 수 있습니다.
    private static final String SERVER_URL = System.getProperty("hyundaiev.server", "https://api-dev.example");

    /**
     * The base and the path are joined with no separator added, so a base ending in a slash would
     * produce a double slash, such as "…//UserRssi".
     */
    public static final String GET_BEACON_RSSI = SERVER_URL + "/UserRssi";
    public static final String GATE_ACCESS_LOG = SERVER_URL + "/AddBeaconV2EntranceLog";
    public static final String BLE_GATE_ACCESS_LOG = SERVER_URL + "/AddEnteranceLog";
    public static final String GET_OPENABLE_MODULE = SERVER_URL + "/GetGates";
    public static final String DEVICE_LOG = SERVER_URL + "/SaveDeviceLog";

    // 사용자 정보 요청/설정
    public static final String SIGN_IN = SERVER_URL + "/Login";
    public static final String SIGN_UP = SERVER_URL + "/CreateAccount";
    public static final String GET_USER_INFO = SERVER_URL + "/GetAccountInfo";
    public static final String UPDATE_USER_INFO = SERVER_URL + "/UpdateAccountDetails";
    public static final String GET_RESIDENCE = SERVER_URL + "/GetResidence";

    // 아파트 정보 요청/설정(승인 신청)
    public static final String APPLY_ADD_FAMILY = SERVER_URL + "/MakeFamilyApplicationV2";
    public static final String GET_APT_LIST = SERVER_URL + "/GetBuilding";
    public static final String GET_DONG_LIST = SERVER_URL + "/GetDongList";
    public static final String GET_HO_LIST = SERVER_URL + "/GetHoList";
    public static final String APPLY_APPROVAL = SERVER_URL + "/MakeApplication";


    // 역지오코딩 API
    public static final String GET_ADDR_RLG = SERVER_URL + "/Address/RLG";
    public static final String GET_ADDR_BLG = SERVER_URL + "/Address/BLG";
}
