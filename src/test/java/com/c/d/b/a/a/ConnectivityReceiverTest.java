/*
 * Robolectric test of how DownloadService reacts to connectivity broadcasts. Each broadcast
 * carries a Wi-Fi NetworkInfo and is delivered by idling the main looper. The first broadcast is
 * ignored, a disconnect pauses the service, and a connect schedules a delayed message that
 * unpauses it after one second.
 */
package com.c.d.b.a.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void broadcast(NetworkInfo.State state) {
        // The connected flag follows the state, so a CONNECTED broadcast reports the network as
        // available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0,
                state == NetworkInfo.State.CONNECTED, state);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Idling the main looper delivers the broadcast to the receiver before the caller's
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void skipsTheFirstBroadcastThenPausesAndResumes() {
        DownloadService service = new DownloadService(context, DownloadTask.Priority.HIGH);
        // Although this broadcast reports a disconnect, paused stays false, because the first
        // broadcast after registration is skipped.
        broadcast(NetworkInfo.State.DISCONNECTED);
        assertFalse(service.paused);

        broadcast(NetworkInfo.State.DISCONNECTED);
        assertTrue(service.paused);

        broadcast(NetworkInfo.State.CONNECTED);
        broadcast(NetworkInfo.State.CONNECTED);
        // Resuming is queued as message 1310 with the HIGH priority as its object rather than
        // applied at once.
        assertTrue(service.handler.hasMessages(1310, DownloadTask.Priority.HIGH));
        // After 999 ms the message has not yet run; one more millisecond reaches the 1000 ms
        // delay, unpauses the service and empties the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(service.paused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(service.paused);
        assertFalse(service.handler.hasMessages(1310));
    }
}
