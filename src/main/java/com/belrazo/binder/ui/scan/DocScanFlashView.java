/*
 * A flash mode picker made of an icon that expands or collapses a row of auto, on and off options.
 * Every click goes through updateView, which stores the collapsed state and mode, restyles the
 * icon, background and option labels to match, and notifies the listener only when the mode
 * actually changed. setFlashMode lets the owner apply a mode from outside without changing whether
 * the options are shown. Until updateView first runs, the appearance comes from the inflated
 * layout alone.
 */
package com.belrazo.binder.ui.scan;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 *  The view for flash mode
 */
public class DocScanFlashView extends FrameLayout {
    /**
     * Mode values handed to OnFlashModeChangedListener. The view starts in FLASH_MODE_AUTO.
     */
    private static final int FLASH_MODE_OFF = 0;
    private static final int FLASH_MODE_ON = 1;
    private static final int FLASH_MODE_AUTO = 3;

    /**
     * Receives the new mode value whenever a click or setFlashMode changes it.
     */
    interface OnFlashModeChangedListener {
        void onFlashModeSelected(int mode);
    }

    /**
     * True while the option row is hidden. The view starts collapsed.
     */
    private boolean mCollapsed = true;
    private int mMode = FLASH_MODE_AUTO;

    private ViewGroup mViewGroup;
    private AppCompatImageView mFlashImageView;
    private ViewGroup mFlashOptionsView;

    private TextView mFlashAutoTextView;
    private TextView mFlashOnTextView;
    private TextView mFlashOffTextView;

    private OnFlashModeChangedListener mOnFlashModeChangedListener;

    public DocScanFlashView(Context context) {
        super(context);
        init();
    }

    public DocScanFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocScanFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21) public DocScanFlashView(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflates with this FrameLayout as the attached root, so the views found below are
        // children of this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_scan_flash, this);
        mViewGroup = (ViewGroup) view.findViewById(R.id.scan_flash_group);
        mFlashImageView = (AppCompatImageView) view.findViewById(R.id.scan_flash_image);
        mFlashOptionsView = (ViewGroup) view.findViewById(R.id.scan_flash_options);
        mFlashAutoTextView = (TextView) view.findViewById(R.id.scan_flash_auto);
        mFlashOnTextView = (TextView) view.findViewById(R.id.scan_flash_on);
        mFlashOffTextView = (TextView) view.findViewById(R.id.scan_flash_off);

        // mOnClickListener is already set here, because instance field initializers run before the
        // constructor body calls init.
        mFlashImageView.setOnClickListener(mOnClickListener);
        mFlashAutoTextView.setOnClickListener(mOnClickListener);
        mFlashOnTextView.setOnClickListener(mOnClickListener);
        mFlashOffTextView.setOnClickListener(mOnClickListener);
    }

    /**
     * The icon toggles the option row and keeps the current mode. Choosing an option sets that
     * mode and also collapses the row.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (R.id.scan_flash_image == id) {
                updateView(!mCollapsed, mMode);
            } else if (R.id.scan_flash_auto == id) {
                updateView(true, DocScanFlashView.FLASH_MODE_AUTO);
            } else if (R.id.scan_flash_on == id) {
                updateView(true, DocScanFlashView.FLASH_MODE_ON);
            } else if (R.id.scan_flash_off == id) {
                updateView(true, DocScanFlashView.FLASH_MODE_OFF);
            }
        }
    };

    private void updateView(boolean collapsed, int flashMode) {
        mCollapsed = collapsed;
        boolean flashModeChanged = false;
        // Only a real change triggers the listener. From AUTO, tapping On sets mode 1 and
        // notifies; tapping On again only collapses and restyles, with no call.
        if( mMode != flashMode ) {
            mMode = flashMode;
            flashModeChanged = true;
        }
        boolean flashAuto = (mMode == FLASH_MODE_AUTO);
        boolean flashOn = (mMode == FLASH_MODE_ON);
        boolean flashOff = (mMode == FLASH_MODE_OFF);
        // Off uses a dark background, grey60 icon tint and white labels, while auto and on share a
        // light background, grey90 tint and black labels. The selected option's label is shown in
        // bold below.
        int iconTint = getResources().getColor(flashOff ? R.color.mxGrey60 : R.color.mxGrey90);
        int textColor = getResources().getColor(flashOff? R.color.color_white : R.color.color_black);
        mFlashOptionsView.setVisibility(mCollapsed ? GONE : VISIBLE);
        mViewGroup.setBackgroundResource(flashOff? R.drawable.doc_scan_black_bg : R.drawable.doc_scan_white_bg);
        // Only auto has its own icon. On and off share the flash drawable and differ only in tint
        // and background.
        mFlashImageView.setImageResource(flashAuto ?  R.drawable.flash_auto : R.drawable.flash);
        mFlashImageView.getDrawable().setTint(iconTint);
        mFlashAutoTextView.setTextColor(textColor);
        mFlashOnTextView.setTextColor(textColor);
        mFlashOffTextView.setTextColor(textColor);
        mFlashAutoTextView.setTypeface(flashAuto ? Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
        mFlashOnTextView.setTypeface(flashOn ? Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
        mFlashOffTextView.setTypeface(flashOff ? Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
        if( flashModeChanged && mOnFlashModeChangedListener != null ) {
            mOnFlashModeChangedListener.onFlashModeSelected(mMode);
        }
    }

    /**
     * Keeps the current collapsed state. Passing the current mode only refreshes the styling and
     * does not notify the listener.
     */
    void setFlashMode(int flashMode) {
        updateView(mCollapsed, flashMode);
    }

    void setOnFlashModeChangedListener(OnFlashModeChangedListener onFlashModeChangedListener) {
        this.mOnFlashModeChangedListener = onFlashModeChangedListener;
    }
}
