/*
 * Binds one BinderPage into a list row and turns taps on the row into either selection toggles or
 * page opens. The constructor looks up the optional child views once. bind stores the page, fills
 * the thumbnail or play overlay by view type, and syncs the checkbox and the 1-based page number
 * with the shared SelectionManager. onClick asks the SelectionManager to toggle this holder, and
 * reports a plain click to the PageListener only when selection mode is off.
 */
package com.belrazo.binder.ui.files;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.sdk.R;

public class PageViewHolder extends SelectableViewHolder implements View.OnClickListener {

    private final TextView pageInfoView;
    private final CheckBox selectedCheck;
    private final TextView commentsView;
    private final ImageView thumbnailView;
    private final ImageView webIndicator;
    private final ImageView playButton;
    private final ImageView mediaIcon;
    private BinderPage item;
    private final PageListAdapter.PageListener listener;

    public PageViewHolder(View itemView, SelectionManager selectionManager,
            PageListAdapter.PageListener listener) {
        super(itemView, selectionManager);
        this.listener = listener;
        // Every tap on the row, not just on the checkbox, goes to onClick below.
        itemView.setOnClickListener(this);
        // Any of these lookups returns null when the inflated layout lacks that id, which is why
        // each use below is null-checked.
        pageInfoView = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedCheck = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        commentsView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        playButton = (ImageView) itemView.findViewById(R.id.iv_media_play);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        // Hidden at creation; updatePlayOverlay sets its image and tag and shows it.
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }

        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);

        // The upload progress bar is hidden here and is not kept in a field, so nothing in this
        // holder shows it again.
        ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * Called only for view type 1: it loads the thumbnail, then shows the play button and hides
     * the media icon. Tagging the button with the page lets code that reads the tag know which
     * page the button belongs to.
     */
    private void updatePlayOverlay() {
        loadThumbnail();
        if (playButton != null) {
            playButton.setTag(item);
            playButton.setImageResource(R.drawable.play_button);
            playButton.setVisibility(View.VISIBLE);
        }
        if (mediaIcon != null) {
            mediaIcon.setVisibility(View.GONE);
        }
    }

    private void loadThumbnail() {
        // Skips loading when bind was given null or has not run yet.
        if (item == null){
            return;
        }

        if (thumbnailView != null) {
            ImageLoader.load(item, thumbnailView);
        }
    }

    public void bind(BinderPage page) {
        item = page;
        int itemViewType = getItemViewType();

        // view type 1 gets a play overlay, types 2 to 4 only a thumbnail
        switch (itemViewType) {
            case 2:
            case 3:
            case 4:
                loadThumbnail();
                break;
            case 1:
                updatePlayOverlay();
                break;
            // Other view types load nothing, so the thumbnail view keeps whatever it showed
            // before.
            default:
                break;
        }
        if (selectedCheck != null) {
            // The checkbox shows only in selection mode, and its checked state is read by position
            // alone, because SelectionManager.isSelected does not consult the id argument 0.
            selectedCheck.setVisibility(selectionManager.isSelectionMode() ? View.VISIBLE
                    : View.GONE);
            selectedCheck.setChecked(selectionManager.isSelected(getPosition(), 0));
        }

        if (pageInfoView != null) {
            // Shows the position 1-based: the row at position 0 reads "1" and position 4 reads
            // "5".
            pageInfoView.setText(String.valueOf(getPosition() + 1));
        }

    }

    @Override
    public void onClick(View v) {
        // toggleItem passes this holder's position and id. It returns true whenever selection mode
        // is on, whether the row was just selected or deselected. It returns false otherwise and
        // changes nothing.
        boolean selected = selectionManager.toggleItem(this);
        if (selected) {
            if (selectedCheck != null) {
                // By now SelectionManager.setSelected has called setChecked on the holder
                // registered for this position, so isChecked gives the new state; for example, a
                // row that was unselected reads true after the tap.
                selectedCheck.setChecked(super.isChecked());
            }
            if (listener != null) {
                listener.onPageSelectionChanged(item, super.isChecked());
            }
        } else if (listener != null) {
            listener.onPageClicked(item);
        }
    }
}
