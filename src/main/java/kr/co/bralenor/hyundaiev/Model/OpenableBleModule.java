/*
 * Holds one BLE entry built from a JSON object, with all fifteen attributes kept as strings. The
 * JSON constructor copies the keys in a fixed order, and the no-argument constructor leaves every
 * field empty. There are getters but no setters, so values are fixed once the object is built.
 * toString renders each field on its own line for logging.
 */
package kr.co.bralenor.hyundaiev.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenableBleModule {

    /**
     * Every field starts as an empty string, so a getter returns "" rather than null after the
     * no-argument constructor, a null JSON object, or a JSON object with missing keys.
     */
    private String buildingCode = "";
    private String dong = "";
    private String ho = "";
    private String latitude = "";
    private String longitude = "";
    private String name = "";
    private String bluetoothName = "";
    private String bluetoothMacAddress = "";
    private String rssiValue = "";
    private String days = "";
    private String useCount = "";
    private String maximumUseCount = "";
    private String beaconUuid = "";
    private String gateType = "";
    private String validUntil = "";

    public OpenableBleModule() {}

    public OpenableBleModule(JSONObject jsonObject) {
        // A null object leaves every field at its empty default instead of throwing.
        if (jsonObject == null) return;
        // getString throws JSONException when a key is absent, and that skips all remaining
        // assignments. Fields before the missing key keep their parsed values, and the rest stay
        // empty. For example, an object without "days" fills buildingCode through rssiValue but
        // leaves days through validUntil empty.
        try {
            buildingCode = jsonObject.getString("buildingCode");
            dong = jsonObject.getString("dong");
            ho = jsonObject.getString("ho");
            latitude = jsonObject.getString("latitude");
            longitude = jsonObject.getString("longitude");
            name = jsonObject.getString("name");
            bluetoothName = jsonObject.getString("bluetoothName");
            bluetoothMacAddress = jsonObject.getString("bluetoothMacAddress");
            rssiValue = jsonObject.getString("rssiValue");
            days = jsonObject.getString("days");
            useCount = jsonObject.getString("useCount");
            maximumUseCount = jsonObject.getString("maximumUseCount");
            beaconUuid = jsonObject.getString("beaconUuid");
            gateType = jsonObject.getString("gateType");
            validUntil = jsonObject.getString("validUntil");
        } catch (JSONException e) {
            // The failure is only printed, not rethrown, so callers get a partly filled object
            // with no signal that parsing stopped early.
            e.printStackTrace();
        }
    }

    public String getBuildingCode() {
        return buildingCode;
    }

    public String getDong() {
        return dong;
    }

    public String getHo() {
        return ho;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    public String getRssiValue() {
        return rssiValue;
    }

    public String getDays() {
        return days;
    }

    public String getUseCount() {
        return useCount;
    }

    public String getMaximumUseCount() {
        return maximumUseCount;
    }

    public String getBeaconUuid() {
        return beaconUuid;
    }

    public String getGateType() {
        return gateType;
    }

    public String getValidUntil() {
        return validUntil;
    }

    /**
     * Builds one "Label = value" line per field in declaration order, with no trailing newline
     * after ValidUntil. It reads through the getters, so it shows exactly what callers see.
     */
    @Override
    public String toString() {
        String returnStr = "";
        returnStr = returnStr + "BuildingCode = " + getBuildingCode() + "\n";
        returnStr = returnStr + "Dong = " + getDong() + "\n";
        returnStr = returnStr + "Ho = " + getHo() + "\n";
        returnStr = returnStr + "Latitude = " + getLatitude() + "\n";
        returnStr = returnStr + "Longitude = " + getLongitude() + "\n";
        returnStr = returnStr + "Name = " + getName() + "\n";
        returnStr = returnStr + "BluetoothName = " + getBluetoothName() + "\n";
        returnStr = returnStr + "BluetoothMacAddress = " + getBluetoothMacAddress() + "\n";
        returnStr = returnStr + "RssiValue = " + getRssiValue() + "\n";
        returnStr = returnStr + "Days = " + getDays() + "\n";
        returnStr = returnStr + "UseCount = " + getUseCount() + "\n";
        returnStr = returnStr + "MaximumUseCount = " + getMaximumUseCount() + "\n";
        returnStr = returnStr + "BeaconUuid = " + getBeaconUuid() + "\n";
        returnStr = returnStr + "GateType = " + getGateType() + "\n";
        returnStr = returnStr + "ValidUntil = " + getValidUntil();

        return returnStr;
    }
}
