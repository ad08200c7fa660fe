package com.belrazo.binder.event;

import c.k.a.i_2;

/**
 * A bus instance separate from the one in EventBusHolder, also created once at class load.
 */
public final class AuxEventBusHolder {

    private static final c.k.a.b_2 bus;

    static {
        bus = new c.k.a.b_2(i_2.a);
    }

    public static c.k.a.b_2 getBus() {
        return bus;
    }
}
