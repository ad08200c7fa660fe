/*
 * Acts as the ContactListView of a ContactListPresenter that it creates and starts in onCreate. It
 * attaches the presenter in onViewCreated once the adapter exists, detaches it in onDestroyView,
 * and cleans it up in onDestroy. The presenter drives the screen through the view methods:
 * showPage replaces the rows, removeItems and updateItem change them, and the progress, call and
 * meeting methods show dialogs or open screens. Clicks, the call button, search text and Back go
 * the other way, into the presenter.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.contact.ContactProfileFragment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ContactListState;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;

import org.parceler.Parcels;

import java.util.List;

/**
 * The org directory (Business Directory row of the contacts list): units, teams and members a
 * page at a time, kept by ContactListPresenter. A unit opens its page, a member its profile (or,
 * in a standalone picker, toggles its selection); the call button calls the member. Back/Cancel
 * goes up a page, and at the top closes the directory.
 */
public class BizDirectoryFragment extends Fragment implements ContactListView,
        AdapterView.OnItemClickListener, ContactListAdapter.OnCallClickListener {

    /**
     * Lets a host open a member's profile itself; when none is set, the fragment starts a stack
     * screen with the profile fragment.
     */
    public interface ContactsListener {
        void openMemberProfile(Bundle args);
    }

    protected ActionBarView actionBar;
    protected ContactListPresenter listController;
    private ContactsListener listener;
    private ContactListAdapter adapter;
    private ClearableEditText searchView;

    public void setListener(ContactsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listController = new ContactListPresenter();
        // Started here with a null argument, before the view exists; the view is attached later in
        // onViewCreated.
        listController.onStart(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(android.R.id.list);
        adapter = new ContactListAdapter(getActivity(), ContactListAdapter.ContactListType.NONE, this);
        // In standalone mode rows are selectable, and member clicks toggle selection instead of
        // opening profiles.
        adapter.setSelectable(listController.isStandalone());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchView = view.findViewById(R.id.search_query);
        searchView.setOnEventListener(new ClearableEditText.OnSearchEventListener() {
            @Override
            public void onSearchTextChanged(String text) {
                // Empty text starts no search; clearing the field is reported separately through
                // onSearchCleared.
                if (listController != null && !text.isEmpty()) {
                    listController.searchContacts(text, listController.isStandalone());
                }
            }

            @Override
            public void onSearchCleared() {
                if (listController != null) {
                    listController.onSearchCleared();
                }
            }
        });
        // Attached last, after the adapter is set, because showPage and the other view methods the
        // presenter calls use it.
        listController.attachView(this);
    }

    @Override
    public void onDestroyView() {
        // Detached while the list still exists so the presenter stops calling this view; the
        // presenter itself lives on until onDestroy.
        listController.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        listController.cleanup();
        super.onDestroy();
    }

    /** The action bar's Back/Cancel: up a page, or out of the directory at the top. */
    public void onLeftButtonClick() {
        // The keyboard is hidden first so it does not stay up over the next page or the screen
        // behind.
        KeyboardUtils.hideKeyboard(getActivity(), searchView);
        listController.onBack();
    }

    /** Leaves the directory page. */
    public void finish() {
        NavigationUtils.goBack(getActivity());
    }

    protected void updateTitle(String title, boolean searchMode) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void showPage(ContactListState pageInfo, boolean rootLevel) {
        // Auto refresh is off so clear and addAll cause no refresh of their own. The single
        // notifyDataSetChanged below draws the new page and turns auto refresh back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll((List) pageInfo.getItems());
        adapter.notifyDataSetChanged();
        // At the root the title is the localized Business Directory name; deeper pages use the
        // page's own title.
        updateTitle(rootLevel ? BinderSdkManager.getLocalizedString(R.string.Business_Directory)
                : pageInfo.getTitle(), pageInfo.isLoading());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null row is ignored.
        ListItem item = (ListItem) parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        Object entity = item.getItem();
        if (entity instanceof OrgUnit) {
            // Units open their page in every mode, so selection applies only to other rows.
            listController.loadSection(item, listController.isStandalone());
        } else if (listController.isStandalone()) {
            // The header flag serves as the selected mark: it is flipped, the list is redrawn, and
            // its new value picks select or deselect. For example, a row at false becomes true and
            // goes to onContactSelected.
            item.setHeader(!item.isHeader());
            adapter.notifyDataSetChanged();
            if (item.isHeader()) {
                listController.onContactSelected(item);
            } else {
                listController.onContactDeselected(item);
            }
        } else if (entity instanceof UserInfo) {
            BaseEntity user = (BaseEntity) entity;
            // The profile receives the entity's object id as primary and its id as secondary,
            // wrapped with Parceler under the key vo.
            StringPair vo = new StringPair();
            vo.setPrimary(user.getObjectId());
            vo.setSecondary(user.getId());
            Bundle args = new Bundle();
            args.putParcelable("vo", Parcels.wrap(vo));
            if (listener != null) {
                listener.openMemberProfile(args);
            } else {
                NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                        ContactProfileFragment.class.getName(), args, "member_profile_fragment");
            }
        }
    }

    @Override
    public void onCallClicked(ListItem contact) {
        listController.onItemAction(contact);
    }

    @Override
    public void removeItems(List<BaseEntity> entities) {
        // Walks from the end so that removing a row does not shift the rows still to be checked. A
        // null list removes nothing, and each removal refreshes the list.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            ListItem<?> item = adapter.getItem(i);
            if (entities != null && entities.contains(item.getItem())) {
                adapter.remove(item);
            }
        }
    }

    @Override
    public void updateItem(ListItem listItem) {
        // Redraws every row rather than only the one given.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showMeetStarting() {
        // Starting and connecting share the one progress dialog, so a later show replaces an
        // earlier one.
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Starting));
    }

    @Override
    public void onCallStarting() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Connecting));
    }

    @Override
    public void onInviteSent() {
        ActivityLauncher.openMeeting(getContext(), null);
    }

    @Override
    public void onMeetFailed() {
        NavigationUtils.showCallFailure(getContext());
    }

    @Override
    public void showMeetWith(UserInfo user) {
        Bundle extras = new Bundle();
        // The callee is passed as a UserImpl under call_peer_user, with no meet object.
        extras.putParcelable("call_peer_user", new UserImpl(user));
        ActivityLauncher.openCall(getContext(), (Meet) null, extras);
    }

    @Override
    public void showProgress() {
        // After the fragment is detached getActivity is null, and then ProgressHelper shows
        // nothing.
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        // Hides the dialog whichever screen showed it.
        ProgressHelper.hide();
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }
}
