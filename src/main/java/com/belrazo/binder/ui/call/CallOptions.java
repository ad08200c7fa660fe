package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBoard;

/**
 * How a direct call from a binder starts (CallStarter): with audio and/or video, over the PBX
 * (sip) or as a meet call, and the binder it belongs to.
 */
public class CallOptions {

    public static class Params {
        public boolean audio;
        public boolean video;
        public boolean sip;
        public UserBoard binder;
    }
}
