/*
 * Stand-in for the Dropbox sign-in screen of the cloud file import: Dropbox can't be reached here, so it only says
 * that the sign-in is not available.
 */
package com.belrazo.binder.core.cloud.dropbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;

public class DropboxLoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setText(R.string.cloud_sign_in_not_available);
        return text;
    }
}
