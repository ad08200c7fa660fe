/*
 * Shows the org's public boards in a list with an add header row, and confirms unsubscribe and
 * delete with dialogs before calling the presenter. onCreate creates and initializes the
 * presenter, so loading starts before any view exists. onViewCreated builds the adapter and then
 * attaches the fragment, so the presenter's first push to showConversations lands on that adapter.
 * The chosen board travels in the dialog's argument Bundle and comes back in onClickPositive,
 * where the dialog tag selects the action.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.timeline.review.CreateConversationFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.Collection;

public class PublicConversationsFragment extends BaseFragment3<PublicConversationsPresenter> implements PublicConversationsView {
    private static final String TAG = PublicConversationsFragment.class.getSimpleName();

    /**
     * Subscribing happens at once, while unsubscribing and deleting first ask for confirmation.
     */
    private final ConversationAdapter.ItemActionListener adapterListener = new ConversationAdapter.ItemActionListener() {
        @Override
        public void onSubscribe(PublicBoard binder) {
            presenter.subscribeBinder(binder);
        }

        @Override
        public void onUnsubscribe(PublicBoard binder) {
            showUnsubscribeDialog(binder);
        }

        @Override
        public void onDelete(PublicBoard binder) {
            showDeleteDialog(binder);
        }
    };
    private PublicConversationsPresenter presenter;
    private ConversationAdapter adapter;

    @Override
    public void showConversations(Collection<PublicBoard> conversations) {
        // Converted to the array type the adapter takes; an empty collection leaves only the
        // header row.
        adapter.setItems(conversations.toArray(new PublicBoard[0]));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PublicConversationsPresenterImpl();
        // No argument is passed because the presenter reads the org from the session.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_public_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBarView actionBarView = (ActionBarView) view.findViewById(R.id.public_conversations_action_bar);
        actionBarView.setTitle(R.string.Public_Conversations);
        actionBarView.setLeftButtonText(R.string.Close);

        // The listener checks the clicked view's id, so only the left text button closes the
        // activity.
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.btn_left_text == v.getId() && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // Inflated without a parent because the adapter supplies it as the header row; tapping it
        // opens CreateConversationFragment in a stack-type activity.
        final View addConversationItem = LayoutInflater.from(getContext()).inflate(R.layout.add_public_conversation_item, null);
        addConversationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    NavigationUtils.startFragment(getActivity(),
                            ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                            CreateConversationFragment.class, null);
                }
            }
        });
        // The adapter must exist before attachView below, because attaching pushes the list into
        // showConversations, which writes to the adapter.
        adapter = new ConversationAdapter(addConversationItem, adapterListener);

        final RecyclerView conversationList = (RecyclerView) view.findViewById(R.id.public_conversation_list);
        conversationList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider is skipped when the fragment has no activity.
        if (getActivity() != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(conversationList.getContext(),
                    android.support.v7.widget.LinearLayoutManager.VERTICAL);
            dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_bg));
            conversationList.addItemDecoration(dividerItemDecoration);
        }
        conversationList.setAdapter(adapter);

        // Attaching last means the list, adapter and layout manager are all ready when the
        // presenter first calls back.
        presenter.attachView(this);
    }

    /**
     * The fragment handles both buttons, and the board goes into the dialog arguments, so the
     * choice can be resolved later from the dialog alone; onClickPositive matches the tag
     * "delete_dlg".
     */
    private void showDeleteDialog(PublicBoard binder) {
        if (getActivity() == null) {
            Log.w(TAG, "showDeleteDialog failed, activity does not exist");
            return;
        }
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(R.string.Delete);
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setArguments(toBundle(binder));
        AlertDialogFragment dialog = builder.build();
        showDialog(dialog, "delete_dlg");
    }

    private void showUnsubscribeDialog(PublicBoard binder) {
        if (getActivity() == null) {
            Log.w(TAG, "showUnsubscribeDialog failed, activity does not exist");
            return;
        }
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setTitle(R.string.Unsubscribe);
        builder.setMessage(R.string.Are_You_Sure_You_Want_To_Unsubscribe);
        builder.setPositiveButton(R.string.Unsubscribe, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setArguments(toBundle(binder));
        AlertDialogFragment dialog = builder.build();
        showDialog(dialog, "unsubscribe_dlg");
    }

    /**
     * Stores only the org id and id; parseBinderFromBundle reads the same two keys, so both
     * methods must change together.
     */
    private static Bundle toBundle(PublicBoard binder) {
        Bundle bundle = new Bundle();
        bundle.putString("org_id", binder.getOrgId());
        bundle.putString("id", binder.getId());
        return bundle;
    }

    private static PublicBoard parseBinderFromBundle(Bundle bundle) {
        String orgId = bundle.getString("org_id");
        String id = bundle.getString("id");
        // The rebuilt board is made from these two strings alone, and that is all the presenter
        // receives for unsubscribe or delete.
        return new PublicBoard(orgId, id);
    }

    /**
     * Only the positive button starts work here, and a tag other than the two dialog tags leaves
     * the presenter untouched.
     */
    @Override
    public void onClickPositive(AlertDialogFragment alertDialogFragment) {
        super.onClickPositive(alertDialogFragment);
        Bundle argument = alertDialogFragment.getArguments();
        String tag = alertDialogFragment.getTag();
        PublicBoard binderInfoVO = parseBinderFromBundle(argument);
        if ("unsubscribe_dlg".equals(tag)) {
            presenter.unsubscribeBinder(binderInfoVO);
        } else if ("delete_dlg".equals(tag)) {
            presenter.deleteBinder(binderInfoVO);
        }
    }
}
