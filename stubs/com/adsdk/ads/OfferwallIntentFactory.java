// Stand-in for the ad SDK's offer wall launcher (com.adsdk.ads.OfferwallIntentFactory, outside
// code): the offer wall itself is not here, so the intent only names it and carries the request.
package com.adsdk.ads;

import android.content.Context;
import android.content.Intent;

public final class OfferwallIntentFactory {

    private OfferwallIntentFactory() {
    }

    public static Intent createIntent(String token, Context context, boolean closeOnRedirect, String currencyId,
            String customParams, String placementId) {
        return new Intent("com.adsdk.OFFERWALL").setPackage(context.getPackageName())
                .putExtra("token", token).putExtra("closeOnRedirect", closeOnRedirect)
                .putExtra("currencyId", currencyId).putExtra("placementId", placementId);
    }
}
