// Stand-in for the ad SDK's mediation adapter base (com.adsdk.mediation.InterstitialAdapter,
// outside code).
package com.adsdk.mediation;

import android.app.Activity;

public abstract class InterstitialAdapter {

    public abstract boolean prepare(Activity activity);

    public abstract String getNetworkName();

    public abstract String getVersion();
}
