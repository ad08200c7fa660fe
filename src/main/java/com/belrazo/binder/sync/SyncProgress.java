package com.belrazo.binder.sync;

/**
 * The progress of a long sync of the core (status 160 starts it, 170 stops it), shown by the
 * screen that makes itself the active one.
 */
public abstract class SyncProgress {
    private static SyncProgress active;

    public static SyncProgress getActive() {
        return active;
    }

    public static void setActive(SyncProgress progress) {
        active = progress;
    }

    /**
     * limit is the cap of the work to sync, 0 for none.
     */
    public abstract void start(String description, long limit);

    public abstract void stop();
}
