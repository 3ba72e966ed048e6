/**
 * Stand-in for the StartApp SDK's ad handle passed to the listeners.
 */
package com.startapp.android.publish;

public class Ad {
}
