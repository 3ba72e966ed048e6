// Stand-in for Google Play services' "repairable" error (MiscUtils catches it); the stand-in
// services never need repair, so nothing throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
