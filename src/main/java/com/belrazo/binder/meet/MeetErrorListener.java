package com.belrazo.binder.meet;

/**
 * The listener interface for handle MeetSDK error message
 */
public interface MeetErrorListener {

    /**
     * Invoked when error happens in SDK
     * @param error error code returned from SDK
     * @param description error description
     */
    public void onError(int error, String description);

}
