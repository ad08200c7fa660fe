/*
 * Drives a list of timeline rows built from UserBoard items. A filter copies the source list once,
 * removes the subscriptions row and keeps rows by search text or by filterMode. It then publishes
 * the result as the visible items and sorts them with sortComparator. getItemViewType puts each
 * row into one of five kinds (meet, board, invitation, public board, subscriptions); newView
 * inflates the matching layout and stores an ItemViewHolder as the view tag, and bindView fills
 * it. Buttons carry an ActionTag that onClick routes to TimelineCallbacks or ActionListener2, and
 * setTeamFilter must come before setFilterMode(3), because only setFilterMode re-runs the filter.
 */
package com.belrazo.binder.ui.timeline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.image.ResourceUriBuilder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.CategoryUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.util.ViewInjector;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ColorLabelRelativeLayout;
import com.belrazo.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TimelineAdapter extends BaseContactAdapter<UserBoard> implements View.OnClickListener {
    private static final String TAG = TimelineAdapter.class.getSimpleName();

    /**
     * Holds the child views of one row. newView fills only the fields its layout has, so fields
     * belonging to other row kinds stay null and every bind step checks for null before use.
     */
    public static class ItemViewHolder {
        public TextView titleText;
        public TextView hostedByText;
        public TextView badgeText;
        public TextView timeText;
        public BinderCoverContainer cover;
        public TextView infoText;
        public ImageView favoriteIcon;
        // reject button
        public TextView rejectButton;
        // accept button
        public BrandableTextView acceptButton;
        // mute itemsState
        public ImageView notificationOffIcon;
        // lock_binder itemsState
        public ImageView lockIcon;
        public ImageView externalIcon;

        public View divider;

        public View conversationBadge;
    }

    /**
     * Ties a button to its row item and an action code: 0 accepts an invitation, 1 joins a meet, 2
     * rejects, 3 starts a meet and 4 returns to a meet. bindView attaches a fresh tag on each bind
     * and onClick reads it back.
     */
    private static class ActionTag {
        int action;
        UserBoard item;

        ActionTag(int action, UserBoard item) {
            this.action = action;
            this.item = item;
        }
    }

    /**
     * Handles the meet actions that onClick cannot finish by itself; every call is skipped when no
     * listener has been set.
     */
    public interface ActionListener2 {
        void onMeetAlreadyRunning(boolean skipWarning);

        void onStartMeet(UserBoard item);

        void onReturnToMeet(UserBoard item);

        void onJoinMeet(UserBoard item);
    }

    private ActionListener2 actionListener = null;
    /**
     * With no search text, 0 shows every row plus the subscriptions row when callbacks allow it, 1
     * only favorites, 2 only rows with unread feeds and 3 only rows matching teamFilter; any other
     * value yields an empty list.
     */
    private int filterMode = 0;
    /**
     * Board id of the row drawn highlighted on tablets; see applyItemBackground.
     */
    private String selectedItemId;
    private TimelineItemFormatter presenter;
    private TimelineCallbacks callbacks;
    /**
     * Fetched once in the constructor; getItemViewType and getSortTimestamp recognise the
     * subscriptions row by reference to this exact object.
     */
    private final SubscriptionTimelineItem subscriptionsItem;
    /**
     * Read only by filterMode 3; while it is null that mode yields no rows.
     */
    private TeamCategory teamFilter;

    public TimelineAdapter(Context context, TimelineItemFormatter presenter, TimelineCallbacks callbacks) {
        super(context);
        this.presenter = presenter;
        this.callbacks = callbacks;

        // callbacks must be non-null here, since the subscriptions item is read from it at once.
        subscriptionsItem = callbacks.getSubscriptionsItem();
    }

    @Override
    public Filter getFilter() {
        // Built on first use and reused for every later filtering pass.
        if (filter == null) {
            filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    if (filteredItems != null) filteredItems.size();

                    if (items != null) items.size();

                    FilterResults results = new FilterResults();
                    ArrayList<UserBoard> listTmp = new ArrayList<>();

                    // filteredItems is copied from items only on the first pass. Later passes
                    // start from that copy even after publishResults has replaced items with a
                    // filtered result, so switching to a narrower mode never filters an already
                    // narrowed list.
                    if (filteredItems == null) {
                        synchronized (lock) {
                            filteredItems = new ArrayList<>(items);
                        }
                    }

                    ArrayList<UserBoard> list = new ArrayList<>(filteredItems);
                    // The subscriptions row is stripped first so that only mode 0 can put it back;
                    // remove matches by equals and drops only the first occurrence.
                    list.remove(subscriptionsItem);  // remove subscriptions

                    // A non-empty constraint overrides filterMode entirely; matchesFilter
                    // alone decides each item.
                    if (constraint != null && constraint.length() != 0) {
                        for (UserBoard item : list) {
                            if (matchesFilter(item)) {
                                listTmp.add(item);
                            }
                        }
                    } else {
                        if (filterMode == 0) {
                            listTmp.addAll(list);
                            if (callbacks.shouldShowSubscriptions()) {
                                listTmp.add(subscriptionsItem); // add subscriptions at bottom
                            }
                        } else if (filterMode == 1) {
                            for (UserBoard item : list) {
                                if (item.isFavorite()) {
                                    listTmp.add(item);
                                }
                            }
                        } else if (filterMode == 2) {
                            for (UserBoard item : list) {
                                if (item.getUnreadFeedCount() > 0) {
                                    listTmp.add(item);
                                }
                            }
                        } else if(filterMode == 3){
                            if(teamFilter != null) {
                                for (UserBoard item : list) {
                                    // A row is kept by the first rule that matches: team
                                    // membership when the filter isCategoryTwenty, the second
                                    // membership check when it isCategoryThirty, otherwise the
                                    // same category. A twenty-kind filter with a non-member row
                                    // still falls through to the category test.
                                    if(item == null){
                                        continue;
                                    }else if(teamFilter.isCategoryTwenty() && SessionUtils.isTeamMember(item, teamFilter.getTeamId())){
                                        listTmp.add(item);
                                    }else if(teamFilter.isCategoryThirty() && SessionUtils.isTeamMember2(item, teamFilter.getTeamId())){
                                        listTmp.add(item);
                                    }else if(CategoryUtils.isSameCategory(item.getCategory(), teamFilter)){
                                        listTmp.add(item);
                                    }
                                }
                            }
                        }
                    }

                    // publishResults never reads count; it only checks results for null.
                    results.values = listTmp;
                    results.count = listTmp.size();

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null) {
                        // The filtered list replaces items, so getItems then returns only the
                        // matches while the unfiltered source stays in filteredItems; the sort
                        // runs last so every pass leaves the rows ordered.
                        items = (List<UserBoard>) results.values;
                        refreshItems(true);
                        sortItems();

                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item and any board matching none of the checks fall back to 1, the plain board
        // layout. The checks run in order, so the subscriptions row wins over meet, and a meet
        // with status 10 is still type 0.
        int type = 1;
        UserBoard item = super.getItem(position);
        if (item != null) {
            if (item == subscriptionsItem) {
                type = 5;
            } else if (item.isMeet()) {
                type = 0;
            } else if (item.getStatus() == 10) {
                type = 2;
            } else if (item.isOrgPublicBoard()) {
                type = 6;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest id returned above, 6, since Android expects view types from 0 to
        // count minus 1; ids 3 and 4 are never produced.
        return 7;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the accept and reject button ids are handled; the action code on the tag decides
        // what happens, not the button text.
        switch (v.getId()) {
            case R.id.btn_accept:
                ActionTag tag = (ActionTag) v.getTag();
                if (tag == null) {
                    break;
                }
                if (tag.action == 0) {
                    callbacks.acceptInvitation(tag.item);
                } else if (tag.action == 1) {
                    // A join is refused while any meet is running and the listener is told with
                    // true; the start branch below passes false for the same case.
                    if (MeetManager.isMeetInProgress()) {
                        Log.w(TAG, "startScheduledMeet(), meet already started!");
                        if (actionListener != null) {
                            actionListener.onMeetAlreadyRunning(true);
                        }
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onJoinMeet(tag.item);
                    }
                } else if (tag.action == 3) {
                    if (MeetManager.isMeetInProgress()) {
                        Log.w(TAG, "startScheduledMeet(), meet already started!");
                        if (actionListener != null) {
                            actionListener.onMeetAlreadyRunning(false);
                        }
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onStartMeet(tag.item);
                    }
                } else if (tag.action == 4) {
                    if (actionListener != null) {
                        actionListener.onReturnToMeet(tag.item);
                    }
                }
                break;
            case R.id.btn_reject:
                tag = (ActionTag) v.getTag();
                if(tag == null ){
                    break;
                }
                // A reject tag carrying any code other than 2 does nothing.
                if (tag.action == 2) {
                    callbacks.rejectInvitation(tag.item);
                }
                break;
        }
    }


    /**
     * Fills the plain board row: favorite star, description from the presenter, hidden divider,
     * shown time and status icons. Each view's state is set on every bind so no value from an
     * earlier item stays on screen.
     */
    private void bindBinderItem(ItemViewHolder viewHolder, UserBoard item) {
        if (viewHolder.favoriteIcon != null) {
            viewHolder.favoriteIcon.setTag(item);
            viewHolder.favoriteIcon.setVisibility(item.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        }

        if (viewHolder.infoText != null) {
            // set description
            String desc = presenter.getDescription(item);
            viewHolder.infoText.setText(desc);
            if (viewHolder.infoText.getVisibility() != View.VISIBLE) {
                viewHolder.infoText.setVisibility(View.VISIBLE);
            }
        }
        if (viewHolder.divider != null) {
            viewHolder.divider.setVisibility(View.GONE);
        }
        if (viewHolder.timeText != null) {
            viewHolder.timeText.setVisibility(View.VISIBLE);
        }

        //binder status
        bindIcons(viewHolder, item);
    }

    /**
     * Hands the whole item to the cover container to draw; a null item or a layout without a cover
     * leaves the cover untouched.
     */
    private void bindCover(ItemViewHolder viewHolder, UserBoard item) {
        if (item == null) {
            return;
        }
        if (viewHolder.cover != null) {
            viewHolder.cover.setBinder(item);
        }

    }

    public int getFilterMode() {
        return this.filterMode;
    }

    /**
     * Scans visible rows in order, skipping meets (type 0) and the subscriptions row (type 5). It
     * returns the first row not yet joined, meaning status 0 or a business library, or null if
     * there is none. Example: an invitation with status 10 that is not a business library counts
     * as joined and is skipped.
     */
    public UserBoard findFirstActionableItem() {
        for (int i = 0; i < getCount(); i++) {
            int type = getItemViewType(i);
            if (type != 0 && type != 5) {
                UserBoard item = getItem(i);
                boolean joined = item.getStatus() != 0 && !item.isBusinessLibrary();
                if (!joined) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the list the adapter currently shows, after filtering.
     */
    public List<UserBoard> getItems() {
        return items;
    }

    /**
     * Returns the unfiltered source copied on the first filter pass, or null before any pass has
     * run.
     */
    public List<UserBoard> getFilteredItems() {
        return filteredItems;
    }

    /** Redraws the list, then runs the filter again (it orders the rows and adds the subscriptions row). */
    @Override
    public void refresh() {
        super.refresh();
        applyFilter();
    }

    /**
     * Sorts through the base adapter with sortComparator; publishResults calls it after every
     * filter pass.
     */
    public void sortItems() {
        super.sort(sortComparator);
    }

    /**
     * Orders rows by rank, highest first, then by newest sort time. A started meet ranks 30, a
     * scheduled one 20, and other rows use their status. Example: a started meet against a board
     * of status 10 gives 10 minus 30, a negative result, so the meet comes first.
     */
    private final Comparator<UserBoard> sortComparator = new Comparator<UserBoard>() {

        @Override
        public int compare(UserBoard lhs, UserBoard rhs) {
            boolean isLhsMeet = lhs.isMeet();
            boolean isRhsMeet = rhs.isMeet();
            int statusLhs, statusRhs;

            if (isLhsMeet) {
                // for ongoing meet and scheduled meet
                statusLhs = lhs.isMeetStarted() ? 30 : 20;
            } else {
                statusLhs = lhs.getStatus();
            }

            if (isRhsMeet) {
                // for ongoing meet and scheduled meet
                statusRhs = rhs.isMeetStarted() ? 30 : 20;
            } else {
                statusRhs = rhs.getStatus();
            }

            if (statusLhs != statusRhs) {
                return statusRhs - statusLhs;
            }
            // Equal ranks fall back to time, compared with less-than and greater-than rather than
            // subtraction, so large long values never overflow an int result.
            long timestampLhs = getSortTimestamp(lhs);
            long timestampRhs = getSortTimestamp(rhs);

            if (timestampLhs < timestampRhs) {
                return 1;
            } else if (timestampLhs > timestampRhs) {
                return -1;
            }
            return 0;
        }

        // Started meets use their start time and unstarted ones their creation time. The
        // subscriptions row uses its last update time, which places it among rows of equal rank.
        // Other rows use the last feed time, or the binder's update time when that is zero or
        // negative.
        private long getSortTimestamp(UserBoard item) {
            long ts;
            if (item.isMeet()) {
                ts = item.isMeetStarted() ? item.getMeetStartTime() : item.getCreatedTime();
            } else if (item == subscriptionsItem) {
                ts = subscriptionsItem.getLastUpdateTime();
            } else {
                ts = item.getLastFeedTimestamp();
                if (ts <= 0) {
                    ts = item.getBinder().getUpdatedTime();
                }
            }
            return ts;
        }
    };

    /**
     * Mute and lock icons turn INVISIBLE and keep their space when off, while the external icon
     * turns GONE and frees its space.
     */
    private void bindIcons(ItemViewHolder viewHolder, UserBoard item) {
        if (viewHolder == null || item == null) {
            return;
        }
        // set the mute itemsState
        if (viewHolder.notificationOffIcon != null) {
            viewHolder.notificationOffIcon.setVisibility(item.isMuted() ? View.VISIBLE : View.INVISIBLE);
        }
        // set the lock_binder itemsState
        if (viewHolder.lockIcon != null) {
            viewHolder.lockIcon.setVisibility(item.isRestricted() ? View.VISIBLE : View.INVISIBLE);
        }

        if (viewHolder.externalIcon != null) {
            viewHolder.externalIcon.setVisibility(item.isExternal() ? View.VISIBLE : View.GONE);
        }
    }

    public void setSelectedItemId(String selectedItemId) {
        this.selectedItemId = selectedItemId;
    }

    public void setActionListener(ActionListener2 listener) {
        actionListener = listener;
    }

    /**
     * Stores the mode, then re-runs the filter so the list reflects it without another call.
     */
    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
        super.applyFilter();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // A position with no item leaves the row as it is.
        UserBoard item = super.getItem(position);
        if (item == null) {
            return;
        }
        // newView set this tag for the row's type, so its fields match the layout being bound.
        ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
        int type = getItemViewType(position);
        final String displayName = presenter.getDisplayName(item);
        if (viewHolder.titleText != null) {
            // A null or empty name becomes an empty string, clearing any title left from an
            // earlier bind.
            viewHolder.titleText.setText(TextUtils.isEmpty(displayName) ? "" : displayName);
        }

        // Subscriptions rows skip this, because case 5 sets their time from the subscription's
        // last update.
        if (viewHolder.timeText != null && type != 5) { // date
            String date = DateFormatUtil.formatDate(presenter.getSortTime(item), true);
            viewHolder.timeText.setText(date);
        }
        switch (type) {
            case 1: // binder
                bindBinderItem(viewHolder, item);
                bindCover(viewHolder, item);
                bindUnreadBadge(viewHolder, item);

                // The conversation badge is hidden on plain boards and shown only on public rows.
                if (viewHolder.conversationBadge != null)
                    viewHolder.conversationBadge.setVisibility(View.GONE);

                break;
            case 0: // meet
                // name
                if (TextUtils.isEmpty(displayName)) {
                    if (viewHolder.titleText != null) {
                        viewHolder.titleText.setText(presenter.getMeetLabel(item));
                    }
                }
                // hide accept button by default
                if (viewHolder.acceptButton != null) {
                    viewHolder.acceptButton.setVisibility(View.GONE);
                }

                // hide reject button by default
                if (viewHolder.rejectButton != null) {
                    viewHolder.rejectButton.setVisibility(View.GONE);
                }

                // States are checked in order, so a meet starting soon gets Join or Return even if
                // it is also scheduled and not owned. Return (code 4) is used when this row's
                // session is the current meet, Join (code 1) otherwise, and a meet matching none
                // of the states keeps both buttons hidden.
                if (SessionUtils.isStartingSoon(item, false)) {
                    if (viewHolder.acceptButton != null) {
                        // join
                        viewHolder.acceptButton.setVisibility(View.VISIBLE);
                        // The background must be a GradientDrawable or this cast throws; its fill
                        // takes the meet color.
                        GradientDrawable drawable = (GradientDrawable) viewHolder.acceptButton.getBackground();
                        if (drawable != null) {
                            drawable.setColor(BrandingManager.getInstance().getMeetColor());
                            // From Android 10 on, force dark is turned off so the branded fill is
                            // shown as set rather than recolored.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                viewHolder.acceptButton.setForceDarkAllowed(false);
                            }
                        }
                        if (MeetManager.isCurrentMeet(item.getMeetSessionKey())) {
                            viewHolder.acceptButton.setText(R.string.RETURN);
                            viewHolder.acceptButton.setTag(new ActionTag(4, item));
                        } else {
                            viewHolder.acceptButton.setText(R.string.Join);
                            viewHolder.acceptButton.setTag(new ActionTag(1, item));
                        }
                    }

                } else if (SessionUtils.isScheduled(item) && !item.isOwner()) {
                    // accept & reject
                    if (viewHolder.acceptButton != null) {
                        viewHolder.acceptButton.setVisibility(View.VISIBLE);
                        viewHolder.acceptButton.setTag(new ActionTag(0, item));
                        GradientDrawable drawable = (GradientDrawable) viewHolder.acceptButton.getBackground();
                        if (drawable != null) {
                            drawable.setColor(BrandingManager.getInstance().getMeetColor());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                viewHolder.acceptButton.setForceDarkAllowed(false);
                            }
                        }

                        viewHolder.acceptButton.setText(R.string.Accept);
                    }
                    if (viewHolder.rejectButton != null) {
                        viewHolder.rejectButton.setVisibility(View.VISIBLE);
                        GradientDrawable drawable = (GradientDrawable) viewHolder.rejectButton.getBackground();
                        if (drawable != null) {
                            drawable.setColor(BinderSdkManager.getColor(R.color.white));
                            // The reject button gets a white fill with a 1 dp grey border,
                            // converted to pixels for this screen.
                            drawable.setStroke(NavigationUtils.dpToPx(context, 1.0F),
                                    BinderSdkManager.getColor(R.color.mxGrey08));
                        }

                        // reject
                        viewHolder.rejectButton.setTag(new ActionTag(2, item));
                    }
                } else if (SessionUtils.isOpenSession(item)) {
                    if (viewHolder.acceptButton != null) {
                        // start
                        viewHolder.acceptButton.setVisibility(View.VISIBLE);
                        GradientDrawable drawable = (GradientDrawable) viewHolder.acceptButton.getBackground();
                        if (drawable != null) {
                            drawable.setColor(BrandingManager.getInstance().getMeetColor());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                viewHolder.acceptButton.setForceDarkAllowed(false);
                            }
                        }

                        viewHolder.acceptButton.setText(R.string.Start);
                        viewHolder.acceptButton.setTag(new ActionTag(3, item));
                    }
                }

                if (viewHolder.hostedByText != null) {
                    viewHolder.hostedByText.setVisibility(View.VISIBLE);
                    // getBinder() must be non-null for meets; a missing owner blanks the hosted-by
                    // line instead.
                    BoardUser host = item.getBinder().getOwner();
                    if (host != null) {
                        String hostName = DisplayNames.getDisplayName((UserInfo) host);
                        viewHolder.hostedByText.setText(BinderSdkManager.getFormattedString(R.string.Hosted_by, new Object[]{hostName}));
                    } else {
                        viewHolder.hostedByText.setText("");
                    }
                }

                // date
                if (viewHolder.infoText != null) {
                    // Shows In Progress once the meet has started, and a blank line if either
                    // scheduled bound is 0. Otherwise it shows the start as a short date and a
                    // short time in the default locale, joined by one space.
                    long start = item.getScheduledStartTime();
                    long end = item.getScheduledEndTime();
                    if (item.isMeetStarted()) {
                        viewHolder.infoText.setText(BinderSdkManager.getLocalizedString(R.string.In_Progress));
                    } else if (start == 0 || end == 0) {
                        viewHolder.infoText.setText("");
                    } else {
                        Date startDate = new Date(start);
                        // date & time
                        String format = String.format("%s %s",
                                DateFormat.getDateInstance(DateFormat.SHORT).format(startDate),
                                DateFormat.getTimeInstance(DateFormat.SHORT).format(startDate));
                        viewHolder.infoText.setText(format);
                    }
                    viewHolder.infoText.setVisibility(View.VISIBLE);
                }
                break;
            case 2: // invitation
                // Invitation rows always show both buttons, accept coded 0 and reject coded 2,
                // with the accept fill in the second branding color; the button text comes from
                // the layout.
                if (viewHolder.acceptButton != null) {
                    viewHolder.acceptButton.setTag(new ActionTag(0, item));
                    viewHolder.acceptButton.setVisibility(View.VISIBLE);
                    GradientDrawable drawable = (GradientDrawable) viewHolder.acceptButton.getBackground();
                    if (drawable != null) {
                        drawable.setColor(BrandingManager.getInstance().getBrandingColor2());
                    }
                }
                if (viewHolder.rejectButton != null) {
                    viewHolder.rejectButton.setTag(new ActionTag(2, item));
                    viewHolder.rejectButton.setVisibility(View.VISIBLE);
                    GradientDrawable drawable = (GradientDrawable) viewHolder.rejectButton.getBackground();
                    if (drawable != null) {
                        drawable.setColor(BinderSdkManager.getColor(R.color.white));
                        drawable.setStroke(NavigationUtils.dpToPx(context, 1.0F),
                                BinderSdkManager.getColor(R.color.mxGrey08));
                    }
                }

                // external binder icon
                if (viewHolder.externalIcon != null) {
                    viewHolder.externalIcon.setVisibility(item.isExternal() ? View.VISIBLE : View.GONE);
                }

                // description
                if (viewHolder.infoText != null) {
                    viewHolder.infoText.setText(presenter.getDescription(item));
                }
                bindCover(viewHolder, item);
                break;

            case 6: // public binder
                // Public rows repeat the favorite and time handling of plain boards, but always
                // hide the mute icon and the description.
                if (viewHolder.favoriteIcon != null) {
                    viewHolder.favoriteIcon.setTag(item);
                    viewHolder.favoriteIcon.setVisibility(item.isFavorite() ? View.VISIBLE : View.INVISIBLE);
                }

                if (viewHolder.timeText != null) {
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                }
                //binder status
                if (viewHolder.notificationOffIcon != null) {
                    // set the mute itemsState
                    viewHolder.notificationOffIcon.setVisibility(View.INVISIBLE);
                }

                bindCover(viewHolder, item);

                // Badge notification
                PublicBoard orgBoard = PublicBoard.fromBinder(item);
                if (viewHolder.badgeText != null) {
                    viewHolder.badgeText.setVisibility(orgBoard.hasInnerBoard() ? View.VISIBLE : View.GONE);
                    viewHolder.badgeText.setText("");
                }

                if (viewHolder.conversationBadge != null)
                    viewHolder.conversationBadge.setVisibility(View.VISIBLE);

                //description
                if (viewHolder.infoText != null) {
                    viewHolder.infoText.setVisibility(View.INVISIBLE);
                }
                break;
            case 5: // subscriptions
                // The cast holds because type 5 is given only to the subscriptions item itself.
                SubscriptionTimelineItem subscription = (SubscriptionTimelineItem) item;
                // description text
                if (viewHolder.infoText != null) {
                    // The description line shows the inner board id.
                    viewHolder.infoText.setText(subscription.getInnerBoardId());
                }
                // Badge notification
                if (viewHolder.badgeText != null) {
                    viewHolder.badgeText.setVisibility(subscription.isSubscribed() ? View.VISIBLE : View.GONE);
                }
                // cover image
                if (viewHolder.cover != null) {
                    // default cover
                    StringBuilder sb = new StringBuilder();
                    // Joins the package name and the raw resource id with a slash and turns the
                    // result into an android.resource URI for the default cover.
                    sb.append(context.getPackageName()).append("/").append(R.raw.binder_cover_group1);
                    Uri uri = Uri.parse(ResourceUriBuilder.ANDROID_RESOURCE.buildUri(sb.toString()));
                    viewHolder.cover.setCoverUri(uri);
                }
                // date
                if (viewHolder.timeText != null) {
                    String date = DateFormatUtil.formatDate(subscription.getLastUpdateTime(), true);
                    viewHolder.timeText.setText(date);
                }
                break;
        }
        // Runs for every row type after its type-specific binding.
        applyItemBackground(context, view, item);
    }

    /**
     * Searches the unfiltered source first, so rows hidden by the current filter are still found.
     * It falls back to items before the first filter pass and returns the first match, or null.
     */
    public UserBoard findItemById(String itemId) {
        List<UserBoard> list = filteredItems;
        if (list == null) {
            list = items;
        }
        if (list == null) {
            return null;
        }
        for (UserBoard item : list) {
            // Every listed item must have a non-null board id, or this equals call throws.
            if (item.getBoardId().equals(itemId)) {
                return item;
            }
        }

        return null;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int layout) {
        // Inflates the layout for this row's type and collects its child views; favorites and
        // buttons get this adapter as their click listener.
        ItemViewHolder viewHolder = new ItemViewHolder();
        View view = null;
        switch (getItemViewType(position)) {
            case 1: // binder
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder, null);
                viewHolder.badgeText = (TextView) view.findViewById(R.id.tv_badge);
                viewHolder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                viewHolder.timeText = (TextView) view.findViewById(R.id.time);
                viewHolder.titleText = (TextView) view.findViewById(R.id.text2);
                viewHolder.infoText = (TextView) view.findViewById(R.id.info);
                viewHolder.favoriteIcon = (ImageView) view.findViewById(R.id.iv_favorate);
                viewHolder.favoriteIcon.setOnClickListener(this);
                viewHolder.favoriteIcon.setColorFilter(BrandingManager.getInstance().getFavoriteColorFilter());

                viewHolder.notificationOffIcon = (ImageView) view.findViewById(R.id.iv_notification_off);
                viewHolder.lockIcon = (ImageView) view.findViewById(R.id.icon_lock);
                viewHolder.externalIcon = (ImageView) view.findViewById(R.id.indicator_external);

                viewHolder.conversationBadge = (View) view.findViewById(R.id.public_conversation_badge);
                break;
            case 0: // meet
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_meet, null);
                viewHolder.titleText = (TextView) view.findViewById(R.id.text2);
                viewHolder.hostedByText = (TextView) view.findViewById(R.id.text);
                viewHolder.infoText = (TextView) view.findViewById(R.id.info);
                viewHolder.acceptButton = (BrandableTextView) view.findViewById(R.id.btn_accept);
                viewHolder.acceptButton.setOnClickListener(this);
                viewHolder.rejectButton = (TextView) view.findViewById(R.id.btn_reject);
                viewHolder.rejectButton.setOnClickListener(this);
                ((ColorLabelRelativeLayout) view).setLabelColor(BrandingManager.getInstance().getMeetColor());
                break;
            case 2: // invitation
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_binder_invitation, null);
                viewHolder.externalIcon = (ImageView) view.findViewById(R.id.indicator_external);
                viewHolder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                viewHolder.titleText = (TextView) view.findViewById(R.id.text2);
                viewHolder.infoText = (TextView) view.findViewById(R.id.info);
                viewHolder.acceptButton = (BrandableTextView) view.findViewById(R.id.btn_accept);
                viewHolder.acceptButton.setOnClickListener(this);
                viewHolder.rejectButton = (TextView) view.findViewById(R.id.btn_reject);
                viewHolder.rejectButton.setOnClickListener(this);
                ((ColorLabelRelativeLayout) view).setLabelColor(BrandingManager.getInstance().getBrandingColor2());
                break;
            case 6: // public binder
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_public_conversation, null);
                viewHolder.badgeText = (TextView) view.findViewById(R.id.tv_badge);
                viewHolder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                viewHolder.timeText = (TextView) view.findViewById(R.id.time);
                viewHolder.titleText = (TextView) view.findViewById(R.id.text2);
                viewHolder.favoriteIcon = (ImageView) view.findViewById(R.id.iv_favorate);
                viewHolder.favoriteIcon.setOnClickListener(this);
                viewHolder.favoriteIcon.setColorFilter(BrandingManager.getInstance().getFavoriteColorFilter());

                viewHolder.notificationOffIcon = (ImageView) view.findViewById(R.id.iv_notification_off);

                viewHolder.conversationBadge = (View) view.findViewById(R.id.public_conversation_badge);
                break;
            case 5: // subscriptions
                view = LayoutInflater.from(context).inflate(R.layout.timeline_item_subscriptions, null);
                viewHolder.badgeText = (TextView) view.findViewById(R.id.subscriptions_badge);
                viewHolder.cover = (BinderCoverContainer) view.findViewById(R.id.subscriptions_cover);
                viewHolder.timeText = (TextView) view.findViewById(R.id.time);
                viewHolder.titleText = (TextView) view.findViewById(R.id.subscriptions_title);
                viewHolder.infoText = (TextView) view.findViewById(R.id.info);
                break;
        }
        // Titles of every row type are cut to one line, with an ellipsis at the end.
        if (viewHolder.titleText != null) {
            viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.titleText.setHorizontallyScrolling(true);
            viewHolder.titleText.setLines(1);
        }
        if (view != null) {
            // bindView reads this holder back from the tag.
            view.setTag(viewHolder);
        }
        ViewInjector.inject(this, view);
        return view;
    }

    /**
     * Shows the unread count, or three dots above 999: 1000 shows dots and 999 shows 999. With
     * nothing unread the badge turns INVISIBLE but keeps its space.
     */
    private void bindUnreadBadge(ItemViewHolder vh, UserBoard item) {
        int unreadCnt = item.getUnreadFeedCount();
        if (vh != null && vh.badgeText != null) {
            vh.badgeText.setVisibility(unreadCnt > 0 ? View.VISIBLE : View.INVISIBLE);
            if (unreadCnt > 999) {
                vh.badgeText.setText("...");
            } else {
                vh.badgeText.setText(String.valueOf(unreadCnt));
            }
        }
    }

    /**
     * Does not re-run the filter; call setFilterMode afterwards for the change to show.
     */
    public void setTeamFilter(TeamCategory teamCategory) {
        this.teamFilter = teamCategory;
    }

    /**
     * On tablets the selected row gets a solid mxBg1 background and every other row the list
     * selector; on phones the background is never touched here.
     */
    private void applyItemBackground(Context context, View view, UserBoard item) {
        if (KeyboardUtils.isTablet(context)) {
            if (item.getBoardId().equals(selectedItemId)) {
                int color = context.getResources().getColor(R.color.mxBg1);
                view.setBackgroundColor(color);
            } else {
                view.setBackgroundResource(R.drawable.time_line_list_selector);
            }
        }
    }
}
