package com.belrazo.binder.support;

/**
 * Where a participant stands in a meet's waiting room, as the core stores it on the roster.
 */
public enum WaitingRoomStatus {
    none(0),
    pending(10),
    denied(20);

    private final int value;

    WaitingRoomStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value reads as none.
     */
    public static WaitingRoomStatus fromValue(int value) {
        for (WaitingRoomStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return none;
    }
}
