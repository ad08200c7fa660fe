package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.ui.bbcode.BBCodeConverter;

import java.util.Map;

/**
 * The text of a comment: its plain text, or its rich text (the BBCode typed, which
 * FlexibleRichTextView shows) as it is or made plain.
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
     * The rich text without its BBCode tags (BBCodeConverter, as the chat makes a message's text),
     * else the plain text.
     */
    public static String toPlainText(CommentEntry comment) {
        if (comment == null) {
            return "";
        }
        String rich = comment.getRichText();
        if (!TextUtils.isEmpty(rich)) {
            for (Map.Entry<String, String> entry : BBCodeConverter.getReplacements().entrySet()) {
                rich = rich.replaceAll(entry.getKey(), entry.getValue());
            }
            return rich.trim();
        }
        String text = comment.getText();
        return text != null ? text : "";
    }

    /**
     * What a message shows and is edited as: the rich text (BBCode), else the plain text.
     */
    public static String format(CommentEntry comment) {
        if (comment == null) {
            return "";
        }
        String rich = comment.getRichText();
        if (!TextUtils.isEmpty(rich)) {
            return rich;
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
