/*
 * Builds a vertical pen-settings panel entirely in code. The top row holds a label and a seek bar
 * for pen size, and the bottom row holds eight tappable color swatches. User drags on the bar and
 * taps on a swatch are forwarded to one OnPanelListener. setStrokeWidth pushes a width back into
 * the bar and label from outside. The seek bar works in 0..19 while widths seen by the listener
 * and the label are 1..20, so the two always differ by one.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.AppContext;
import com.belrazo.binder.R;

public class MXColorPenPanel extends LinearLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Callback for the host; onSizeChanged receives widths already shifted into the 1..20 range.
     */
    public interface OnPanelListener {
        void onColorSelected(int color);

        void onSizeChanged(int size);
    }

    private LinearLayout colorRow;
    LinearLayout sizeRow;
    private SeekBar sizeBar;
    private TextView sizeLabel;
    private ColorSwatch swatch0;
    private ColorSwatch swatch1;
    private ColorSwatch swatch2;
    private ColorSwatch swatch3;
    private ColorSwatch swatch4;
    private ColorSwatch swatch5;
    private ColorSwatch swatch6;
    private ColorSwatch swatch7;
    /**
     * Each swatch takes its fill from this array by index, but swatches are added from index 7
     * down to 0, so the row shows purple on the left and black on the right.
     */
    public final static int colors[] = {
            0xff202020, // black
            0xff333366, // dark blue
            0xffff0000, // red
            0xff0066de, // blue
            0xffff9900, // orange
            0xff00cc00, // green
            0xffffff00, // yellow
            0xff8b00ff, // purple
    };

    /**
     * When null, swatch taps do nothing at all and bar drags only update the label.
     */
    private OnPanelListener listener;

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public MXColorPenPanel(Context context) {
        super(context);
        initLayout();
    }

    public MXColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public MXColorPenPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * The size row must exist before it is added, so createSizeRow runs first. One LayoutParams
     * instance is shared by both rows, so each gets the same 20 px top and bottom margin, and a
     * later change to it would affect both.
     */
    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        createSizeRow();
        addView(sizeRow);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 20);
        sizeRow.setLayoutParams(params);
        createColorRow();
        addView(colorRow);
        colorRow.setLayoutParams(params);
    }

    private void createSizeRow() {
        sizeRow = new LinearLayout(getContext());
        sizeRow.setOrientation(LinearLayout.HORIZONTAL);
        sizeLabel = new TextView(getContext());
        sizeLabel.setText("Pen Size:");
        sizeRow.addView(sizeLabel);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(20, 0, 20, 0);
        sizeLabel.setLayoutParams(params);
        sizeBar = new SeekBar(getContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        sizeBar.setLayoutParams(params);
        sizeBar.setOnSeekBarChangeListener(this);
        sizeRow.addView(sizeBar);
        // A max of 19 gives 20 positions: progress 0 means width 1 and progress 19 means width 20.
        sizeBar.setMax(19);
    }

    private void createColorRow() {
        colorRow = new LinearLayout(getContext());
        colorRow.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        // Width is WRAP_CONTENT with weight 1 and one params object shared by all eight swatches,
        // so spare width in the row is split equally between them.
        params.weight = 1.0f;

        swatch7 = new ColorSwatch(getContext());
        swatch7.setFilledColor(colors[7]);
        swatch7.setLayoutParams(params);
        colorRow.addView(swatch7);
        swatch7.setOnClickListener(this);

        swatch6 = new ColorSwatch(getContext());
        swatch6.setFilledColor(colors[6]);
        swatch6.setLayoutParams(params);
        colorRow.addView(swatch6);
        swatch6.setOnClickListener(this);

        swatch5 = new ColorSwatch(getContext());
        swatch5.setFilledColor(colors[5]);
        swatch5.setLayoutParams(params);
        colorRow.addView(swatch5);
        swatch5.setOnClickListener(this);

        swatch4 = new ColorSwatch(getContext());
        swatch4.setFilledColor(colors[4]);
        swatch4.setLayoutParams(params);
        colorRow.addView(swatch4);
        swatch4.setOnClickListener(this);

        swatch3 = new ColorSwatch(getContext());
        swatch3.setFilledColor(colors[3]);
        swatch3.setLayoutParams(params);
        colorRow.addView(swatch3);
        swatch3.setOnClickListener(this);

        swatch2 = new ColorSwatch(getContext());
        swatch2.setFilledColor(colors[2]);
        swatch2.setLayoutParams(params);
        colorRow.addView(swatch2);
        swatch2.setOnClickListener(this);

        swatch1 = new ColorSwatch(getContext());
        swatch1.setFilledColor(colors[1]);
        swatch1.setLayoutParams(params);
        colorRow.addView(swatch1);
        swatch1.setOnClickListener(this);

        swatch0 = new ColorSwatch(getContext());
        swatch0.setFilledColor(colors[0]);
        swatch0.setLayoutParams(params);
        colorRow.addView(swatch0);
        swatch0.setOnClickListener(this);
    }

    /**
     * Width w maps to progress w - 1, so 5 puts the bar at 4. SeekBar keeps progress within
     * 0..max, so 25 leaves the bar at 19 while the label still shows 25. The programmatic
     * setProgress reaches onProgressChanged with fromUser false, so the listener is not told about
     * the change.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (sizeBar != null) {
            sizeBar.setProgress(strokeWidth - 1);
        }
        if (sizeLabel != null) {
            sizeLabel.setText(AppContext.getString(R.string.Pen_Size, new Object[]{Integer.valueOf(strokeWidth)}));
        }
    }

    public void setSelectedColor(int color) {
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The cast relies on only the swatches registering this class as click listener, which is the
     * case here. The highlight moves only when a listener is set: every child in the row is
     * unselected first, then the tapped swatch is selected, so at most one is marked.
     */
    @Override
    public void onClick(View widget) {
        if (listener != null) {
            ColorSwatch swatch = (ColorSwatch) widget;
            int color = swatch.getFilledColor();
            listener.onColorSelected(color);
            for (int i = 0; i < colorRow.getChildCount(); i++) {
                colorRow.getChildAt(i).setSelected(false);
            }
            swatch.setSelected(true);
        }
    }

    /**
     * Only user drags reach the listener, while the label follows every change. For example,
     * progress 9 reports and shows size 10.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (listener != null && fromUser) {
            // 1~20
            listener.onSizeChanged(progress + 1);
        }
        if (sizeLabel != null) {
            sizeLabel.setText(AppContext.getString(R.string.Pen_Size, new Object[]{Integer.valueOf(progress + 1)}));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
