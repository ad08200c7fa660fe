/*
 * Custom navigation bar for the call log screen. The constructor inflates the bar's layout into
 * this LinearLayout, looks up its buttons, title and voice mail badge, and colors them from
 * BrandingManager. Callers then switch the left and right slots between image, text and hidden
 * states, set the title and drive the voice mail badge. A single listener given to
 * setOnClickListener reaches the bar and five buttons, so the handler tells them apart by view id.
 * The oval badge background is built once and kept for reuse.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.BadgeView;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class CallLogActionBarView extends LinearLayout {
    private ImageButton voiceMailButton;
    private BadgeView voiceMailBadge;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private View headerView;

    private TextView titleView;
    private View rootView;
    private View leftContainer;
    private View rightContainer;
    private Button leftTextButton;
    private Button rightTextButton;
    private ProgressBar rightProgress;
    private ShapeDrawable badgeBackground;
    private View badgeIndicator;

    public CallLogActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public CallLogActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        // Passing this as the parent attaches the inflated children directly to this layout, so
        // rootView is this view itself and later lookups search its children.
        rootView = factory.inflate(R.layout.calllog_action_bar, this);
        leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
        rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);
        voiceMailButton = (ImageButton) rootView.findViewById(R.id.btn_voice_mail);
        voiceMailBadge = (BadgeView) rootView.findViewById(R.id.tv_badge);
        badgeIndicator = rootView.findViewById(R.id.badge_indicator);
        // The badge indicator must be looked up before this call, because updateBadgeBackground
        // sets its background; here it becomes a 9 dp circle in the danger color.
        updateBadgeBackground(9, BinderSdkManager.getColor(R.color.mxColorDanger));
        rightProgress = (ProgressBar) rootView.findViewById(R.id.btn_right_progressbar);
        leftContainer = rootView.findViewById(R.id.view_left);
        rightContainer = rootView.findViewById(R.id.view_right);

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        // Together with the single-line and horizontal-scrolling settings below, a long title
        // stays on one line and is cut with an ellipsis at its end.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        CalligraphyUtils.applyFontToTextView(context, titleView, "fonts/ProximaNova-Bold.otf");
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);
        headerView = rootView.findViewById(R.id.action_bar_header);
        headerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());

        // With customized navigation colors the title is tinted too; otherwise only the buttons
        // are tinted and the title keeps the color it already had.
        if (BrandingManager.getInstance().isNavCustomized()) {
            leftTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            rightTextButton.setTextColor(BrandingManager.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(BrandingManager.getInstance().getNavFgColorFilter());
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
     * This also hides the right progress bar. It does not touch leftContainer, so after
     * hideLeftContainer the image stays invisible until showLeftContainer runs.
     */
    public void showLeftImage(int resId) {
        leftImageButton.setImageResource(resId);
        leftImageButton.setVisibility(View.VISIBLE);
        leftTextButton.setVisibility(View.GONE);
        rightProgress.setVisibility(View.GONE);
    }

    /**
     * Besides swapping the text and progress for the image, this makes rightContainer visible
     * again and so undoes hideRightContainer.
     */
    public void showRightImage(int imageId) {
        rightImageButton.setImageResource(imageId);
        rightImageButton.setVisibility(View.VISIBLE);
        rightTextButton.setVisibility(View.GONE);
        rightProgress.setVisibility(View.GONE);
        rightContainer.setVisibility(View.VISIBLE);
    }

    public void hideLeftContainer() {
        leftContainer.setVisibility(View.INVISIBLE);
    }

    public void hideRightContainer() {
        rightContainer.setVisibility(View.INVISIBLE);
    }

    public void showLeftContainer() {
        leftContainer.setVisibility(View.VISIBLE);
    }


    /**
     * The same listener goes to the bar and to five buttons, and CallLogFragment.onClick tells
     * them apart by getId.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
        voiceMailButton.setOnClickListener(l);
    }

    public void setTitle(int title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }


    // Counts of zero or above 9 show only the dot indicator instead of a number.
    public void setVoiceMailBadge(int count) {
        // For example, 3 shows the number and hides the dot, while 0 or 12 clear the text and show
        // the dot. Negative counts take the number branch.
        if (count > 9 || count == 0) {
            voiceMailBadge.setText("");
            badgeIndicator.setVisibility(View.VISIBLE);
        } else {
            voiceMailBadge.setBadgeCount(count);
            badgeIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Showing makes the dot visible even for a count from 1 to 9, so setVoiceMailBadge must run
     * afterwards to get the number-only state back.
     */
    public void setVoiceMailVisible(boolean visible) {
        voiceMailBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
        badgeIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        voiceMailButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first call builds the drawable, so later calls with another size or color reuse it
     * unchanged. The size goes through dpToPx, so 9 becomes 9 dp at the screen's density.
     */
    private void updateBadgeBackground(int pixels, int color) {
        if (badgeBackground == null) {
            OvalShape ovalShape = new OvalShape();
            badgeBackground = new ShapeDrawable(ovalShape);

            int size = NavigationUtils.dpToPx(getContext(), pixels);

            badgeBackground.setIntrinsicWidth(size);
            badgeBackground.setIntrinsicHeight(size);
            badgeBackground.getPaint().setColor(color);
        }

        badgeIndicator.setBackgroundDrawable(badgeBackground);
    }
}
