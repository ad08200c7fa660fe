package com.belrazo.binder.event;

import android.os.Bundle;

/**
 * Event passed on the shared bus, where subscribers switch on the code. The payload is fixed when
 * the event is created, while data and extras can be set later.
 */
public class BusEvent {

    private int code;

    private Bundle extras;

    private Object payload;

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return value given when the event was created
     */
    public Object getPayload() {
        return payload;
    }

    /**
     * @return value set with {@link #setData(Object)}
     */
    public Object getData() {
        return data;
    }

    /**
     * Creates an event carrying a payload and a code.
     */
    public BusEvent(Object payload, int code) {
        this.payload = payload;
        this.code = code;
    }

    /**
     * Creates an event with a code but no payload.
     */
    public BusEvent(int code) {
        this(null, code);
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
