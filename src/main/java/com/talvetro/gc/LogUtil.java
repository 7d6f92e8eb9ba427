package com.talvetro.gc;

import android.util.Log;

/**
 * Error logging of the SDK.
 */
public class LogUtil {

    /**
     * Logs msg at error level; a null msg is logged as "null".
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
