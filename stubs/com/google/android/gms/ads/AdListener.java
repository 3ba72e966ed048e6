/**
 * Stand-in for the ad network SDK's ad listener: a() loaded, a(int) failed,
 * b() closed. Subclasses override what they need.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
