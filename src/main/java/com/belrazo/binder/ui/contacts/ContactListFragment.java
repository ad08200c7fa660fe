/*
 * Shows a searchable contact list with optional header rows for a business directory, teams, bots
 * and extra rows from the SDK config. It also offers a filter that switches between all contacts
 * and teams. onCreate reads the arguments, creates the presenter and fetches the row providers,
 * and it must run first because onCreateView builds the header rows and then calls setupViews,
 * which attaches this fragment to the presenter. The presenter pushes data back through the
 * ContactsView callbacks (setListItems, showAddedContacts, showDeletedContacts and others), which
 * fill and refresh the adapter. Row taps go to a different action in each mode: selection in
 * invite mode, chat in direct-message mode, a number picker in callee selection, and a profile
 * otherwise. headerAttached and inviteRowAdded record which header views are on the ListView, so
 * search and filter changes add or remove each view only once.
 */
package com.belrazo.binder.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.contact.ContactProfileFragment;
import com.belrazo.binder.feature.bot.BinderInviteFragment;
import com.belrazo.binder.base.BaseView2;
import com.belrazo.binder.n.contract.ViewGroupProvider;
import com.belrazo.binder.team.TeamListFragment;
import com.belrazo.binder.team.details.TeamDetailsFragment;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.EntityProvider;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.MemberInfo;
import com.belrazo.binder.ui.vo.NamedCheckItem;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.IndexFastScrollSectionView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Serves as the ContactsView the presenter reports to, and as the listener for row taps, for the
 * per-row call button, and for clicks on the filter, add-contacts and invite-dialog buttons.
 */
