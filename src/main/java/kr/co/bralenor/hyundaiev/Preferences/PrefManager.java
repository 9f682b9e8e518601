/*
 * Keeps the app's saved settings and user profile in one private SharedPreferences file, reached
 * through a shared instance created on first use. Each public getter and setter maps one setting
 * to a fixed key in PrefKey and goes through a private typed helper. Writes use apply(); reads
 * fall back to a fixed default (0, 0f, false, an empty set or an empty string) when the key is
 * absent. JSON arrays are stored as text and parsed back on read, with an empty array returned if
 * parsing fails. clearAll wipes every key at once.
 */
package kr.co.bralenor.hyundaiev.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefManager {

    /**
     * Key names under which each value is stored; renaming one leaves data already saved under the
     * old name unreachable.
     */
    class PrefKey {
        static final String AUTHORIZATION = "authorization";
        static final String NAME = "name";
        static final String PHONE_NUMBER = "phoneNumber";
        static final String EMAIL = "email";
        static final String BIRTH = "birth";
        static final String SEX = "sex";
        static final String RESIDENCE_ARRAY = "residence_array";
        static final String SELECTED_RESIDENCE_INDEX = "selected_residence_index";
        static final String BLUETOOTH_RSSI = "bluetooth_rssi";
        static final String OPENABLE_MODULE = "openable_module";
        static final String BLUETOOTH_PROGRESSRSSI = "bluetooth_progress_rssi";
        static final String TARGET_FLOOR = "target_floor";
        static final String OPEN_DOOR_TIME = "open_door_time";
        static final String HOME_TARGET_FLOOR = "home_target_floor";
    }

    /**
     * Name of the preferences file; every getter and setter works on this one file.
     */
    private static final String APP_PREFERENCES = "HyundaiEv_Preferences";
    private SharedPreferences pref;
    /**
     * Created by the first getInstance call; later calls return this same object whatever Context
     * they pass.
     */
    private static PrefManager mInstance = null;

    private PrefManager(Context context) {
        // MODE_PRIVATE limits the file to this app.
        this.pref = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static PrefManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new PrefManager(context);
        }
        return mInstance;
    }

    private void setInt(String key, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // apply() commits to memory at once, so a following get sees the new value, and writes to
        // disk in the background.
        editor.apply();
    }

    private int getInt(String key) {
        // Absent keys read as 0, so a never-set int cannot be told apart from a stored 0.
        return pref.getInt(key, 0);
    }

    private void setLong(String key, long value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private long getLong(String key) {
        return pref.getLong(key, 0);
    }

    private void setFloat(String key, float value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    private float getFloat(String key) {
        return pref.getFloat(key, 0f);
    }

    private void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    private void setStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    private Set<String> getStringSet(String key) {
        return pref.getStringSet(key, new HashSet<>());
    }

    private void setString(String key, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String getString(String key) {
        // Absent keys read as an empty string.
        return pref.getString(key, "");
    }

    public void setAuthorization(String val) {
        setString(PrefKey.AUTHORIZATION, val);
    }

    public String getAuthorization() {
        return getString(PrefKey.AUTHORIZATION);
    }

    public void setName(String val) {
        setString(PrefKey.NAME, val);
    }

    public String getName() {
        return getString(PrefKey.NAME);
    }

    public void setPhoneNumber(String val) {
        setString(PrefKey.PHONE_NUMBER, val);
    }

    public String getPhoneNumber() {
        return getString(PrefKey.PHONE_NUMBER);
    }

    public void setEmail(String val) { setString(PrefKey.EMAIL, val);}

    public String getEmail() { return getString(PrefKey.EMAIL);}

    public void setBirth(String val) { setString(PrefKey.BIRTH, val);}

    public String getBirth() { return getString(PrefKey.BIRTH);}

    public void setSex(String val) { setString(PrefKey.SEX, val);}

    public String getSex() { return getString(PrefKey.SEX);}

    public void setResidenceArray(JSONArray val) {
        // Stores the array's text form, which getResidenceArray parses back.
        setString(PrefKey.RESIDENCE_ARRAY, val.toString());
    }

    public JSONArray getResidenceArray() {
        try {
            // An unset key gives empty text, which the JSONArray constructor rejects with
            // JSONException, so the line after the catch returns an empty array instead.
            return new JSONArray(getString(PrefKey.RESIDENCE_ARRAY));
        } catch (JSONException e) {

        }
        return new JSONArray();
    }

    /**
     * Index into the residence array; reads as 0, the first entry, when never set.
     */
    public void setSelectedResidenceIndex(int val) {
        setInt(PrefKey.SELECTED_RESIDENCE_INDEX, val);
    }

    public int getSelectedResidenceIndex() {
        return getInt(PrefKey.SELECTED_RESIDENCE_INDEX);
    }

    public void setRssi(int val) { setInt(PrefKey.BLUETOOTH_RSSI, val);}

    public int getRssi() { return getInt(PrefKey.BLUETOOTH_RSSI);}

    public void setOpenableModule(JSONArray val) {
        setString(PrefKey.OPENABLE_MODULE, val.toString());
    }

    public JSONArray getOpenableModule() {
        try {
            // Same parse-or-empty handling as getResidenceArray.
            return new JSONArray(getString(PrefKey.OPENABLE_MODULE));
        } catch (JSONException e) {

        }
        return new JSONArray();
    }

    public void setProgressRssi(int val) { setInt(PrefKey.BLUETOOTH_PROGRESSRSSI, val);}

    public int getProgressRssi() { return getInt(PrefKey.BLUETOOTH_PROGRESSRSSI);}

    public void setTargetFloor(String val) { setString(PrefKey.TARGET_FLOOR, val);}

    public String getTargetFloor() { return getString(PrefKey.TARGET_FLOOR);}

    /**
     * NotificationReceiver changes this value one step at a time.
     */
    public void setOpenDoorTime(int val){ setInt(PrefKey.OPEN_DOOR_TIME, val);}

    public int getOpenDoorTime(){ return getInt(PrefKey.OPEN_DOOR_TIME);}

    public void setHomeTargetFloor(String val) { setString(PrefKey.HOME_TARGET_FLOOR, val);}

    public String getHomeTargetFloor() { return getString(PrefKey.HOME_TARGET_FLOOR);}

    public void clearAll() {
        // clear() removes every key, authorization included, in a single apply().
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }
}
