package com.startapp.android.publish;

/**
 * Stand-in for the StartApp SDK's ad handle passed to the listeners.
 */
public class Ad {
}
