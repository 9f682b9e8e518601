/*
 * Holds constants for the BLE classes in this package, with no state: a beacon layout string and
 * region identifier, one-byte command and result values kept as ints, four-character hex command
 * strings, a hex-digit lookup, a 16 x 16 code table and the GATT service and characteristic UUIDs.
 * The same kind of value appears both as an int and as an uppercase hex string, so a caller must
 * use the form that matches how it builds or reads a packet. Every field is static final and
 * package-private, so only classes in this package can read them.
 */
package kr.co.bralenor.hyundaiev.Ble;

import java.util.UUID;

/**
 * All members are static, so they are read without creating an instance.
 */
class BpConst {
    /**
     * Beacon-parser layout string: bytes 2-3 must match 0215, identifiers sit at bytes 4-19 (16
     * bytes), 20-21 and 22-23, and byte 24 holds the power value.
     */
    static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    /**
     * Apple's assigned Bluetooth company identifier, 76 in decimal.
     */
    static final int APPLE_COMPANY_ID_CODE = 0x4c;
    static final String REGION_UNI_ID_B_GATE = "bralenor_common_gate";
    // 게이트 비콘의 Idle 명령 값
    static final int CMD_GATE_BEACON_IDLE = 0xBB;
    // 승강기 비콘의 Idle 명령 값
    static final int CMD_FLOOR_ELEVATOR_BEACON_IDLE = 0xEE;


    /*########## Blue&N Protocol Setting ##########*/
    // Blue&N Code
    static final String BLUE_N_CODE = "7222";
    // 비콘 설정을 위한 전송 명령어
    static final String CMD_INFO = "0400";
    /**
     * Like CMD_INFO, this is four hex characters, so it becomes two bytes once parsed, 0x05 then
     * 0x00.
     */
    static final String CMD_SECURITY = "0500";
    // 장치 설정을 위한 전송 명령어
    static final String CMD_ELEVATOR_INFO = "0600";
    /**
     * The device commands differ from the beacon commands only in the first byte, 0x06 and 0x07
     * against 0x04 and 0x05.
     */
    static final String CMD_ELEVATOR_SECURITY = "0700";
    /**
     * Read as hex, this is the two bytes 0x99 0x99, not decimal 9999.
     */
    static final String HEX_MANAGER_VAL = "9999";
    /**
     * All-zero value in the same four-character, two-byte hex form.
     */
    static final String HEX_ZERO_VAL = "0000";
    /**
     * Index i gives the uppercase hex digit for i, so HEX_NUMBER[11] is "B"; any index outside
     * 0-15 throws ArrayIndexOutOfBoundsException.
     */
    static final String HEX_NUMBER[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
    static final int ELEVATOR_BEACON_DONG_BYTE_VALUE = 0x77;
    /**
     * Plain display text rather than a hex value, unlike the fields around it.
     */
    static final String GATE_MANAGER = "관리자";
    /**
     * 0x88 is 136, above 127, so a Java byte holding it reads as -120 unless it is masked with
     * 0xFF before the comparison.
     */
    static final int ELEVATOR_PASS_BEACON_BYTE_VALUE = 0x88;
    // 장치가 응답하는 성공 Hex Value
    static final int RESULT_SUCCESS = 0x11;
    // 장치와 통신하기 위한 Service UUID
    static final UUID SERVICE_UUID = UUID.fromString("0000FFD0-0000-1000-8000-00805F9B34FB");
    // 장치와 통신하기 위한 Write Characteristic UUID
    static final UUID WRITE_UUID = UUID.fromString("0000FFD1-0000-1000-8000-00805F9B34FB");
    // 장치와 통신하기 위한 Read Characteristic UUID
    static final UUID READ_UUID = UUID.fromString("0000FFD2-0000-1000-8000-00805F9B34FB");
    // 보안 코드 테이블 (16 x 16)
    static final String SECURITY_CODES[][] = {
            {"F200", "6601", "1702", "F503", "E704", "4A05", "0606", "7707", "2008", "1409", "030A", "510B", "270C", "210D", "AC0E", "5A0F"},
            {"1010", "0B11", "6F12", "2213", "4F14", "8615", "2A16", "6C17", "9B18", "2319", "C31A", "131B", "521C", "AB1D", "C81E", "011F"},
            {"6220", "3721", "0422", "6B23", "4324", "CE25", "7226", "B227", "6428", "8729", "E02A", "152B", "812C", "F02D", "D72E", "092F"},
            {"F830", "A231", "E932", "0E33", "AE34", "CC35", "4C36", "7B37", "B538", "0539", "FA3A", "BA3B", "D93C", "CD3D", "EA3E", "E23F"},
            {"D340", "5041", "5942", "8243", "5E44", "C945", "A346", "DC47", "8B48", "5449", "924A", "DB4B", "364C", "C64D", "B14E", "684F"},
            {"1850", "A151", "1D52", "BF53", "9954", "F455", "5856", "A557", "D058", "7F59", "3C5A", "765B", "025C", "6A5D", "D85E", "CA5F"},
            {"B760", "AF61", "3462", "2563", "D164", "E665", "4966", "0067", "9568", "E469", "DE6A", "396B", "306C", "246D", "B36E", "606F"},
            {"AA70", "D671", "F972", "F673", "C074", "3575", "3376", "BE77", "9678", "6179", "BC7A", "BB7B", "287C", "1A7D", "757E", "A87F"},
            {"9380", "4081", "FF82", "C583", "9E84", "7085", "5386", "9D87", "1688", "CB89", "C48A", "6E8B", "AD8C", "8D8D", "918E", "808F"},
            {"6790", "3B91", "E592", "1193", "4594", "0F95", "4796", "8897", "C198", "6399", "569A", "BD9B", "319C", "B69D", "D59E", "A09F"},
            {"9AA0", "5FA1", "32A2", "5CA3", "41A4", "2DA5", "7DA6", "B8A7", "94A8", "E8A9", "A9AA", "71AB", "9CAC", "65AD", "A6AE", "C7AF"},
            {"FBB0", "7AB1", "EEB2", "73B3", "44B4", "F1B5", "8FB6", "2FB7", "0AB8", "7CB9", "85BA", "69BB", "98BC", "12BD", "55BE", "29BF"},
            {"EBC0", "8CC1", "5DC2", "26C3", "CFC4", "42C5", "0CC6", "3FC7", "84C8", "3EC9", "1CCA", "74CB", "0DCC", "F3CD", "5BCE", "90CF"},
            {"2ED0", "9FD1", "A7D2", "FED3", "2CD4", "DFD5", "79D6", "4BD7", "FDD8", "4DD9", "7EDA", "B4DB", "A4DC", "E1DD", "1EDE", "8ADF"},
            {"38E0", "DAE1", "3AE2", "DDE3", "1FE4", "B9E5", "8EE6", "6DE7", "EDE8", "46E9", "ECEA", "4EEB", "83EC", "EFED", "E3EE", "97EF"},
            {"08F0", "D2F1", "19F2", "FCF3", "78F4", "57F5", "89F6", "B0F7", "2BF8", "48F9", "D4FA", "3DFB", "07FC", "1BFD", "C2FE", "F7FF"}
    };
}
