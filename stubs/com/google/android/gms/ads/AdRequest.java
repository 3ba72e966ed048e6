/**
 * Stand-in for the ad network SDK's ad request; {@code new AdRequest.a_2().a()} builds one.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class a_2 {

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
