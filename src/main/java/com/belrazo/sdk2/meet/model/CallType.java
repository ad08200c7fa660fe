package com.belrazo.sdk2.meet.model;

/**
 * The type of a phone call
 */
public enum CallType {
    /**
     * An invalid type
     */
    INVALID(0),

    /**
     * UC Call type
     */
    UC(10),

    /**
     * PHONE Call type
     */
    PHONE(20);

    /**
     * The value is not stored; only fromType maps numbers to constants.
     */
    CallType(int value) {

    }

    /**
     * Find the {@link CallType} which has the given type
     * @param type the type value
     *
     * @return: a valid instance.
     */
    public static CallType fromType(int type) {
        // Any number other than 10 or 20 gives INVALID, never null.
        switch (type) {
            case 10:
                return UC;
            case 20:
                return PHONE;
            default:
                return INVALID;
        }
    }
}
