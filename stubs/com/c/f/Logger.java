// Stand-in for the video SDK's logger (com.c.f.Logger, outside code): writes to android.util.Log.
package com.c.f;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
