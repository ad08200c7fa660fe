/*
 * setText turns a plain string holding a '[' into styled text: TAG finds each tag, opening tags
 * are kept on a list with their output offset, and each matching close applies a span over the
 * text between. Only the text reaches the output, so tag characters vanish; a close with no
 * matching open tag stays as typed. The click listener set in the constructor and each link's
 * ClickableSpan share elementClicked, so a tap on a link is reported as an element click and not
 * also as a text click.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that shows BBCode ([b], [i], [u], [s], [color=..], [url], [url=..], [img]) as styled
 * text. Links and images are elements: a tap on one goes to OnViewClickListener.onElementClick, a
 * tap elsewhere to onTextClick, a long press to onViewLongClick.
 */
public class FlexibleRichTextView extends TextView {
    public static final int DEFAULT_BUTTON_STYLE = 0;
    public static final int FLOW_BUTTON_STYLE = 1;

    /**
     * Group 1 is the slash of a closing tag, group 2 the name and group 3 the value after '=':
     * "[color=red]" gives "", "color", "red" and "[/b]" gives "/", "b", null.
     */
    private static final Pattern TAG = Pattern.compile("\\[(/?)(b|i|u|s|color|url|img)(?:=([^\\]]*))?\\]",
            Pattern.CASE_INSENSITIVE);

    private OnViewClickListener listener;
    private boolean imgClickable;
    private int buttonStyle = DEFAULT_BUTTON_STYLE;
    /**
     * Set by a link's onClick and cleared by the view's click listener, which then skips
     * onTextClick for that tap.
     */
    private boolean elementClicked;

    public interface OnViewClickListener {
        default void onTextClick(View v) {
        }

        default void onViewClick(View v) {
        }

        default void onViewTouch(View v) {
        }

        default boolean onViewLongClick(View v) {
            return false;
        }

        default void onImageClick(ImageView v) {
        }

        default void onElementClick(BBCodeElement element) {
        }
    }

    public FlexibleRichTextView(Context context) {
        this(context, null);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taps reach the OnViewClickListener only through this listener; a later
        // setOnClickListener call would replace it and lose onTextClick and the elementClicked
        // reset.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (elementClicked) {
                    elementClicked = false;
                    return;
                }
                if (listener != null) {
                    listener.onTextClick(v);
                }
            }
        });
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press counts as handled only when a listener exists and returns true;
                // otherwise default handling goes on.
                return listener != null && listener.onViewLongClick(v);
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public void setImgClickable(boolean clickable) {
        this.imgClickable = clickable;
    }

    public void setButtonStyle(int style) {
        this.buttonStyle = style;
    }

    public int getButtonStyle() {
        return buttonStyle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onViewTouch fires once per gesture, on the first finger down; TextView still handles the
        // event, which drives both the click and link taps.
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onViewTouch(this);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Styled text and text with no '[' skip parsing, so a Spanned result set back again is not
        // parsed twice; null passes straight through.
        if (text == null || text instanceof Spanned || text.toString().indexOf('[') < 0) {
            super.setText(text, type);
            return;
        }
        super.setText(parse(text.toString()), BufferType.SPANNABLE);
        // LinkMovementMethod is what lets ClickableSpans react to taps; it is set only here and
        // stays set for later plain text.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static class Open {
        final String tag;
        final String value;
        final int start;

        Open(String tag, String value, int start) {
            this.tag = tag;
            this.value = value;
            this.start = start;
        }
    }

    private CharSequence parse(String source) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        List<Open> open = new ArrayList<>();
        Matcher m = TAG.matcher(source);
        int pos = 0;
        while (m.find()) {
            // Text before each tag is copied as is; a tag that is opened and never closed leaves
            // neither its characters nor a span.
            out.append(source, pos, m.start());
            pos = m.end();
            String tag = m.group(2).toLowerCase();
            if (m.group(1).isEmpty()) {
                open.add(new Open(tag, m.group(3), out.length()));
                continue;
            }
            int i = open.size() - 1;
            // Searching from the newest open tag lets overlapping tags still pair: in
            // "[b][i]x[/b]y[/i]" the [/b] skips the open [i] and closes [b], so bold covers "x"
            // and italic "xy".
            while (i >= 0 && !open.get(i).tag.equals(tag)) {
                i--;
            }
            if (i < 0) {
                // A close with no open tag of its name is kept literally, so a stray "[/u]" shows
                // as typed.
                out.append(m.group());
                continue;
            }
            Open o = open.remove(i);
            // The span ends at the current output length, which excludes all tag text, so spans
            // line up with the visible characters.
            applySpan(out, o, out.length());
        }
        // The text after the last tag is copied too; with no tag matched the whole source comes
        // out unchanged.
        out.append(source, pos, source.length());
        return out;
    }

    private void applySpan(SpannableStringBuilder out, Open o, int end) {
        // Exclusive on both ends, so text later inserted at a span's edge does not take on its
        // style.
        int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        switch (o.tag) {
            case "b":
                out.setSpan(new StyleSpan(Typeface.BOLD), o.start, end, flags);
                break;
            case "i":
                out.setSpan(new StyleSpan(Typeface.ITALIC), o.start, end, flags);
                break;
            case "u":
                out.setSpan(new UnderlineSpan(), o.start, end, flags);
                break;
            case "s":
                out.setSpan(new StrikethroughSpan(), o.start, end, flags);
                break;
            case "color":
                try {
                    // The catch covers both a null value from a bare "[color]" and a string
                    // parseColor rejects, such as "#12".
                    out.setSpan(new ForegroundColorSpan(Color.parseColor(o.value)), o.start, end, flags);
                } catch (RuntimeException e) {
                    // an unknown colour leaves the text as it is
                }
                break;
            default:
                // With images not clickable an [img] gets no span and its enclosed text shows
                // plainly; url is always made clickable.
                if ("img".equals(o.tag) && !imgClickable) {
                    break;
                }
                // The element's text is the visible text the tag enclosed; getValue falls back to
                // it when the tag had no '=' value.
                final BBCodeElement element = new BBCodeElement(o.tag, o.value,
                        out.subSequence(o.start, end).toString());
                out.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The flag is set before the listener call, so the view's click for the
                        // same tap is skipped even when no listener is set.
                        elementClicked = true;
                        if (listener != null) {
                            listener.onElementClick(element);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Links take the view's link colour when it has one, else the paint's own
                        // link colour, and are always underlined.
                        ds.setColor(getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : ds.linkColor);
                        ds.setUnderlineText(true);
                    }
                }, o.start, end, flags);
                break;
        }
    }
}
