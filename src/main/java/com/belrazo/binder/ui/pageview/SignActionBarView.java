/*
 * Custom action bar for the signing screens, inflated from a layout into this LinearLayout. It
 * holds left and right buttons that each have a text and an image form, a plain title, a separate
 * signing-title container and a bookmark icon. setupViews finds the children and applies branding
 * colors once. The show methods then swap which left or right button is visible, and the
 * right-side choice is recorded in textMode and imageMode. hideRightViews and restoreRightViews
 * use those flags to act only on the right button last shown.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.sdk.R;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SignActionBarView extends LinearLayout {
    private View rootView;

    private Button leftTextButton;

    private ImageButton leftImageButton;

    private Button rightTextButton;

    private ImageButton rightImageButton;

    private TextView titleView;

    private TextView signingTitleView;

    private View signTitleContainer;

    private BrandingStateImageView bookmarkView;


    /**
     * The right-side show methods set these two flags together, and they are never both true. Both
     * start false, so hideRightViews and restoreRightViews do nothing until a right view has been
     * shown.
     */
    private boolean textMode;
    private boolean imageMode;

    public SignActionBarView(Context context) {
        super(context);
        setupViews(context);
    }

    public SignActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {

        rootView = LayoutInflater.from(context).inflate(R.layout.sign_action_bar, this);
        leftTextButton = rootView.findViewById(R.id.btn_left_text);
        rightTextButton = rootView.findViewById(R.id.btn_right_text);
        leftImageButton = rootView.findViewById(R.id.btn_left_image);
        rightImageButton = rootView.findViewById(R.id.btn_right_image);
        titleView = rootView.findViewById(R.id.tv_signed_title);
        signingTitleView = rootView.findViewById(R.id.tv_signing_title);
        // The title is ellipsized at the end and kept to one horizontally scrolling line, so a
        // long name is cut off instead of wrapping.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        bookmarkView = rootView.findViewById(R.id.iv_flow_book_mark);
        CalligraphyUtils.applyFontToTextView(context, titleView, "fonts/ProximaNova-Bold.otf");
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);
        signTitleContainer = rootView.findViewById(R.id.sign_title_container);

        // With a customized navigation bar, the foreground color goes to all four buttons and the
        // title. Otherwise the text buttons take branding color 2 and the image buttons the
        // branding filter, while the title keeps its layout color. setRightTextEnabled repeats
        // this rule for the right text button, so the two must change together.
        if (BrandingManager.getInstance().isNavCustomized()) {
            leftTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
            titleView.setTextColor(BrandingManager.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor2());
            rightTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor2());
            rightImageButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            leftImageButton.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        }
    }

    /**
     * Clears compound drawables so an icon from an earlier state does not stay beside the text. It
     * hides the image button so only one left control shows. The tag is stored on the button,
     * where a click listener can read it.
     */
    private void showLeftText(int resId, Object tag) {
        Typeface part1Type = TypefaceUtils.load(this.getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        leftTextButton.setTypeface(part1Type, Typeface.NORMAL);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(resId);
        leftTextButton.setTag(tag);
        leftTextButton.setVisibility(VISIBLE);
        leftImageButton.setVisibility(GONE);
    }

    public void showLeftTextLabel(int resId) {
        showLeftText(resId, null);
    }

    /**
     * Sets only typeface, mode and label; the public callers set visibility afterwards. This
     * variant is bold, showRightTextRegular is regular.
     */
    private void showRightTextTagged(int resId, Object tag) {
        textMode = true;
        imageMode = false;
        Typeface part1Type = TypefaceUtils.load(this.getContext().getAssets(), "fonts/ProximaNova-Bold.otf");
        rightTextButton.setTypeface(part1Type, Typeface.BOLD);

        setRightTextLabel(resId, tag);
    }

    private void showRightTextRegular(int resId, Object tag) {
        textMode = true;
        imageMode = false;
        Typeface part1Type = TypefaceUtils.load(this.getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        rightTextButton.setTypeface(part1Type, Typeface.NORMAL);

        setRightTextLabel(resId, tag);
    }

    /**
     * Shows the right text label in bold.
     *
     * @param resId label res id
     */
    public void showRightTextLabel(int resId) {
        textMode = true;
        imageMode = false;
        showRightTextTagged(resId, null);
        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    /**
     * Switches the right side to image mode, so a later hideRightViews hides the image button and
     * leaves the text button alone.
     */
    public void showRightImage(int resId) {
        textMode = false;
        imageMode = true;

        rightImageButton.setImageResource(resId);
        rightImageButton.setVisibility(VISIBLE);
        rightTextButton.setVisibility(GONE);
    }

    public void showRightText(int resId) {
        textMode = true;
        imageMode = false;
        showRightTextRegular(resId, null);
        rightTextButton.setVisibility(VISIBLE);
        rightImageButton.setVisibility(GONE);
    }

    public void setBookmarkActivated(boolean activated){
        if(bookmarkView != null) {
            bookmarkView.setActivated(activated);
        }
    }

    /**
     * Passes one listener to the bar itself, all four buttons, the bookmark and the title. A
     * single handler therefore receives every click and must branch on the clicked view, for
     * example by its id.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        bookmarkView.setOnClickListener(l);
        titleView.setOnClickListener(l);
    }

    /**
     * Hides the plain title and shows the signing-title container. setTitle does not hide the
     * container again, so switching back also needs setSignTitleContainerVisible(false).
     */
    public void setSignTitle(String text) {
        titleView.setVisibility(GONE);
        signTitleContainer.setVisibility(VISIBLE);
        signingTitleView.setText(text);
    }

    public void setSignTitleOnClickListener(OnClickListener l) {
        if (signTitleContainer != null) {
            signTitleContainer.setOnClickListener(l);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
        titleView.setVisibility(VISIBLE);
    }

    public void setTitleOnClickListener(View.OnClickListener l) {
        if (titleView != null) {
            titleView.setOnClickListener(l);
        }
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSignTitleContainerVisible(boolean visible) {
        signTitleContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A disabled button is greyed with a fixed color. Re-enabling restores the same branding color
     * that setupViews chose.
     */
    public void setRightTextEnabled(boolean enabled) {
        rightTextButton.setEnabled(enabled);
        if(!enabled) {
            rightTextButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.mxGrey20));
        } else {
            if (BrandingManager.getInstance().isNavCustomized()) {
                rightTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            } else {
                rightTextButton.setTextColor(BrandingManager.getInstance().getBrandingColor2());
            }
        }
    }

    private void setRightTextLabel(int resId, Object tag) {
        rightTextButton.setText(resId);
        rightTextButton.setTag(tag);
    }

    /**
     * Goes by the mode flags rather than by current visibility, so restoreRightViews brings back
     * exactly the view last shown. For example, after showRightImage, hide then restore toggles
     * only the image button.
     */
    public void hideRightViews() {
        if (textMode) {
            rightTextButton.setVisibility(GONE);
        }
        if (imageMode) {
            rightImageButton.setVisibility(GONE);
        }
    }

    public void restoreRightViews() {
        if (textMode) {
            rightTextButton.setVisibility(VISIBLE);
        }
        if (imageMode) {
            rightImageButton.setVisibility(VISIBLE);
        }
    }

    public void setBookmarkVisible(boolean visible) {
        if(bookmarkView != null) {
            bookmarkView.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
