package applinks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public final class AppLinkTracker {
    static final String TAG = "AppLinkTracker";

    // Records an App Link event (AppLinks logs "al_nav_in") in the log, followed by the app-link
    // data the intent carries. The only caller passes no extra arguments.
    public static void logEvent(Context context, String eventName, Intent intent, Map<String, String> extras) {
        // The record is the event name plus one " key=value" for each app-link entry.
        StringBuilder record = new StringBuilder(eventName);
        Bundle applinkData = AppLinks.getAppLinkData(intent);
        // Without app-link data, only the event name is logged.
        if (applinkData != null) {
            for (String key : applinkData.keySet()) {
                // A null value is appended as the text null.
                record.append(' ').append(key).append('=').append(applinkData.get(key));
            }
        }
        Log.i(TAG, record.toString());
    }
}
