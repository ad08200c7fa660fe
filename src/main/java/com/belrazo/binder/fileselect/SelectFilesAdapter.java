/*
 * Feeds a RecyclerView with the folders and files of one folder level, for a screen that picks a
 * destination. Callers clear the list, add folders and files (each kind adds its section header
 * the first time), then call sortAndNotify, which orders the rows with itemComparator and
 * refreshes the whole list; adding and clearing never notify on their own. Each row is typed as
 * header, folder or file, inflated from the matching layout, and bound in list mode through a
 * FileViewHolder that shares this adapter's SelectionManager and the listener passed in.
 */
package com.belrazo.binder.fileselect;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.modules.files.list.FileListHost;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.GridSizes;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.SelectionManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectFilesAdapter extends RecyclerView.Adapter<FileViewHolder> {
    /**
     * Backing rows; adds append to the end, so the order only means something after sortAndNotify.
     */
    private List<FileItem> items = new ArrayList<>();
    private SelectionManager selectionState;
    /**
     * The headers are static, so every new adapter replaces them and all instances share the
     * latest pair; addFolder and addFile find them again with contains.
     */
    private static FileItem folderHeader;
    private static FileItem fileHeader;
    private FileListHost.FileListListener listener;

    public SelectFilesAdapter(FileListHost.FileListListener listener) {
        // This one selection state is handed to every view holder built in onCreateViewHolder, so
        // setSelectionMode reaches all rows.
        this.selectionState = new SelectionManager();
        this.listener = listener;
        folderHeader = FileItem.createFolderHeader(BinderSdkManager.getLocalizedString(R.string.Folders));
        fileHeader = FileItem.createFileHeader(BinderSdkManager.getLocalizedString(R.string.Files));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        FileItem item = (FileItem) this.items.get(position);
        // Every row is bound in list mode with the flag set to true, whatever its type, and is
        // then refreshed.
        holder.bind(item, position, true, FileListHost.ViewMode.LIST);
        holder.refresh();
    }

    /**
     * Empties the rows without notifying the view; callers must follow with sortAndNotify before
     * the list is shown again.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    /**
     * Sorts in place and then refreshes every row, because the sort can move any item; this is
     * what publishes the effect of clearItems, addFolder and addFile.
     */
    public void sortAndNotify() {
        Collections.sort(this.items, itemComparator);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Maps each row to the layout code read by onCreateViewHolder: 1 for either header, 2 for a
     * folder, 9 for any other item. Headers are tested first, so a header is never typed as a
     * folder.
     */
    @Override
    public int getItemViewType(int position) {
        FileItem item = (FileItem) this.items.get(position);
        if (item.isFolderHeader() || item.isFileHeader()) {
            return 1;
        }
        return item.isFolder() ? 2 : 9;
    }

    // Special entries first, then folders newest first, then the file header and files newest first.
    public static Comparator<FileItem> itemComparator = new Comparator<FileItem>() {
        // Tests run in a fixed order (folder header, top priority, high priority, folders, file
        // header, files), and the first test that matches decides. Items in the same priority
        // group compare equal, and since Collections.sort is stable they keep their insertion
        // order. Timestamps sort descending: for folders stamped 200 and 100, compare(200, 100)
        // returns -1, so the newer folder comes first.
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            if (lhs.isFolderHeader()) {
                return -1;
            }
            if (rhs.isFolderHeader()) {
                return 1;
            }
            if (lhs.isTopPriority()) {
                return rhs.isTopPriority() ? 0 : -1;
            }
            if (rhs.isTopPriority()) {
                return 1;
            }
            if (lhs.isHighPriority()) {
                return rhs.isHighPriority() ? 0 : -1;
            }
            if (rhs.isHighPriority()) {
                return 1;
            }
            if (lhs.isFolder()) {
                if (rhs.isFolder()) {
                    long lhsTime = lhs.getTimestamp();
                    long rhsTime = rhs.getTimestamp();
                    if (lhsTime < rhsTime) {
                        return 1;
                    }
                    if (lhsTime > rhsTime) {
                        return -1;
                    }
                    return 0;
                }
                return -1;
            } else if (rhs.isFolder()) {
                return 1;
            } else {
                // The file header is checked only after every folder case is settled, so it lands
                // after all folders and before any file.
                if (lhs.isFileHeader()) {
                    return -1;
                }
                if (rhs.isFileHeader()) {
                    return 1;
                }
                long lhsTime = lhs.getTimestamp();
                long rhsTime = rhs.getTimestamp();
                if (lhsTime < rhsTime) {
                    return 1;
                }
                if (lhsTime > rhsTime) {
                    return -1;
                }
                // On equal file timestamps the primary file goes first; two non-primary files
                // compare equal.
                if (lhs.isPrimary()) {
                    return -1;
                }
                if (rhs.isPrimary()) {
                    return 1;
                }
                return 0;
            }
        }
    };

    /**
     * Inflates the layout for a type code without attaching it to the parent; codes 3 to 7 also
     * get a fixed height from applyGridLayout. Every holder shares this adapter's selection state
     * and listener.
     */
    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyGridLayout(parent.getContext(), v);
                break;
            case 8:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case 9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            default:
                v = null;
                break;
        }
        return new FileViewHolder(v, this.selectionState, false, false, this.listener, false);
    }

    /**
     * Acts only when the mode actually changes. Leaving selection mode clears the current
     * selection before switching, and then every row is refreshed.
     */
    public void setSelectionMode(boolean selected) {
        if (this.selectionState != null && this.selectionState.isSelectionMode() != selected) {
            if (!selected) {
                this.selectionState.clearSelection();
            }
            this.selectionState.setSelectionMode(selected);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Returns null only when the list itself is null; an index outside the list throws from
     * List.get.
     */
    public FileItem getItem(int index) {
        if (this.items == null) {
            return null;
        }
        return (FileItem) this.items.get(index);
    }

    /**
     * Appends the folder header the first time a folder arrives, then the folder; sortAndNotify
     * later puts the header at the top.
     */
    public void addFolder(Folder folder) {
        if (!this.items.contains(folderHeader)) {
            this.items.add(folderHeader);
        }
        this.items.add(FileItem.fromFolder(folder));
    }

    /**
     * Same as addFolder for files; the file header ends up after all folders once the list is
     * sorted.
     */
    public void addFile(Document2 file) {
        if (!this.items.contains(fileHeader)) {
            this.items.add(fileHeader);
        }
        this.items.add(FileItem.fromFile(file));
    }

    /**
     * Sets full width (-1, MATCH_PARENT) and a height equal to the second entry of the tablet or
     * phone size table times the screen density. For example, an entry of 100 at density 2.0 gives
     * 200 pixels; the int cast truncates any fraction.
     */
    private void applyGridLayout(Context ctx, View view) {
        float density = NavigationUtils.getDensity(ctx);
        float multiplier;
        if (KeyboardUtils.isTablet(ctx)) {
            multiplier = GridSizes.TABLET_ITEM_SIZES[1];
        } else {
            multiplier = GridSizes.PHONE_ITEM_SIZES[1];
        }
        view.setLayoutParams(new GridLayoutManager.LayoutParams(-1, (int) (multiplier * density)));
    }
}
