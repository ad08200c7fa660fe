/*
 * Exposes one static Otto Bus, created at class load, that can be used from any thread.
 */
package com.belrazo.binder.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class AuxEventBusHolder {

    private static final Bus bus;

    static {
        bus = new Bus(ThreadEnforcer.ANY);
    }

    public static Bus getBus() {
        return bus;
    }
}
