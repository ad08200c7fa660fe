/*
 * Replacement for the Skeleton library (com.ethanhua:skeleton, not on Maven Central): while a list
 * loads, its container shows a placeholder layout instead of its content; hide() brings the
 * content back. Written from the callers; no shimmer animation.
 */
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void hide();
}
