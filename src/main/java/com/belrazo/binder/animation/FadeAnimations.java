/*
 * Builds alpha animations that fade a view in and out, and combines them into a "flash" that shows
 * a view, fades it in, fades it out after a pause, then hides it. createFadeSequence pairs a
 * fade-in with a fade-out whose start offset is pushed past the end of the fade-in. flashView
 * plays both together in one AnimationSet, with a listener that switches the view's visibility at
 * the start and end.
 */
package com.belrazo.binder.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

public class FadeAnimations {
    public static Animation createFadeIn(long duration, long startOffset) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        return animation;
    }

    /**
     * The fade-out is offset by the whole fade-in plus the delay. With duration 500 and delay
     * 1000, the fade-in runs from 0 to 500 ms and the fade-out runs from 1500 to 2000 ms, leaving
     * a 1000 ms gap between them.
     */
    public static Animation[] createFadeSequence(long duration, long delay) {
        return new Animation[]{createFadeIn(duration, 0), createFadeOut(duration, delay + duration)};
    }

    public static Animation createFadeOut(long duration, long startOffset) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        return animation;
    }

    public static void flashView(final View view, long delay) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            AnimationSet animation = new AnimationSet(true);
            // Each fade lasts a fixed 500 ms, so with delay d the whole flash takes 1000 + d ms.
            // For example, a delay of 0 gives a flash of 1000 ms.
            Animation[] animationSequence = createFadeSequence(500, delay);
            animation.addAnimation(animationSequence[0]);
            animation.addAnimation(animationSequence[1]);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE rather than INVISIBLE, so after the flash the view also gives up its
                    // layout space; a null view skips all of this, so nothing is animated or
                    // hidden.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            view.startAnimation(animation);
        }
    }
}
