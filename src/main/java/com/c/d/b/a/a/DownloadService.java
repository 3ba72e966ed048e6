package com.c.d.b.a.a;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Holds the video downloads' priority and pause state. Its handler pauses them (1300) while the
 * network is gone and resumes them with a priority (1310) when it comes back.
 */
public final class DownloadService {

    private DownloadTask.Priority priority;
    boolean paused;

    /**
     * Bound to the main looper, so messages run on the main thread whichever thread sends them.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1300) {
                paused = true;
            } else if(msg.what == 1310) {
                // obj must be a DownloadTask.Priority or null, or this cast throws
                // ClassCastException. Other message codes are ignored.
                priority = (DownloadTask.Priority)msg.obj;
                paused = false;
            }
        }
    };

    public DownloadService(Context context, DownloadTask.Priority priority) {
        super();
        this.priority = priority;
        context.registerReceiver(new ConnectivityReceiver(this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static DownloadTask.Priority getPriority(DownloadService service) {
        return service.priority;
    }
}
