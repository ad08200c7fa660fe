package com.belrazo.sdk2.meet.model;

/**
 * The state of a phone call
 */
public enum CallState {
    /**
     * An invalid state
     */
    INVALID(0),

    /**
     * Initialized state
     */
    INITIALIZED(100),

    /**
     * The call is ringing
     */
    RINGING(110),

    /**
     * The call is connecting
     */
    CONNECTING(120),

    /**
     * The call connected
     */
    CONNECTED(130),

    /**
     * The call canceled
     */
    CANCELED(200),

    /**
     * The call missed
     */
    NO_ANSWER(210),

    /**
     * The call declined
     */
    DECLINED(220),

    /**
     * The call ended
     */
    ENDED(230),

    /**
     * The call failed
     */
    FAILED(240);

    /**
     * Codes 100–130 are in-progress states and 200–240 are final states. INVALID is 0.
     */
    private int code;

    CallState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Find the {@link CallState} which has the given code
     *
     * @param code the state code
     * @return a valid instance;INVALID if not any
     */
    public static CallState fromCode(int code) {
        // Unknown codes, including 0, map to INVALID rather than null.
        switch (code) {
            case 100:
                return INITIALIZED;
            case 110:
                return RINGING;
            case 120:
                return CONNECTING;
            case 130:
                return CONNECTED;
            case 200:
                return CANCELED;
            case 210:
                return NO_ANSWER;
            case 220:
                return DECLINED;
            case 230:
                return ENDED;
            case 240:
                return FAILED;
            default:
                return INVALID;
        }
    }

    /**
     * True only for the 200-range final states. INVALID and every in-progress state return false.
     */
    public boolean isTerminated() {
        switch (code) {
            case 200:
            case 210:
            case 220:
            case 230:
            case 240:
                return true;
            case 100:
            case 110:
            case 120:
            case 130:
            default:
                return false;
        }
    }
}
