/*
 * Keeps game tallies, four place counts, and a log of name lists stamped with the current time in
 * milliseconds. Append drops the oldest entry before adding once ten are held.
 */
package app.game.scene;

import java.util.Vector;

public class EventLog {
    public int gamesPlayed,placeCounts[];
    public Vector<Payload> entries = new Vector<Payload>();
    public EventLog() {
        placeCounts = new int[4];
    }

    public void append(String[] names) {
        Payload payload = new Payload();
        payload.timestamp = System.currentTimeMillis();
        payload.names = names;

        // keep at most the 10 newest entries
        if (entries.size() >= 10) {
            entries.remove(0);
        }

        entries.add(payload);
    }
}
