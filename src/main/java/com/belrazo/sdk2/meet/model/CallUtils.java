/*
 * Lets code outside this package reach Call's package-private log, resolved flag and peer setter;
 * a null call gives null, false or no action.
 */
package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.sdk.common.model.User;

public class CallUtils {

    public static UserCallLog getCallLog(Call call) {
        if (call == null) {
            return null;
        }
        return call.getCallLog();
    }

    public static boolean isPeerResolved(Call call) {
        return call != null && call.isPeerResolved();
    }

    public static void setPeer(Call call, User peer) {
        if (call != null) {
            call.setPeer(peer);
        }
    }
}
