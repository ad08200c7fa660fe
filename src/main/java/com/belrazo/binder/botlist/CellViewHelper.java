/*
 * Builds and fills the rows of the cell lists. Every row variant except the header inflates the
 * same row_cell_menu layout and differs only in padding and background, after which bindViewHolder
 * looks up its child views once and stores them in a CellViewHolder tag. bindRow later copies a
 * CheckableItem into that holder: padding, label, disclosure, colors, provided value, subtitle,
 * icons and switch. Because rows are reused, bindRow sets most properties on every call, and the
 * holder setters tolerate child views that a layout lacks.
 */
package com.belrazo.binder.botlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import android.net.Uri;
import com.belrazo.sdk.R;

public class CellViewHelper {

    /**
     * Headers keep no holder, so the title view is looked up on every bind.
     */
    public static void bindHeader(View view, CheckableItem item) {
        TextView title = (TextView) view.findViewById(R.id.tv_header_title);
        title.setText(item.label);
    }

    public static View createHeaderView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.row_cell_header, null);
    }

    /**
     * Clears all padding and the inner layout's background, so the row shows edge to edge without
     * cell styling.
     */
    public static View createMenuView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        view.setPadding(0, 0, 0, 0);
        View layout = view.findViewById(R.id.layout_row_cell_menu);
        layout.setBackgroundResource(0);
        bindViewHolder(view);
        return view;
    }

    public static View createCellView(Context context) {
        return createCellRow(context, true);
    }

    public static View createPlainCellView(Context context) {
        return createCellRow(context, false);
    }

    /**
     * Only horizontal padding is added; top and bottom become 0 and the inner background stays as
     * inflated.
     */
    public static View createPaddedMenuView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        view.setPadding(padding, 0, padding, 0);
        bindViewHolder(view);
        return view;
    }

    /**
     * padding is a dimen resource id, and 0 selects the default row_cell_padding. Top and bottom
     * are kept, e.g. a row built with applyCellPadding keeps its bottom padding while its sides
     * change.
     */
    private static void applyPadding(Context context, View view, int padding) {
        int hpadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        if (padding != 0) {
            hpadding = context.getResources().getDimensionPixelSize(padding);
        }
        int top = view.getPaddingTop();
        int bottom = view.getPaddingBottom();
        view.setPadding(hpadding, top, hpadding, bottom);
    }

    /**
     * The holder must be the one bindViewHolder attached to this same view, since its fields point
     * at this view's children.
     */
    public static void bindRow(View view, CellViewHolder holder, CheckableItem item, boolean divider) {
        Context context = view.getContext();
        // The item's paddingRes is a dimen resource id for the horizontal padding.
        applyPadding(context, view, item.getPaddingRes());
        if (item.getTitle() != null) {
            holder.labelText.setText(item.getTitle());
            View disclosureView = holder.disclosureView;

            if (item.isSelectable()) {
                // A non-zero disclosureResId is a drawable resource id for the disclosure
                // background; 0 keeps the current one.
                if (item.getDisclosureResId() != 0) {
                    disclosureView.setBackgroundResource(item.getDisclosureResId());
                }
                disclosureView.setVisibility(View.VISIBLE);
            } else {
                disclosureView.setVisibility(View.GONE);
            }
        }

        // The text color is a color int, and 0 falls back to black, so a color value of 0
        // cannot be chosen.
        if (item.getTextColor() != 0) {
            holder.labelText.setTextColor(item.getTextColor());
        } else {
            holder.labelText.setTextColor(Color.BLACK);
        }

        // The gravity value holds gravity flags. With 0 the gravity is left as is, so a
        // reused row keeps its earlier gravity.
        if (item.getGravity() != 0) {
            holder.labelText.setGravity(item.getGravity());
        }

        // Runs whether or not the title is null, so a null title leaves an empty label and the
        // disclosure still follows isSelectable.
        holder.labelText.setText(item.getTitle());
        // The item's subtitle goes to the provided value text in a fixed blue, and its description
        // goes to the subtitle view; a null value hides the matching view.
        holder.setProvidedValue(item.getSubtitle());
        int visibility = item.isSelectable() ? View.VISIBLE : View.GONE;
        holder.disclosureView.setVisibility(visibility);
        if (item.getDisclosureResId() != 0) {
            holder.disclosureView.setBackgroundResource(item.getDisclosureResId());
        }

        holder.setSubtitle(item.getDescription());

        // An icon URI is shown here before the priority chain below, which may then replace the
        // image with iconResource.
        if (item.getIconUri() != null) {
            holder.setIconUri(item.getIconUri());
        }

        // Icon priority: iconResource first, then iconUri, then iconResId. If none
        // is set, the icon is hidden.
        if (item.getIconResource() != 0) {
            holder.setIconResource(item.getIconResource());
            holder.setIconVisible(true);
        } else {
            if (item.getIconUri() != null) {
                holder.setIconUri(item.getIconUri());
                holder.setIconVisible(true);
            } else if (item.getIconResId() != 0) {
                holder.setIconResource(item.getIconResId());
                holder.setIconVisible(true);
            } else {
                holder.setIconVisible(false);
            }
        }
        // providedIconResId is a drawable resource id for the provided icon, and 0 hides
        // it.
        if (item.getProvidedIconResId() == 0) {
            holder.providedIcon.setVisibility(View.GONE);
        } else {
            holder.providedIcon.setVisibility(View.VISIBLE);
            holder.providedIcon.setBackgroundResource(item.getProvidedIconResId());
        }

        if (item.getControlType() == CheckableItem.ControlType.Switch) {
            holder.switchButton.setVisibility(View.VISIBLE);
            // The listener is cleared before setSwitchChecked, so setChecked calls no listener,
            // and the item's own listener (possibly none) is attached afterwards.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.setSwitchChecked(item.isChecked());
            holder.switchButton.setOnCheckedChangeListener(item.getCheckedChangeListener());
        } else {
            holder.switchButton.setVisibility(View.GONE);
        }

    }

    /**
     * Gives the same row as createCellRow with center set to true.
     */
    public static View createDisclosureView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View layout = view.findViewById(R.id.layout_row_cell_menu);
        if (Build.VERSION.SDK_INT >= 19) {
            layout.setBackgroundResource(R.drawable.cell);
            applyCellPadding(context, view);
        } else {
            applyCellPadding(context, view);
        }
        bindViewHolder(view);
        return view;
    }

    /**
     * Sides get row_cell_padding, top 0 and bottom row_cell_top_padding.
     */
    private static void applyCellPadding(Context context, View view) {
        int hpadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        int top = 0;
        int vpadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
        view.setPadding(hpadding, top, hpadding, vpadding);
    }

    /**
     * With center true, API 19 and up gets the cell background plus padding, and older versions
     * get padding only. With center false, API 19 and up gets the cell_top background with the
     * inflated padding left alone, and older versions get padding only.
     */
    protected static View createCellRow(Context context, boolean center) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View layout = view.findViewById(R.id.layout_row_cell_menu);
        if (center) {
            if (Build.VERSION.SDK_INT >= 19) {
                layout.setBackgroundResource(R.drawable.cell);
                applyCellPadding(context, view);
            } else {
                applyCellPadding(context, view);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                layout.setBackgroundResource(R.drawable.cell_top);
            } else {
                applyCellPadding(context, view);
            }
        }
        bindViewHolder(view);
        return view;
    }

    /**
     * Must run once after inflating, since bindRow and CellListAdapter read this tag back; an id
     * missing from the layout leaves its field null because findViewById returns null.
     */
    public static void bindViewHolder(View view) {
        CellViewHolder sp = new CellViewHolder();
        sp.labelText = (TextView) view.findViewById(R.id.tv_row_label);
        sp.providedValueText = (TextView) view.findViewById(R.id.tv_row_provided_value);
        sp.disclosureView = view.findViewById(R.id.iv_disclosure_row_simple_text);
        sp.iconView = (ImageView) view.findViewById(R.id.iv_icon);
        sp.subtitleText = (TextView) view.findViewById(R.id.tv_row_subtitle);
        sp.leftIndicator = (ImageView) view.findViewById(R.id.iv_left_indicator);
        sp.providedIcon = (ImageView) view.findViewById(R.id.iv_provided_icon);
        sp.switchButton = (SwitchCompat) view.findViewById(R.id.btn_switch);
        view.setTag(sp);
    }

    /**
     * Fields may be null when the layout lacks the view; the setters below check their view first,
     * while bindRow uses labelText, disclosureView, providedIcon and switchButton directly.
     */
    public static class CellViewHolder {
        public TextView labelText;
        public View disclosureView;
        public TextView providedValueText;
        public ImageView iconView;
        public TextView subtitleText;
        public ImageView leftIndicator;
        public ImageView providedIcon;
        public SwitchCompat switchButton;

        /**
         * Null hides the view instead of clearing its text, so a reused row does not keep showing
         * the last value.
         */
        public void setProvidedValue(CharSequence providedValue) {
            if (providedValueText != null) {
                if (providedValue != null) {
                    providedValueText.setText(providedValue);
                    providedValueText.setTextColor(Color.rgb(33, 63, 125));
                    providedValueText.setVisibility(View.VISIBLE);
                } else {
                    providedValueText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Does nothing on a null URI, leaving the earlier image and visibility as they were.
         */
        public void setIconUri(CharSequence imageUri) {
            if (iconView != null && imageUri != null) {
                iconView.setImageURI(Uri.parse(imageUri.toString()));
                iconView.setVisibility(View.VISIBLE);
            }
        }

        public void setSubtitle(CharSequence subtitle) {
            if (subtitleText != null) {
                if (subtitle != null) {
                    subtitleText.setText(subtitle);
                    subtitleText.setVisibility(View.VISIBLE);
                } else {
                    subtitleText.setVisibility(View.GONE);
                }
            }
        }

        public void setIconVisible(boolean visible) {
            if (iconView != null) {
                iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * On API 29 and up with dark mode on, force dark is turned off for this view and the image
         * is tinted white; in other cases the color filter is not touched here.
         */
        public void setIconResource(int imageResource) {
            if (iconView != null) {
                iconView.setImageResource(imageResource);

                // Android 10
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        && KeyboardUtils.isDarkModeEnabled(BinderSdkManager.getAppContext())) {
                    iconView.setForceDarkAllowed(false);
                    iconView.setColorFilter(Color.WHITE);
                }
            }
        }

        /**
         * Callers clear the switch listener first, as bindRow does, when the change must not be
         * reported.
         */
        public void setSwitchChecked(boolean checked) {
            if (switchButton != null) {
                switchButton.setChecked(checked);
            }
        }
    }
}
