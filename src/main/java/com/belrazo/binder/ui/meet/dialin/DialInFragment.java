/*
 * Fills a read-only dial-in screen from the MeetManager singleton once, when its view is made, so
 * the IDs show the values current at that moment and are not refreshed later. The action bar
 * offers only Done, and a click on it closes the hosting activity.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * What a participant enters after dialling into the running meet's audio by phone: the meet's ID
 * and this user's participant ID in it.
 */
public class DialInFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        // The left button is hidden, leaving Done as this screen's one action-bar button.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Dial_in);
                actionbar.hideLeftButton();
                actionbar.setRightButtonText(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the right text button, which the config labels Done, is acted on; any other click
        // is ignored.
        if (v.getId() == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MeetManager manager = MeetManager.getInstance();
        // A null session ID becomes an empty string, so the label shows a blank ID rather than the
        // word "null".
        String meetId = manager.getSessionId();
        ((TextView) view.findViewById(R.id.tv_dial_in_meet_id)).setText(
                getString(R.string.Meet_ID_x, meetId == null ? "" : meetId));
        // The participant ID is the meet's number for this user; it is missing out of a meet.
        Roster myRoster = manager.getMyRoster();
        TextView participantView = (TextView) view.findViewById(R.id.tv_dial_in_participant_id);
        // Zero counts as no participant number, so the row is hidden rather than showing "0"; a
        // null roster hides it the same way.
        if (myRoster != null && myRoster.getParticipantNumber() != 0) {
            participantView.setText(getString(R.string.Participant_ID_x, String.valueOf(myRoster.getParticipantNumber())));
        } else {
            participantView.setVisibility(View.GONE);
        }
    }
}
