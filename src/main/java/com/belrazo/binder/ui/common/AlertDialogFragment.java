/*
 * The app's alert dialog, a fragment that rebuilds itself from its arguments. DialogBuilder writes
 * the texts, button labels, the enabled flag and the caller's extras into one Bundle, which
 * becomes the fragment's arguments; the listeners go straight into fields. onCreateDialog builds
 * the AlertDialog from those arguments each time, and onClick and onDismiss pass events to the
 * field listeners. When the framework recreates the fragment those fields are empty while the
 * arguments survive, so two stored flags decide whether the host activity, if it implements the
 * listener interface, should answer instead.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

/**
 * The app's alert dialog: a title, a message or a view from a DialogListener, and up to three
 * buttons. Button clicks go to a DialogClickListener, closing goes to DialogListener.onDismiss.
 * The dialog's tag (the one given to show) tells the listener which dialog answered; the
 * arguments set on the builder travel with the dialog for the listener to read.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Argument keys. The caller's extras are merged in before these, so an extra that reuses one
     * of these keys is overwritten by the builder's value.
     */
    private static final String ARG_TITLE = "alert_title";
    private static final String ARG_MESSAGE = "alert_message";
    private static final String ARG_POSITIVE = "alert_positive";
    private static final String ARG_NEGATIVE = "alert_negative";
    private static final String ARG_NEUTRAL = "alert_neutral";
    private static final String ARG_POSITIVE_ENABLED = "alert_positive_enabled";

    /**
     * Receives the button clicks of a dialog.
     */
    public interface DialogClickListener {
        /**
         * Only the positive click has no default, so every click listener must handle it.
         */
        void onClickPositive(AlertDialogFragment dialog);

        default void onClickNegative(AlertDialogFragment dialog) {
        }

        default void onClickNeutral(AlertDialogFragment dialog) {
        }
    }

    /**
     * Gives a dialog its content view (null for none) and hears when it closes.
     */
    public interface DialogListener {
        View getView(AlertDialogFragment dialog);

        default void onDismiss(AlertDialogFragment dialog) {
        }
    }

    /**
     * Set by build() and empty after the framework recreates the fragment; every use falls back to
     * the host activity instead.
     */
    private DialogClickListener positiveListener;
    private DialogClickListener negativeListener;
    private DialogClickListener neutralListener;
    private DialogListener viewProvider;
    private DialogListener dismissListener;
    /**
     * The view the provider returned for the latest onCreateDialog, or null, so listeners can read
     * what the user entered in it.
     */
    private View contentView;

    public View getContentView() {
        return contentView;
    }

    /**
     * Enables or disables the positive button of the showing dialog.
     */
    public void setPositiveEnabled(boolean enabled) {
        // The flag is also stored in the arguments, so the show listener and a dialog rebuilt
        // later use the latest value. This needs the arguments that build() sets.
        getArguments().putBoolean(ARG_POSITIVE_ENABLED, enabled);
        Dialog dialog = getDialog();
        // Before the dialog exists or shows, there is no button yet; only the stored flag changes,
        // and the show listener applies it.
        if (dialog instanceof AlertDialog) {
            Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment created without the builder gets an empty Bundle and shows a dialog with no
        // title, message or buttons.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }
        // A provider given on the builder wins; otherwise the host activity serves if it
        // implements DialogListener, for example after recreation.
        DialogListener provider = viewProvider != null ? viewProvider : find(DialogListener.class);
        if (provider != null) {
            contentView = provider.getView(this);
            if (contentView != null) {
                builder.setView(contentView);
            }
        }
        // Only the buttons named on the builder appear. All of them report to this fragment's
        // onClick, which tells them apart by which.
        if (args.containsKey(ARG_POSITIVE)) {
            builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE), this);
        }
        if (args.containsKey(ARG_NEGATIVE)) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), this);
        }
        if (args.containsKey(ARG_NEUTRAL)) {
            builder.setNeutralButton(args.getCharSequence(ARG_NEUTRAL), this);
        }
        final AlertDialog dialog = builder.create();
        // Buttons exist only once the dialog shows, so disabling waits for onShow. The flag is
        // read again at that point, so a setPositiveEnabled call between create and show still
        // counts. The listener is installed only when the dialog starts disabled.
        if (!args.getBoolean(ARG_POSITIVE_ENABLED, true)) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setEnabled(getArguments().getBoolean(ARG_POSITIVE_ENABLED, true));
                    }
                }
            });
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DialogClickListener l = positiveListener != null ? positiveListener : findClickListener();
            if (l != null) {
                l.onClickPositive(this);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // The activity answers a negative click only if the builder had a negative listener
            // (the key defaults to true when missing). For example, with setPositiveButton(ok, l)
            // and setNegativeButton(cancel), after recreation the activity hears the positive
            // click but not cancel.
            DialogClickListener l = negativeListener != null ? negativeListener
                    : getArguments().getBoolean("alert_has_negative_listener", true) ? findClickListener() : null;
            if (l != null) {
                l.onClickNegative(this);
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            DialogClickListener l = neutralListener != null ? neutralListener : findClickListener();
            if (l != null) {
                l.onClickNeutral(this);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss caused by a configuration change is not reported, because the fragment comes
        // back with the recreated activity.
        if (getActivity() == null || getActivity().isChangingConfigurations()) {
            return;
        }
        // The lookup order is the dismiss listener, then the view provider, then the host
        // activity.
        DialogListener l = dismissListener != null ? dismissListener
                : viewProvider != null ? viewProvider : find(DialogListener.class);
        if (l != null) {
            l.onDismiss(this);
        }
    }

    /**
     * After the screen is recreated the listeners are gone; the activity answers in their place
     * (only for dialogs whose buttons had a listener).
     */
    private DialogClickListener findClickListener() {
        // When none of the buttons had a listener, the activity never hears clicks, even if it
        // implements the interface.
        if (!getArguments().getBoolean("alert_has_click_listener", false)) {
            return null;
        }
        return find(DialogClickListener.class);
    }

    /**
     * Only the host activity is consulted, never a parent fragment.
     */
    private <T> T find(Class<T> type) {
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    /**
     * Collects the dialog's texts, buttons, arguments and listeners; build() makes the dialog.
     */
    public static class DialogBuilder {
        private final Context context;
        /**
         * Dialog settings that become arguments; extras holds the caller's own values, which are
         * merged in only at build().
         */
        private final Bundle args = new Bundle();
        private Bundle extras;
        private DialogClickListener positiveListener;
        private DialogClickListener negativeListener;
        private DialogClickListener neutralListener;
        private DialogListener viewProvider;
        private DialogListener dismissListener;
        /**
         * Applied to the fragment in build(), not kept in the arguments.
         */
        private boolean cancelable = true;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(int resId) {
            return setTitle(context.getText(resId));
        }

        public DialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public DialogBuilder setMessage(int resId) {
            return setMessage(context.getText(resId));
        }

        public DialogBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        /**
         * A button that only closes the dialog.
         */
        public DialogBuilder setPositiveButton(int resId) {
            return setPositiveButton(resId, null);
        }

        public DialogBuilder setPositiveButton(int resId, DialogClickListener listener) {
            return setPositiveButton(context.getText(resId), listener);
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogClickListener listener) {
            args.putCharSequence(ARG_POSITIVE, text);
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int resId) {
            return setNegativeButton(resId, null);
        }

        public DialogBuilder setNegativeButton(int resId, DialogClickListener listener) {
            return setNegativeButton(context.getText(resId), listener);
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogClickListener listener) {
            args.putCharSequence(ARG_NEGATIVE, text);
            negativeListener = listener;
            return this;
        }

        public DialogBuilder setNeutralButton(int resId, DialogClickListener listener) {
            return setNeutralButton(context.getText(resId), listener);
        }

        public DialogBuilder setNeutralButton(CharSequence text, DialogClickListener listener) {
            args.putCharSequence(ARG_NEUTRAL, text);
            neutralListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButtonEnabled(boolean enabled) {
            args.putBoolean(ARG_POSITIVE_ENABLED, enabled);
            return this;
        }

        /**
         * Values the listener reads back through the dialog's getArguments().
         */
        public DialogBuilder setArguments(Bundle arguments) {
            // Only the reference is kept. Its entries are copied at build(), so changes made
            // before build() are included and changes made after are not.
            extras = arguments;
            return this;
        }

        /**
         * The listener gives the dialog its view and also hears when it closes.
         */
        public DialogBuilder setViewProvider(DialogListener provider) {
            viewProvider = provider;
            return this;
        }

        public DialogBuilder setDismissListener(DialogListener listener) {
            dismissListener = listener;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogFragment build() {
            AlertDialogFragment dialog = new AlertDialogFragment();
            // Extras go in first so the builder's own keys win. The two flags record which
            // listeners existed and are what the recreated fragment falls back on:
            // setPositiveButton(ok, l) with setNegativeButton(cancel) gives has_click true and
            // has_negative false.
            Bundle all = new Bundle();
            if (extras != null) {
                all.putAll(extras);
            }
            all.putAll(args);
            boolean hasClickListener = positiveListener != null || negativeListener != null
                    || neutralListener != null;
            all.putBoolean("alert_has_click_listener", hasClickListener);
            all.putBoolean("alert_has_negative_listener", negativeListener != null);
            dialog.setArguments(all);
            dialog.positiveListener = positiveListener;
            dialog.negativeListener = negativeListener;
            dialog.neutralListener = neutralListener;
            dialog.viewProvider = viewProvider;
            dialog.dismissListener = dismissListener;
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
