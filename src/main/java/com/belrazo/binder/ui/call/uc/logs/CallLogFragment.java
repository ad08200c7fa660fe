/*
 * Shows the recent calls tab: a call list, an empty-state view with a contact picker link, and a
 * retry view, under a CallLogActionBarView. A presenter is created in onCreate and attached at the
 * end of onCreateView. It is detached in onDestroyView and cleaned up in onDestroy, and in between
 * it drives the screen through the CallLogsView callbacks. Incoming call lists go through
 * loadCalls, which resolves peers on a background thread and then merges them into CallLogAdapter
 * on the main thread. The adapter keeps one entry per caller, newest first. Clicks on the bar and
 * rows, and the context menu, go back to the presenter or to Navigator.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.calls.CallManager;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.contact.ContactProfileFragment;
import com.belrazo.binder.team.details.ProfileFragment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallUtils;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class CallLogFragment extends BaseFragment2 implements CallLogsView, View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = CallLogFragment.class.getSimpleName();

    private CallLogActionBarView actionBar;
    private View retryView;

    private TextView pickContactButton;
    private View noRecentCallsView;
    private CallLogPresenter presenter;
    private CallLogAdapter adapter;
    /**
     * Visible hint saved by onFragmentPause and compared by onFragmentResume.
     */
    private boolean lastUserVisibleHint;
    private ListView callLogList;
    /**
     * Looked up with the same id as callLogList, so both fields hold one ListView.
     */
    private ListView adapterListView;
    /**
     * Optional. When set, a row's contact button hands the profile extras to it instead of
     * starting a profile screen itself.
     */
    private CallLogListener listener;

    private void openDialer() {
        Navigator.selectCallee(getContext(), this);
    }

    private void openContactPicker() {
        Navigator.selectBelrazoCallee(getContext(), this);
    }

    private void callVoiceMail() {
        if (presenter != null) {
            presenter.onVoiceMailClicked();
        }
    }

    private void showCallList() {
        actionBar.showLeftImage(R.drawable.tel_contacts);
        retryView.setVisibility(View.GONE);
        noRecentCallsView.setVisibility(View.GONE);
        callLogList.setVisibility(View.VISIBLE);
        actionBar.showRightImage(R.drawable.tel_keypad_top);
    }

    /**
     * Each call starts its own AsyncTask. doInBackground changes the Call objects by setting their
     * peers, and only onPostExecute, back on the main thread, touches the adapter and views.
     * Overlapping tasks merge their results in the order they finish, and addCalls drops stale
     * duplicates either way. An adapter left empty after the merge switches the screen to the
     * empty-state view.
     */
    private void loadCalls(final List<Call> calls, final boolean callShowProgress) {
        new AsyncTask<List<Call>, Void, Void>() {
            @Override
            protected Void doInBackground(List<Call>... params) {
                if (params != null && params.length > 0) {
                    for (Call call : params[0]) {
                        resolveCallName(call);
                    }
                }
                return null;
            }

            protected void onPreExecute() {
                if (callShowProgress) {
                    showProgress();
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (adapter != null) {
                    adapter.addCalls(calls);
                    adapter.notifyDataSetChanged();
                    if (adapter.isEmpty()) {
                        showNoCallLogsOffline();
                    } else {
                        showCallList();
                    }
                }

                // Progress is shown and hidden only for the full load from showCallLogs;
                // incremental loads pass false.
                if (callShowProgress) {
                    hideProgress();
                }
            }
        }.execute(calls);
    }

    /**
     * Same screen state as showPBXConnectionFailed: only the retry view shows, both bar slots turn
     * invisible and the voice mail controls are hidden.
     */
    @Override
    public void showNoSipConfiguration() {
        Log.i(TAG, "showNoUCConfiguration");
        retryView.setVisibility(View.VISIBLE);
        noRecentCallsView.setVisibility(View.GONE);
        callLogList.setVisibility(View.GONE);
        actionBar.hideLeftContainer();
        actionBar.hideRightContainer();
        actionBar.setVoiceMailVisible(false);
    }

    @Override
    public void showCallWithNumber(String number) {

        // No Call object exists for a dialed number, so the call screen receives the number
        // through the call_peer_number extra.
        Bundle callInfo = new Bundle();
        callInfo.putString("call_peer_number", number);
        ActivityLauncher.openCall(getContext(), (Call) null, callInfo);
    }

    @Override
    public void setNewVoiceMailCount(int callerId) {
        // actionBar is null before onCreateView, so a count arriving earlier is dropped; otherwise
        // it is passed on unchanged as the badge count.
        if (actionBar != null) {
            actionBar.setVoiceMailBadge(callerId);
        }
    }

    @Override
    public void showCallLogs(List<Call> calls) {
        // showCallList runs at once, before the background task ends, so the list is visible while
        // names resolve; onPostExecute may then switch to the empty view.
        loadCalls(calls, true);
        showCallList();
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // The current hint is compared with the one stored by onFragmentPause. Only a change
        // clears the list and retries the connection.
        if (lastUserVisibleHint != getUserVisibleHint()) {
            if (presenter != null) {
                if (adapter != null) {
                    adapter.clear();
                }
                presenter.retryConnection();
            }
        }
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        lastUserVisibleHint = getUserVisibleHint();
    }

    @Override
    public void removeCallLogs(List<Call> calls) {
        // Entries are matched with Call.equals, so every stored entry equal to a given call is
        // removed.
        if (adapter != null) {
            adapter.removeCalls(calls);
        }
    }

    @Override
    public void setVoiceMailConfigured(boolean visible) {
        actionBar.setVoiceMailVisible(visible);
    }

    @Override
    public void showNoCallLogs() {
        // Same steps as showNoCallLogsOffline.
        retryView.setVisibility(View.GONE);
        noRecentCallsView.setVisibility(View.VISIBLE);
        pickContactButton.setVisibility(View.VISIBLE);
        // adapter.clear() runs without a null check, so this must only be called after onCreateView
        // has created the adapter.
        adapter.clear();
        callLogList.setVisibility(View.GONE);
        actionBar.showLeftContainer();
        actionBar.showRightImage(R.drawable.tel_keypad_top);
    }

    @Override
    public void showPBXConnectionFailed() {
        Log.i(TAG, "showRetry");
        retryView.setVisibility(View.VISIBLE);
        noRecentCallsView.setVisibility(View.GONE);
        callLogList.setVisibility(View.GONE);
        actionBar.hideLeftContainer();
        actionBar.hideRightContainer();
        actionBar.setVoiceMailVisible(false);
    }

    @Override
    public void showNoCallLogsOffline() {
        retryView.setVisibility(View.GONE);
        noRecentCallsView.setVisibility(View.VISIBLE);
        pickContactButton.setVisibility(View.VISIBLE);
        adapter.clear();
        callLogList.setVisibility(View.GONE);
        actionBar.showLeftContainer();
        actionBar.showRightImage(R.drawable.tel_keypad_top);
    }

    @Override
    protected void onCreateView(Bundle savedInstance) {
        // Views and the adapter are in place before presenter.attachView runs last, so callbacks
        // the presenter makes from attachView find them. Registering this as the context menu
        // listener routes long presses on rows to onCreateContextMenu.
        super.onCreateView(savedInstance);
        setContentView(R.layout.fragment_tab_call_logs);
        noRecentCallsView = findViewById(R.id.noRecentCalls);
        retryView = findViewById(R.id.retryUCCall);

        callLogList = (ListView) findViewById(R.id.calllog_list);
        callLogList.setOnCreateContextMenuListener(this);

        pickContactButton = (TextView) findViewById(R.id.pickAnContact);
        pickContactButton.setOnClickListener(this);

        actionBar = (CallLogActionBarView) findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Recents);
        actionBar.showLeftImage(R.drawable.tel_contacts);
        actionBar.showRightImage(R.drawable.tel_keypad_top);
        actionBar.setOnClickListener(this);

        adapterListView = (ListView) findViewById(R.id.calllog_list);
        adapter = new CallLogAdapter();
        adapterListView.setAdapter(adapter);

        adapterListView.setOnItemClickListener(this);
        presenter.attachView(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 121 is handled here: RESULT_OK goes to onContactPicked, other results
        // for that code are ignored, and every other code goes to the superclass.
        if (requestCode == 121) {
            if (resultCode == Activity.RESULT_OK) {
                onContactPicked(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from the action bar buttons, which share this listener, and from
        // pickContactButton. Clicks on the bar itself or on btn_left_text match no branch and do
        // nothing.
        int i = v.getId();
        if (i == R.id.btn_right_image) {
            Navigator.navigateToDialpad(getActivity(), null);

        } else if (i == R.id.btn_right_text) {
            // The list is cleared before the presenter clears the call logs.
            if (adapter != null) {
                adapter.clear();
            }

            if (presenter != null) {
                presenter.clearCallLogs();
            }

        } else if (i == R.id.btn_left_image) {
            openDialer();

        } else if (i == R.id.pickAnContact) {
            openContactPicker();

        } else if (i == R.id.btn_voice_mail) {
            callVoiceMail();

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 17 and item 100 are the values used when onCreateContextMenu adds the Remove item.
        // super runs for every item.
        if (item.getGroupId() == 17 && item.getItemId() == 100) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (adapter != null) {
                Call call = adapter.getItem(menuInfo.position);
                if (presenter != null) {
                    presenter.removeCall(call);
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so it exists before onCreateView calls setView. It is released in onDestroy.
        presenter = new CallLogsPresenter();
        presenter.initialize(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // With no adapter, or no Call at the pressed position, only the default menu is built;
        // otherwise one Remove item is added.
        if (adapter == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final Call call = adapter.getItem(menuInfo2.position);
        if (call == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        menu.add(17, 100, 0, R.string.Remove);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling presenter after cleanup makes the null checks in click handlers and callbacks
        // skip it from then on.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is detached. The presenter outlives the view and is attached again by the
        // next onCreateView.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The tapped Call is read before the permission request, so the callback uses that call
        // even if the list changes meanwhile. Only the granted path acts: a non-null result from
        // checkMeetPreconditions stops it, otherwise the presenter places the call.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Call call = (Call) parent.getItemAtPosition(position);

        mPermissionHelper.requestPermissionByCode(activity, 20190,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int code) {
                        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.AlertDialogListener) null) != null) {
                            return;
                        }
                        Log.i(TAG, "navigateToPBXCall: call={}", call);
                        if (presenter != null) {
                            presenter.makeCall(call);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onContactPicked(Intent data) {
        // The number moves from the selected_contact_number extra to contact_number for the
        // dialpad. A missing extra still opens the dialpad, with a null number.
        if (data == null) {
            return;
        }
        final String phone = data.getStringExtra("selected_contact_number");
        Bundle args = new Bundle();
        args.putString("contact_number", phone);
        Navigator.navigateToDialpad(getActivity(), args);
    }

    @Override
    public void addCallLogs(List<Call> calls) {
        // Null or empty lists are ignored, so an empty update never switches to the empty view. No
        // progress is shown for these incremental loads.
        if (calls != null && !calls.isEmpty()) {
            loadCalls(calls, false);
        }
    }

    public void setListener(CallLogListener listener) {
        this.listener = listener;
    }

    private void resolveCallName(Call call) {
        // Runs on the AsyncTask's background thread. Resolved calls are skipped. Otherwise a
        // non-empty email is looked up through getUserByNumber, else the address name through
        // getUserByPhone, and the result is set as the peer.
        if (CallUtils.isPeerResolved(call)) {
            return;
        }
        String email = call.getEmail();
        CallUtils.setPeer(call, !TextUtils.isEmpty(email) ? CallManager.getInstance().getUserByNumber(email) : CallManager.getInstance().getUserByPhone(call.getAddressName()));

    }

    @Override
    public void updateCallLogs(List<Call> calls) {
        // Same handling as addCallLogs.
        if (calls != null && !calls.isEmpty()) {
            loadCalls(calls, false);
        }
    }

    @Override
    public void showCallWithUser(User user) {
        // A null user only logs a warning and opens no call screen.
        if (user == null) {
            Log.w(TAG, "navigateToPBXCall: no peer user");
            return;
        }

        Bundle extras = new Bundle();
        extras.putParcelable("call_peer_user", user);
        ActivityLauncher.openCall((Context) getActivity(), (Call) null, extras);
    }

    @Override
    public void showCallFailed() {
        NavigationUtils.showCallFailure(getContext());
    }

    /**
     * The calls list is shared by the list view and the merge methods. Writers and getItem lock on
     * the list itself, while getCount reads its size without the lock.
     */
    private class CallLogAdapter extends BaseAdapter {
        private List<Call> calls = new ArrayList<>();
        private Comparator<Call> comparator = new Comparator<Call>() {
            @Override
            public int compare(Call o1, Call o2) {
                // Orders by created time, newest first: with times 100 and 200 it returns 1, so
                // the call at 200 comes first.
                long t1 = o1.getCreatedTime();
                long t2 = o2.getCreatedTime();
                if (t1 < t2) {
                    return 1;
                } else if (t1 > t2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };

        public CallLogAdapter() {
        }

        public void clear() {
            synchronized (this.calls) {
                this.calls.clear();
            }
            notifyDataSetChanged();
        }

        public void removeCalls(List<Call> calls) {
            // For each given call the whole stored list is scanned, so all its duplicates go.
            // notifyDataSetChanged runs while the lock is held.
            if (calls == null) {
                return;
            }

            synchronized (this.calls) {
                for (Call other : calls) {
                    Iterator<Call> iter = this.calls.iterator();
                    while (iter.hasNext()) {
                        Call call = iter.next();
                        if (call != null && call.equals(other)) {
                            iter.remove();
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            int count = this.calls.size();
            // At most 30 rows are shown; since the list is sorted newest first, a list of 45
            // entries shows its 30 newest calls.
            if (count > 30) {
                count = 30;
            }
            return count;
        }

        @Override
        public Call getItem(int i) {
            synchronized (calls) {
                return this.calls.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Keeps a single entry per caller: a newer call replaces the older one.
        public void addCalls(List<Call> calls) {
            // A call whose caller matches no stored call is added. For a matching caller, stored
            // calls older than the new one are removed and the new one added: with a stored time
            // of 100, a new call at 200 replaces it, while one at 50 or 100 is dropped. The list
            // is sorted afterwards, but callers must run notifyDataSetChanged themselves, as
            // loadCalls does.
            if (calls == null) {
                return;
            }
            synchronized (this.calls) {
                for (Call call : calls) {
                    boolean found = false;
                    boolean replace = false;

                    Iterator<Call> iter = this.calls.iterator();
                    while (iter.hasNext()) {
                        Call existingCall = iter.next();
                        if (existingCall == null) {
                            continue;
                        }
                        if (existingCall.isSameCaller(call)) {
                            found = true;
                            if (existingCall.getCreatedTime() < call.getCreatedTime()) {
                                iter.remove();
                                replace = true;
                            }
                        }
                    }
                    if (!found || replace) {
                        this.calls.add(call);
                    }
                }
                sortCalls();
            }
        }

        private void sortCalls() {
            // From addCalls the lock is already held; Java monitors are reentrant, so the nested
            // block does not wait.
            synchronized (calls) {
                Collections.sort(this.calls, this.comparator);
            }
        }

        private void bindView(View view, int position) {
            // Every field of the holder is set below, so a recycled row never keeps the previous
            // call's text, visibility or color.
            Call call = getItem(position);

            CallLogViewHolder viewHolder = (CallLogViewHolder) view.getTag();

            String name = call.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                viewHolder.numberText.setText(name);
            } else {
                viewHolder.numberText.setText(R.string.Unknown);
            }

            // A name that is empty or looks like a phone number counts as a number; then the
            // second line names the phone type instead of repeating the number.
            boolean isNumber = PhoneNumberUtils.isGlobalPhoneNumber(name) || TextUtils.isEmpty(name);

            String phone = call.getAddressName();
            String email = call.getEmail();

            User peer = call.getPeer();

            viewHolder.contactButton.setTag(peer);
            viewHolder.contactButton.setVisibility(peer != null ? View.VISIBLE : View.GONE);

            // Email without phone leaves the line empty. A phone matching the peer's extension,
            // work or mobile number gets that label or the phone before the time, and a phone
            // matching none shows the time alone. Without a peer, "phone, time" appears only for a
            // non-number name. E.g. with a non-number name and phone 555 equal to the peer's work
            // number the line reads "555, <time>"; with the name 555 it shows the Work_phone
            // string and the time.
            if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
                viewHolder.timeText.setText("");
            } else if (!TextUtils.isEmpty(phone)) {
                if (peer != null) {
                    UserInfo peerInfo = ((UserImpl) peer).getUserObject();

                    if (StringUtils.equals(peerInfo.getExtensionPhoneNumber(), phone)) {

                        viewHolder.timeText.setText(String.format("%s, %s",
                                !isNumber ? phone : BinderSdkManager.getString(R.string.Phone_Ext),
                                formatTime(call.getCreatedTime())));

                    } else if (StringUtils.equals(peerInfo.getWorkPhoneNumber(), phone)) {
                        viewHolder.timeText.setText(String.format("%s, %s",
                                !isNumber ? phone : BinderSdkManager.getString(R.string.Work_phone),
                                formatTime(call.getCreatedTime())));
                    } else if (StringUtils.equals(peerInfo.getPhoneNumber(), phone)) {
                        viewHolder.timeText.setText(String.format("%s, %s",
                                !isNumber ? phone : BinderSdkManager.getString(R.string.UC_Mobile),
                                formatTime(call.getCreatedTime())));
                    } else {

                        viewHolder.timeText.setText(formatTime(call.getCreatedTime()));

                    }
                } else {
                    if (isNumber) {
                        viewHolder.timeText.setText(formatTime(call.getCreatedTime()));
                    } else {
                        viewHolder.timeText.setText(String.format("%s, %s", phone, formatTime(call.getCreatedTime())));
                    }

                }
            } else {
                viewHolder.timeText.setText("");
            }

            // INVISIBLE rather than GONE keeps the icon's space in the row.
            if (call.isUcCall()) {
                viewHolder.outgoingIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.outgoingIcon.setVisibility(View.INVISIBLE);
            }

            if (call.isMissed()) {
                viewHolder.numberText.setTextColor(Color.RED);
            } else {
                viewHolder.numberText.setTextColor(Color.BLACK);
            }

        }

        private String formatTime(long time) {
            // Calls from today and older calls use two different DateUtils flag sets.
            if (DateUtils.isToday(time)) {
                return DateUtils.formatDateTime(getContext(), time, 321);
            } else {
                return DateUtils.formatDateTime(getContext(), time, 131092);
            }
        }

        private View createView(ViewGroup group) {
            // Inflated without a parent. The holder is stored as the view's tag so bindView
            // reaches the children without looking them up again.
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.calllog_item, null);
            CallLogViewHolder viewHolder = new CallLogViewHolder();
            viewHolder.outgoingIcon = (ImageView) view.findViewById(R.id.iv_outcall);
            viewHolder.numberText = (TextView) view.findViewById(R.id.tv_contactnum);
            viewHolder.timeText = (TextView) view.findViewById(R.id.tv_calltime);
            viewHolder.contactButton = (ImageView) view.findViewById(R.id.iv_contact_button_type);
            // Set once per row view, the listener reads the peer from the button's tag, which
            // bindView updates on every bind, so a recycled row opens the profile it now shows.
            // The extras carry the user's object id and id in a StringPair wrapped by Parcels
            // under vo. A TeamMember opens ProfileFragment, any other user ContactProfileFragment.
            viewHolder.contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = (User) view.getTag();
                    if (user != null) {
                        BaseEntity baseEntity = ((UserImpl) user).getUserObject();
                        Bundle extras = new Bundle();
                        StringPair stringPair = new StringPair();
                        stringPair.setPrimary(baseEntity.getObjectId());
                        stringPair.setSecondary(baseEntity.getId());
                        extras.putParcelable("vo", Parcels.wrap(stringPair));

                        if (listener != null) {
                            listener.openProfile(extras);
                        } else {
                            if (baseEntity instanceof TeamMember) {
                                NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                                        ProfileFragment.class.getName(), extras, "member_profile_fragment");
                            } else {
                                NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                                        ContactProfileFragment.class.getName(), extras, "member_profile_fragment");
                            }
                        }
                    }
                }
            });
            view.setTag(viewHolder);
            ViewInjector.inject(this, view);
            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            // Only a null convertView inflates a new row; bindView then fills it for the position.
            if (view == null) {
                view = createView(group);
            }
            bindView(view, position);
            return view;
        }

        private class CallLogViewHolder {
            TextView numberText;
            ImageView contactButton;
            ImageView outgoingIcon;
            TextView timeText;
        }
    }

    /**
     * Lets a host open profiles itself; used by the contact button handler in createView.
     */
    public interface CallLogListener {
        void openProfile(Bundle data);
    }
}
