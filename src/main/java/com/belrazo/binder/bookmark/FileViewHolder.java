/*
 * Bookmark row for file items: it inflates the file details layout through the base class, then
 * shows a title and a file-type icon, taking the title from the page's file name, the page name,
 * the feed title or a link title in that order, and the icon from the activity type or the title's
 * extension.
 */
package com.belrazo.binder.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import org.apache.commons.lang3.StringUtils;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.support.FileTypeHelper;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import com.belrazo.binder.ui.util.FileNameUtil;

class FileViewHolder extends FeedViewHolder {
    private ImageView picView;
    private TextView titleView;
    private ImageView playButton;
    private RelativeLayout picContainer;
    private TextView fileInfoView;

    FileViewHolder(Context context, View itemView, BookmarkAdapter adapter) {
        super(context, itemView, R.layout.partial_file_details, adapter);
        // The preview image and the file info line start hidden.
        picView = itemView.findViewById(R.id.iv_pic_src);
        picView.setVisibility(View.GONE);
        titleView = itemView.findViewById(R.id.tv_title);
        playButton = itemView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = itemView.findViewById(R.id.l_pic_container);
        fileInfoView = itemView.findViewById(R.id.tv_file_info);
        if (fileInfoView != null) {
            fileInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows res as a static icon in the preview image, hides the play button and clears the
     * container background.
     */
    private void inflateStub(int res) {
        if (picView != null) {
            picView.setVisibility(View.VISIBLE);
        }
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        if (picView != null) {
            picView.setImageResource(res);
        }
        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        DecoratedFeed wrappedBookmark = adapter.getItem(position);
        if (wrappedBookmark == null) {
            return;
        }
        Feed feed = wrappedBookmark.getFeed();
        if (feed == null) {
            return;
        }

        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
        // Each empty result moves on to the next source; for example a page without a file and
        // with an empty name falls back to feed.getTitle(), and if that is empty too, to
        // LinkUtil.getTitle(entity), which receives null when the feed has no page.
        String title = "";
        BinderPage entity = feed.getPage();
        if (entity != null) {
            Document2 file = entity.getFile();
            if (file != null) {
                title = file.getName();
            } else {
                title = entity.getName();
            }
        }


        if (StringUtils.isEmpty(title)) {
            title = feed.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = LinkUtil.getTitle(entity);
        }

        titleView.setText(title);
        int activityType = feed.getActivityType();
        int resId = R.drawable.file_type_default;
        // Activity type 300 gets a fixed icon whatever the title; otherwise the final title's
        // extension chooses one, and a null title keeps the default icon.
        if (activityType == 300) {
            resId = R.drawable.file_type_eml;
        } else if (title != null) {
            String name = FileNameUtil.getExtension(title);
            resId = FileTypeHelper.getIconResForExtension(entity, name, false);
        }
        inflateStub(resId);
    }
}
