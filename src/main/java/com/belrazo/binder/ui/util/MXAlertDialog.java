/*
 * Each static show method takes a fresh id from nextId, stores the listener (and any body view)
 * under that id in static SparseArrays, and starts this activity with the id, title, message and
 * button labels as intent extras. onCreate reads those extras back, registers the activity in
 * showing under the id and builds an AlertDialog from them. The dialog's dismiss listener drops
 * the stored listener and view, reports a close that had no answer, and finishes the activity.
 * Listeners and views are kept only in these static fields, so they are stored before
 * startActivity and looked up by id afterwards.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Alerts that any context can show, the application's included: each one runs in this small
 * see-through activity, which closes with the alert. An alert has one button and tells its
 * AlertDialogListener when it closes; a confirmation has a positive and a negative button (Cancel
 * unless given) and tells its AlertListener which one was chosen; a list offers one button per
 * string id and tells its ItemListener the chosen id.
 */
public class MXAlertDialog extends AppCompatActivity {
    /**
     * Intent keys shared by the static starters and onCreate; EXTRA_POSITIVE and EXTRA_NEGATIVE
     * hold string resource ids, and whether each extra is present alone decides whether that
     * button is added.
     */
    private static final String EXTRA_ID = "alert_id";
    private static final String EXTRA_TITLE = "alert_title";
    private static final String EXTRA_MESSAGE = "alert_message";
    private static final String EXTRA_POSITIVE = "alert_positive";
    private static final String EXTRA_NEGATIVE = "alert_negative";
    private static final String EXTRA_ITEMS = "alert_items";

    /**
     * Told when an alert closes, by its button or otherwise.
     */
    public interface AlertDialogListener {
        /**
         * Also called after the positive button of a one-button alert, because that button counts
         * as an answer only for an AlertListener.
         */
        void onAlertDismissed();
    }

    /**
     * Told which button of a confirmation was chosen; closing it otherwise counts as negative.
     */
    public interface AlertListener {
        /**
         * Called from the positive button before the dialog closes; answered is set first, so
         * onNegative does not follow.
         */
        void onPositive();

        /**
         * Called for the negative button, Back, an outside tap or dismiss(), since none of these
         * sets answered.
         */
        default void onNegative() {
        }
    }

    /**
     * Told which entry of a list was chosen (its string id), or that none was.
     */
    public interface ItemListener {
        /**
         * The id is the string resource id at the tapped position, not the position: with items
         * [a, b], tapping the second entry passes b.
         */
        void onItemClick(int id);

        /**
         * Called for the Cancel button or any close without a pick.
         */
        default void onNegativeClick() {
        }
    }

    /**
     * Listener per alert id, put by intent() before the activity starts and removed in onDismiss;
     * onCreate's type checks decide which callbacks it receives.
     */
    private static final SparseArray<Object> listeners = new SparseArray<>();
    /**
     * Body views per alert id, kept here because a View cannot travel in an Intent; removed on
     * dismissal.
     */
    private static final SparseArray<View> views = new SparseArray<>();
    /**
     * Live host activity per alert id, so dismiss(listener) can reach it; it holds an entry only
     * between onCreate and onDestroy.
     */
    private static final SparseArray<MXAlertDialog> showing = new SparseArray<>();
    /**
     * Starts at 1, so an intent read without an id (default 0) matches no stored listener or view.
     */
    private static int nextId = 1;

    private int alertId;
    private AlertDialog dialog;
    /**
     * Set once a button or list entry has delivered an answer, so the dismiss listener does not
     * also report a cancel.
     */
    private boolean answered;

    public static void show(Context context, CharSequence message, AlertDialogListener listener) {
        // No title and an OK button; onCreate adds no negative button because no EXTRA_NEGATIVE is
        // put.
        show(context, null, message, android.R.string.ok, listener);
    }

    public static void show(Context context, CharSequence message, int buttonRes,
                            AlertDialogListener listener) {
        show(context, null, message, buttonRes, listener);
    }

    public static void show(Context context, CharSequence title, CharSequence message, int buttonRes,
                            AlertDialogListener listener) {
        Intent intent = intent(context, title, message, listener);
        intent.putExtra(EXTRA_POSITIVE, buttonRes);
        start(context, intent);
    }

    public static void showConfirm(Context context, CharSequence title, CharSequence message,
                                   int positiveRes, AlertListener listener) {
        showConfirm(context, title, message, positiveRes, android.R.string.cancel, listener);
    }

    public static void showConfirm(Context context, CharSequence title, CharSequence message,
                                   int positiveRes, int negativeRes, AlertListener listener) {
        Intent intent = intent(context, title, message, listener);
        intent.putExtra(EXTRA_POSITIVE, positiveRes);
        intent.putExtra(EXTRA_NEGATIVE, negativeRes);
        start(context, intent);
    }

