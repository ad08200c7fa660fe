/*
 * Binds one FileItem into a row or tile view and turns taps into calls on the list listener. bind
 * stores the item, registers entity rows with the shared SelectionManager, and fills the title,
 * time, thumbnail, menu and badge. It then calls refresh, which draws the parts that change while
 * the row is shown: progress, close button and checked state. Any subview may be missing from a
 * given layout, so each is null-checked before use.
 */
package com.belrazo.binder.ui.files;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.modules.files.list.FileListHost;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.sdk.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * One row or tile of a file list. A tap toggles the row in selection mode and otherwise reports an
 * item click; the accessory opens the row's menu; the close button cancels an upload or declines a
 * sign file; the badge signs it.
 */
public class FileViewHolder extends SelectableViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final boolean editable;
    private final boolean showMenu;
    private final FileListHost.FileListListener listener;
    private final TextView titleView;
    private final TextView infoView;
    private final ImageView thumbnailView;
    private final View menuView;
    private final View closeView;
    private final TextView badgeView;
    private final CheckBox selectedCheck;
    /**
     * Tagged with the bound item in bind, so code holding the bar can tell which item it shows.
     */
    public final ProgressBar progressBar;
    private FileItem item;
    private boolean selectable;

    public FileViewHolder(View itemView, SelectionManager selectionManager, boolean editable, boolean showMenu,
                          FileListHost.FileListListener listener, boolean signFolder) {
        super(itemView, selectionManager);
        this.editable = editable;
        this.showMenu = showMenu;
        this.listener = listener;
        titleView = (TextView) itemView.findViewById(R.id.title);
        infoView = (TextView) itemView.findViewById(R.id.text);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        menuView = itemView.findViewById(R.id.accessory);
        closeView = itemView.findViewById(R.id.image_close);
        badgeView = (TextView) itemView.findViewById(R.id.tv_badge);
        selectedCheck = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        progressBar = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        if (menuView != null) {
            menuView.setOnClickListener(this);
        }
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }
        if (badgeView != null) {
            badgeView.setOnClickListener(this);
        }
    }

    public FileItem getItem() {
        return item;
    }

    public void bind(FileItem item, int position, boolean selectable, FileListHost.ViewMode mode) {
        this.item = item;
        this.selectable = selectable;
        // Only folder and file rows are registered with the selection manager; label rows are left
        // out.
        if (item.isFolder() || item.getEntity() instanceof Document2) {
            selectionManager.addItem(this, position, getItemId());
        }
        if (titleView != null) {
            titleView.setText(item.getName());
        }
        if (infoView != null) {
            long time = item.getTimestamp();
            // A zero timestamp leaves the info line empty instead of showing a date.
            infoView.setText(time > 0 ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time)) : "");
        }
        if (thumbnailView != null) {
            if (item.isFolder()) {
                thumbnailView.setImageResource(R.drawable.menu_add_folder);
            } else if (item.getEntity() instanceof Document2) {
                // A file's thumbnail is its first page; a file with no page shows a placeholder.
                BinderPage page = ((Document2) item.getEntity()).getFirstPage();
                if (page != null) {
                    ImageLoader.load(page, thumbnailView);
                } else {
                    thumbnailView.setImageResource(R.drawable.placeholder);
                }
            }
        }
        if (progressBar != null) {
            progressBar.setTag(item);
        }
        if (menuView != null) {
            // The menu accessory appears only for folder or file rows, and only when the holder
            // was made with showMenu.
            menuView.setVisibility(showMenu && (item.isFolder() || item.getEntity() instanceof Document2) ? View.VISIBLE : View.GONE);
        }
        if (badgeView != null) {
            badgeView.setVisibility(item.isPending() ? View.VISIBLE : View.GONE);
        }
        refresh();
    }

    /**
     * Shows the row's current upload progress and checked state.
     */
    public void refresh() {
        if (item == null) {
            return;
        }
        // Files still uploading or converting both show the bar. The Document2 cast below holds
        // because isUploading and isLoading are true only for Document2 entities.
        boolean uploading = item.isUploading() || item.isLoading();
        if (progressBar != null) {
            progressBar.setVisibility(uploading ? View.VISIBLE : View.GONE);
            if (uploading) {
                progressBar.setProgress((int) ((Document2) item.getEntity()).getProgress());
            }
        }
        if (closeView != null) {
            // A pending sign file shows the close button whatever editable is; an upload shows it
            // only in editable rows.
            closeView.setVisibility((editable && item.isUploading()) || item.isPending() ? View.VISIBLE : View.GONE);
        }
        // The checkbox appears only in selection mode, only on non-folder file rows, and only when
        // the adapter allows selection.
        boolean inSelection = selectable && selectionManager.isSelectionMode() && !item.isFolder()
                && item.getEntity() instanceof Document2;
        if (selectedCheck != null) {
            selectedCheck.setVisibility(inSelection ? View.VISIBLE : View.GONE);
            // Checked state is looked up by the current adapter position plus the item id.
            selectedCheck.setChecked(selectionManager.isSelected(getAdapterPosition(), getItemId()));
        }
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // A position of -1 means the row is no longer in the adapter, so the tap is dropped.
        if (listener == null || item == null || position == -1) {
            return;
        }
        if (v == menuView) {
            listener.onItemMenuClick(v, position, getItemId());
        } else if (v == closeView) {
            // On a pending sign file, the close button opens its sign activities; otherwise it
            // cancels the upload.
            if (item.isPending()) {
                listener.onSignActivities(position);
            } else {
                listener.onCancelUploadClick(v, position, getItemId());
            }
        } else if (v == badgeView) {
            listener.onSignFile(position);
        } else if (selectable && !item.isFolder() && item.getEntity() instanceof Document2
                && selectionManager.toggleItem(this)) {
            // A file tap counts as a selection change only when toggleItem returns true; otherwise
            // it falls through to onItemClick below, as folder taps do. After a toggle, the row is
            // redrawn first, then both listener calls receive the new state.
            boolean selected = selectionManager.isSelected(position, getItemId());
            refresh();
            listener.onSelectionChanged(v, position, getItemId(), selected);
            listener.onItemCheckedChanged(v, position, getItemId(), selected);
        } else {
            listener.onItemClick(v, position, getItemId());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = getAdapterPosition();
        if (listener == null || position == -1) {
            return false;
        }
        listener.onItemLongClick(v, position, getItemId());
        // Both long-press callbacks fire. Only onItemLongPress's result decides whether the long
        // click is consumed, and it gets a null view.
        return listener.onItemLongPress(null, position, getItemId());
    }
}
