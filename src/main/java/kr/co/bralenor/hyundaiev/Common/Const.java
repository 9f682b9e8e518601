/*
 * Holds shared constants: error code strings, HTTP status numbers, a manager label, and the
 * notification and action names for the BLE pass feature.
 */
package kr.co.bralenor.hyundaiev.Common;

public class Const {
    /**
     * Each code's value equals its own name, so checking a received code is a plain string
     * comparison against these fields.
     */
    public static final String E00 = "E00";
    public static final String E01 = "E01";
    public static final String E02 = "E02";
    public static final String E03 = "E03";
    public static final String E04 = "E04";

    // HTTP 에러 코드 ////////////////////////////////////////////////////////////////////////
    public static final int HTTP_STATUS_CODE_AUTH_TOKEN_ERROR = 401;
    public static final int HTTP_STATUS_CODE_REQ_DATA_ERROR = 400;
    public static final int HTTP_STATUS_CODE_SERVER_ERROR = 500;
    ///////////////////////////////////////////////////////////////////////////////////////////

    public static final String GATE_MANAGER = "관리자";


    // Notification 관련 /////////////////////////////////////////////////////////////////////
    public static final int NOTI_ID_BLE_PASS = 1;
    public static final String NOTI_CHANNEL_ID_BLE_PASS = "ble_pass";
    public static final String NOTI_CHANNEL_ID_CALL_SUCCESS = "call_success";

    /**
     * The action string is prefixed with the package namespace so it stays distinct from other
     * apps' actions.
     */
    public static final String ACTION_BLE_PASS_RESTART_BY_CRASH = "kr.co.bralenor.action.restart_by_crash";
    //////////////////////////////////////////////////////////////////////////////////////////
}
