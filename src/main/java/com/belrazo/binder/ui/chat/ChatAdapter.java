/*
 * Holds the chat's DecoratedFeed rows in a plain list and binds each row of one shared layout by
 * the item's type code. Every tap goes through fire, which forwards it only while a listener is
 * set and the mode is CHAT. Rows are recycled, so bind resets every part it may change. A vCard
 * file's content loads asynchronously and is applied only if the row still shows the same item.
 * The offline marker row splits read items from unread ones.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.flow.AttachmentView;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.vcard.VCardLoader;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ezvcard.VCard;

/**
 * The rows of the chat list: one DecoratedFeed each, shown by its view type. Taps on a row's parts
 * go to the ChatFeedListener as ItemActions; ChatFeedAdapter keeps the feeds and their order.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * In NONE, taps still reach fire but are not forwarded.
     */
    public enum Mode {
        CHAT, NONE
    }

    public enum ItemAction {
        AUDIO, AVATAR, AVATAR_LONG, VIDEO, PAGE, EDIT_PAGE, EMAIL_RESOURCE, EMAIL_RESOURCE_SHARE, TODO,
        TODO_ACTIVITIES, ALL_PINNED_ITEMS, NOTE, CONTAINER_LONG, BEGINNING_ADD_MEMBERS, BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER, BEGINNING_EDIT, PLAY_MEET_RECORDING, JOIN_MEET, CANCEL_UPLOADING, MXBUTTON,
        SIGN, FLOW, FLOW_SHOW_KEYBOARD, FLOW_ATTACHMENT, TODO_ATTACHMENT, FLOW_BASE_OBJECT_PAGE,
        SHOW_CONTACT_DETAILS, SAVE_CONTACT, INITIATE_AUDIO_CALL
    }

    public interface ChatFeedListener {
        void onItemAction(ItemAction action, DecoratedFeed item, View view, Object data);

        void onPlayCompleted(DecoratedFeed item);

        void refreshItem(DecoratedFeed item);
    }

    public static class FeedOptions {
        private boolean compact;

        public boolean isCompact() {
            return compact;
        }

        public void setCompact(boolean compact) {
            this.compact = compact;
        }
    }

    public static class ChatItemHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView timeView;
        public TextView textView;
        public Button actionButton;
        public LinearLayout buttonsLayout;
        public ProgressBar progressBar;
        public AttachmentView attachment;
    }

    protected final Context context;
    protected final ChatDelegate delegate;
    protected final boolean multipleSelect;
    /**
     * In display order; every position-based method reads this list directly.
     */
    protected List<DecoratedFeed> items = new ArrayList<>();
    protected ChatControllerImpl chatController;
    protected FeedOptions feedOptions = new FeedOptions();
    /**
     * vCard loads still running, by the path they read; VCardParseCallback drops its entry.
     */
    Map<String, VCardLoader> pendingTasks = new HashMap<>();
    /**
     * Set when items were added or removed since the last sortAndRefresh.
     */
    boolean dataChanged = false;
    private ChatFeedListener listener;
    /**
     * Starts in CHAT, so taps are forwarded until setMode changes it.
     */
    private Mode mode = Mode.CHAT;
    private BinderApi.ItemInfo itemInfo;

    /**
     * Only stores its arguments; the list starts empty.
     */
    public ChatAdapter(Context context, ChatDelegate delegate, boolean multipleSelect) {
        this.context = context;
        this.delegate = delegate;
        this.multipleSelect = multipleSelect;
    }

    public void setChatFeedListener(ChatFeedListener listener) {
        this.listener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Redraws the rows at once, unlike the item mutators below.
     */
    public void setItemInfo(BinderApi.ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
        notifyDataSetChanged();
    }

    /**
     * The mutators change the list and set dataChanged without redrawing; the list view sees the
     * change at the next sortAndRefresh or notify.
     */
    protected void clearItems() {
        items.clear();
        dataChanged = true;
    }

    protected void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    protected void addItemEntry(DecoratedFeed item) {
        if (item != null) {
            items.add(item);
            dataChanged = true;
        }
    }

    /**
     * The position is clamped into 0..size: with 5 items, 9 inserts at 5 (the end) and -2 at 0.
     */
    protected void insertItemEntry(DecoratedFeed item, int position) {
        if (item != null) {
            items.add(Math.max(0, Math.min(position, items.size())), item);
            dataChanged = true;
        }
    }

    /**
     * Removal uses equals, and dataChanged is set only if an entry was actually removed.
     */
    protected void removeItemEntry(DecoratedFeed item) {
        if (items.remove(item)) {
            dataChanged = true;
        }
    }

    /**
     * Clears dataChanged and redraws. The rows keep the order the add and insert calls left in the
     * list.
     */
    public void sortAndRefresh() {
        dataChanged = false;
        notifyDataSetChanged();
    }

    public void rebuild() {
        sortAndRefresh();
    }

    /**
     * Returns the stored entry equal to the given one, which may be a different object; null for a
     * null or absent item.
     */
    public DecoratedFeed findItem(DecoratedFeed item) {
        int index = item == null ? -1 : items.indexOf(item);
        return index < 0 ? null : items.get(index);
    }

    private int indexOfMarker() {
        for (int i = 0; i < items.size(); i++) {
            // Compared by identity with the shared marker feed, so a feed that only equals it does
            // not count.
            if (items.get(i).getFeed() == ChatFeedAdapter.offlineMarker) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first row after the offline marker, or -1 without a marker.
     */
    public int getFirstUnreadPosition() {
        int marker = indexOfMarker();
        // Example: a marker at index 3 gives 4, even when the marker is the last row and 4 is past
        // the end.
        return marker < 0 ? -1 : marker + 1;
    }

    /**
     * The rows after the offline marker, or -1 without a marker.
     */
    public int getUnreadCount() {
        int marker = indexOfMarker();
        // Example: 10 rows with the marker at index 3 give 10 − 3 − 1 = 6; a marker in the last
        // row gives 0.
        return marker < 0 ? -1 : items.size() - marker - 1;
    }

    /**
     * Stops the vCard loads still running.
     */
    public void cleanup() {
        // cancel(true) may interrupt a running load. The map is emptied afterwards, so a later
        // cleanup cancels nothing twice.
        for (VCardLoader task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    public void release() {
        // With the listener gone, fire forwards nothing even while rows stay on screen.
        listener = null;
        chatController = null;
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DecoratedFeed getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows are inserted above.
        return position;
    }

    private void fire(ItemAction action, DecoratedFeed item, View view, Object data) {
        if (listener != null && mode == Mode.CHAT) {
            listener.onItemAction(action, item, view, data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItemHolder holder;
        // A row is inflated only when no recycled one is offered. Its holder is stored as the tag
        // so later binds skip the view lookups; the same holder is also stored under tag_key_2.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_feed_item, parent, false);
            holder = new ChatItemHolder();
            holder.imageView = convertView.findViewById(R.id.iv_avatar);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.textView = convertView.findViewById(R.id.tv_text);
            holder.actionButton = convertView.findViewById(R.id.btn_action);
            holder.buttonsLayout = convertView.findViewById(R.id.layout_bot_buttons);
            holder.progressBar = convertView.findViewById(R.id.pb_upload);
            convertView.setTag(holder);
            convertView.setTag(R.id.tag_key_2, holder);
        } else {
            holder = (ChatItemHolder) convertView.getTag();
        }
        bind(holder, convertView, getItem(position));
        return convertView;
    }

    private void bind(final ChatItemHolder holder, final View row, final DecoratedFeed item) {
        final Feed feed = item.getFeed();
        // This tag records which item the row shows now; bindVCard compares it to skip loads that
        // finish after the row was recycled.
        holder.progressBar.setTag(item);
        // A recycled row may still carry another item's bot buttons, action button, progress or
        // click handler, so all of these are reset before binding.
        holder.buttonsLayout.removeAllViews();
        holder.actionButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.actionButton.setOnClickListener(null);

        // The unread divider shows only its text line and has no long-press action.
        if (feed == ChatFeedAdapter.offlineMarker) {
            holder.imageView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            holder.textView.setText(R.string.Unread_messages_below);
            row.setOnLongClickListener(null);
            return;
        }
        // Undone here because the marker branch may have hidden them on this recycled row.
        holder.imageView.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.timeView.setVisibility(View.VISIBLE);
        holder.nameView.setText(FeedMessages.getSenderName(feed));
        holder.timeView.setText(DateUtils.formatDateTime(context, feed.getCreatedTime(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

        CommentEntry comment = FeedMessages.getComment(feed);
        // Type 1 shows the comment's text, or nothing when the feed has no comment. Type 0 gives
        // an audio row whose Play button fires AUDIO.
        switch (item.getType()) {
            case 1:
                holder.textView.setText(comment != null ? comment.getText() : "");
                break;
            case 0:
                holder.textView.setText(R.string.Audio);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.Play);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fire(ItemAction.AUDIO, item, v, null);
                    }
                });
                break;
            // Without a delegate the text is empty. The tap passes the board's description as the
            // action's data.
            case 14:
                holder.textView.setText(delegate != null ? delegate.getMessageText(feed) : "");
                // the binder's description, edited from its first row
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.Description);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fire(ItemAction.BEGINNING_EDIT, item, v, feed.getBoard().getDescription());
                    }
                });
                break;
            case 29:
                // a transaction: its title, opened in its flow
                holder.textView.setText(FeedMessages.getFormattedMessage(feed) + "\n" + feed.getTransaction().getTitle());
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.Open);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fire(ItemAction.FLOW, item, v, null);
                    }
                });
                break;
            // These five types are all shown as files.
            case 5:
            case 7:
            case 8:
            case 12:
            case 28:
                bindFile(holder, item, feed);
                break;
            // An upload in progress shows the comment's text, or the word Audio, with the progress
            // truncated to an int for the bar: 42.7 becomes 42.
            case 24:
                holder.textView.setText(comment != null && !TextUtils.isEmpty(comment.getText()) ? comment.getText()
                        : context.getString(R.string.Audio));
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress((int) feed.getUploadProgress());
                break;
            default:
                holder.textView.setText(FeedMessages.getFormattedMessage(feed));
                break;
        }
        // Bot buttons are added for any type whose feed has a comment, after the type-specific
        // part.
        if (comment != null) {
            bindButtons(holder, item, comment.getCustomInfo());
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fire(ItemAction.AVATAR, item, v, null);
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fire(ItemAction.AVATAR_LONG, item, v, null);
                return true;
            }
        });
        // A long press anywhere on the row fires CONTAINER_LONG; the marker branch clears this
        // handler.
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fire(ItemAction.CONTAINER_LONG, item, v, null);
                return true;
            }
        });
        // Runs last, so a loaded contact card replaces the file name and Open button set by
        // bindFile with the contact's name and Save Contact.
        if (item.getVCard() != null) {
            bindVCard(this, holder, item, item.getVCard());
        }
    }

    private void bindFile(final ChatItemHolder holder, final DecoratedFeed item, Feed feed) {
        BinderFile file = feed.getFile();
        String name = file != null ? file.getName() : null;
        // A file without a name shows the formatted feed message instead.
        holder.textView.setText(TextUtils.isEmpty(name) ? FeedMessages.getFormattedMessage(feed) : name);
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setText(R.string.Open);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fire(ItemAction.PAGE, item, v, null);
            }
        });
        // a contact card: read it and show who it is once the file is here
        if (file != null && name != null && name.toLowerCase().endsWith(".vcf") && item.getVCard() == null) {
            // Only a .vcf name, in any letter case, starts a download, and only while the item has
            // no parsed card. Once a card is stored, bind shows it without loading again.
            file.downloadContent(new VCardAttachmentCallback(this, file, item, holder));
        }
    }

    /**
     * Buttons a bot sent with its message, from the comment's custom info:
     * {"buttons":[{"type":"bot_postback","label":"..","url":"..","postback":".."}]}. Each button
     * carries them in its tags for the MXBUTTON action.
     */
    private void bindButtons(ChatItemHolder holder, final DecoratedFeed item, String customInfo) {
        // No custom info means no buttons. JSON that fails to parse is caught below; buttons added
        // before a failing entry stay.
        if (TextUtils.isEmpty(customInfo)) {
            return;
        }
        try {
            JSONArray buttons = new JSONObject(customInfo).optJSONArray("buttons");
            if (buttons == null) {
                return;
            }
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject b = buttons.getJSONObject(i);
                Button button = new Button(holder.buttonsLayout.getContext());
                button.setText(b.optString("label"));
                // The four fields travel in the button's tags, so the MXBUTTON listener reads them
                // from the view passed to it. Missing fields become empty strings.
                button.setTag(R.id.tag_key_1, b.optString("type"));
                button.setTag(R.id.tag_key_2, b.optString("label"));
                button.setTag(R.id.tag_key_3, b.optString("url"));
                button.setTag(R.id.tag_key_4, b.optString("postback"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fire(ItemAction.MXBUTTON, item, v, null);
                    }
                });
                holder.buttonsLayout.addView(button);
            }
        } catch (Exception e) {
            // not a bot message
        }
    }

    /**
     * Shows the contact of a loaded vCard attachment with a button that saves it.
     */
    static void bindVCard(final ChatAdapter adapter, ChatItemHolder holder, final DecoratedFeed item, VCard vCard) {
        // A null card changes nothing.
        if (vCard == null) {
            return;
        }
        // Stored on the item before the row check. Even when this row now shows another item, the
        // next bind of this item finds the card and shows it.
        item.setVCard(vCard);
        if (holder.progressBar.getTag() != item) {
            return;
        }
        String name = vCard.getFormattedName() != null ? vCard.getFormattedName().getValue() : null;
        if (!TextUtils.isEmpty(name)) {
            holder.textView.setText(name);
        }
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setText(R.string.Save_Contact);
        // The card travels in the button's tag, since the SAVE_CONTACT fire passes no data.
        holder.actionButton.setTag(R.id.tag_key_2, vCard);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.fire(ItemAction.SAVE_CONTACT, item, v, null);
            }
        });
    }
}
