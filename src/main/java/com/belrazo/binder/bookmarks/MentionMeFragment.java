/*
 * Shows the mentions in a pull-to-refresh RecyclerView and routes each row action to the
 * presenter, which calls back through the BookmarkListView methods. The presenter is created and
 * initialized in onCreate but attached only at the end of onViewCreated, after the adapter, list
 * and banner exist, so callbacks such as setMentions and notifyItemsDeleted find them ready.
 * Comment and dismiss clicks check the network first and then the adapter's deleted index. A feed
 * marked deleted gets an alert instead, and closing that alert runs resetList to clear and reload
 * everything.
 */
package com.belrazo.binder.bookmarks;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ReplyVo;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class MentionMeFragment extends BaseFragment3<MentionMePresenter> implements
        BookmarkListView, BookmarkItemViewHolder.ItemListener, View.OnClickListener {
    private final static String TAG = MentionMeFragment.class.getSimpleName();

    private MentionAdapter adapter;
    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout newActivitiesLayout;
    /**
     * Holds the keyboard choice from the latest comment click; openFlow and openTodoDetail read it
     * later. It stays true until a click sets it.
     */
    boolean showKeyboard = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new BookmarkListPresenter();
        this.presenter.initialize(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mention_me, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.releaseBinderLoader();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.adapter = new MentionAdapter();
        adapter.setListener(this);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // A pull gesture runs the same full reset as tapping the new-activities banner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetList();
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_purple);
        View emptyView = view.findViewById(R.id.empty);
        recyclerView.setEmptyView(emptyView);

        newActivitiesLayout = (LinearLayout) view.findViewById(R.id.new_activities_layout);
        newActivitiesLayout.setOnClickListener(this);
        GradientDrawable drawable = (GradientDrawable) newActivitiesLayout.getBackground();

        // The banner background must be a GradientDrawable for this cast. It takes branding colour
        // 2 when chat bubble branding is enabled, and the default primary colour otherwise.
        drawable.setColor(BooleanResourceCache.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? BrandingManager.getInstance().getBrandingColor2() : BinderSdkManager.getColor(R.color.def_primary_color));
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onCommentClick(View view, Feed feed, boolean showKeyboard) {
        // Stored before the network check; openFlow and openTodoDetail read it when the
        // presenter answers.
        this.showKeyboard = showKeyboard;
        if (!KeyboardUtils.isNetworkAvailable(getContext())) {
            return;
        }
        if (adapter != null) {
            // A feed marked deleted only raises the alert with remove false, so closing the alert
            // reloads the list without asking the presenter to remove the feed.
            if (adapter.isMarkedDeleted(feed)) {
                showDeletedAlert(feed, false);
            } else {
                if (presenter != null) {
                    presenter.openItem(feed);
                }
            }
        }
    }

    @Override
    public void onBinderNameClick(View view, Feed item) {
        Log.i(TAG, "onBinderClick feed = {}", item);
        if (!KeyboardUtils.isNetworkAvailable(getContext())) {
            return;
        }
        UserBoard binder = item.getBinder().getUserBoard();
        // A board that has both an id and a board id is opened directly. Otherwise, resolving the
        // binder is left to the presenter.
        if (binder != null && !TextUtils.isEmpty(binder.getId()) && !TextUtils.isEmpty(binder.getBoardId())) {
            Navigator.navigateToBinderWithEntity(getActivity(), binder, item);
        } else {
            if (presenter != null) {
                presenter.openItemBinder(item);
            }
        }
    }

    @Override
    public void onDismissClick(View view, Feed feed) {
        if (!KeyboardUtils.isNetworkAvailable(getContext())) {
            return;
        }
        // Dismissing goes through the same deleted check as a comment click, so a marked feed
        // shows the alert instead of sending a remove request.
        if (adapter != null) {
            if (adapter.isMarkedDeleted(feed)) {
                showDeletedAlert(feed, false);
            } else {
                if (presenter != null) {
                    presenter.removeItem(feed);
                }
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List<Feed> items, boolean cleanExistedItems) {
        Log.i(TAG, "notifyItemsDeleted");
        if (adapter == null) {
            return;
        }

        if (adapter != null) {
            // With cleanExistedItems, the feeds leave the list and sortItems refreshes the view.
            // Otherwise they stay visible and are only marked, so later clicks on them raise the
            // deleted alert.
            if (cleanExistedItems) {
                if (items != null && !items.isEmpty()) {
                    for (Feed feed : items) {
                        adapter.removeItem(feed);
                    }
                    adapter.sortItems();
                }
            } else {
                adapter.markDeleted(items);
            }
            if (presenter != null) {
                // getItemCount includes the footer, but it is 0 whenever the list is empty, so
                // this passes true exactly when mentions remain.
                presenter.updateEmptyState(adapter.getItemCount() > 0);
            }
        }
    }

    @Override
    public void notifyItemsUpdated(List<Feed> items) {
        Log.i(TAG, "notifyItemsUpdated");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openFlow(TodoItem2 todo, Feed prependingFlow) {
        ActivityLauncher.openFlow(getContext(), todo, prependingFlow, showKeyboard, false, true);
    }

    @Override
    public void showDeletedAlert(final Feed feed, final boolean remove) {
        MXAlertDialog.show(getContext(), getString(R.string.This_item_has_been_deleted),
                new MXAlertDialog.AlertDialogListener() {
                    @Override
                    public void onAlertDismissed() {
                        // Runs when the alert closes. With remove true, the presenter first drops
                        // the feed; in both cases resetList clears and reloads the list.
                        if (remove) {
                            if (presenter != null) {
                                presenter.removeItem(feed);
                            }
                        }
                        resetList();
                    }
                });
    }

    @Override
    public void openTodoDetail(TodoItem3 entity) {
        ReplyVo vo = new ReplyVo();
        vo.applyEntity(entity);
        Bundle bundle = new Bundle();
        // The ReplyVo built from the to-do is wrapped with Parcels.wrap so it can go into the
        // Bundle as a Parcelable. The keyboard, binder-name and focus-clearing flags are passed
        // alongside it.
        bundle.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        bundle.putBoolean("arg_flow_detail_show_binder_name", true);
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                TodoDetailsFragment.class.getName(), bundle, TodoDetailsFragment.TAG);
    }

    @Override
    public void showBinder(UserBoard binder, Feed feed) {
        Navigator.navigateToBinderWithEntity(getActivity(), binder, feed);
    }

    @Override
    public void stopRefreshing() {
        // Returns when the fragment has no activity, for example after it has been detached, and
        // leaves the refresh spinner untouched.
        if (getActivity() == null) {
            return;
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_activities_layout) {
            resetList();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Only the dismiss-all dialog, which showDismissAllDialog shows under this same tag, leads
        // to dismissing every mention.
        if ("dismiss_all_bookmarks_dlg".equals(dialog.getTag())) {
            if (presenter != null) {
                presenter.dismissAllMentions();
            }
        }

    }

    public void onDismissAllRequested() {
        showDismissAllDialog();
    }

    public static MentionMeFragment newInstance() {
        return new MentionMeFragment();
    }

    private void showDismissAllDialog() {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.Msg_dismiss_all_mentions));
        builder.setPositiveButton(R.string.Dismiss, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "dismiss_all_bookmarks_dlg");
    }

    @Override
    public void setHasNewFlows(boolean hasNew) {
        // The banner appears when new flows are reported, and resetList hides it again after
        // starting a reload.
        if (hasNew) {
            if (newActivitiesLayout != null) {
                newActivitiesLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (newActivitiesLayout != null) {
                newActivitiesLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setMentions(List<Feed> items) {
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public void notifyItemsCreated(List<Feed> items) {
        Log.i(TAG, "notifyItemsCreated");
    }

    /**
     * Scrolls to the top, empties the adapter together with its deleted index, asks the presenter
     * for a fresh load and hides the new-activities banner. The list stays empty until the
     * presenter supplies mentions again through setMentions.
     */
    public void resetList() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }

        if (adapter != null) {
            adapter.clearItems();
        }

        if (presenter != null) {
            presenter.reloadMentions();
        }

        setHasNewFlows(false);
    }

}
