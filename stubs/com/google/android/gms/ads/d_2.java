/**
 * Stand-in for the ad network SDK's (obfuscated) banner size; g is the 320x50 dp banner.
 */
package com.google.android.gms.ads;

public class d_2 {

    public static final d_2 g = new d_2(320, 50);

    public final int widthDp;
    public final int heightDp;

    public d_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
