package com.belrazo.binder.event;

import c.k.a.i_2;

/**
 * One bus instance for the whole process, created once when this class is first loaded.
 */
public final class EventBusHolder {

    private static final c.k.a.b_2 bus;

    static {
        bus = new c.k.a.b_2(i_2.a);
    }

    public static c.k.a.b_2 getBus() {
        return bus;
    }
}
