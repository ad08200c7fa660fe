/*
 * Carries an int code and a payload, plus the public extra and extraData fields. The constructor
 * is private, so instances come only from the three static factories, and each of them delegates
 * to obtainFull.
 */
package com.belrazo.binder.event;

public class Message2 {

    private int code;

    private Object payload;

    public int extra;

    public Object extraData;

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }

    private Message2(Object payload, int code) {
        this.payload = payload;
        this.code = code;
    }

    /**
     * Leaves extra at 0 and stores data as extraData.
     */
    public static Message2 obtainWithData(Object payload, int code, Object data) {
        return obtainFull(payload, code, 0, 0, data);
    }

    /**
     * Stores extra and leaves extraData null.
     */
    public static Message2 obtainWithFlags(Object payload, int code, int extra, int extra1) {
        return obtainFull(payload, code, extra, extra1, null);
    }

    public static Message2 obtainFull(Object payload, int code, int extra, int extra1, Object extraData) {
        Message2 message = new Message2(payload, code);
        message.extra = extra;
        message.extraData = extraData;
        return message;
    }
}