    /**
     * A confirmation whose body is the given view (made with any context).
     */
    static void showConfirm(Context context, CharSequence title, View view, int positiveRes,
                            AlertListener listener) {
        Intent intent = intent(context, title, null, listener);
        // The view is filed under the id just written into the intent, the same key onCreate uses
        // to fetch it.
        views.put(intent.getIntExtra(EXTRA_ID, 0), view);
        intent.putExtra(EXTRA_POSITIVE, positiveRes);
        intent.putExtra(EXTRA_NEGATIVE, android.R.string.cancel);
        start(context, intent);
    }

    public static void showList(Context context, CharSequence title, List<Integer> itemResIds,
                                ItemListener listener) {
        Intent intent = intent(context, title, null, listener);
        // The list is copied into the intent, and its order becomes the order of the dialog's
        // entries.
        intent.putIntegerArrayListExtra(EXTRA_ITEMS, new ArrayList<>(itemResIds));
        // Only a Cancel button is added; with no EXTRA_POSITIVE, a list has no positive button.
        intent.putExtra(EXTRA_NEGATIVE, android.R.string.cancel);
        start(context, intent);
    }

    /**
     * Closes the alert shown with this listener, if it is still up.
     */
    public static void dismiss(AlertDialogListener listener) {
        // Linear scan by identity; only the first alert holding this listener is closed, and a
        // listener already removed on dismissal matches nothing.
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.valueAt(i) == listener) {
                MXAlertDialog activity = showing.get(listeners.keyAt(i));
                if (activity != null) {
                    activity.close();
                }
                return;
            }
        }
    }

    private static Intent intent(Context context, CharSequence title, CharSequence message, Object listener) {
        // Post-increment: the first alert gets 1, the next 2, and so on.
        int id = nextId++;
        // A null listener is not stored, so listeners.get returns null in onCreate and no callback
        // fires.
        if (listener != null) {
            listeners.put(id, listener);
        }
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        alertId = intent.getIntExtra(EXTRA_ID, 0);
        showing.put(alertId, this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence title = intent.getCharSequenceExtra(EXTRA_TITLE);
        // An empty title is skipped as well as a null one, so the dialog shows no empty title bar.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        CharSequence message = intent.getCharSequenceExtra(EXTRA_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }
        View view = views.get(alertId);
        if (view != null) {
            // A view can have only one parent, so it is detached from any earlier dialog before
            // setView adds it again.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            builder.setView(view);
        }
        // Read once here and captured by the click and dismiss callbacks below.
        final Object listener = listeners.get(alertId);
        final ArrayList<Integer> items = intent.getIntegerArrayListExtra(EXTRA_ITEMS);
        if (items != null) {
            CharSequence[] texts = new CharSequence[items.size()];
            for (int i = 0; i < texts.length; i++) {
                // Each item id is resolved to its text with getText.
                texts[i] = getText(items.get(i));
            }
            builder.setItems(texts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Set for any listener type, so a pick never also reports onNegativeClick.
                    answered = true;
                    if (listener instanceof ItemListener) {
                        ((ItemListener) listener).onItemClick(items.get(which));
                    }
                }
            });
        }
        if (intent.hasExtra(EXTRA_POSITIVE)) {
            builder.setPositiveButton(intent.getIntExtra(EXTRA_POSITIVE, android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // answered is set only for an AlertListener; a one-button alert's
                            // press falls through to onAlertDismissed in the dismiss listener.
                            if (listener instanceof AlertListener) {
                                answered = true;
                                ((AlertListener) listener).onPositive();
                            }
                        }
                    });
        }
        if (intent.hasExtra(EXTRA_NEGATIVE)) {
            // A null click listener lets the button just dismiss the dialog, leaving answered
            // false, so the dismiss listener reports onNegative or onNegativeClick.
            builder.setNegativeButton(intent.getIntExtra(EXTRA_NEGATIVE, android.R.string.cancel), null);
        }
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Cleanup comes before the callbacks, so an alert shown from inside a callback
                // gets a new id and is not affected.
                listeners.remove(alertId);
                views.remove(alertId);
                if (!answered) {
                    if (listener instanceof AlertDialogListener) {
                        ((AlertDialogListener) listener).onAlertDismissed();
                    } else if (listener instanceof AlertListener) {
                        ((AlertListener) listener).onNegative();
                    } else if (listener instanceof ItemListener) {
                        ((ItemListener) listener).onNegativeClick();
                    }
                }
                // Closing the host activity with its dialog keeps the see-through screen from
                // staying over the app.
                finish();
            }
        });
        dialog.show();
    }

    private void close() {
        // A showing dialog is dismissed so its dismiss listener runs the callbacks and finishes
        // the activity; otherwise the activity is finished directly.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        showing.remove(alertId);
        if (dialog != null && dialog.isShowing()) {
            // The dismiss listener is cleared first, so a dialog torn down with its activity fires
            // no callback and no second finish.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
