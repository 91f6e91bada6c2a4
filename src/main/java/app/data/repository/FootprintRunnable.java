/*
 * Holds a DatabaseManager, a Footprint and a Callback2 so that a later run() passes all three to
 * DatabaseManager.insertFootprintFor, and the call can be handed to anything that executes a
 * Runnable.
 */
package app.data.repository;

import com.zenvalio.core.datamodel.Footprint;

public final class FootprintRunnable implements Runnable {
    public final DatabaseManager handler;
    public final Footprint footprint;
    private final DatabaseManager.Callback2 callback2;

    public FootprintRunnable(
            final DatabaseManager handler,
            final Footprint footprint,
            final DatabaseManager.Callback2 callback2) {

        this.handler = handler;
        this.footprint = footprint;
        this.callback2 = callback2;
    }

    @Override
    public final void run() {
        DatabaseManager.insertFootprintFor(handler, footprint, callback2);
    }
}
