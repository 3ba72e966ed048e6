/**
 * Stand-in for the ad network SDK's (obfuscated) ad request; {@code new c_2.a_2().a()} builds one.
 */
package com.google.android.gms.ads;

public class c_2 {

    public static class a_2 {

        public c_2 a() {
            return new c_2();
        }
    }
}
