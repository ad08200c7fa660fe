/*
 * Binds the panel's views once, then fills them from the MeetManager singleton in refresh, which
 * runs on every resume and after each MeetManager2 roster event. It listens on the MeetManager2
 * bus only between onResume and onPause, so events while paused are missed and the next resume's
 * refresh catches up. Button taps are not acted on here; they are handed to the Listener the host
 * sets.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.org.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetManager2;
import com.belrazo.binder.R;
import com.squareup.otto.Subscribe;

/**
 * The in-meet screen's control panel: the meet's topic, its key and how many are in it, and the
 * ways into its audio (VoIP or dial-in) and to the shared content or the video. It is refreshed
 * when it shows and whenever a participant enters, changes or leaves.
 */
public class MeetControlFragment extends BaseFragment2 implements View.OnClickListener {

    /** The in-meet screen's panels this one switches to (its panel ids). */
    public static final int PANEL_SHARING = 2;
    public static final int PANEL_VIDEO = 3;

    /**
     * Implemented by the host screen, which decides what joining VoIP, dialling in and switching
     * panels actually do.
     */
    public interface Listener {
        void onDialInClicked();

        void onJoinVoip();

        void switchPanel(int panelId);
    }

    private Listener listener;
    private TextView topicView;
    private TextView meetKeyView;
    private TextView participantsView;
    private View joinVoipButton;
    private View dialInButton;
    private View sharingButton;
    private View videoButton;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_control, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicView = (TextView) view.findViewById(R.id.tv_meet_topic);
        meetKeyView = (TextView) view.findViewById(R.id.tv_meet_key);
        participantsView = (TextView) view.findViewById(R.id.tv_participants_count);
        joinVoipButton = view.findViewById(R.id.btn_join_voip);
        dialInButton = view.findViewById(R.id.btn_dial_in);
        sharingButton = view.findViewById(R.id.btn_view_sharing);
        videoButton = view.findViewById(R.id.btn_view_video);
        // All four buttons route to this fragment's onClick, which tells them apart by view ID.
        joinVoipButton.setOnClickListener(this);
        dialInButton.setOnClickListener(this);
        sharingButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so roster events reach this fragment only while
        // it is resumed.
        MeetManager2.register(this);
        refresh();
    }

    @Override
    public void onPause() {
        MeetManager2.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onRosterEvent(MeetManager2.RosterEvent event) {
        // A null view means the fragment's view is gone, and the event is dropped; otherwise
        // posting to the view runs refresh on the UI thread, whatever thread the bus delivered on.
        View view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every button tap is ignored.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_join_voip) {
            listener.onJoinVoip();
        } else if (id == R.id.btn_dial_in) {
            listener.onDialInClicked();
        } else if (id == R.id.btn_view_sharing) {
            listener.switchPanel(PANEL_SHARING);
        } else if (id == R.id.btn_view_video) {
            listener.switchPanel(PANEL_VIDEO);
        }
    }

    /** Join audio shows until this user is in the meet's audio; each other way only where the meet has it. */
    private void refresh() {
        // topicView stays null until onViewCreated has bound the views, so a refresh before then
        // does nothing.
        if (topicView == null) {
            return;
        }
        MeetManager manager = MeetManager.getInstance();
        topicView.setText(manager.getMeetTitle());
        meetKeyView.setText(getString(R.string.Meet_ID_x, manager.getSessionId() == null ? "" : manager.getSessionId()));
        // The count is the size of the rosters list; with three rosters the label is the
        // Participants string followed by " (3)".
        participantsView.setText(getString(R.string.Participants) + " (" + manager.getRosters().size() + ")");
        // The VoIP button depends on isAudioConnected alone, not on whether dial-in is offered.
        joinVoipButton.setVisibility(manager.isAudioConnected() ? View.GONE : View.VISIBLE);
        // Dial-in needs both the feature flag and the meet offering it; either one false hides the
        // button.
        dialInButton.setVisibility(FeatureFlags.isDialInEnabled() && manager.isDialInAvailable() ? View.VISIBLE : View.GONE);
        sharingButton.setVisibility(manager.hasSharedContent() ? View.VISIBLE : View.GONE);
        videoButton.setVisibility(manager.isVideoSessionActive() ? View.VISIBLE : View.GONE);
    }
}
