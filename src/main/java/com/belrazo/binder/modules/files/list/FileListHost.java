package com.belrazo.binder.modules.files.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Host of a binder's file list: how rows are laid out and who hears row events. The files tab and
 * the destination picker each answer the events they use; the others do nothing.
 */
public interface FileListHost {

    enum ViewMode {
        LIST, TILE
    }

    interface FileListListener {
        void onItemClick(View row, int position, long id);

        default void onItemMenuClick(View row, int position, long id) {
        }

        default boolean onItemLongPress(RecyclerView parent, int position, long id) {
            return false;
        }

        default void onItemLongClick(View row, int position, long id) {
        }

        default void onSelectionChanged(View row, int position, long id, boolean selected) {
        }

        default void onItemCheckedChanged(View row, int position, long id, boolean selected) {
        }

        default void onCancelUploadClick(View row, int position, long id) {
        }

        default void onViewModeClick(View view, int position, long id) {
        }

        default void onItemActionClick(View row, int position, long id) {
        }

        default void onItemDetailClick(View row, int position, long id) {
        }

        default void onItemInserted(int position) {
        }

        default void onItemChanged(int position) {
        }

        default void onSignFile(int position) {
        }

        default void onSignActivities(int position) {
        }
    }
}
