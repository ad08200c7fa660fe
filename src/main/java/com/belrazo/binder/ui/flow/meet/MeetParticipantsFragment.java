/*
 * Shows the participants of one meet as a titled list whose rows an ItemListView draws into a
 * LinearLayout. onCreate builds the list and a presenter from the meet passed in the arguments.
 * onViewCreated then attaches the layout and hands this view to the presenter, which fills the
 * list through updateMembers and addItems. The title carries the member count but reaches the
 * screen only once the action bar has been configured, so both paths redraw it. Removing a row
 * sends that member to the presenter, and the left text button finishes the activity.
 */
package com.belrazo.binder.ui.flow.meet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.calendar.ItemListView;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

public class MeetParticipantsFragment extends BaseFragment3<MeetParticipantsPresenter> implements View.OnClickListener, ActionBarProvider, ItemListView.ItemListener, MeetParticipantsView {
    public static final String TAG = MeetParticipantsFragment.class.getSimpleName();
    /**
     * Created in onCreate before any view exists; it has no container until onViewCreated calls
     * setContainer, so view callbacks that arrive earlier only change its items.
     */
    protected ItemListView participantsAdapter;
    protected LinearLayout membersLayout;
    private UserBoard meet;
    private ActionBarView actionBar;
    /**
     * Kept so the title can be redrawn when the action bar is configured after the members have
     * arrived.
     */
    private int participantCount = 0;

    /**
     * Does nothing until configure has stored the action bar; for example, with four members the
     * title becomes the Participants string followed by "(4)".
     */
    private void updateTitle() {
        if (this.actionBar != null) {
            this.actionBar.setTitle(getString(R.string.Participants) + "(" + participantCount + ")");
        }
    }

    /**
     * Only BaseEntity data is handled. The presenter gets a new BoardUser that carries only the
     * object id and the id (the same member).
     */
    @Override
    public void onItemRemoved(ListItem<?> item) {
        if (item == null) {
            return;
        }
        Object obj = item.getItem();
        if (obj instanceof BaseEntity) {
            BoardUser user = new BoardUser();
            user.setObjectId(((BaseEntity) obj).getObjectId());
            user.setId(((BaseEntity) obj).getId());

            if (presenter != null) {
                // The presenter gets a one-element list built around the new BoardUser.
                presenter.addAttendees(Arrays.asList(user));
            }
        }
    }

    @Override
    public void addItems(List<ListItem<?>> addedItems) {
        // Null or empty batches are dropped without touching the adapter.
        if (addedItems != null && !addedItems.isEmpty()) {
            if (this.participantsAdapter != null) {
                participantsAdapter.addItems(addedItems);
            }
        }
    }

    @Override
    public void updateMembers(List<BoardUser> members) {
        // An early return here leaves the list, the count and the title as they were, so members
        // are only shown once the meet has been set in onCreate.
        if (this.participantsAdapter == null || members == null || meet == null) {
            return;
        }
        List<ListItem<?>> joinMembers = new ArrayList<>();
        if (members != null) {
            for (BoardUser member : members) {
                ListItem<?> item = new ListItem<>(member);
                joinMembers.add(item);
            }
        }
        if (this.membersLayout != null) {
            // An empty list hides the section but does not clear the adapter's earlier rows; the
            // count below still drops to 0.
            if (members.isEmpty()) {
                membersLayout.setVisibility(View.GONE);
            } else {
                membersLayout.setVisibility(View.VISIBLE);
                if (this.participantsAdapter != null) {
                    participantsAdapter.setItems(joinMembers, false);
                }
            }
        }
        // The title always shows the size of the latest list, whether or not the section is
        // visible.
        participantCount = members.size();
        updateTitle();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isLandscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // Storing the bar first lets updateTitle write the count that updateMembers may
                // already have recorded.
                actionBar = actionBarView;
                actionBarView.reset();
                updateTitle();
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (R.id.btn_left_text == view.getId()) {
            onClose();
        }
    }

    @Override
    public void onClose() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is this fragment, so row removals and clicks come back to onItemRemoved and
        // onItemClick.
        participantsAdapter = new ItemListView(getActivity(), 1, this);
        participantsAdapter.setProfileOnClick(true);
        participantsAdapter.setSubtitleVisible(false);
        participantsAdapter.setSelectable(true);
        participantsAdapter.setRoleVisible(true);

        Bundle args = getArguments();
        // The "UserBinderVO" argument must be present: it is unwrapped with Parceler into a
        // ChannelVo and converted to the UserBoard kept as the meet.
        Parcelable userBinderVo = args.getParcelable("UserBinderVO");
        ChannelVo userBinderVO = Parcels.unwrap(userBinderVo);
        presenter = new BinderOptionsPresenter();
        meet = userBinderVO.toEntity();
        // The presenter is initialized with the meet here, before attachView runs in
        // onViewCreated.
        presenter.initialize(meet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meet_participants, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the event bus before the presenter is cleaned up, so no event is delivered to
        // this fragment after it is destroyed.
        EventBusHolder.getBus().unregister(this);
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        membersLayout = view.findViewById(R.id.layout_members);
        // Rows are laid out inside layout_members, the same layout that updateMembers shows or
        // hides.
        participantsAdapter.setContainer(membersLayout);

        // Attaching after the container is set means any rows the presenter pushes have a layout
        // to draw into.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onItemClick(View v) {
        // Any row click opens the same screen, resolved through Navigator, with an invite_type
        // extra; the clicked row is not passed along.
        Bundle args = new Bundle();
        args.putInt("invite_type", 7);
        NavigationUtils.startActivity(getActivity(), Navigator.getActivityClass(106), args);
    }
}
