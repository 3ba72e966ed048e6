/**
 * Stand-in for the ad network SDK's ad request; {@code new AdRequest.Builder().build()} builds one.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
