/*
 * Stand-in for the horizontal-list library's AdapterView types (it.sephiroth HListView), which is
 * not served on Maven Central: the listener and context-menu info types its callers use.
 */
package it.sephiroth.android.library.widget;

import android.view.ContextMenu;
import android.view.View;

public abstract class AdapterView<T> {

    private AdapterView() {
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * The row a context menu was opened on.
     */
    public static class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public final View targetView;
        public final int position;
        public final long id;

        public AdapterContextMenuInfo(View targetView, int position, long id) {
            this.targetView = targetView;
            this.position = position;
            this.id = id;
        }
    }
}