public class ContactListFragment extends BaseFragment2 implements ContactsView, AdapterView.OnItemClickListener,
        ContactListAdapter.OnCallClickListener, View.OnClickListener {
    private static final String TAG = ContactListFragment.class.getSimpleName();
    /**
     * Copied from the arguments in onCreate. Zero is plain browsing and any other value makes rows
     * selectable. Types 13, 14 and 15 leave out the teams row, and type 15 also loads
     * invitedMembers.
     */
    private int inviteType;
    /**
     * Non-null only for invite type 15. Entries are StringPair, MemberInfo or NamedCheckItem
     * values; setItemSelected keeps them in step with the arguments, and markInvited uses them to
     * preselect rows.
     */
    private List<Object> invitedMembers = null;
    /**
     * Captured in onCreate so that onCreateView can decide whether to inflate the business row.
     */
    private boolean orgMemberFlag;
    /**
     * When set, header-row and item taps pass their argument bundle here instead of opening a
     * fragment themselves.
     */
    private ContactListListener listener;
    private ListView listView;
    private IndexFastScrollSectionView fastScrollView;
    private ClearableEditText searchView;
    private ContactListAdapter contactAdapter;
    /**
     * Taken from the binder config in onCreate and released at the start of setupViews. This
     * provider builds secondExtraRow, while secondProvider builds firstExtraRow.
     */
    private BaseView2 firstProvider;
    private BaseView2 secondProvider;
    private View firstExtraRow;
    private View secondExtraRow;
    /**
     * Supplies extra ViewGroups that become separate list headers, outside headerLayout, so search
     * and the team filter never remove them.
     */
    private ViewGroupProvider headerProvider;
    /**
     * Inflated in onCreateView but attached only while the search text is non-empty.
     * inviteRowAdded records whether it is attached right now.
     */
    private View inviteEmailRow;
    private boolean inviteRowAdded;
    /**
     * Vertical container for the business, bots, teams and extra rows, attached as one list
     * header. headerAttached records whether it is currently on the ListView.
     */
    private LinearLayout headerLayout = null;
    private boolean headerAttached;
    private View teamsRow;
    private View businessRow;
    private View botsRow;
    private ViewGroup headerView;
    private View addContactsView;
    private ViewGroup filterLayout;
    private TextView binderFilter;
    private ImageView dropdownArrow;
    /**
     * Set to null in onDestroy, which is why most callbacks check it before use.
     */
    private ContactListView2 presenter;

    /**
     * Stores the session's org membership and org name in the arguments at creation time. The
     * business row later reads these stored values rather than the live session.
     */
    public static Fragment createWithInviteType(int inviteType) {
        Fragment fmt = new ContactListFragment();
        Bundle args = new Bundle();
        Session session = AppSession.getInstance();
        args.putBoolean("is_org_member", session.isOrgMember());
        args.putString("org_name", session.getOrgName());
        args.putInt("invite_type", inviteType);
        fmt.setArguments(args);
        return fmt;
    }

    /**
     * Returns 0 when the fragment has no arguments, which isInviteMode treats as plain browsing.
     */
    private int getInviteType() {
        if (getArguments() == null) {
            return 0;
        } else {
            return getArguments().getInt("invite_type", 0);
        }
    }

    private String getOrgName() {
        if (getArguments() == null) {
            return null;
        } else {
            return getArguments().getString("org_name");
        }
    }

    /**
     * Reads the field filled in onCreate, so it returns false if called before onCreate.
     */
    private boolean isInviteMode() {
        return inviteType != 0;
    }

    private boolean isOrgMember() {
        if (getArguments() == null) {
            return false;
        } else {
            return getArguments().getBoolean("is_org_member", false);
        }
    }

    private void updateSearchHeader(String query) {
        if (null == listView) {
            Log.i(TAG, "mListView is destroyed");
            return;
        }
        if (TextUtils.isEmpty(query)) {
            if (null != inviteEmailRow && inviteRowAdded) {
                listView.removeHeaderView(inviteEmailRow);
                inviteRowAdded = false;
            }
            if (contactAdapter.getType() != ContactListAdapter.ContactListType.TEAM && headerLayout != null && !headerAttached) {
                listView.addHeaderView(headerLayout);
                headerAttached = true;
            }
        } else {
            if (headerLayout != null && headerAttached) {
                listView.removeHeaderView(headerLayout);
                headerAttached = false;
            }
            if (inviteEmailRow != null && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_add_contact)) {
                TextView tag = inviteEmailRow.findViewById(R.id.tv_title);
                tag.setText(query);
                TextView inviteView = inviteEmailRow.findViewById(R.id.invite_text);
                inviteView.setEnabled(InputUtils.isValidEmail(query));
                inviteView.setTag(query);
                // The click handler is set only while the row is detached. The tag, however, is
                // rewritten on every keystroke, so a single handler still sees the current query.
                if (!inviteRowAdded) {
                    inviteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In invite mode the typed address becomes a selected member;
                            // otherwise the presenter adds it as a contact.
                            if (isInviteMode()) {
                                selectInviteTag(v);
                            } else {
                                inviteFromTag(v);
                            }
                        }
                    });
                }
                if (!inviteRowAdded) {
                    listView.addHeaderView(inviteEmailRow);
                    inviteRowAdded = true;
                }
            }
        }
        isInviteMode();
    }

    /**
     * createWithInviteType never writes "select_callee", so this mode is on only when a caller
     * puts the flag into the arguments itself.
     */
    private boolean isCalleeSelection() {
        if (getArguments() == null) {
            return false;
        } else {
            return getArguments().getBoolean("select_callee", false);
        }
    }

    /**
     * Ends the hosting activity with the value under "selected_contact_number". A null or empty
     * value ends it with RESULT_CANCELED and no data.
     */
    private void returnSelectedNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            Intent data = new Intent();
            data.putExtra("selected_contact_number", number);
            NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_OK, data);
        } else {
            NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Like the other argument readers, returns false when there are no arguments.
     * createWithInviteType does not set this flag either.
     */
    private boolean isStartDirectMessage() {
        if (getArguments() == null) {
            return false;
        } else {
            return getArguments().getBoolean("start_direct_message", false);
        }
    }

    /**
     * Reached from the invite dialog's Done button when the typed address fails email validation.
     */
    private void showInvalidEmailDialog(String email) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(R.string.Invite_contacts_with_email_to_start_chat);
        builder.setMessage(getString(R.string.Invite_with_invalid_email, email));
        builder.setPositiveButton(R.string.OK);
        showDialog(builder.build(), "invalid_invite_email_dialog");
    }

    /**
     * Provider rows are released before the views are rebuilt. Rows are added to headerLayout in
     * this order: business, bots, teams, then the two extra rows. headerLayout must already exist,
     * as onCreateView creates it before calling here.
     */
    private void setupViews() {
        if (null != secondProvider) {
            secondProvider.release();
        }
        if (null != firstProvider) {
            firstProvider.release();
        }
        searchView = (ClearableEditText) super.findViewById(R.id.search_query);
        // The hint follows the same enable_add_contact flag that updateSearchHeader checks before
        // showing the invite row, so typing an email is offered only when it can be acted on.
        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchView.setHint(getString(R.string.Search_or_type_email_to_invite));
        }else{
            searchView.setHint(getString(R.string.Search));
        }
        searchView.setOnEventListener(new ClearableEditText.OnSearchEventListener() {
            @Override
            public void onSearchCleared() {
            }

            @Override
            public void onSearchTextChanged(String query) {
                // Each change first filters the adapter locally, then passes the same query to the
                // presenter, and swaps the header rows last.
                if (null != contactAdapter) {
                    contactAdapter.removeHiddenItems();
                    contactAdapter.setFilterText(query.toString());
                }
                if (null != presenter) {
                    presenter.onSearchQuery(query);
                }
                updateSearchHeader(query);
            }
        });

        listView = (ListView) super.findViewById(android.R.id.list);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(this);

        // businessRow exists here only if onCreateView inflated it, which needs org membership and
        // enable_org. A tap hides the keyboard, then hands this fragment's own arguments to the
        // listener or to the business directory.
        if (businessRow != null) {
            businessRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(BinderSdkManager.getAppContext(), v);
                    if (listener != null) {
                        listener.onBusinessSelected(getArguments());
                    } else {
                        openBusinessDirectory(getArguments());
                    }
                }
            });
            headerLayout.addView(businessRow);
        }

        // shouldShowBots returns false in this class, so the bots row and the bots fetch below
        // happen only in a subclass that overrides it.
        if (shouldShowBots() && headerLayout != null) {
            addBotsRow();
        }

        // The teams row is inflated bare in onCreateView; its icon, title and click handler are
        // set here.
        if (teamsRow != null) {
            RoundedImageView ivLogo = teamsRow.findViewById(R.id.iv_logo);
            ivLogo.setBackgroundResource(R.drawable.contacts_cell_team);

            TextView tvTitle = teamsRow.findViewById(R.id.tv_title);
            tvTitle.setText(R.string.My_Teams);
            teamsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(BinderSdkManager.getAppContext(), v);
                    if (listener != null) {
                        listener.onTeamsSelected(getArguments());
                    } else {
                        openTeamList(getArguments());
                    }

                }
            });
            headerLayout.addView(teamsRow);
        }

        // Only the first extra row gets a click handler here. The second one is added just as its
        // provider built it.
        if (firstExtraRow != null) {
            firstExtraRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onInviteRequested(getArguments());
                    } else {
                        openInviteContacts(getArguments());
                    }

                }
            });
            headerLayout.addView(firstExtraRow);
        }
        if (secondExtraRow != null) {
            headerLayout.addView(secondExtraRow);
        }
        // headerLayout is attached even when no rows were added to it, and headerAttached is set
        // to match once all headers are on.
        listView.addHeaderView(headerLayout);

        if (null != headerProvider) {
            ViewGroup[] viewGroups = headerProvider.createViews(getContext());
            if (viewGroups != null) {
                for (ViewGroup viewGroup : viewGroups) {
                    listView.addHeaderView(viewGroup);
                }
            }
        }
        headerAttached = true;

        // The adapter type is PHONE in callee selection and NONE otherwise, and rows are
        // selectable only in invite mode. A new adapter is built on every setupViews call.
        contactAdapter = new ContactListAdapter(getActivity(), isCalleeSelection() ? ContactListAdapter.ContactListType.PHONE : ContactListAdapter.ContactListType.NONE, this);
        contactAdapter.setSelectable(isInviteMode());
        listView.setAdapter(contactAdapter);
        fastScrollView = (IndexFastScrollSectionView) super.findViewById(R.id.fast_scroll_section_view);
        fastScrollView.setListview(listView);
        fastScrollView.setAdapter(contactAdapter);

        // The branded header starts hidden. setHeaderVisibility is protected, so a subclass can
        // show it.
        headerView = (ViewGroup) findViewById(R.id.header_view);
        headerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        setHeaderVisibility(false);

        addContactsView = findViewById(R.id.add_contacts);
        addContactsView.setOnClickListener(this);

        filterLayout = (ViewGroup) findViewById(R.id.filter_layout);
        filterLayout.setOnClickListener(this);
        binderFilter = (TextView) findViewById(R.id.binder_filter);

        // The arrow starts hidden. updateFilterArrow makes it visible the first time the filter is
        // used.
        dropdownArrow = (ImageView) findViewById(R.id.iv_binder_dropdown);
        dropdownArrow.setVisibility(View.GONE);
        findViewById(R.id.filtertype_all).setOnClickListener(this);
        findViewById(R.id.filtertype_team).setOnClickListener(this);

        // The presenter is created in onCreate, which runs before onCreateView reaches this point.
        presenter.attachView(this);

        if (shouldShowBots() && presenter != null) {
            presenter.fetchAllBots();
        }

    }

    /**
     * Does nothing until setupViews has looked up headerView.
     */
    protected void setHeaderVisibility(boolean b) {
        if (headerView == null)
            return;
        headerView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Used when no listener is set. Being protected, it can be overridden to change where the
     * invite row leads.
     */
    protected void openInviteContacts(Bundle args) {
        NavigationUtils.showFragment(getActivity(), InviteeContactsFragment.class, args, true);
    }

    /**
     * Used by the teams row when no listener is set. This fragment's arguments are passed on to
     * the team list.
     */
    protected void openTeamList(Bundle args) {
        Fragment fmt = Fragment.instantiate(getActivity(), TeamListFragment.class.getName());
        NavigationUtils.showFragment(getActivity(), fmt, args, true);
    }

    /**
     * Appends the row to headerLayout after the business row. A tap sends a bundle with
     * key_chat_with_bot set to true, either to the listener or to a stack activity hosting
     * BinderInviteFragment. showBots removes the row again when the presenter reports no bots.
     */
    private void addBotsRow() {
        botsRow = mInflater.inflate(R.layout.item_other_contact_list, null);
        RoundedImageView ivLogo = botsRow.findViewById(R.id.iv_logo);
        ivLogo.setBackgroundResource(R.drawable.bot_default_avatar);
        TextView tvTitle = botsRow.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Bots);
        botsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("key_chat_with_bot", true);
                if (listener != null) {
                    listener.onBotChatSelected(args);
                } else {
                    NavigationUtils.startFragment(BinderSdkManager.getAppContext(),
                            ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                            BinderInviteFragment.class.getName(), args);
                }
            }
        });
        headerLayout.addView(botsRow);
    }


    /**
     * Reads the query saved in the tag by updateSearchHeader, empties the search box, and asks the
     * presenter to add that address as a contact. Nothing happens if the tag is empty.
     */
    private void inviteFromTag(View view) {
        CharSequence cs = (CharSequence) view.getTag();
        if (!TextUtils.isEmpty(cs)) {
            searchView.setText("");
        }
        if (!TextUtils.isEmpty(cs) && null != presenter) {
            presenter.addContact(cs.toString());
        }
    }

    /**
     * Wraps the typed text in a MemberInfo whose title and subtitle both equal the text, and
     * passes it to the presenter as a selected contact. setItemSelected later matches MemberInfo
     * entries by that subtitle.
     */
    private void selectInviteTag(View view) {
        CharSequence cs = (CharSequence) view.getTag();
        if (!TextUtils.isEmpty(cs)) {
            searchView.setText("");
        }
        if (null != presenter) {
            MemberInfo middleMember = new MemberInfo();
            middleMember.setTitle(cs.toString());
            middleMember.setSubtitle(cs.toString());
            ListItem<MemberInfo> listItem = ListItem.ofContact(middleMember);
            presenter.selectContact(listItem);
        }
    }

    /**
     * This fragment supplies the content through getView and receives Done and Cancel. The tag
     * "invite_contacts_dialog" links the dialog to getView and onClickPositive.
     */
    private void showInviteDialog() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setViewProvider(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.build(), "invite_contacts_dialog");
    }

    /**
     * Clears any compound drawables on the filter label, then updates the arrow for the panel's
     * current visibility.
     */
    private void refreshFilterState() {
        contactAdapter.getType();
        binderFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        updateFilterArrow();
    }

    /**
     * Turns the arrow to 180 degrees while the filter panel is visible and back to 0 when it is
     * hidden, and makes the arrow visible either way.
     */
    private void updateFilterArrow() {
        final boolean expanded = filterLayout != null && filterLayout.getVisibility() == View.VISIBLE;
        if (dropdownArrow != null) {
            dropdownArrow.setVisibility(View.VISIBLE);
            dropdownArrow.animate().rotation(expanded ? 180f : 0f).start();
        }
    }

    /**
     * Only the invite dialog gets custom content, the email entry layout; any other dialog gets
     * null.
     */
    @Override
    public View getView(AlertDialogFragment fragment) {
        if ("invite_contacts_dialog".equals(fragment.getTag())) {
            return LayoutInflater.from(getContext()).inflate(R.layout.invite_contacts_by_email, null, false);
        }
        return null;
    }

    /**
     * Invite type 0, so rows are not selectable and a tap opens a profile or chat.
     */
    public static Fragment newInstance() {
        return createWithInviteType(0);
    }

    /**
     * headerLayout is created before any row because setupViews adds rows to it. Note the crossed
     * providers: secondProvider builds firstExtraRow and firstProvider builds secondExtraRow.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        super.setContentView(R.layout.fragment_people_list);

        headerLayout = new LinearLayout(getActivity());
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        if (null != secondProvider) {
            firstExtraRow = secondProvider.createView(this, mInflater);
        }

        if (null != firstProvider) {
            secondExtraRow = firstProvider.createView(this, mInflater);
        }

        // The invite row is always built here, so updateSearchHeader only has to attach or detach
        // it.
        inviteEmailRow = mInflater.inflate(R.layout.row_type_email, null);
        BrandingTextView inviteText = inviteEmailRow.findViewById(R.id.invite_text);
        inviteText.setText("+ " + BinderSdkManager.getLocalizedString(R.string.INVITE));

        // The teams row is left out for invite types 13, 14 and 15, in callee selection, and when
        // enable_teams is off.
        if (inviteType != 13 &&
                inviteType != 14 &&
                inviteType != 15
                && !isCalleeSelection() && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_teams)) {
            teamsRow = mInflater.inflate(R.layout.item_other_contact_list, null);
        }

        // The business row title is the org name stored by createWithInviteType, or the generic
        // Business_Directory text when that is empty.
        if (orgMemberFlag && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_org)) {
            businessRow = mInflater.inflate(R.layout.item_other_contact_list, null);
            RoundedImageView ivLogo = businessRow.findViewById(R.id.iv_logo);
            ivLogo.setBackgroundResource(R.drawable.contacts_cell_business);
            TextView tvTitle = businessRow.findViewById(R.id.tv_title);
            String orgTitle = getOrgName();
            if (!TextUtils.isEmpty(orgTitle)) {
                tvTitle.setText(orgTitle);
            } else {
                tvTitle.setText(R.string.Business_Directory);
            }
        }

        setupViews();
    }

    /**
     * The label and arrow open or close the filter panel. Tapping the panel's background closes
     * it. The team option detaches headerLayout and switches the adapter to TEAM, and the all
     * option puts both back. updateSearchHeader respects this, because it will not reattach the
     * header while the type is TEAM.
     */
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.binder_filter || vid == R.id.iv_binder_dropdown) {
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
                refreshFilterState();
            } else {
                if (filterLayout != null) {
                    filterLayout.setVisibility(filterLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                refreshFilterState();
            }
        } else if (vid == R.id.filter_layout) {
            // The arrow is turned by -180 degrees relative to its current angle, whereas
            // updateFilterArrow sets an absolute angle.
            filterLayout.setVisibility(View.GONE);
            if (dropdownArrow != null) {
                dropdownArrow.animate().rotationBy(-180f).start();
            }
        } else if (vid == R.id.filtertype_team) {
            // headerLayout is removed so the business, bots and teams rows do not sit above the
            // team list.
            if (headerLayout != null && headerAttached) {
                listView.removeHeaderView(headerLayout);
                headerAttached = false;
            }
            contactAdapter.setType(ContactListAdapter.ContactListType.TEAM);
            if (binderFilter != null) {
                binderFilter.setText(R.string.Teams);
            }
            if (filterLayout != null) {
                filterLayout.setVisibility(View.GONE);
            }
            refreshFilterState();
        } else if (vid == R.id.filtertype_all) {
            if (headerLayout != null && !headerAttached) {
                listView.addHeaderView(headerLayout);
                headerAttached = true;
            }
            contactAdapter.setType(ContactListAdapter.ContactListType.NONE);
            if (binderFilter != null) {
                binderFilter.setText(R.string.All_Contacts);
            }
            if (filterLayout != null) {
                filterLayout.setVisibility(View.GONE);
            }
            refreshFilterState();
        } else if (vid == R.id.add_contacts) {
            showInviteDialog();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        if ("invite_contacts_dialog".equals(dialog.getTag())) {
            EditText invitedEmailView = dialog.getContentView().findViewById(R.id.edit_email);
            String email = invitedEmailView.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                if (!InputUtils.isValidEmail(email)) {
                    showInvalidEmailDialog(email);
                } else {
                    if (!TextUtils.isEmpty(email) && null != presenter) {
                        presenter.addContact(email.toString());
                    }
                }
            }
            KeyboardUtils.hideKeyboard(getActivity(), invitedEmailView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inviteType = getInviteType();
        if (inviteType == 15) {
            // Reads the list that setItemSelected writes back under the same key, so selections
            // made earlier come back when the fragment is created again from its arguments.
            invitedMembers = (List<Object>) Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
        }
        orgMemberFlag = isOrgMember();
        presenter = new ContactsPresenter2();
        EntityProvider binderConfig = BinderSdkManager.getInstance().getBinderConfig();
        presenter.initialize(null);
        if (null != binderConfig) {
            firstProvider = binderConfig.getUsers();
            secondProvider = binderConfig.getContacts();
            headerProvider = binderConfig.getTasks();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        KeyboardUtils.hideKeyboard(getActivity(), itemView);
        if (contactAdapter == null) return;
        // The invite row is added only while a query is present and is recognised by its view
        // here. Its title is the typed query, and it is acted on only if that text is a valid
        // email.
        if (null != inviteEmailRow && itemView == inviteEmailRow && inviteRowAdded) {
            TextView tv = itemView.findViewById(R.id.tv_title);
            String email = tv.getText().toString().trim();
            if (InputUtils.isValidEmail(email)) {
                tv.setTag(email);
                selectInviteTag(tv);
            }
            return;
        }
        // The item is read through parent.getAdapter(), so positions count the header views.
        // Headers added with addHeaderView(View) have no data item, so the instanceof test below
        // skips taps on them.
        Object obj = parent.getAdapter().getItem(position);
        if (obj instanceof ListItem) {
            // Modes are checked in priority order: invite mode first, then start_direct_message,
            // then the default browse actions.
            if (isInviteMode()) {
                onItemSelected((ListItem) obj);
            } else if (isStartDirectMessage()) {
                ListItem listItem = (ListItem) obj;
                Object item = listItem.getItem();
                if (item instanceof ContactUserInfo) {
                    openChat(listItem);
                } else if (item instanceof Team) {
                    openTeamProfile(listItem);
                }
            } else {
                ListItem listItem = (ListItem) obj;
                Object item = listItem.getItem();
                if (item instanceof ContactUserInfo) {
                    // In callee selection a contact tap opens the number picker instead of the
                    // profile. OrderedItem rows open a profile without the remove-from-contacts
                    // option.
                    if (isCalleeSelection()) {
                        showNumberMenu(listItem, itemView);
                    } else {
                        openEntityProfile(listItem, true);
                    }
                } else if (item instanceof Team) {
                    openTeamProfile(listItem);
                } else if (item instanceof OrderedItem) {
                    openEntityProfile(listItem, false);
                }
            }
        }
    }

    /**
     * This class uses the header flag of a ListItem as its selection mark. The adapter is notified
     * so the check state is redrawn.
     */
    private void toggleItemSelection(ListItem listItem) {
        if (null != contactAdapter && null != listItem) {
            listItem.setHeader(!listItem.isHeader());
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles first, so the branch below reads the new state: a now-set flag goes to
     * selectContact, a cleared one to unselectContact.
     */
    private void onItemSelected(ListItem listItem) {
        toggleItemSelection(listItem);
        if (null != presenter) {
            if (listItem.isHeader()) {
                presenter.selectContact(listItem);
            } else {
                presenter.unselectContact(listItem);
            }
        }
    }


    /**
     * Returns early if the meet precondition check gives any non-null result or the fragment has
     * no activity. Otherwise a permission is requested, and once it is granted the presenter
     * starts the audio call, provided the presenter still exists.
     */
    private void startCall(final UserInfo userInfo) {
        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.AlertDialogListener) null) != null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermissionByCode(activity, 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (null != presenter) {
                    presenter.startAudioCall(userInfo);
                }
            }
        });
    }

    /**
     * Builds the candidate list from the display name, then the sort key, then the subtitle email.
     * The email is included only when the item's org id matches the session's, and empty or
     * repeated values are skipped. Example: name "Ann" and sort key "555" give a two-entry popup
     * menu; a lone "555" is returned at once.
     */
    private void showNumberMenu(ListItem item, View anchor) {
        if (null == item) {
            return;
        }

        String displayName = item.getDisplayName();
        String phoneNumber = item.getSortKey();
        String email = item.getSubtitle();
        List<String> numbers = new ArrayList<String>();
        if (!TextUtils.isEmpty(displayName) && !numbers.contains(displayName)) {
            numbers.add(displayName);
        }
        if (!TextUtils.isEmpty(phoneNumber) && !numbers.contains(phoneNumber)) {
            numbers.add(phoneNumber);
        }
        boolean sameOrgEmail = !TextUtils.isEmpty(item.getOrgId2()) &&
                TextUtils.equals(item.getOrgId2(), AppSession.getInstance().getOrgId());
        if (!TextUtils.isEmpty(email) && !numbers.contains(email) && sameOrgEmail) {
            numbers.add(email);
        }
        if (numbers.size() > 1) {
            PopupMenu menu = new PopupMenu(getContext(), anchor);
            for (String phone : numbers) {
                menu.getMenu().add(0, 0, 0, phone);
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    returnSelectedNumber(item.getTitle().toString());
                    return true;
                }
            });
            menu.show();
        } else if (!org.apache.commons.lang3.StringUtils.isEmpty(displayName)) {
            returnSelectedNumber(displayName);
        } else if (!org.apache.commons.lang3.StringUtils.isEmpty(phoneNumber)) {
            returnSelectedNumber(phoneNumber);
        } else {
            returnSelectedNumber(numbers.isEmpty() ? null : numbers.get(0));
        }
    }

    @Override
    public void showItemUpdated(ListItem listItem) {
        if (inviteType != 0 && null != contactAdapter) {
            if (inviteType == 15) {
                int count = contactAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Object inviteInfo = listItem.getItem();
                    ListItem existed = (ListItem) contactAdapter.getItem(i);
                    Object inviteInfo2 = existed.getItem();
                    if ((inviteInfo instanceof UserInfo) && (inviteInfo2 instanceof UserInfo)) {
                        UserInfo u1 = (UserInfo) inviteInfo;
                        UserInfo u2 = (UserInfo) inviteInfo2;
                        if (u1.getId().equals(u2.getId())) {
                            existed.setHeader(listItem.isHeader());
                        }
                    }
                }
            }
            contactAdapter.notifyDataSetChanged();
        }
        if (null != listItem) {
            setItemSelected(listItem.isHeader(), listItem);
        }
    }

    @Override
    public void showBots(List<OrderedItem> itemList) {

        if (itemList == null) {
            if (botsRow != null) {
                headerLayout.removeView(botsRow);
            }

        } else if (itemList.size() == 0) {
            if (botsRow != null) {
                headerLayout.removeView(botsRow);
            }
        }
    }

    @Override
    public void setItemSelected(boolean selected, ListItem<?> listItem) {
        if (null != invitedMembers) {
            if (!selected) {
                for (Object invitedMember : invitedMembers) {
                    Object inviteInfo = listItem.getItem();
                    if (invitedMember instanceof StringPair && (inviteInfo instanceof UserInfo)) {
                        UserInfo u1 = (UserInfo) inviteInfo;
                        StringPair s1 = (StringPair) invitedMember;
                        if (u1.getId().equals(s1.getSecondary())) {
                            invitedMembers.remove(invitedMember);
                            break;
                        }
                    } else if (invitedMember instanceof MemberInfo && (inviteInfo instanceof MemberInfo)) {
                        MemberInfo u1 = (MemberInfo) inviteInfo;
                        MemberInfo s1 = (MemberInfo) invitedMember;
                        if (u1.getSubtitle().equals(s1.getSubtitle())) {
                            invitedMembers.remove(invitedMember);
                            break;
                        }
                    } else if (invitedMember instanceof NamedCheckItem && (inviteInfo instanceof NamedCheckItem)) {
                        NamedCheckItem u1 = (NamedCheckItem) inviteInfo;
                        NamedCheckItem s1 = (NamedCheckItem) invitedMember;
                        if (u1.getSecond().equals(s1.getSecond())) {
                            invitedMembers.remove(invitedMember);
                            break;
                        }
                    }
                }
            } else {
                Object inviteInfo = listItem.getItem();
                if (inviteInfo instanceof UserInfo) {
                    StringPair value = new StringPair();
                    BaseEntity userInfo = (UserInfo) inviteInfo;
                    value.setPrimary(userInfo.getObjectId());
                    value.setSecondary(userInfo.getId());
                    invitedMembers.add(value);
                } else if (inviteInfo instanceof MemberInfo || inviteInfo instanceof NamedCheckItem) {
                    invitedMembers.add(inviteInfo);
                }
            }

            // The list is wrapped again into the arguments so that it survives the fragment being
            // recreated.
            getArguments().remove("extra_invited_members");
            getArguments().putParcelable("extra_invited_members", Parcels.wrap(invitedMembers));
        }
    }

    /**
     * Items without a user do nothing. The profile gets a "vo" pair of object id and id, plus a
     * flag that controls whether removal from contacts is offered.
     */
    private void openEntityProfile(ListItem ListItem, boolean canRemoveFromContact) {
        BaseEntity userInfo = ListItem.getUser();
        if (userInfo != null) {
            Bundle args = new Bundle();
            StringPair vo = new StringPair();
            vo.setPrimary(userInfo.getObjectId());
            vo.setSecondary(userInfo.getId());
            args.putParcelable("vo", Parcels.wrap(vo));
            args.putBoolean("show_remove_from_contacts", canRemoveFromContact);
            if (listener != null) {
                listener.onMemberSelected(args);
            } else {
                NavigationUtils.startFragment(getActivity(),
                        ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                        ContactProfileFragment.class.getName(),
                        args, "member_profile_fragment");
            }
        }
    }


    /**
     * The fallback target of the business row when no listener is set; protected so it can be
     * overridden.
     */
    protected void openBusinessDirectory(Bundle args) {
        Fragment fmt = Fragment.instantiate(getActivity(), BizDirectoryFragment.class.getName());
        NavigationUtils.showFragment(getActivity(), fmt, args, true);
    }

    @Override
    public void showBusinessRow(boolean isSelected, String groupTitle) {
        if (!isSelected || !BooleanResourceCache.getInstance().isEnabled(R.bool.enable_org)) {
            if (null != headerLayout && null != businessRow) {
                headerLayout.removeView(businessRow);
            }
            businessRow = null;
        } else {
            if (businessRow == null && mInflater != null) {
                businessRow = mInflater.inflate(R.layout.item_other_contact_list, null);
                if (headerLayout != null && businessRow != null) {
                    businessRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyboardUtils.hideKeyboard(BinderSdkManager.getAppContext(), v);
                            if (listener != null) {
                                listener.onBusinessSelected(getArguments());
                            } else {
                                openBusinessDirectory(getArguments());
                            }
                        }
                    });
                    headerLayout.addView(businessRow, 0);
                }
            }
            if (null != businessRow) {
                RoundedImageView ivLogo = businessRow.findViewById(R.id.iv_logo);
                ivLogo.setBackgroundResource(R.drawable.contacts_cell_business);
                TextView tvTitle = businessRow.findViewById(R.id.tv_title);
                if (!TextUtils.isEmpty(groupTitle)) {
                    tvTitle.setText(groupTitle);
                } else {
                    tvTitle.setText(R.string.Business_Directory);
                }
            }
        }
    }

    /**
     * Passes on the start_direct_message and select_callee flags, so the team details screen
     * continues in the same mode as this list.
     */
    private void openTeamProfile(ListItem ListItem) {
        Team userInfo = (Team) ListItem.getItem();
        StringPair vo = new StringPair();
        vo.setPrimary(userInfo.getObjectId());
        vo.setSecondary(userInfo.getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        args.putBoolean("is_team_owner", userInfo.isOwner());
        args.putString("team_name", userInfo.getName());
        args.putBoolean("start_direct_message", getArguments().getBoolean("start_direct_message"));
        args.putBoolean("select_callee", isCalleeSelection());
        if (listener != null) {
            listener.openTeamProfile(args);
        } else {
            NavigationUtils.startFragment(getActivity(),
                    ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                    TeamDetailsFragment.class.getName(),
                    args, "team_profile_fragment", false);
        }
    }

    /**
     * Unlike the other navigation helpers, this one does not consult the listener; it always opens
     * StartChatFragment.
     */
    private void openChat(ListItem ListItem) {
        BaseEntity userInfo = ListItem.getUser();
        if (userInfo != null) {
            StringPair vo = new StringPair();
            vo.setPrimary(userInfo.getObjectId());
            vo.setSecondary(userInfo.getId());
            Bundle args = new Bundle();
            args.putParcelable("vo", Parcels.wrap(vo));
            NavigationUtils.showFragment(getActivity(), StartChatFragment.class, args, false, "start_chat_fragment");
        }
    }

    /**
     * Must be set before the user taps anything, because each click handler checks the listener at
     * the moment of the tap.
     */
    public void setListener(ContactListListener listener) {
        this.listener = listener;
    }

    @Override
    public void showCallProgress() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Connecting));
    }

    @Override
    public void showMeetStarting() {
        ProgressHelper.show(getActivity(), BinderSdkManager.getLocalizedString(R.string.Starting));
    }

    @Override
    public void showCreateError(int code) {
    }

    /**
     * Only items that wrap a UserInfo start a call; any other item type is ignored.
     */
    @Override
    public void onCallClicked(ListItem listItem) {
        if (null == listItem) {
            return;
        }
        Object item = listItem.getItem();
        if (item instanceof UserInfo) {
            startCall((UserInfo) item);
        }
    }

    @Override
    public void showAudioCall(UserInfo userInfo) {
        Bundle extraData = new Bundle();
        extraData.putParcelable("call_peer_user", new UserImpl(userInfo));
        ActivityLauncher.openCall(getContext(), (Meet) null, extraData);
    }

    @Override
    public void onCallFailed() {
        NavigationUtils.showCallFailure(getContext());
    }

    @Override
    public void onInviteSent() {
        ActivityLauncher.openMeeting(getContext(), null);
    }

    @Override
    public void onContactCreated(ContactUserInfo contactUserInfo) {
        String email = contactUserInfo.getEmail();
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        emails.add(email);
        invitees.setEmails(emails);
        Navigator.navigateToNewPrivateChat(getActivity(), invitees);
    }

    @Override
    public void setListItems(List<BaseEntity> values) {
        synchronized (this) {
            if (null != values) {
                contactAdapter.setNotifyOnChange(false);
                contactAdapter.clear();
                for (BaseEntity entity : values) {
                    if (!(entity instanceof UserInfo) || !((UserInfo) entity).isMyself()) {
                        if (entity instanceof UserInfo && ((UserInfo) entity).getUserType() == 100) {
                            continue;
                        }
                        ListItem listItem = ListItem.fromEntity(entity);
                        if (null == listItem) {
                            continue;
                        }
                        markInvited(entity, listItem);
                        contactAdapter.add(listItem);
                    }
                }
                contactAdapter.sortAndResetLabels();
                // Callee selection always uses refresh, while plain browsing only needs a redraw.
                if (isCalleeSelection()) {
                    contactAdapter.refresh();
                } else {
                    contactAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void showFilteredContacts(List<BaseEntity> filteredContacts) {
        synchronized (this) {
            contactAdapter.setNotifyOnChange(false);
            if (filteredContacts != null) {
                for (BaseEntity entity : filteredContacts) {
                    ListItem listItem = ListItem.fromEntity(entity);
                    if (null == listItem) {
                        continue;
                    }
                    listItem.setSelected(true);
                    contactAdapter.add(listItem);
                }
            }
            contactAdapter.refresh();
        }
    }

    @Override
    public void showAddedContacts(List<BaseEntity> addedContacts) {
        synchronized (this) {
            contactAdapter.setNotifyOnChange(false);
            if (null != addedContacts) {
                for (BaseEntity entity : addedContacts) {
                    ListItem listItem = ListItem.fromEntity(entity);
                    if (null == entity) {
                        continue;
                    }
                    contactAdapter.add(listItem);
                }
                contactAdapter.sortAndResetLabels();
            }
            if (!TextUtils.isEmpty(contactAdapter.getFilterText()) || isCalleeSelection()) {
                contactAdapter.refresh();
            } else {
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showDeletedContacts(List<BaseEntity> deletedContacts) {
        synchronized (this) {
            if (null != contactAdapter) {
                if (null != deletedContacts) {
                    for (BaseEntity e : deletedContacts) {
                        contactAdapter.selectEntityItem(e);
                    }
                    contactAdapter.sortAndResetLabels();
                }
                if (!TextUtils.isEmpty(contactAdapter.getFilterText()) || isCalleeSelection()) {
                    contactAdapter.refresh();
                } else {
                    contactAdapter.notifyDataSetChanged();
                }
                if (null != listener) {
                    listener.onContactsChanged(deletedContacts);
                }
            }
        }
    }

    @Override
    public void showUpdatedContacts(List<BaseEntity> updatedContacts) {
        if (null != updatedContacts && null != contactAdapter) {
            if (TextUtils.isEmpty(contactAdapter.getFilterText()) && !isCalleeSelection()) {
                contactAdapter.notifyDataSetChanged();
            } else {
                contactAdapter.refresh();
            }
        }
    }

    /**
     * Returns false, so this class never shows the bots row or fetches bots; a subclass has to
     * override it to enable both.
     */
    public boolean shouldShowBots() {
        return false;
    }

    /**
     * Navigation hooks that replace this fragment's own navigation. Each receives the bundle this
     * fragment would otherwise pass to the next screen, and onContactsChanged is called from
     * showDeletedContacts.
     */
    public interface ContactListListener {

        void openTeamProfile(Bundle args);

        void onMemberSelected(Bundle args);

        void onInviteRequested(Bundle args);

        void onBusinessSelected(Bundle args);

        void onTeamsSelected(Bundle args);

        void onBotChatSelected(Bundle args);

        void onContactsChanged(List<BaseEntity> contacts);
    }

    /**
     * Sets the header flag on the item when any StringPair entry's secondary value equals the
     * entity id; MemberInfo and NamedCheckItem entries are not checked here. setListItems calls it
     * so the preselection is applied again on every full reload.
     */
    private void markInvited(BaseEntity entity, ListItem<?> listItem) {
        if (null != invitedMembers) {
            for (Object invitedMember : invitedMembers) {
                if (invitedMember instanceof StringPair && entity.getId().equals(((StringPair) invitedMember).getSecondary())) {
                    listItem.setHeader(true);
                }
            }
        }
    }
}
