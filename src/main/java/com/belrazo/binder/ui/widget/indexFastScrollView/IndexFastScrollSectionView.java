/*
 * Draws the SectionIndexer's sections as evenly spaced labels down the view and maps a touch
 * position back to a section. setAdapter supplies the sections and setListview the list to scroll.
 * Drawing and touch both read the sections through sections(), which turns a missing indexer or a
 * null array into an empty one. Touches fall through to default handling until both a list and
 * sections exist.
 */
package com.belrazo.binder.ui.widget.indexFastScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The A-Z strip beside a sectioned list: it draws the adapter's sections top to bottom, and a
 * touch or drag on a letter scrolls the list to that section's first row.
 */
public class IndexFastScrollSectionView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    /**
     * Also gives each section's first row for the jump.
     */
    private SectionIndexer indexer;

    public IndexFastScrollSectionView(Context context) {
        this(context, null);
    }

    public IndexFastScrollSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListview(ListView listView) {
        this.listView = listView;
    }

    public void setAdapter(SectionIndexer indexer) {
        this.indexer = indexer;
        invalidate();
    }

    private Object[] sections() {
        Object[] sections = indexer == null ? null : indexer.getSections();
        return sections == null ? new Object[0] : sections;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        // Each label gets an equal band of the padded height. Ascent is negative, so the baseline
        // formula centres the text vertically in its band.
        float height = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
        for (int i = 0; i < sections.length; i++) {
            float y = getPaddingTop() + height * i + (height - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections.length == 0 || listView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float height = getHeight() - getPaddingTop() - getPaddingBottom();
                // Example: with 26 sections in 520 px of content height, a touch 130 px below the
                // padding gives 130/520*26 = 6.5, truncated to section 6.
                int section = (int) ((event.getY() - getPaddingTop()) / height * sections.length);
                // Clamping maps a drag above or below the strip to the first or last section.
                section = Math.max(0, Math.min(sections.length - 1, section));
                listView.setSelection(indexer.getPositionForSection(section));
                return true;
            // Other actions, such as UP, are consumed too, so the whole gesture stays with this
            // view.
            default:
                return true;
        }
    }
}
