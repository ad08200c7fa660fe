/*
 * Untitled dialog offering to upgrade now or later, which reports the choice to its host activity.
 * The upgrade type and APK name come from the arguments set by newInstance: type 1 calls
 * onForceUpdate, type 2 calls onInstallApk with the APK name, and the later button calls
 * onRemindLater.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.sdk.R;

public class ForceUpgradeDialogFragment extends DialogFragment implements View.OnClickListener {
    public interface ForceUpgradeListener {
        void onForceUpdate();

        void onInstallApk(String apkName);

        void onRemindLater();
    }

    /**
     * Set only when the host context implements ForceUpgradeListener and cleared in onDetach;
     * while it is null, clicks just dismiss the dialog.
     */
    private ForceUpgradeListener listener;

    /**
     * The default of 2 is replaced in onCreateView by the "upgrade_type" argument; a bundle
     * without that key gives 0, and the update button then only dismisses.
     */
    private int upgradeType = 2;

    public static ForceUpgradeDialogFragment newInstance(int upgradeType, String apkName) {
        ForceUpgradeDialogFragment fragment = new ForceUpgradeDialogFragment();
        Bundle args = new Bundle();
        args.putInt("upgrade_type", upgradeType);
        args.putString("apk_name", apkName);
        // Fragment arguments survive recreation, unlike fields set by a constructor, so the type
        // and APK name are read back from here.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof ForceUpgradeListener) {
            listener = (ForceUpgradeListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_update) {
            // Dismisses before notifying, so the listener runs while the dialog is already
            // closing.
            dismiss();
            if (listener != null) {
                if (upgradeType == 1) {
                    listener.onForceUpdate();
                } else if (upgradeType == 2) {
                    listener.onInstallApk(getArguments().getString("apk_name"));
                }
            }
        } else if (id == R.id.btn_later) {
            dismiss();
            if (listener != null) {
                listener.onRemindLater();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE hides the dialog's title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        upgradeType = getArguments().getInt("upgrade_type");
        View rootView = inflater.inflate(R.layout.layout_force_upgrading, container, false);
        Button updateButton = (Button) rootView.findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
        Button laterButton = (Button) rootView.findViewById(R.id.btn_later);
        laterButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
