/*
 * Lists binders that are similar to the invitee set. Each row shows a cover built from the
 * binder's local cover path, a display name and a marker for external binders. newView inflates a
 * row and stores a holder in its tag, and bindView fetches the holder back and fills it.
 * ReviewFragment supplies the items through setItems and handles clicks on them.
 */
package com.belrazo.binder.ui.timeline.review;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.io.File;

public class SimilarBinderAdapter extends ListAdapter2<UserBoard> {

    public SimilarBinderAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBoard binder = super.getItem(position);
        SimilarBinderViewHolder holder = (SimilarBinderViewHolder) view.getTag();
        holder.bind(binder);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_similar_binder, parent, false);
        view.setTag(new SimilarBinderViewHolder(view));
        return view;
    }

    private class SimilarBinderViewHolder {
        private BinderCoverContainer coverView;
        private TextView nameView;
        private ImageView externalIndicator;
        /**
         * The binder last bound to this row, from which the name is read.
         */
        private UserBoard binder;

        public SimilarBinderViewHolder(View view) {
            coverView = view.findViewById(R.id.iv_binder_cover);
            nameView = view.findViewById(R.id.tv_binder_name);
            externalIndicator = view.findViewById(R.id.external_indicator);
        }

        public void bind(UserBoard binder) {
            this.binder = binder;
            // The cover path is treated as a local file path, and Uri.fromFile turns it into a
            // file: URI.
            coverView.setCoverUri(Uri.fromFile(new File(binder.getCoverPath())));
            nameView.setText(SessionUtils.getDisplayName(this.binder));
            // The indicator shows only for binders that report isExternal, and is GONE otherwise.
            externalIndicator.setVisibility(binder.isExternal() ? View.VISIBLE : View.GONE);
        }
    }
}
