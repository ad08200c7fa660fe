/*
 * Builds a horizontal row in code. From left to right it holds an image, a weighted title and
 * subtitle column, a right image, a check box, a switch and a disclosure arrow. The images,
 * subtitle, check box and switch start hidden. The setters fill them and show or hide each one,
 * and the getters expose the child views for further styling. The CellView is kept as the tag, so
 * a click handler can find the row's position.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.table.model.CellView;
import com.belrazo.binder.ui.widget.table.model.SwitchMode;

/**
 * A row of a table view: picture, title and subtitle, a right-hand picture, and the accessory (a
 * disclosure arrow or a switch) or a check box.
 */
public class TableViewCell extends LinearLayout {
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView rightImageView;
    private final CheckBox checkBox;
    private final SwitchCompat switchView;
    private final TextView disclosureView;

    public TableViewCell(Context context, CellView cellView) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp of padding on every side, converted to pixels.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setTag(cellView);

        imageView = new ImageView(context);
        imageView.setVisibility(GONE);
        addView(imageView);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        subtitleView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(subtitleView);
        // Width 0 with weight 1 lets the text column take whatever space the wrap-content views
        // leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightImageView = new ImageView(context);
        rightImageView.setVisibility(GONE);
        addView(rightImageView);
        checkBox = new CheckBox(context);
        checkBox.setVisibility(GONE);
        addView(checkBox);
        switchView = new SwitchCompat(context);
        switchView.setVisibility(GONE);
        addView(switchView);
        disclosureView = new TextView(context);
        // A single right-pointing angle quotation mark serves as the disclosure arrow. It is
        // visible until setAccessory hides it.
        disclosureView.setText("\u203A");
        addView(disclosureView);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        // A null or empty subtitle collapses its line, so the title sits alone in the column.
        subtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
        // Resource id 0 means no image and hides the view.
        imageView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRightImage(int resId) {
        rightImageView.setImageResource(resId);
        rightImageView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setAccessory(SwitchMode mode) {
        // The arrow is visible only for DISCLOSURE.
        disclosureView.setVisibility(mode == SwitchMode.DISCLOSURE ? VISIBLE : GONE);
        switchView.setVisibility(mode == SwitchMode.NONE || mode == SwitchMode.SWITCH ? VISIBLE : GONE);
    }

    public void setSwitchOn(boolean on) {
        switchView.setChecked(on);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state is passed on to the switch and check box, because a parent's enabled
        // state does not reach its children.
        super.setEnabled(enabled);
        switchView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public SwitchCompat getSwitchView() {
        return switchView;
    }
}
