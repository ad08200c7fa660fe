/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.Camera;

/** The meet's video (camera and the participants' videos). None is ever running here. */
public interface VideoSession {
    Camera getCurrentCamera();
}
