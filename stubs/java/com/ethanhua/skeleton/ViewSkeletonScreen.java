/*
 * Replacement for the Skeleton library (com.ethanhua:skeleton, not on Maven Central): while a list
 * loads, its container shows a placeholder layout instead of its content; hide() brings the
 * content back. Written from the callers; no shimmer animation.
 */
package com.ethanhua.skeleton;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewSkeletonScreen implements SkeletonScreen {
    private final ViewGroup container;
    private final View skeleton;
    private int[] visibilities;

    private ViewSkeletonScreen(Builder builder) {
        // Unlike the library, which swaps the bound view for the placeholder in its parent and
        // uses the colour for shimmer, this needs a ViewGroup, hides its children and uses the
        // colour as background.
        container = (ViewGroup) builder.view;
        skeleton = LayoutInflater.from(container.getContext()).inflate(builder.layout, container, false);
        skeleton.setBackgroundColor(ContextCompat.getColor(container.getContext(), builder.color));
    }

    private void show() {
        visibilities = new int[container.getChildCount()];
        for (int i = 0; i < visibilities.length; i++) {
            visibilities[i] = container.getChildAt(i).getVisibility();
            container.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        container.addView(skeleton);
    }

    @Override
    public void hide() {
        if (skeleton.getParent() == container) {
            container.removeView(skeleton);
            for (int i = 0; i < visibilities.length && i < container.getChildCount(); i++) {
                container.getChildAt(i).setVisibility(visibilities[i]);
            }
        }
    }

    public static class Builder {
        private final View view;
        private int layout;
        private int color;

        Builder(View view) {
            this.view = view;
        }

        public Builder load(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
