/*
 * Stand-in for the SR readers' reader service. What the readers here leave running is their
 * Bluetooth connections; stopServer ends them, and the next read connects again.
 */
package com.sunrise.reader;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReaderManagerService {

    private static final List<Closeable> running = new ArrayList<>();

    /** Called by a reader for a connection that stays open until stopServer. */
    public static synchronized void keep(Closeable connection) {
        running.add(connection);
    }

    public static synchronized void stopServer() {
        for (Closeable connection : running) {
            try {
                connection.close();
            } catch (IOException e) {
                // already ended
            }
        }
        running.clear();
    }
}
