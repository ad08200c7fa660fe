/*
 * Reads the comment index and x/y coordinates as longs, narrowing each to int, so values beyond
 * int range are truncated.
 */
package com.belrazo.binder.model.entity;

public class AnnotationPosition extends CommentEntry {

    public int getPositionCommentIndex() {
        return (int) getLong("position_comment_index");
    }

    public int getX() {
        return (int) getLong("x");
    }

    public int getY() {
        return (int) getLong("y");
    }
}
