// Stand-in for a Facebook SDK event logger, constructed with the activity and never called
// afterwards: there is no Facebook service here.
package com.facebook.c.b;

import android.content.Context;

public class EventLogger {
    public EventLogger(Context context) {
    }
}
