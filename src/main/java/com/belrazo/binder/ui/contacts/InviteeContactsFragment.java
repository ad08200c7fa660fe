/*
 * Shows a searchable device contact list whose behavior depends on the "invite_type" and
 * "select_callee" fragment arguments. onCreate builds a ContactsPresenterImpl and initializes it
 * with the loader manager; onViewCreated builds the list and adapter, attaches itself as the view,
 * and loads contacts only once the contacts permission is granted. Typing filters the adapter and,
 * when add-contact is enabled, shows a header row offering the typed text as an email to invite or
 * select. With a nonzero invite type the list is in select mode, where the item's header flag
 * serves as its checked state and each change is posted through the presenter; otherwise a tap can
 * return a phone number as the activity result or invite by email.
 */
package com.belrazo.binder.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.ArgumentsReceiver;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;

public class InviteeContactsFragment extends BaseFragment2 implements ContactsView2, ActionBarProvider, View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, ContactListAdapter2.OnContactClickListener, Observer {
    private ContactListAdapter2 adapter;
    private ListView listView;
    private View inviteHeaderView;
    /**
     * True while inviteHeaderView is attached to the list as its first row; onTextChanged and
     * onItemClick both depend on it.
     */
    private boolean emailViewAdded;

    private ContactsPresenter3 presenter;

    private int inviteType;
    private IndexFastScrollSectionView fastScrollView;
    private EditText searchQuery;
    /**
     * Set only for invite type 15, from the "extra_invited_members" argument; markIfInvited
     * compares each row against it.
     */
    private List<Object> invitedMembers = null;

    /**
     * The view's tag holds the text last typed into the search box, set in onTextChanged; a
     * non-empty tag opens a new private chat with that single address.
     */
    private void inviteFromTag(View view) {
        CharSequence sequence = (CharSequence) view.getTag();
        if (!TextUtils.isEmpty(sequence)) {
            InviteesVO inviteesVO = new InviteesVO();
            List<String> emails = new ArrayList<>();
            emails.add(sequence.toString());
            inviteesVO.setEmails(emails);
            Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
        }
    }

    private boolean isSelectMode() {
        // Any nonzero invite type counts as select mode, including types the title switch does not
        // list.
        return inviteType != 0;
    }

    private boolean isSelectCallee() {
        if (getArguments() == null) return false;
        return getArguments().getBoolean("select_callee", false);

    }

