package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.meet.video.view.VideoWindow;

/**
 * The in-meet screen's video panel: it holds the meet's video window (MeetManager's) while the
 * panel shows. Taps and the video's size changes go to the screen, the parent fragment, which is
 * the panel's Listener.
 */
public class MeetVideoFragment extends Fragment {

    public interface Listener {
        void onSingleTapped();

        void onCameraSwitched();

        void onVideoSizeChanged(int width, int height);
    }

    private FrameLayout videoHolder;
    /** The panel was restored with the screen: the video window is put back when the panel resumes. */
    private boolean restored;

    private final View.OnLayoutChangeListener sizeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            int height = bottom - top;
            Listener listener = getListener();
            if (listener != null && (width != oldRight - oldLeft || height != oldBottom - oldTop)) {
                listener.onVideoSizeChanged(width, height);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoHolder = new FrameLayout(inflater.getContext());
        videoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Listener listener = getListener();
                if (listener != null) {
                    listener.onSingleTapped();
                }
            }
        });
        return videoHolder;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (restored) {
            restored = false;
            onShow();
        }
    }

    @Override
    public void onDestroyView() {
        VideoWindow window = MeetManager.getInstance().getVideoWindow();
        if (window != null && window.getParent() == videoHolder) {
            window.removeOnLayoutChangeListener(sizeListener);
            videoHolder.removeView(window);
        }
        videoHolder = null;
        super.onDestroyView();
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    /** The video panel is shown: the meet's video window moves into it (out of where it was). */
    public void onShow() {
        VideoWindow window = MeetManager.getInstance().getVideoWindow();
        if (videoHolder == null || window == null || window.getParent() == videoHolder) {
            return;
        }
        ViewParent parent = window.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(window);
        }
        window.addOnLayoutChangeListener(sizeListener);
        videoHolder.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private Listener getListener() {
        Fragment parent = getParentFragment();
        return parent instanceof Listener ? (Listener) parent : null;
    }
}
