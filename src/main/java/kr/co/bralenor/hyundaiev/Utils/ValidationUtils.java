/*
 * One static check: null fails, and the whole string must be 01, then one of 0, 1, 6, 7, 8 or 9,
 * then 7 or 8 digits, which makes 10 or 11 digits in all.
 */
package kr.co.bralenor.hyundaiev.Utils;

public class ValidationUtils {

    // 숫자만으로 된 휴대전화번호인지 확인합니다. (예: 01012345678)
    public static boolean isValidCellPhoneNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("01[016789]\\d{7,8}");
    }
}
