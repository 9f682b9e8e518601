package kr.co.bralenor.hyundaiev.Helper;

import android.content.Context;
import android.telephony.TelephonyManager;

import github.nisrulz.easydeviceinfo.base.EasyDeviceMod;
import github.nisrulz.easydeviceinfo.base.EasyIdMod;
import github.nisrulz.easydeviceinfo.base.EasySimMod;
import github.nisrulz.easydeviceinfo.common.EasyDeviceInfo;

/** This class helps to get device's basic info. */
public class DeviceInfoHelper {

    /**
     * This method sets the value for not found.
     *
     * @param notfound sets the not found value
     */
    public static void setNotFoundVal(String notfound) {
        EasyDeviceInfo.setNotFoundVal(notfound);
    }

    /**
     * This method gets device phone number.
     *
     * @param context to access telephony service
     * @return phone number
     */
    public static String getPhoneNumber(Context context) {
        EasyDeviceMod easyDeviceMod = new EasyDeviceMod(context);
        String phoneNumber = easyDeviceMod.getPhoneNo().replace("-", "");
        if (phoneNumber.startsWith("+82")) {
            phoneNumber = phoneNumber.replace("+82", "0");
        }
        return phoneNumber;
    }

    /**
     * This method get google account's email.
     * @param context to access telephony service
     * @return google account's email
     */
    public static String getEmail(Context context) {
        EasyIdMod easyIdMod = new EasyIdMod(context);
        String[] emailIds = easyIdMod.getAccounts();
        if (emailIds != null && emailIds.length > 0) {
            return emailIds[0];
        } else {
            return "";
        }
    }

    /**
     * This method gets IMSI no.
     *
     * @param context to access telephony service
     * @return imsi no.
     */
    public static String getIMSI(Context context) {
        EasySimMod easySimMod = new EasySimMod(context);
        return easySimMod.getIMSI();
    }

    /**
     * This method gets sim serial no.
     *
     * @param context to access telephony service
     * @return sim serial no.
     */
    public static String getSIMSerial(Context context) {
        EasySimMod easySimMod = new EasySimMod(context);
        return easySimMod.getSIMSerial();
    }


    /**
     * This method gets IMEI/DeviceID no.
     *
     * @param context to access telephony service
     * @return device id / imei no.
     */
    public static String getIMEINumber(Context context) {
        String imei = "";
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telManager.getDeviceId() != null) imei = telManager.getDeviceId();
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        return imei;
    }
}
