// Stand-in for the ad SDK's logger (com.adsdk.utils.Logger, outside code): writes to android.util.Log.
package com.adsdk.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
