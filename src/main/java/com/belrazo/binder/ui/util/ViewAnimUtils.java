package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Slides a bar (the meet screen's header and footer) in or out.
 */
public final class ViewAnimUtils {
    private static final long DURATION = 200;

    private ViewAnimUtils() {
    }

    /**
     * Moves the view vertically to translationY, then gives it the visibility (it is visible while
     * it slides).
     */
    public static void slideTo(final View view, int translationY, final int visibility) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(translationY).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
            }
        });
    }
}
