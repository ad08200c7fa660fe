package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;

/**
 * The screens' title bar: a left text or image button, a title, and a right text button, image
 * button or custom layout. The buttons keep the ids btn_left_text, btn_left_image,
 * btn_right_text and btn_right_image, which the click listener tells apart.
 */
public class ActionBarView extends LinearLayout {
    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    private ViewGroup rightContainer;
    private View rightCustomView;
    private TextView titleView;

    public ActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.action_bar_view, this);
        leftTextButton = rootView.findViewById(R.id.btn_left_text);
        leftImageButton = rootView.findViewById(R.id.btn_left_image);
        rightTextButton = rootView.findViewById(R.id.btn_right_text);
        rightImageButton = rootView.findViewById(R.id.btn_right_image);
        rightContainer = rootView.findViewById(R.id.view_right);
        titleView = rootView.findViewById(R.id.tv_title);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
    }

    /**
     * Lets the fragment on top set the bar up.
     */
    public void setActionBarConfiguration(ActionBarConfig config) {
        config.configure(this);
    }

    /**
     * One listener serves all buttons; it tells them apart by view id.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setLeftButtonText(int resId) {
        setLeftButtonText(getContext().getText(resId));
    }

    public void setLeftButtonText(CharSequence text) {
        leftTextButton.setText(text);
        leftTextButton.setVisibility(View.VISIBLE);
        leftImageButton.setVisibility(View.GONE);
    }

    /**
     * Shows the left text button again; one that never had a text reads Back.
     */
    public void showLeftButton() {
        if (TextUtils.isEmpty(leftTextButton.getText())) {
            leftTextButton.setText(R.string.Back);
        }
        leftTextButton.setVisibility(View.VISIBLE);
    }

    public void hideLeftButton() {
        leftTextButton.setVisibility(View.GONE);
        leftImageButton.setVisibility(View.GONE);
    }

    public void setRightButtonText(int resId) {
        setRightButtonText(getContext().getText(resId));
    }

    public void setRightButtonText(CharSequence text) {
        rightTextButton.setText(text);
        rightTextButton.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.GONE);
        showRightContainer(rightTextButton);
    }

    public void setRightImageButton(int resId) {
        rightImageButton.setImageResource(resId);
        rightImageButton.setVisibility(View.VISIBLE);
        rightTextButton.setVisibility(View.GONE);
        showRightContainer(rightImageButton);
    }

    public void setRightImageButton(int resId, int padding) {
        setRightImageButton(resId);
        setRightImageButtonPadding(padding);
    }

    public void setRightImageButtonPadding(int padding) {
        rightImageButton.setPadding(padding, padding, padding, padding);
    }

    /**
     * Puts a layout of the caller's in place of the right buttons.
     */
    public void setRightCustomizeLayout(View view) {
        if (rightCustomView != null) {
            rightContainer.removeView(rightCustomView);
        }
        rightCustomView = view;
        rightTextButton.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.GONE);
        rightContainer.addView(view);
        rightContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the right side again as it was last set up.
     */
    public void showRightButton() {
        rightContainer.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        rightContainer.setVisibility(View.GONE);
    }

    public void setRightButtonTextEnable(boolean enabled) {
        rightTextButton.setEnabled(enabled);
        rightTextButton.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public void setRightButtonTextColor(int color) {
        rightTextButton.setTextColor(color);
    }

    /**
     * Clears the title and hides both sides, so a fragment starts from an empty bar.
     */
    public void reset() {
        titleView.setText("");
        hideLeftButton();
        if (rightCustomView != null) {
            rightContainer.removeView(rightCustomView);
            rightCustomView = null;
        }
        setRightButtonTextEnable(true);
        rightTextButton.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.GONE);
        hideRightButton();
    }

    private void showRightContainer(View shown) {
        if (rightCustomView != null) {
            rightCustomView.setVisibility(View.GONE);
        }
        shown.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(View.VISIBLE);
    }
}