    private void finishWithNumber(String selectedNumber){
        if(!TextUtils.isEmpty(selectedNumber)){
            Intent data = new Intent();
            data.putExtra("selected_contact_number", selectedNumber);
            NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_OK, data);
        }else{
            NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * The header flag is flipped first and then read, so a row that ends up checked posts a select
     * and one that ends up unchecked posts an unselect.
     */
    private void toggleSelection(ListItem item) {
        toggleChecked(item);
        if (presenter != null) {
            if (item.isHeader()) {
                presenter.selectContact(item);
            } else {
                presenter.unselectContact(item);
            }
        }
    }

    /**
     * Rows whose subtitle (the email) equals an invited member's subtitle start out checked;
     * non-MemberInfo entries are skipped.
     */
    private void markIfInvited(ListItem<?> item) {
        if (invitedMembers != null) {
            for (Object object : invitedMembers) {
                //this method only applies on MemberInfo for now
                if (object instanceof MemberInfo && ((MemberInfo) item.getItem()).getSubtitle().equals((((MemberInfo) object).getSubtitle()))) {
                    item.setHeader(true);
                }
            }
        }
    }

    private void toggleChecked(ListItem item) {
        if (adapter == null || item == null)
            return;
        // Inverts the flag, so calling this twice leaves the item unchanged.
        if (item.isHeader()) item.setHeader(false);
        else item.setHeader(true);
        adapter.notifyDataSetChanged();
    }

    protected int getInviteType() {
        // Missing arguments, or no "invite_type" key, give 0, which is the non-select mode.
        if (getArguments() == null) return 0;
        return getArguments().getInt("invite_type", 0);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean enablePinMode) {
        ActionBarConfig actionBarConfig = new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                String title = "";
                // Types not listed, such as 6 or 9, leave the title as the empty string.
                switch (getInviteType()) {
                    case 0:
                        title = getString(R.string.Add_Contacts);
                        break;
                    case 1:
                    case 2:
                    case 12:
                    case 14:
                        title = getString(R.string.Invite);
                        break;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                        title = getString(R.string.Invite_to_Meet);
                        break;
                    case 4:
                        title = getString(R.string.Invite_to_Binder);
                        break;
                    case 10:
                        title = getString(R.string.Invite_to_Chat);
                        break;
                    case 11:
                        title = getString(R.string.Invite_Contact_by_Email);
                        break;
                    case 13:
                        title = getString(R.string.Add_Team_Members);
                        break;
                    case 15:
                        title = getString(R.string.Invite);
                        break;
                }
                actionBarView.setTitle(title);
                // Type 11 gets Skip on the left, and onClick finishes the whole activity for it
                // instead of navigating back.
                if (getInviteType() == 11) {
                    actionBarView.setLeftButtonText(R.string.Skip);
                } else {
                    actionBarView.setLeftButtonText(R.string.Back);
                }
                // The right button shows only in select mode; onClick handles it by hiding the
                // keyboard and handing the fragment arguments to the activity when it is an
                // ArgumentsReceiver.
                if (!isSelectMode()) {
                    actionBarView.hideRightButton();
                }
            }
        };
        return actionBarConfig;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            if (inviteType == 11) {
                NavigationUtils.finishActivity(getActivity());
            } else {
                navigateBack();
            }
        } else if (id == R.id.btn_right_text) {
            KeyboardUtils.hideKeyboard(BinderSdkManager.getAppContext(), v);
            if (getActivity() instanceof ArgumentsReceiver) {
                ((ArgumentsReceiver) getActivity()).handleArguments(getArguments());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();
        // The invited-member list is unwrapped only for type 15, so markIfInvited does nothing for
        // other types.
        if (inviteType == 15) {
            this.invitedMembers = Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
        }
        presenter = new ContactsPresenterImpl(BinderSdkManager.getAppContext());
        // The presenter is created with the application context, not the activity.
        presenter.initialize(getLoaderManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_people_list, container, false);
        // When the flag is off, inviteHeaderView stays null, which disables the typed-email row in
        // onTextChanged and onItemClick.
        if (BooleanResourceCache.getInstance().getBoolean(R.bool.enable_add_contact)) {
            inviteHeaderView = inflater.inflate(R.layout.row_type_email, null);
            BrandingTextView inviteTextView = (BrandingTextView) inviteHeaderView.findViewById(R.id.invite_text);
            inviteTextView.setText("+ " + BinderSdkManager.getLocalizedString(R.string.INVITE));
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter is unbound and dropped here; onItemClick and onTextChanged check it for
            // null.
            ViewInjector.unbind(adapter);
            adapter = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyboardUtils.hideKeyboard(getActivity(), view);
        if (adapter == null) {
            return;
        }

        // With the typed-email header attached, position 0 is that header, so the other rows are
        // offset by one in the list adapter.
        if (position == 0 && inviteHeaderView != null && emailViewAdded) {
            TextView emailTv = (TextView) view.findViewById(R.id.tv_title);
            String email = emailTv.getText().toString().trim();
            // An invalid address is ignored, leaving the typed text in place.
            if (InputUtils.isValidEmail(email)) {
                emailTv.setTag(email);
                addTypedContact(emailTv);
            }
        } else {
            // Uses the list's own adapter, which counts the header, so the position maps straight
            // to an item; any non-ListItem entry is ignored.
            Adapter emailAdapter = parent.getAdapter();
            Object object = emailAdapter.getItem(position);
            if (!(object instanceof ListItem)) {
                return;
            }
            ListItem item = (ListItem) object;
            // In select mode a tap toggles the row; otherwise it goes to onContactPicked, which
            // acts only for callee selection.
            if (isSelectMode()) {
                toggleSelection(item);
            } else {
                onContactPicked(item, view);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("type_email_view_added", emailViewAdded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listView != null) {
            // Clearing the search text removes the header row; non-empty text adds it once and
            // updates its labels on every change.
            if (TextUtils.isEmpty(s)) {
                // remove email type view
                if (inviteHeaderView != null && emailViewAdded) {
                    listView.removeHeaderView(inviteHeaderView);
                    emailViewAdded = false;
                }
            } else if (inviteHeaderView != null) {
                TextView contactTextView = (TextView) inviteHeaderView.findViewById(R.id.tv_title);
                contactTextView.setText(s);

                TextView inviteTextView = (TextView) inviteHeaderView.findViewById(R.id.invite_text);
                // The invite label is enabled only for a valid email, while the tag always holds
                // the current text for the click handler to read.
                inviteTextView.setEnabled(InputUtils.isValidEmail(s.toString()));
                inviteTextView.setTag(s);
                // The listener is attached only when the header is about to be added, not on each
                // keystroke, and it reads the tag at click time, so it always uses the latest
                // text.
                if (!emailViewAdded) {
                    inviteTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isSelectMode()) {
                                addTypedContact(v);
                            } else {
                                inviteFromTag(v);
                            }
                        }
                    });
                }
                if (!emailViewAdded) {
                    try {
                        listView.addHeaderView(inviteHeaderView);
                        emailViewAdded = true;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();

                        // detach the adapter so the header view can be added
                        listView.setAdapter(null);
                        listView.addHeaderView(inviteHeaderView);
                        listView.setAdapter(adapter);
                        emailViewAdded = true;
                    }
                }
            }
        }

        // Filtering runs on every change, including the empty string, which removes the filter
        // text.
        if (adapter != null) {
            adapter.setFilterText(s.toString());
            adapter.applyFilter();
        }
        isSelectMode();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchQuery = (EditText) view.findViewById(R.id.search_query);
        if (!BooleanResourceCache.getInstance().getBoolean(R.bool.enable_add_contact)) {
            searchQuery.setHint(R.string.Search);
        } else {
            searchQuery.setHint(R.string.Search_or_type_email_to_invite);
        }
        searchQuery.addTextChangedListener(this);

        adapter = new ContactListAdapter2(getActivity());
        adapter.setClickListener(this);
        // Checkboxes appear only in select mode, matching the choice mode set below.
        adapter.setShowCheckbox(isSelectMode());

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        });

        if (isSelectMode()) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                scrollState = state;
                // Only a fling marks the adapter as loading; once scrolling stops or the user
                // drags, loading is turned off and the list redraws.
                if (state == SCROLL_STATE_IDLE || state == SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.setLoading(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setLoading(true);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
            }
        });

        fastScrollView = (IndexFastScrollSectionView) view.findViewById(R.id.fast_scroll_section_view);
        fastScrollView.setListview(listView);
        fastScrollView.setAdapter(adapter);
        // Hidden until setListItems receives a non-empty list.
        fastScrollView.setVisibility(View.GONE);

        // The view is attached before loading starts, as loadContacts calls the view without a
        // null check.
        presenter.attachView(this);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Contacts load only from the grant callback, so the list stays empty while permission
            // is missing.
            mPermissionHelper.requestPermissionByCode(activity, 20130, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int requestCode) {
                    presenter.loadContacts();
                }
            });
        }
    }

    @Override
    public void setListItems(List<ListItem<MemberInfo>> items) {
        // An empty result changes nothing, so the fast-scroll index stays hidden and the adapter
        // keeps its previous rows.
        if (items == null || items.isEmpty()) {
            return;
        }
        if (fastScrollView != null)
            fastScrollView.setVisibility(View.VISIBLE);
        // Invited rows are marked before the adapter gets the list, so they appear checked on
        // first display.
        Iterator<ListItem<MemberInfo>> iterator = items.iterator();
        while (iterator.hasNext()) {
            ListItem<MemberInfo> listItem = iterator.next();
            markIfInvited(listItem);
        }
        adapter.setItems(items);
        adapter.sortByName();
    }

    protected void navigateBack() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof StackFragment) {
            ((StackFragment) parentFragment).popBackStack();
        } else {
            NavigationUtils.goBack(getActivity());
        }
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onContactClick(ListItem currentItem) {
        if (currentItem == null) {
            return;
        }
        // Only an item with a non-empty email triggers an invite, using its cached name as the
        // first name and no last name.
        String email = currentItem.getEmail3();
        // Invite the contact by email
        if (!TextUtils.isEmpty(email) && presenter != null) {
            presenter.inviteContact(email, currentItem.getCachedName(), null);
        }
    }

    private void addTypedContact(View textView) {
        // The tag holds the typed email; it becomes both the title and the subtitle, so
        // updateItemState can match it by subtitle.
        CharSequence charSequence = (CharSequence) textView.getTag();
        if (!TextUtils.isEmpty(charSequence)) {
            if (presenter != null) {
                MemberInfo memberInfo = new MemberInfo();
                memberInfo.setTitle(charSequence.toString());
                memberInfo.setSubtitle(charSequence.toString());
                ListItem<MemberInfo> item = ListItem.ofContact(memberInfo);
                presenter.selectContact(item);
            }
            // Clearing the search box fires onTextChanged with empty text, which removes the
            // typed-email header; this happens even when the presenter is null.
            searchQuery.setText("");
        }
    }

    private void showContactActions(ListItem item, View anchorView) {
        if (item == null) return;
        String phoneNumber = item.getPhoneNumber();
        String mobilePhone = item.getSubtitle();
        String workPhone = item.getWorkPhone();

        List<String> options = new ArrayList<>();
        // Collects the distinct non-empty numbers in the order phone, mobile, work; for example,
        // phone "A", mobile "A" and empty work give one option, so "A" is returned without a menu.
        if (!TextUtils.isEmpty(phoneNumber) && !options.contains(phoneNumber)) {
            options.add(phoneNumber);
        }

        if (!TextUtils.isEmpty(mobilePhone) && !options.contains(mobilePhone)) {
            options.add(mobilePhone);
        }

        if (!TextUtils.isEmpty(workPhone) && !options.contains(workPhone)) {
            options.add(workPhone);
        }

        // With at most one distinct number, no menu is shown. The phone number is returned if set,
        // otherwise the mobile number, otherwise the work number, otherwise the pick is cancelled.
        if (options.size() <= 1) {
            if (!org.apache.commons.lang3.StringUtils.isEmpty(phoneNumber)) {
                finishWithNumber(phoneNumber);
            } else if (!org.apache.commons.lang3.StringUtils.isEmpty(mobilePhone)) {
                finishWithNumber(mobilePhone);
            } else {
                finishWithNumber(workPhone);
            }
            return;
        }

        PopupMenu popupMenu = new PopupMenu(getContext(), anchorView);
        Menu menu = popupMenu.getMenu();

        // Each distinct number gets one menu item, in option order. The chosen item's title is
        // returned as the number.
        for (int i = 0; i < options.size(); i++) {
            // Menu ids start at 1, but the click handler reads only the item title.
            menu.add(Menu.NONE, i + 1, Menu.NONE, options.get(i));
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                finishWithNumber(menuItem.getTitle().toString());
                return true;
            }
        });
        popupMenu.show();

    }

    private void onContactPicked(ListItem item, View anchorView) {
        // The tap does nothing unless the "select_callee" argument is true.
        if (isSelectCallee()) {
            showContactActions(item, anchorView);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onInviteSuccess(ContactUserInfo contact) {
        // Open a private chat with the invited contact.
        String email = contact.getEmail();
        InviteesVO inviteesVO = new InviteesVO();
        List<String> emails = new ArrayList<>();
        // The invited contact's email is the only address in the new chat, and the screen is
        // finished right after navigating.
        emails.add(email.toString());
        inviteesVO.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), inviteesVO);
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void showInviteError(int errorCode) {
        // The error code is not shown; the activity just finishes.
        NavigationUtils.finishActivity(getActivity());
    }


    @Override
    public void updateItemState(ListItem item) {
        // Only select mode reacts; the first adapter row with the same subtitle takes the incoming
        // checked state, and the list redraws even when nothing matched.
        if (inviteType != 0) {
            if (adapter != null) {
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    Object object1 = item.getItem();
                    Object object2 = ((ListItem) adapter.getItem(i)).getItem();
                    if (object1 instanceof MemberInfo && object2 instanceof MemberInfo
                            && ((MemberInfo) object1).getSubtitle().equals(((MemberInfo) object2).getSubtitle())) {
                        adapter.getItem(i).setHeader(item.isHeader());
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
