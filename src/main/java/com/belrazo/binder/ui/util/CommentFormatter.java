package com.belrazo.binder.ui.util;

import android.text.Html;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.CommentEntry;

/**
 * The text of a comment: its plain text, or its rich text (HTML) made plain or shown styled.
 */
public final class CommentFormatter {

    private CommentFormatter() {
    }

    /**
     * The plain text, else the rich text without its markup; "" for no comment.
     */
    public static String getText(CommentEntry comment) {
        if (comment == null) {
            return "";
        }
        String text = comment.getText();
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return toPlainText(comment);
    }

    /**
     * The rich text without its markup, else the plain text.
     */
    @SuppressWarnings("deprecation")
    public static String toPlainText(CommentEntry comment) {
        if (comment == null) {
            return "";
        }
        String rich = comment.getRichText();
        if (!TextUtils.isEmpty(rich)) {
            return Html.fromHtml(rich).toString().trim();
        }
        String text = comment.getText();
        return text != null ? text : "";
    }

    /**
     * What a message shows: the rich text styled, else the plain text.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence format(CommentEntry comment) {
        if (comment == null) {
            return "";
        }
        String rich = comment.getRichText();
        if (!TextUtils.isEmpty(rich)) {
            return Html.fromHtml(rich);
        }
        String text = comment.getText();
        return text != null ? text : "";
    }

    /**
     * A comment with neither text nor rich text that shows anything.
     */
    public static boolean isBlank(CommentEntry comment) {
        return comment == null || TextUtils.isEmpty(getText(comment).trim());
    }
}
