package com.belrazo.binder.ui.meet.session;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;

/**
 * A personal meet room the user has entered or knocked on (MeetJoinFragment opens it with the
 * room as "BinderObjectVO"): the user waits here until the host lets them in.
 */
public class MeetSessionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_waiting_room, container, false);
    }
}
