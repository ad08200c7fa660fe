/*
 * Exposes one static Otto Bus, created at class load, with no thread checks; it is a different
 * instance from AuxEventBusHolder's bus.
 */
package com.belrazo.binder.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class EventBusHolder {

    private static final Bus bus;

    static {
        bus = new Bus(ThreadEnforcer.ANY);
    }

    public static Bus getBus() {
        return bus;
    }
}
