/*
 * Writes the message to the Android log at info level under the tag.
 */
package kr.co.bralenor.hyundaiev.Ble;

import android.util.Log;

class BpLogHelper {
    static void showLogMessage(String tag, String message) {
        Log.i(tag, message);
    }
}
