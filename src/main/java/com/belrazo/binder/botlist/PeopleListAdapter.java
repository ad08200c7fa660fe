/*
 * Lists contacts as OrderedItem rows with avatar, name, a selection checkbox and a one-line
 * subtitle. newView inflates people_list_item and caches its child views in a PeopleViewHolder
 * tag, and bindView reads that tag and fills it for the current item. The catalog text, call
 * button and status text exist in the layout but are hidden on every bind, and checkbox visibility
 * follows the hideCheckbox flag.
 */
package com.belrazo.binder.botlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class PeopleListAdapter extends BaseContactAdapter<OrderedItem> {
    /**
     * Read in bindView, so a change shows on rows only when they are next bound; the setter
     * requests no refresh.
     */
    private boolean hideCheckbox = false;

    public PeopleListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        OrderedItem item = getItem(position);

        PeopleViewHolder holder = (PeopleViewHolder) view.getTag();
        // Hidden on every bind so a reused view never shows these parts.
        holder.catalogText.setVisibility(View.GONE);
        holder.titleText.setText(item.getName());
        holder.avatar.setCornerRadius(0);
        holder.avatar.setAvatar(item.getPicture(), DisplayNames.getDisplayName(item));
        holder.callButton.setVisibility(View.GONE);
        if (hideCheckbox) {
            holder.checkbox.setVisibility(View.GONE);
        } else {
            holder.checkbox.setVisibility(View.VISIBLE);
        }
        // The checked state mirrors isSelected2 each time, so a recycled row drops the previous
        // item's check.
        holder.checkbox.setChecked(item.isSelected2());
        holder.statusText.setVisibility(View.GONE);
        // Job title and department are joined as "Engineer | Sales" when both are set; if only one
        // is set it is used alone, and with neither the email is used. An empty result hides the
        // line.
        String subTitle = item.getJobTitle();
        String department = item.getDepartment();
        if (!TextUtils.isEmpty(subTitle)) {
            if (!TextUtils.isEmpty(department)) {
                subTitle = String.format("%s | %s", subTitle, department);
            }
        } else if (!TextUtils.isEmpty(department)) {
            subTitle = department;
        } else {
            subTitle = item.getEmail();
        }

        if (!TextUtils.isEmpty(subTitle)) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(subTitle);
        } else {
            holder.subtitleText.setVisibility(View.GONE);
        }
    }

    public void setHideCheckbox(boolean hideCheckbox) {
        this.hideCheckbox = hideCheckbox;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        PeopleViewHolder holder = new PeopleViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
        holder.catalogText = (TextView) view.findViewById(R.id.catalog);
        holder.titleText = (TextView) view.findViewById(R.id.tv_title);

        holder.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.avatar = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        holder.callButton = (ImageButton) view.findViewById(R.id.btn_call);
        holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.statusText = (TextView) view.findViewById(R.id.tv_status);
        // Set once at inflation; bindView hides this view each time.
        holder.statusText.setText(R.string.Pending);

        ViewInjector.inject(this, view);
        view.setTag(holder);
        return view;
    }

    private class PeopleViewHolder {
        TextView catalogText;
        TextView titleText;
        TextView subtitleText;
        MXAvatarImageView avatar;
        ImageButton callButton;
        CheckBox checkbox;
        TextView statusText;
    }
}
