package app.meet.calls;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * Calls from the user's PBX call log: new incoming ones, and every change to the log.
 */
public interface CallListener {
    void onIncomingCalls(List<Call> calls);

    void onCallsUpdated(List<Call> calls);
}
