package com.belrazo.binder.ui.meet.video;

/** How the meet's video window is laid out; the meet screen sets it back to normal when the video panel shows. */
public enum VideoWindowMode {
    kAVVideoWindowModeNormal
}
