/*
 * Stand-in for the meet SDK (com.belrazo.meetsdk: audio, video, screen share, VoIP), which can't be had.
 * A plain replacement that lets the project's code run; the meets themselves are data in the core replacement.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.app.Fragment;

/** A share (screen or pages) of the running meet; its fragment shows what is shared. None is ever running here. */
public interface ShareSession {
    Fragment createFragment();
}
