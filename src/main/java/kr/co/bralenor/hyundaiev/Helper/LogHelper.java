/*
 * Writes a message at debug level under one fixed tag, but only in debug builds; release builds
 * drop it silently.
 */
package kr.co.bralenor.hyundaiev.Helper;

import android.util.Log;

import kr.co.bralenor.hyundaiev.BuildConfig;

public class LogHelper {

    private static final String LOG_TAG = "HyundaiEv";

    public static void showLogMessage(String message) {
        if (BuildConfig.DEBUG) {
            Log.d(LOG_TAG, message);
        }
    }
}
