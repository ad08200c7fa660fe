/*
 * Fills a signature-style feed row inside the shared FeedViewHolder layout. The constructor looks
 * up the partial_signature_details views and hides the header, file info, buttons, thumbnail and
 * divider. bind then reveals the header, the inherited name-and-time view and the spacer, and
 * writes the feed's file name as the title. setSignature is a separate entry point that shows the
 * thumbnail and overwrites the title with the signature's own name, so whichever of bind or
 * setSignature runs last decides the title text.
 */
package com.belrazo.binder.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.support.FileTypeHelper;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

class SignatureDetailsHolder extends FeedViewHolder {
    private final static String TAG = SignatureDetailsHolder.class.getSimpleName();

    private ViewGroup container;
    private final View signHeader;
    private final TextView titleText;
    private final LinearLayout signeeListLayout;
    private TextView fileInfoText;
    private final View buttonsLayout;
    private final ImageView thumbnailView;
    private final Button declineButton;
    private final Button signButton;
    private Button waitingToSignButton;
    private final View divider;
    private final Space spacer;

    SignatureDetailsHolder(Context context, View view, BookmarkAdapter adapter) {
        super(context, view, R.layout.partial_signature_details, adapter);
        container = view.findViewById(R.id.layout_sign_info);
        signHeader = view.findViewById(R.id.sign_header);
        // Hidden until bind runs, so a holder that is created but not yet bound shows no header.
        signHeader.setVisibility(View.GONE);
        fileInfoText = view.findViewById(R.id.tv_file_info);
        if (fileInfoText != null) {
            fileInfoText.setVisibility(View.GONE);
        }

        titleText = view.findViewById(R.id.tv_title);

        signeeListLayout = view.findViewById(R.id.layout_signee_list);
        // Returning true marks every long press on the signee list as handled, so the press
        // triggers nothing further.
        signeeListLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        buttonsLayout = view.findViewById(R.id.layout_buttons);
        // Buttons, thumbnail and divider start hidden. bind never shows the buttons or the
        // divider, and only setThumbnail makes the thumbnail visible.
        buttonsLayout.setVisibility(View.GONE);
        thumbnailView = view.findViewById(R.id.iv_pic_src);
        thumbnailView.setVisibility(View.GONE);

        declineButton = view.findViewById(R.id.btn_decline);
        signButton = view.findViewById(R.id.btn_sign);
        waitingToSignButton = view.findViewById(R.id.btn_waiting_to_sign);

        this.divider = view.findViewById(R.id.divider1);
        this.divider.setVisibility(View.GONE);

        this.spacer = view.findViewById(R.id.space1);
    }

    /**
     * Shows the thumbnail view and fills it from the file's page image through ImageLoader, or
     * with the FileTypeHelper icon for the file's type when the file has no page. A null file only
     * logs a warning and leaves the view as it was.
     */
    private void setThumbnail(SignatureFile file) {
        if (file == null) {
            Log.w(TAG, "showPageThumbnail: no base object!");
            return;
        }

        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.VISIBLE);
        }

        BinderPage binderPage = file.getPage();
        if (binderPage == null) {
            if (file != null) {
                thumbnailView.setImageResource(FileTypeHelper.getFileIconRes(file, false));
            } else {
                thumbnailView.setImageResource(R.drawable.file_type_default_large);
            }
        } else {
            ImageLoader.load(binderPage, thumbnailView);
        }
    }

    @Override
    public void bind(int position) {
        super.bind(position);
        DecoratedFeed holder = adapter.getItem(position);
        // A missing DecoratedFeed or Feed returns before any visibility change, so the header
        // keeps whatever state the holder already had.
        if (holder == null) {
            return;
        }
        Feed feed = holder.getFeed();
        if (feed == null) {
            return;
        }

        if (signHeader != null) {
            signHeader.setVisibility(View.VISIBLE);
        }

        if (nameAndTime != null) {
            nameAndTime.setVisibility(View.VISIBLE);
        }

        if (spacer != null) {
            spacer.setVisibility(View.VISIBLE);
        }

        setFileName(feed.getFileName());
    }

    public void setSignature(SignatureFile signature) {
        if (signature != null) {
            setThumbnail(signature);
            String name = signature.getName();
            setFileName(name);
        }
    }

    /**
     * Null and empty names both become an empty title, so a missing name never leaves text from a
     * previously bound item on screen.
     */
    private void setFileName(String fileName) {
        Log.i(TAG, "setFileName: fileName={}", fileName);
        if (titleText != null) {
            titleText.setText(TextUtils.isEmpty(fileName) ? "" : fileName);
        }
    }

}
