/*
 * Shows the bookmarked feeds in a swipe-to-refresh list and connects three sides: the presenter,
 * which pushes feeds and deletion events through the FeedListView callbacks; the adapter's rows,
 * whose clicks arrive through ItemClickListener; and a FlowController that plays a feed's audio.
 * The presenter is created in onCreate but attached only in onViewCreated, after the adapter
 * exists, so its callbacks find a list to fill. Feeds reported deleted but not removed stay listed
 * and are marked in the adapter, and clicking them shows an alert whose confirmation reloads the
 * list.
 */
package com.belrazo.binder.bookmark;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.ReplyVo;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class BookmarkFragment extends BaseFragment3<BookmarkPresenter> implements FeedListView, FeedViewHolder.ItemClickListener, FlowController.FlowListener {
    private static final String TAG = BookmarkFragment.class.getSimpleName();
    private EmptyRecyclerView recyclerView;
    private BookmarkAdapter adapter;
    private FlowController flowHelper;
    private SwipeRefreshLayout refreshLayout;
    boolean showKeyboard = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new FeedListPresenter();
        this.presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmarks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.adapter = new BookmarkAdapter(getActivity());
        // The listener must be set before setAdapter, since the adapter copies it into holders
        // only as they are created.
        this.adapter.setListener(this);
        this.recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.adapter);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BookmarkFragment.this.resetBookmarks();
            }
        });
        this.refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_purple);
        View emptyView = view.findViewById(R.id.bookMark_empty);
        this.recyclerView.setEmptyView(emptyView);
        // Attached last, so presenter callbacks from here on find the adapter and the refresh
        // layout already set up.
        if (this.presenter != null) {
            this.presenter.attachView(this);
        }
    }

    /**
     * Created lazily on the first play request. onDestroy drops it, so a later play builds a new
     * one.
     */
    private void ensureFlowHelper() {
        if (this.flowHelper == null) {
            this.flowHelper = new FlowController(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike onPause, this also releases the helper itself.
        if (this.flowHelper != null) {
            this.flowHelper.dismiss();
            this.flowHelper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing flow when the screen is left, but keeps the helper for reuse.
        if (this.flowHelper != null) {
            this.flowHelper.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The binder loader of an opened feed is released on every resume.
        if (this.presenter != null) {
            this.presenter.releaseBinderLoader();
        }
    }

    private void showRemoveAllDialog() {
        // onClickPositive matches the tag passed to showDialog, so both strings must change
        // together. The fragment listens to both buttons, but only the positive one acts.
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getActivity());
        builder.setMessage(BinderSdkManager.getLocalizedString(R.string.Msg_remove_all_bookmarks));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "remove_all_bookmarks_dlg");
    }

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    /**
     * Runs on swipe refresh and after every confirmed "deleted" alert. It clears the adapter list
     * and deleted map, has the presenter reloadBookmarks, and closes any flow. The spinner stops in
     * stopRefreshing.
     */
    public void resetBookmarks() {
        if (this.recyclerView != null) {
            this.recyclerView.scrollToPosition(0);
        }
        if (this.adapter != null) {
            this.adapter.clear();
        }
        if (this.presenter != null) {
            this.presenter.reloadBookmarks();
        }
        if (this.flowHelper != null) {
            this.flowHelper.dismiss();
        }
    }

    public void onRemoveAllClicked() {
        showRemoveAllDialog();
    }

    /**
     * Called by notifyItemsDeleted when the playing feed goes away. It also hides the soft
     * keyboard.
     */
    public void hideFlow() {
        if (this.flowHelper != null) {
            this.flowHelper.dismiss();
        }
        KeyboardUtils.setKeyboardVisible(false, getActivity());
    }

    @Override
    public void refreshFeedView(DecoratedFeed item) {
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // first and last visible positions
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Adapter positions equal list indexes because the footer comes last, so the index
                // can be checked against the visible range directly. Child views are counted from
                // the first visible row: with first visible 4 and the item at 6, the child index
                // is 2.
                int itemPosition = this.adapter.indexOf(item);
                if (itemPosition >= firstVisibleItem && itemPosition <= lastVisibleItem) {
                    View child = this.recyclerView.getChildAt(itemPosition - firstVisibleItem);
                    FeedViewHolder holder = (FeedViewHolder) this.recyclerView.getChildViewHolder(child);
                    if (holder == null) {
                        return;
                    }
                    // Only the flow details area is rebound; the rest of the row is left as is.
                    if (holder.flowDetails != null) {
                        holder.flowDetails.bind(item);
                    }
                }
            }
        }
    }

    @Override
    public void setFeeds(List<Feed> entities) {
        if (this.adapter != null) {
            // setItems sorts newest first and redraws everything.
            this.adapter.setItems(DecoratedFeed.wrapAll(entities));
        }
    }

    @Override
    public void notifyItemsCreated(List<Feed> entities) {
        // Only logged; the list is left unchanged.
        Log.i(TAG, "notifyItemsCreated");
    }

    @Override
    public void stopRefreshing() {
        // Skipped when the fragment is not attached to an activity.
        if (getActivity() == null) {
            return;
        }
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Other dialogs with a positive button only reach the base handling.
        if ("remove_all_bookmarks_dlg".equals(dialog.getTag()) && this.presenter != null) {
            this.presenter.removeAllBookmarks();
        }
    }

    /**
     * When remove is true, the entities are removed: each row is dropped, then the list is
     * resorted once. When remove is false, they are recorded as deleted, so later clicks show the
     * alert. Either way, a flow showing one of them is hidden first.
     */
    @Override
    public void notifyItemsDeleted(List<Feed> entities, boolean remove) {
        Log.i(TAG, "notifyItemsDeleted");
        if (this.adapter == null) {
            return;
        }
        if (this.adapter != null) {
            if (remove) {
                // A null or empty list skips removal and the resort, but the empty state below is
                // still reported.
                if (entities != null && !entities.isEmpty()) {
                    for (Feed entity : entities) {
                        // The flow is hidden before its feed's row goes away.
                        if (this.flowHelper != null && this.flowHelper.isPlaying(entity)) {
                            hideFlow();
                        }
                        this.adapter.removeEntity(entity);
                    }
                    // One resort and full redraw after all removals, because removeEntity does not
                    // notify.
                    this.adapter.sortAndNotify();
                }
            } else {
                for (Feed entity2 : entities) {
                    if (this.flowHelper != null && this.flowHelper.isPlaying(entity2)) {
                        hideFlow();
                    }
                }
                // Marking changes no rows, and the feeds stay visible until a reload.
                this.adapter.markDeleted(entities);
            }
            if (this.presenter != null) {
                // getItemCount is 0 only when no feeds remain, and the footer is not counted then.
                // Removing the last feed therefore reports false.
                this.presenter.updateEmptyState(this.adapter.getItemCount() > 0);
            }
        }
    }

    @Override
    public void onBinderNameClick(View view, Feed item) {
        Log.i(TAG, "onBinderClick feed = {}", item);
        // When offline, the click is ignored.
        if (KeyboardUtils.isNetworkAvailable(getContext())) {
            UserBoard binder = item.getFeedInfo();
            // A feed with no binder info, or with an empty binder id or object id, counts as
            // deleted. The presenter is told instead of navigating.
            if (binder == null || TextUtils.isEmpty(binder.getId()) || TextUtils.isEmpty(binder.getObjectId())) {
                if (this.presenter != null) {
                    this.presenter.markFeedDeleted(item);
                }
                return;
            }
            Navigator.navigateToBinderWithEntity(getActivity(), binder, item);
        }
    }

    @Override
    public void onItemClick(View view, Feed item, boolean needReply) {
        Log.i(TAG, "onItemClick feed = {}", item);
        // A plain item click is a reply whose keyboard choice comes from needReply.
        onReply(view, item, needReply);
    }

    @Override
    public void onPlayCompleted(DecoratedFeed item) {
        // Only logged; nothing is reset after playback.
        Log.i(TAG, "onPlayCompleted: feed={}");
    }

    @Override
    public void notifyItemsUpdated(List<Feed> entities) {
        Log.i(TAG, "notifyItemsUpdated");
        if (this.adapter != null) {
            // Redraws without resorting, so changed timestamps keep their old order until
            // sortAndNotify or setItems runs.
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReply(View view, Feed item, boolean showKeyboard) {
        Log.i(TAG, "onReplyClick feed = {}", item);
        // Kept for openFlow and openTodoDetail, which run later on presenter callbacks.
        this.showKeyboard = showKeyboard;
        // When offline, nothing opens, but the keyboard choice is still stored.
        if (KeyboardUtils.isNetworkAvailable(getContext()) && this.adapter != null) {
            // A deleted feed gets the alert with remove false, so confirming only resets the
            // list.
            if (this.adapter.isMarkedDeleted(item)) {
                showDeletedAlert(item, false);
            } else if (this.presenter != null) {
                this.presenter.openFeed(item);
            }
        }
    }

    @Override
    public void onDismiss(View view, Feed item) {
        // Same check as onReply: a deleted feed gets the alert, and any other feed is removed
        // through the presenter.
        if (KeyboardUtils.isNetworkAvailable(getContext()) && this.adapter != null) {
            if (this.adapter.isMarkedDeleted(item)) {
                showDeletedAlert(item, false);
            } else if (this.presenter != null) {
                this.presenter.removeFeed(item);
            }
        }
    }

    @Override
    public void onPlay(View view, DecoratedFeed item) {
        // Unlike reply and dismiss, playing needs no network check and still proceeds when there
        // is no adapter.
        if (this.adapter == null || !this.adapter.isMarkedDeleted(item.getFeed())) {
            if (this.flowHelper == null) {
                ensureFlowHelper();
            }
            if (this.flowHelper != null) {
                this.flowHelper.playAudio(item);
                return;
            }
            return;
        }
        showDeletedAlert(item.getFeed(), false);
    }

    @Override
    public void openFlow(TodoItem2 todo, Feed feed) {
        Log.i(TAG, "openFlow flow = {}", todo);
        // The keyboard flag comes from the last onReply.
        ActivityLauncher.openFlow(getContext(), todo, feed, this.showKeyboard, false, true);
    }

    @Override
    public void openTodoDetail(TodoItem3 todo) {
        Log.i(TAG, "openTodoDetail todo = {}", todo);
        ReplyVo vo = new ReplyVo();
        vo.applyEntity(todo);
        Bundle args = new Bundle();
        // Parcels.wrap makes the reply vo Parcelable so it fits in the Bundle next to the keyboard
        // flag.
        args.putBoolean("arg_flow_detail_show_keyboard", this.showKeyboard);
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        args.putBoolean("arg_flow_detail_show_binder_name", true);
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        NavigationUtils.startFragment(getActivity(), ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
    }

    @Override
    public void showDeletedAlert(Feed feed, boolean remove) {
        // The alert always shows. Only when remove is true does confirming also ask the
        // presenter to remove the feed.
        MXAlertDialog.show(getContext(), getString(R.string.This_item_has_been_deleted), new MXAlertDialog.AlertDialogListener() {
            @Override
            public void onAlertDismissed() {
                if (remove && BookmarkFragment.this.presenter != null) {
                    BookmarkFragment.this.presenter.removeFeed(feed);
                }
                // Runs whether or not remove is set, and after the removal request, so the reload
                // follows it.
                BookmarkFragment.this.resetBookmarks();
            }
        });
    }
}
