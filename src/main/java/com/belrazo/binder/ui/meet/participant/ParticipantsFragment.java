/*
 * Shows the rosters in a ListView whose adapter is refilled from the MeetManager singleton on each
 * resume and after each MeetManager2 roster event received while resumed. The title's count is
 * read back from the adapter, so it matches the rows shown. The action bar is captured when it is
 * configured, and the title is set both then and after every refresh, whichever runs first. Done
 * closes the hosting activity.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.common.ListAdapter2;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetManager2;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.SessionRoster;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The running meet's participants (MeetManager's rosters): each one's name, whether they host or
 * present and whether their audio is muted, with the count in the title. The list follows the
 * participants entering, changing and leaving while it shows.
 */
public class ParticipantsFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {

    /**
     * Set by the action-bar config; while it is null, updateTitle leaves the title alone.
     */
    private ActionBarView actionBar;
    private RosterAdapter adapter;

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionBar = actionbar;
                actionbar.hideLeftButton();
                actionbar.setRightButtonText(R.string.Done);
                // If the adapter does not exist or is not filled yet, the title shows a count of 0
                // until the next refresh sets it again.
                updateTitle();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_participants, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is made with the view, so refresh and updateTitle treat a null adapter as no
        // view yet.
        adapter = new RosterAdapter(getContext());
        ListView listView = (ListView) view.findViewById(R.id.lv_participants);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // A null view means the event is dropped; otherwise refresh is posted to run on the UI
        // thread, whatever thread the bus delivered on.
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

    private void refresh() {
        if (adapter == null) {
            return;
        }
        // The rosters are copied into a new list of Roster; each cast requires every SessionRoster
        // from MeetManager to be a Roster, or a ClassCastException is thrown.
        List<Roster> rosters = new ArrayList<>();
        for (SessionRoster roster : MeetManager.getInstance().getRosters()) {
            rosters.add((Roster) roster);
        }
        adapter.setItems(rosters);
        updateTitle();
    }

    private void updateTitle() {
        if (actionBar != null) {
            // Before onViewCreated the adapter is null and the count is taken as 0.
            int count = adapter != null ? adapter.getCount() : 0;
            actionBar.setTitle(getString(R.string.Participants) + " (" + count + ")");
        }
    }

    private static class RosterAdapter extends ListAdapter2<Roster> {

        RosterAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            return mInflater.inflate(R.layout.row_meet_participant, parent, false);
        }

        /** The state line reads e.g. "Host, Muted"; it is hidden when there is nothing to say. */
        @Override
        protected void bindView(View view, Context context, int position) {
            Roster roster = getItem(position);
            String name = DisplayNames.getDisplayName(roster);
            // The user's own row gets the Me string appended in parentheses after the display
            // name.
            if (roster.isMyself()) {
                name = name + " (" + context.getString(R.string.Me) + ")";
            }
            ((TextView) view.findViewById(R.id.tv_participant_name)).setText(name);

            // States are collected in a fixed order: host, presenter, then muted; a muted host who
            // is presenting reads "Host, Presenter, Muted".
            List<String> states = new ArrayList<>();
            if (roster.isHost()) {
                states.add(context.getString(R.string.Host));
            }
            if (roster.isPresenter()) {
                states.add(context.getString(R.string.Presenter));
            }
            if (roster.isVoipMuted()) {
                states.add(context.getString(R.string.Muted));
            }
            TextView stateView = (TextView) view.findViewById(R.id.tv_participant_state);
            stateView.setText(android.text.TextUtils.join(", ", states));
            stateView.setVisibility(states.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
