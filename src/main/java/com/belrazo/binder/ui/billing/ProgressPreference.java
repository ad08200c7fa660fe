/*
 * A preference row showing a usage bar with right-aligned text and an optional unit label. The
 * setters store the progress, the maximum and the unit resource in fields and then call
 * notifyChanged. onBindViewHolder configures the views from those fields, so values set before the
 * row is shown still appear.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.InvertedTextProgressbar;

public class ProgressPreference extends Preference {

    private InvertedTextProgressbar progressBar;
    private TextView unitView;
    private long progressValue;
    private long maxValue;
    /**
     * String resource id for the unit label; 0 means there is no unit.
     */
    private int unitTextRes;

    public ProgressPreference(Context context) {
        super(context);
        initLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_progress_pref);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        progressBar = (InvertedTextProgressbar) holder.findViewById(R.id.progress);
        if (progressBar != null) {

            // The minimum is fixed at 0, so the bar spans 0 to maxValue. Both longs stay 0 until
            // setProgressValues is called.
            progressBar.setMaxProgress(maxValue);
            progressBar.setMinProgress(0L);

            progressBar.getTextPaint().setTextAlign(Paint.Align.RIGHT);
            progressBar.getTextInvertedPaint().setTextAlign(Paint.Align.RIGHT);

            progressBar.setProgress(progressValue);
        }

        unitView = (TextView) holder.findViewById(R.id.tv_unit);
        if(unitView != null){
            if(unitTextRes != 0) {
                unitView.setText(unitTextRes);
            }
            // INVISIBLE rather than GONE keeps the label's space reserved in the layout when there
            // is no unit.
            unitView.setVisibility(unitTextRes != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Always asks for a rebind, even when the values are unchanged.
     */
    public void setProgressValues(long progress, long max) {
        this.progressValue = progress;
        this.maxValue = max;
        super.notifyChanged();
    }

    public void setUnit(int textResource) {
        this.unitTextRes = textResource;
        super.notifyChanged();
    }
}
