/*
 * Holds the file list's rows as FileItems and feeds them to a RecyclerView with stable ids.
 * Entities come in through setData or the single add, update and remove calls, which replace a row
 * when an equal entity of the same class is already listed. Only setData, refresh and the
 * view-mode and edit setters redraw; the other mutators leave sorting and redrawing to a later
 * refresh. Selection lives in one SelectionManager shared with every holder and is keyed by
 * position. View types encode tile or list, folder or file, and the editable flag.
 */
package com.belrazo.binder.ui.files;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.modules.files.list.FileListHost;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The files tab's list: folders first (the sign folder on top), then files, each sorted by the
 * chosen key and direction. Rows are list rows or tiles, after the view mode.
 */
public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    public enum SortType {
        DATE, NAME, TYPE;

        /**
         * The item of menu_file_sort that stands for this key; its order value is the same index.
         */
        public int getMenuIndex() {
            // The ordinal doubles as the menu index, so reordering the constants changes which
            // menu item each one maps to.
            return ordinal();
        }

        public static SortType fromOrder(int order) {
            // An order outside the known keys, such as -1 or 3, falls back to DATE.
            return order >= 0 && order < values().length ? values()[order] : DATE;
        }
    }

    public enum SortOrder {
        ASC, DESC
    }

    private final Fragment fragment;
    private final FileListHost.FileListListener listener;
    /**
     * One manager is handed to every holder the adapter creates, so they all see the same
     * selection mode and marks.
     */
    private final SelectionManager selectionManager = new SelectionManager();
    private final List<FileItem> items = new ArrayList<>();
    private boolean editable;
    private boolean selectionEnabled = true;
    private SortType sortType = SortType.DATE;
    private SortOrder sortOrder = SortOrder.DESC;
    private FileListHost.ViewMode viewMode = FileListHost.ViewMode.LIST;

    public FilesAdapter(Fragment fragment, FileListHost.FileListListener listener, boolean editable) {
        this.fragment = fragment;
        this.listener = listener;
        this.editable = editable;
        // Ids come from FileItem.getItemId, so the same entity keeps its id across re-sorts.
        setHasStableIds(true);
    }

    /**
     * Ranks rows in fixed tiers before the chosen key: add row, then sign folder, then other
     * folders, then files. sortOrder flips only the key result, so the tiers keep their order in
     * both directions.
     */
    private final Comparator<FileItem> comparator = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            if (lhs.isTopPriority() != rhs.isTopPriority()) {
                return lhs.isTopPriority() ? -1 : 1;
            }
            if (lhs.isHighPriority() != rhs.isHighPriority()) {
                return lhs.isHighPriority() ? -1 : 1;
            }
            if (lhs.isFolder() != rhs.isFolder()) {
                return lhs.isFolder() ? -1 : 1;
            }
            int result;
            if (sortType == SortType.NAME) {
                result = compareText(lhs.getName(), rhs.getName());
            } else if (sortType == SortType.TYPE) {
                // Extensions are compared case-blind, so "a.PDF" and "b.pdf" tie on "pdf" and are
                // then ordered by whole name.
                result = compareText(extension(lhs.getName()), extension(rhs.getName()));
                if (result == 0) {
                    result = compareText(lhs.getName(), rhs.getName());
                }
            } else {
                // Date sorting uses getTimestamp. With DESC, times 200 and 100 compare as 1, which
                // is flipped to -1, so the newer row comes first.
                result = Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
            }
            return sortOrder == SortOrder.ASC ? result : -result;
        }
    };

    private static int compareText(String a, String b) {
        // Null names compare as empty. Both sides are lowercased with the root locale, so the
        // order does not change with the device language.
        return (a == null ? "" : a.toLowerCase(Locale.ROOT)).compareTo(b == null ? "" : b.toLowerCase(Locale.ROOT));
    }

    private static String extension(String name) {
        // The extension is the text after the last dot: "report.v2.docx" gives "docx", a name with
        // no dot gives "", and ".notes" gives "notes".
        int dot = name == null || name.isEmpty() ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Only stores the key and direction; rows keep their order until refresh sorts them.
     */
    public void setSort(SortType type, SortOrder order) {
        this.sortType = type;
        this.sortOrder = order;
    }

    public void setViewMode(FileListHost.ViewMode mode) {
        this.viewMode = mode;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
        if (!enabled) {
            // Turning selection off goes through setSelectionMode(false), which clears the marks
            // and redraws.
            setSelectionMode(false);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        if (!selectionMode) {
            selectionManager.clearSelection();
        } else {
            selectionManager.setSelectionMode(true);
        }
        notifyDataSetChanged();
    }

    public boolean isMultiSelectMode() {
        return selectionManager.isSelectionMode();
    }

    /**
     * Replaces the list with the first page of a folder, or adds a later page to it.
     */
    public void setData(List<Folder> folders, List<Document2> files, boolean isFirstPage, boolean hasMore, long revision) {
        // A first page drops the old rows and the selection. Later pages are merged in, each
        // entity replacing an equal row if one is already listed.
        if (isFirstPage) {
            items.clear();
            selectionManager.clearSelection();
        }
        if (folders != null) {
            for (Folder folder : folders) {
                addItem(folder);
            }
        }
        if (files != null) {
            for (Document2 file : files) {
                addItem(file);
            }
        }
        refresh();
    }

    public void addItem(BaseEntity entity) {
        if (entity instanceof Folder) {
            // A folder already listed is kept as it is, while a file already listed is replaced
            // (see addFile).
            if (findIndex(entity) < 0) {
                items.add(FileItem.fromFolder((Folder) entity));
            }
        } else if (entity instanceof Document2) {
            addFile((Document2) entity);
        }
    }

    public void addFile(Document2 file) {
        int index = findIndex(file);
        if (index < 0) {
            items.add(FileItem.fromFile(file));
        } else {
            items.set(index, FileItem.fromFile(file));
        }
    }

    public void updateFolder(Folder folder) {
        int index = findIndex(folder);
        if (index >= 0) {
            items.set(index, FileItem.fromFolder(folder));
        }
    }

    public void removeFolder(Folder folder) {
        int index = findIndex(folder);
        if (index >= 0) {
            items.remove(index);
        }
    }

    public void removeItem(Document2 file) {
        int index = findIndex(file);
        if (index >= 0) {
            items.remove(index);
        }
    }

    private int findIndex(BaseEntity entity) {
        for (int i = 0; i < items.size(); i++) {
            BaseEntity e = items.get(i).getEntity();
            // Matching needs the same concrete class as well as equals, so a folder and a file
            // that compare equal are still told apart.
            if (e != null && e.getClass() == entity.getClass() && e.equals(entity)) {
                return i;
            }
        }
        return -1;
    }

    public FileItem findItem(Document2 file) {
        int index = findIndex(file);
        return index < 0 ? null : items.get(index);
    }

    public int indexOf(Document2 file) {
        return findIndex(file);
    }

    public FileItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Sorts the rows again and redraws them; the selection, kept by position, is dropped.
     */
    public void refresh() {
        Collections.sort(items, comparator);
        // Clearing and then setting selection mode again keeps the user in selection mode. The
        // position-keyed marks are dropped because the sort would point them at other rows.
        if (selectionManager.isSelectionMode()) {
            selectionManager.clearSelection();
            selectionManager.setSelectionMode(true);
        }
        notifyDataSetChanged();
    }

    private boolean isSelectable(FileItem item) {
        // Only file rows, sign files included, can be selected; folders and label rows never are.
        return item.getEntity() instanceof Document2;
    }

    public void selectAll() {
        for (int i = 0; i < items.size(); i++) {
            if (isSelectable(items.get(i))) {
                selectionManager.setSelected(i, getItemId(i), true);
            }
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            // Deselecting walks every position, not just the selectable ones.
            selectionManager.setSelected(i, getItemId(i), false);
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        boolean any = false;
        for (int i = 0; i < items.size(); i++) {
            if (isSelectable(items.get(i))) {
                any = true;
                if (!selectionManager.isSelected(i, getItemId(i))) {
                    return false;
                }
            }
        }
        // A list with no selectable rows reports false, so an all-folder list never counts as all
        // selected.
        return any;
    }

    public List<Document2> getSelectedEntities() {
        List<Document2> selected = new ArrayList<>();
        // Positions are mapped back through getItem, which returns null past the end, so positions
        // beyond the list are skipped.
        for (Integer position : selectionManager.getSelectedPositions()) {
            FileItem item = getItem(position);
            if (item != null && isSelectable(item)) {
                selected.add((Document2) item.getEntity());
            }
        }
        return selected;
    }

    /**
     * In the grid every row takes one cell.
     */
    public boolean isFullWidth(int position) {
        // The position is not used: every row spans the full width in list mode and takes one cell
        // in tile mode.
        return viewMode == FileListHost.ViewMode.LIST;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getItemId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean folder = items.get(position).isFolder();
        // Rows made in edit mode get their own view types, so holders are made again when it changes.
        int offset = editable ? 10 : 0;
        // Types are tile folder 8, tile file 4, list folder 2 and list file 9. In edit mode each
        // gains 10, so an editable tile file is 14.
        if (viewMode == FileListHost.ViewMode.TILE) {
            return (folder ? 8 : 4) + offset;
        }
        return (folder ? 2 : 9) + offset;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // The tens digit carries the edit flag, so % 10 picks the layout: 14 gives 4, the
        // image-file tile, and 9 and 19 fall to the default file row.
        switch (viewType % 10) {
            case 8:
                layout = R.layout.mx_item_folder_tile_view;
                break;
            case 4:
                layout = R.layout.mx_item_image_file;
                break;
            case 2:
                layout = R.layout.mx_item_folder_list_view;
                break;
            default:
                layout = R.layout.mx_item_file_list_view;
                break;
        }
        // Inflates with the fragment's activity while it is attached, and with the parent's
        // context otherwise.
        View v = LayoutInflater.from(fragment.getActivity() != null ? fragment.getActivity() : parent.getContext())
                .inflate(layout, parent, false);
        // The holder keeps the adapter's editable flag from its creation. The edit offset in the
        // view type makes the RecyclerView create new holders when that flag changes. showMenu is
        // always true here.
        return new FileViewHolder(v, selectionManager, editable, true, listener, false);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // selectionEnabled becomes the row's selectable flag, and the bind-time position is the
        // one the row registers under.
        holder.bind(items.get(position), position, selectionEnabled, viewMode);
    }
}
