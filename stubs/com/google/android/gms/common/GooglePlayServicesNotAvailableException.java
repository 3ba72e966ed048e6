// Stand-in for Google Play services' "not available" error, thrown by the AdvertisingIdClient
// stand-in when the device is set to have no Play services.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
