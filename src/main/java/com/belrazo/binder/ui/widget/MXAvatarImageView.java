package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

/**
 * A person's (or team's) round picture. setAvatar loads the picture from a local path or URL; with
 * no picture, or until it arrives, the view shows the initials of the given name on a coloured
 * disc. setCornerRadius(0) makes it square; a border, an "external user" badge and a highlight
 * ring can be switched on.
 */
public class MXAvatarImageView extends AppCompatImageView {
    private static final int CIRCLE = -1;
    private static final int[] DISC_COLORS = {
            0xFF5C6BC0, 0xFF26A69A, 0xFFEF6C00, 0xFF8D6E63, 0xFFAB47BC, 0xFF42A5F5
    };

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    private String initials;
    private int cornerRadius = CIRCLE;
    private int borderWidth;
    private boolean presenceVisible;
    private boolean external;
    private boolean highlighted;

    public MXAvatarImageView(Context context) {
        this(context, null);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFDDDDDD);
        badgePaint.setColor(0xFFF5A623);
    }

    /**
     * Shows the picture at path (a file path or URL; none for null or empty) and, without it, the
     * initials of name.
     */
    public void setAvatar(String path, String name) {
        initials = toInitials(name);
        discPaint.setColor(DISC_COLORS[name == null ? 0 : Math.abs(name.hashCode() % DISC_COLORS.length)]);
        if (TextUtils.isEmpty(path)) {
            Glide.with(this).clear(this);
            setImageDrawable(null);
        } else {
            Glide.with(this).load(path).into(this);
        }
        invalidate();
    }

    public void setAvatarPictureResource(int resId) {
        initials = null;
        Glide.with(this).clear(this);
        setImageResource(resId);
    }

    /**
     * 0 for a square picture; the default is a circle.
     */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setColor(color);
        setBorderWidth(width);
    }

    /**
     * The online dot is not drawn unless shown here.
     */
    public void setPresenceVisible(boolean visible) {
        presenceVisible = visible;
        invalidate();
    }

    /**
     * The badge that marks a user from outside the organization.
     */
    public void setExternalIndicator(boolean show) {
        external = show;
        invalidate();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    /**
     * The first letters of the first and last word, upper case; null for no name. A single word of
     * at most two letters is taken as initials already.
     */
    static String toInitials(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        String[] words = name.trim().split("\\s+");
        if (words.length == 1 && words[0].length() <= 2) {
            return words[0].toUpperCase();
        }
        StringBuilder sb = new StringBuilder();
        sb.appendCodePoint(words[0].codePointAt(0));
        if (words.length > 1) {
            sb.appendCodePoint(words[words.length - 1].codePointAt(0));
        }
        return sb.toString().toUpperCase();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        bounds.set(0, 0, w, h);
        clip.reset();
        if (cornerRadius == CIRCLE) {
            clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        } else {
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        if (getDrawable() == null) {
            canvas.drawRect(bounds, discPaint);
            if (initials != null) {
                textPaint.setTextSize(Math.min(w, h) * 0.4f);
                float y = h / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(initials, w / 2, y, textPaint);
            }
        } else {
            super.onDraw(canvas);
        }
        canvas.restore();
        int ring = highlighted ? Math.max(borderWidth, 2) : borderWidth;
        if (ring > 0) {
            borderPaint.setStrokeWidth(ring);
            canvas.drawPath(clip, borderPaint);
        }
        float dot = Math.min(w, h) / 8;
        if (external) {
            canvas.drawCircle(w - dot, h - dot, dot, badgePaint);
        }
        if (presenceVisible) {
            badgePaint.setColor(0xFF4CAF50);
            canvas.drawCircle(w - dot, dot, dot, badgePaint);
            badgePaint.setColor(0xFFF5A623);
        }
    }
}
