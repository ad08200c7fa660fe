/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk;

/** An error code and message reported by a meet operation. */
public class MeetError {
    private final int errorCode;
    private final String errorMessage;

    public MeetError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "MeetError{" + errorCode + ", " + errorMessage + "}";
    }
}
