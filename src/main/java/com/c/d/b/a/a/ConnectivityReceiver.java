/*
 * Turns connectivity broadcasts into messages on the download service's handler. After the first
 * broadcast is skipped, a CONNECTED state posts a delayed 1310 message that carries the service's
 * current priority. Any other state posts a single 1300 message at the front of the queue.
 */
package com.c.d.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Message;

import com.c.f.Logger;

final class ConnectivityReceiver extends BroadcastReceiver {

    // The first broadcast received after registration is ignored.
    private boolean skipInitial;
    final DownloadService service;

    ConnectivityReceiver(DownloadService service) {
        super();
        this.skipInitial = true;
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo;
        if(intent.getExtras() == null) {
            return;
        }

        // The state is read from the "networkInfo" extra. A broadcast without that extra changes
        // nothing, not even the skip flag.
        networkInfo = (NetworkInfo)intent.getExtras().get("networkInfo");
        if(networkInfo != null) {
            if(this.skipInitial) {
                this.skipInitial = false;
            } else {
                if(networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    DownloadTask.Priority priority = DownloadService.getPriority(this.service);
                    // A null priority means nothing is posted, even though the network is
                    // connected.
                    if(priority != null) {
                        // Removing the pending 1310 before posting a new one, one second out,
                        // folds several connect broadcasts in quick succession into one message
                        // with the latest priority.
                        this.service.handler.removeMessages(1310);
                        Logger.info("SPCacheVideoDownloadService", "Network connection changed to " + priority.name());
                        Message message = this.service.handler.obtainMessage(1310, priority);
                        this.service.handler.sendMessageDelayed(message, 1000);
                    }
                }
                else {
                    Logger.info("SPCacheVideoDownloadService", "Connectivity lost");
                    // The hasMessages check keeps at most one 1300 waiting. Sending it at the
                    // front of the queue puts it ahead of messages already queued.
                    if(!this.service.handler.hasMessages(1300)) {
                        Message pauseMessage = this.service.handler.obtainMessage(1300);
                        this.service.handler.sendMessageAtFrontOfQueue(pauseMessage);
                    }
                }
            }
        }
    }
}
