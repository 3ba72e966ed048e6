package com.calteto.facebook.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import applinks.AppLinks;

import com.facebook.c.b.b_2;
import com.facebook.d_2;
import com.facebook.k;

public class AppLinkHandler {
    private b_2 logger;
    private d_2 callbackManager;
    private Activity activity;
    private com.facebook.c.b.a_2 tracker;

    public void init(Bundle savedInstanceState, Activity activity) {
        try {
            this.activity = activity;
            k.a(activity, new k.a_2() {
                public void a() {
                    System.out.println("fb init");
                }
            });
            // Every step runs inside one try; an exception at any point leaves the later fields
            // null, and the failure is swallowed.
            callbackManager = d_2.a_2.a();
            logger = new b_2(activity);

            tracker = new com.facebook.c.b.a_2(activity);

            // Logs the App Link target carried by the launching intent; nothing else reads it, and
            // a null result means the intent held no App Link.
            Uri targetUrl = AppLinks.getTargetUri(activity, activity.getIntent());
            if (targetUrl != null) {
                Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
            }
        } catch (Exception e) {
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Throws if init never reached line 28, since callbackManager is then null; the catch
            // swallows that too.
            callbackManager.a(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

}
