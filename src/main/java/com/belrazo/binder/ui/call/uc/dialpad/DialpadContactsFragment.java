/*
 * Lists the device's phone contacts with a search box and an alphabetical fast-scroll index, and
 * in callee-selection mode returns a chosen phone number to the calling activity. A
 * DialpadContactsPresenter is created in onCreate, attached in onViewCreated, detached in
 * onDestroyView and cleaned up in onDestroy. Loading starts only after the permission requested in
 * onViewCreated is granted, and results come back through setListItems into a ContactListAdapter2.
 * Typing re-filters the adapter. When the select_callee argument is true, a row tap gathers the
 * contact's distinct numbers and either finishes with one of them or shows a popup to choose.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.contacts.ContactListAdapter2;
import com.belrazo.binder.ui.contacts.ContactsPresenter3;
import com.belrazo.binder.ui.contacts.ContactsView2;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * This Fragment is used to provide contacts UI for call module.
 */
public class DialpadContactsFragment extends BaseFragment2
        implements ContactsView2, ActionBarProvider, View.OnClickListener, TextWatcher,
        AdapterView.OnItemClickListener, ContactListAdapter2.OnContactClickListener, Observer {

    /**
     * Created in onViewCreated and released in onDestroy; the click and text handlers check it for
     * null before use.
     */
    private ContactListAdapter2 adapter;
    private ListView listView;
    private IndexFastScrollSectionView fastScrollView;
    /**
     * Lives from onCreate to onDestroy, longer than the view, so it is detached in onDestroyView
     * but only cleaned up in onDestroy.
     */
    private ContactsPresenter3 presenter;
    private EditText searchEditText;

    @Override
    public ActionBarConfig getActionBarConfig(boolean primary) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Mobile_Contacts);
                actionBarView.setRightButtonText(R.string.Close);
            }
        };
    }

    /**
     * Only the right action-bar button, labelled Close in getActionBarConfig, does anything here:
     * it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.btn_left_text && id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    /**
     * The presenter gets the application context rather than the activity; initialize registers it
     * on the event bus and keeps the loader manager for loadContacts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DialpadContactsPresenter(BinderSdkManager.getAppContext());
        presenter.initialize(getLoaderManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_people_list, container, false);
        return mRootView;
    }

    /**
     * Unbinds the adapter and has the presenter cancel its background load and unregister from the
     * bus; both references are then nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            ViewInjector.unbind(adapter);
            adapter = null;
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    /**
     * Detaching clears the presenter's view and context, so a load that finishes after this point
     * no longer updates the list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    /**
     * The keyboard is hidden on every tap, even one that is then ignored; only ListItem rows reach
     * handleContactClick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardUtils.hideKeyboard(getActivity(), view);
        if (adapter == null)
            return;
        Object item = parent.getAdapter().getItem(position);
        if (!(item instanceof ListItem))
            return;

        handleContactClick((ListItem)item, view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Every edit passes the full current text to the adapter and re-runs its filter.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment itself is the TextWatcher; of its three callbacks only onTextChanged does
        // any work.
        searchEditText = (EditText) view.findViewById(R.id.search_query);
        searchEditText.setHint(R.string.Search);
        searchEditText.addTextChangedListener(this);

        adapter = new ContactListAdapter2(getActivity());
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new ListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                //Nothing for now
            }
        });
        // No choice mode is used, and focusable views inside rows are allowed to take focus.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                scrollState = state;
                // Flinging: mark the adapter as busy
                if (SCROLL_STATE_IDLE != state && SCROLL_STATE_TOUCH_SCROLL != state) {
                    adapter.setLoading(true);
                    return;
                }
                // Idle or touch scrolling: clear the busy flag and redraw
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //alphabetical navigation
        fastScrollView = (IndexFastScrollSectionView) view.findViewById(R.id.fast_scroll_section_view);
        // The index view drives listView and reads its section data from the same adapter.
        fastScrollView.setListview(listView);
        fastScrollView.setAdapter(adapter);
        fastScrollView.setVisibility(View.GONE);//Hidden until items are loaded.

        // Attached before loading starts so the presenter has a view to deliver progress and
        // results to.
        presenter.attachView(this);

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Contacts load only from the granted callback; without that callback, or when the
        // activity is already gone, the list stays empty and the index stays hidden.
        mPermissionHelper.requestPermissionByCode(activity, 20130, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                presenter.loadContacts();
            }
        });
    }

    /**
     * A null or empty list is ignored, so the index stays hidden and any earlier items remain;
     * otherwise the index is shown and the adapter gets the new items.
     */
    @Override
    public void setListItems(List<ListItem<MemberInfo>> items) {
        if (items == null || items.isEmpty())
            return;
        if (null != fastScrollView) {
            fastScrollView.setVisibility(View.VISIBLE);
        }

        adapter.setItems(items);
        adapter.refresh();
    }

    /**
     * Contacts without an email are ignored; the last name is always passed as null.
     */
    @Override
    public void onContactClick(ListItem item) {
        if (item == null) {
            return;
        }
        String email = item.getEmail3();
        if (TextUtils.isEmpty(email)) {
            return;
        }
        if (presenter != null) {
            presenter.inviteContact(email, item.getCachedName(), null);
        }
    }

    @Override
    public void updateItemState(ListItem item) {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * False when no arguments were given; otherwise the boolean stored under select_callee,
     * defaulting to false.
     */
    private boolean isSelectCallee() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("select_callee", false);
    }

    /**
     * Outside callee-selection mode a row tap has no effect here.
     */
    private void handleContactClick(ListItem<?> item, View anchor) {
        if (isSelectCallee()) {
            showContactMenu(item, anchor);
        }
    }

    /**
     * A non-empty number is returned under selected_contact_number with RESULT_OK; an empty or
     * null one finishes with RESULT_CANCELED and no data.
     */
    private void finishWithNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            Intent data = new Intent();
            data.putExtra("selected_contact_number", number);
            NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_OK, data);
        } else {
            NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Opens a new private chat whose only invitee is the contact's email, then closes this screen.
     */
    @Override
    public void onInviteSuccess(ContactUserInfo contact) {
        String selectedName = contact.getEmail();
        InviteesVO invitees = new InviteesVO();
        List<String> selectedMembers = new ArrayList<>();
        selectedMembers.add(selectedName.toString());
        invitees.setEmails(selectedMembers);
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * Collects the non-empty numbers from getPhoneNumber, getWorkPhone and getSubtitle in that
     * order, skipping repeats. For example "555", "555" and an empty value give one number, so the
     * else branch finishes with "555"; "555" and "777" give two, so a popup is shown.
     */
    private void showContactMenu(ListItem<?> item, View anchor) {
        if (item == null) {
            return;
        }
        String name = item.getPhoneNumber();
        String phoneNumber1 = item.getWorkPhone();
        String phoneNumber2 = item.getSubtitle();
        List<String> phoneNumbers = new ArrayList<>();
        if (!TextUtils.isEmpty(name) && !phoneNumbers.contains(name)) {
            phoneNumbers.add(name);
        }
        if (!TextUtils.isEmpty(phoneNumber1) && !phoneNumbers.contains(phoneNumber1)) {
            phoneNumbers.add(phoneNumber1);
        }
        if (!TextUtils.isEmpty(phoneNumber2) && !phoneNumbers.contains(phoneNumber2)) {
            phoneNumbers.add(phoneNumber2);
        }
        // Menu ids 1 to 3 record which field an entry came from, but the click handler uses only
        // the entry's title as the number.
        if (phoneNumbers.size() > 1) {
            PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
            if (!StringUtils.isEmpty((CharSequence) name)) {
                popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, name);
            }
            if (!StringUtils.isEmpty((CharSequence) phoneNumber1)) {
                popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, phoneNumber1);
            }
            if (!StringUtils.isEmpty((CharSequence) phoneNumber2)) {
                popupMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, phoneNumber2);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    finishWithNumber(menuItem.getTitle().toString());
                    return true;
                }
            });
            popupMenu.show();
        } else {
            // With one distinct number or none, the primary is preferred, then the alt, then the
            // other number. With none, the screen finishes cancelled.
            if (!StringUtils.isEmpty((CharSequence) name)){
                finishWithNumber(name);
            } else if (!StringUtils.isEmpty((CharSequence) phoneNumber1)) {
                finishWithNumber(phoneNumber1);
            } else{
                finishWithNumber(phoneNumber2);
            }
        }
    }

    /**
     * Any invite error, whatever its permission type, simply closes the screen.
     */
    @Override
    public void showInviteError(int permissionType) {
        NavigationUtils.finishActivity(getActivity());
    }
}
