package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * Lies over the shared pages in the in-meet screen's sharing panel: while the meet is sharing but
 * no shared screen or pages come through (the presenter paused), it says the sharing is paused;
 * otherwise it is hidden.
 */
public class SharingPauseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xCC202830);
        view.setTextColor(0xFFFFFFFF);
        view.setText(R.string.Sharing_paused);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MeetManager meetManager = MeetManager.getInstance();
        boolean paused = meetManager.isSharingActive() && meetManager.getScreenShareSession() == null
                && meetManager.getPageShareSession() == null;
        getView().setVisibility(paused ? View.VISIBLE : View.GONE);
    }
}
