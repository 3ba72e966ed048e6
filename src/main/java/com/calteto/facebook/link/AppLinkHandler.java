/*
 * Sets up the Facebook SDK for an activity and reads any App Link target from the intent that
 * launched that activity. init must run first because it creates the CallbackManager that
 * onActivityResult forwards results to. The target URI is only logged.
 */
package com.calteto.facebook.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import applinks.AppLinks;

import com.facebook.c.b.EventLogger;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public class AppLinkHandler {
    private EventLogger logger;
    private CallbackManager callbackManager;
    private Activity activity;
    private com.facebook.c.b.EventTracker tracker;

    /**
     * Any exception ends setup silently, so fields assigned before the failing step stay set and
     * later ones stay null.
     */
    public void init(Bundle savedInstanceState, Activity activity) {
        try {
            this.activity = activity;
            FacebookSdk.sdkInitialize(activity, new FacebookSdk.InitializeCallback() {
                public void onInitialized() {
                    System.out.println("fb init");
                }
            });
            callbackManager = CallbackManager.Factory.create();
            logger = new EventLogger(activity);

            tracker = new com.facebook.c.b.EventTracker(activity);

            Uri targetUrl = AppLinks.getTargetUri(activity, activity.getIntent());
            if (targetUrl != null) {
                Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
            }
        } catch (Exception e) {
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // If init never reached the CallbackManager step, callbackManager is null and the
            // resulting exception is absorbed here.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

}
