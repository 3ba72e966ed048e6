// Stand-in for the Google Play games API client: there is no games server here, so the client
// keeps the local player's session, each player's best score (per leaderboard) and the unlocked
// achievements in memory. isConnected() tells whether it is connected.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GoogleApiClient {
    /** A player's best submitted score. */
    public static final class Entry {
        public final String player;
        public final long score;

        Entry(String player, long score) {
            this.player = player;
            this.score = score;
        }
    }

    private boolean connected;
    private String player;
    private final Map<String, List<Entry>> scores = new HashMap<String, List<Entry>>();
    private final Set<String> unlocked = new HashSet<String>();

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void connect(String playerName) {
        player = playerName;
        connected = true;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized String getPlayer() {
        return player;
    }

    public synchronized void submit(String leaderboard, long score) {
        if (!scores.containsKey(leaderboard)) {
            scores.put(leaderboard, new ArrayList<Entry>());
        }
        // One entry per player, holding that player's best score.
        List<Entry> list = scores.get(leaderboard);
        for (Entry e : list) {
            if (e.player.equals(player)) {
                if (e.score >= score) {
                    return;
                }
                list.remove(e);
                break;
            }
        }
        list.add(new Entry(player, score));
    }

    /** The leaderboard's scores, highest first, at most max of them. */
    public synchronized List<Entry> top(String leaderboard, int max) {
        List<Entry> list = new ArrayList<Entry>();
        if (scores.containsKey(leaderboard)) {
            list.addAll(scores.get(leaderboard));
        }
        list.sort((a, b) -> Long.compare(b.score, a.score));
        return list.subList(0, Math.min(max, list.size()));
    }

    public synchronized void unlock(String achievement) {
        unlocked.add(achievement);
    }
}
