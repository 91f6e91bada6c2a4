/*
 * Packages the arguments of DatabaseManager.markFootprintOnlineFor into a Runnable, so the call
 * can run later wherever the task is submitted.
 */
package app.data.repository;

import com.zenvalio.core.datamodel.Footprint;

public final class FootprintSaveTask implements Runnable {
    /**
     * Each field is set once in the constructor and passed unchanged, in the same order, on every
     * run.
     */
    public final DatabaseManager databaseManager;
    public final Footprint footprint;
    public final String id;
    public final boolean flag;
    public final DatabaseManager.Callback2 callback;

    public FootprintSaveTask(final DatabaseManager databaseManager, final Footprint footprint, final String id, final boolean flag, final DatabaseManager.Callback2 callback) {
        this.databaseManager = databaseManager;
        this.footprint = footprint;
        this.id = id;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // the callback given to the constructor is forwarded
        DatabaseManager.markFootprintOnlineFor(this.databaseManager, this.footprint, this.id, this.flag, this.callback);
    }
}
