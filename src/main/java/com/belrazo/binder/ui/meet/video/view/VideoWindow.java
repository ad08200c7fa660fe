package com.belrazo.binder.ui.meet.video.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.meet.video.VideoWindowMode;

/**
 * The window the meet's videos are shown in, kept clear of the meet screen's footer by a bottom
 * offset.
 */
public class VideoWindow extends FrameLayout {
    private VideoWindowMode mode = VideoWindowMode.kAVVideoWindowModeNormal;

    public VideoWindow(Context context) {
        super(context);
    }

    public void setVideoWindowMode(VideoWindowMode mode) {
        this.mode = mode;
        requestLayout();
    }

    public VideoWindowMode getVideoWindowMode() {
        return mode;
    }

    public void setBottomOffset(int offset) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), offset);
    }
}
