/*
 * Stand-in for the action-sheet library the meet screen uses (obfuscated c.b.a.a_2 in the code; the API shape of
 * baoyz ActionSheet, rows given as QuickAction ActionItems), which is not served. A small working replacement:
 * the rows and a cancel button in a dialog; a tap reports the row's action id.
 */
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet extends DialogFragment {
    private final List<ActionItem> items = new ArrayList<>();
    private String cancelTitle;
    private ActionSheetListener listener;
    private boolean cancelled = true;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        /** The chosen row's action id. */
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(items.get(i).getTitle());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = false;
                if (listener != null) {
                    listener.onOtherButtonClick(ActionSheet.this, items.get(which).getActionId());
                }
            }
        });
        if (cancelTitle != null) {
            builder.setNegativeButton(cancelTitle, null);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        /**
         * The rows, cancel title and listener are set as fields, not as fragment arguments as in
         * the library. A sheet that the fragment manager recreates after a configuration change
         * therefore has no rows.
         */
        private final ActionSheet sheet = new ActionSheet();
        private String tag = "actionSheet";

        Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.setCancelable(cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public Builder setOtherButtonTitles(List<ActionItem> items) {
            sheet.items.addAll(items);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ActionSheet show() {
            sheet.show(fragmentManager, tag);
            return sheet;
        }
    }
}
