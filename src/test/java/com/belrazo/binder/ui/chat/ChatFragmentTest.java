package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * In the binder's screen: a member picked after "@" goes into the input by name; text sent goes into the
 * binder's feed (BBCode kept as its rich text) and shows in the chat's list; a message of blanks sends nothing; the
 * long-press menu's Bookmark bookmarks it; Copy copies the text; an edit replaces its text and
 * rich text, a delete leaves "deleted a message". A message's long-press
 * "Add a To-Do" makes a to-do of its text. A voice message held on the voice button is one row. Pulled down,
 * older pages show each message once.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private Object result;
    private String binderId;
    private BinderActivity activity;

    /** Signs up, creates a binder and opens it (its chat is the first tab). */
    private void openChat() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ada", "orchard9x");
        binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Allotment").getData().getString("board_id");
        activity = CoreTestSupport.openBinder(binderId);
    }

    private ChatFragment chat() {
        for (Fragment tab : activity.getSupportFragmentManager().findFragmentById(R.id.binder_container)
                .getChildFragmentManager().getFragments()) {
            if (tab instanceof ChatFragment) {
                return (ChatFragment) tab;
            }
        }
        return null;
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.et_input)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
        CoreTestSupport.idle();
    }

    /** The binder's feeds of one type, as the core stand-in holds them. */
    private List<Feed> feeds(int type) {
        Board binder = new Board();
        binder.setObjectId(binderId);
        FeedManager feeds = new FeedManager();
        feeds.subscribeMessages(binder, null);
        feeds.loadAllChats(new Callback<Collection<Feed>>() {
            @Override
            public void onCompleted(Collection<Feed> data) {
                result = data;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        CoreTestSupport.idle();
        List<Feed> found = new ArrayList<>();
        for (Feed feed : (Collection<Feed>) result) {
            if (feed.getFeedType() == type) {
                found.add(feed);
            }
        }
        feeds.cleanup();
        return found;
    }

    @Test
    public void typedTextIsSentToTheBinder() {
        openChat();
        EditText input = activity.findViewById(R.id.et_input);
        // @mention: the member picked from the list goes in by name
        AutoCompleteTextView mention = (AutoCompleteTextView) input;
        mention.setText("@Ad");
        mention.setSelection(3);
        CoreTestSupport.idle();
        mention.showDropDown();
        mention.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("@Ada Test ", input.getText().toString());
        send("  \n ");
        assertEquals(0, feeds(102).size());

        send("Seeds come [b]Friday[/b]");
        List<Feed> sent = feeds(102);
        assertEquals(1, sent.size());
        assertEquals("Seeds come Friday", sent.get(0).getComment().getText());
        assertEquals("Seeds come [b]Friday[/b]", sent.get(0).getComment().getRichText());
        assertEquals("", input.getText().toString());
        ListView list = activity.findViewById(R.id.lv_chat_content_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DecoratedFeed && ((DecoratedFeed) item).getFeed().getFeedType() == 102) {
                shown.add(((DecoratedFeed) item).getFeed().getComment().getText());
            }
        }
        assertEquals(List.of("Seeds come Friday"), shown);

        // the long-press menu offers Bookmark; picked, the message is a bookmark (favorite)
        list.showContextMenuForChild(list.getChildAt(lastMessage() - list.getFirstVisiblePosition()));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int bookmark = 0;
        while (!"Bookmark".equals(((MenuItem) menu.getAdapter().getItem(bookmark)).getTitle().toString())) {
            bookmark++;
        }
        menu.performItemClick(null, bookmark, 0);
        CoreTestSupport.idle();
        assertTrue(feeds(102).get(0).isFavorite());

        // Copy copies the text without its BBCode
        longPress(100);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Seeds come Friday", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // edited to plain text: the old rich text goes with the old wording
        longPress(111);
        input.setText("Seeds come Monday");
        activity.findViewById(R.id.tv_save).performClick();
        CoreTestSupport.idle();
        assertEquals("Seeds come Monday", feeds(102).get(0).getComment().getText());
        assertEquals("", feeds(102).get(0).getComment().getRichText());

        // deleted: the message is gone and "deleted a message" (104) takes its place
        ChatFragment chat = longPress(101);
        chat.onClickPositive((AlertDialogFragment) chat.getChildFragmentManager().findFragmentByTag("delete_chat_message_dlg"));
        CoreTestSupport.idle();
        assertEquals(0, feeds(102).size());
        assertEquals(1, feeds(104).size());
        CoreTestSupport.stop();
    }

    /** The list position of the chat's last message. */
    private int lastMessage() {
        ListView list = activity.findViewById(R.id.lv_chat_content_list);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DecoratedFeed && ((DecoratedFeed) item).getFeed().getFeedType() == 102) {
                position = i;
            }
        }
        return position;
    }

    /** Picks the long-press menu item of the chat's (last) message. */
    private ChatFragment longPress(int itemId) {
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, lastMessage(), 0);
        RoboMenuItem menuItem = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        menuItem.setGroupId(1);
        ChatFragment chat = chat();
        chat.onContextItemSelected(menuItem);
        CoreTestSupport.idle();
        return chat;
    }

    @Test
    public void addATodoFromAMessageMakesATodo() {
        openChat();
        send("Order the compost");
        longPress(104);

        List<Feed> todos = feeds(600);
        assertEquals(1, todos.size());
        assertEquals("Order the compost", todos.get(0).getTodo().getName());
        assertEquals(1, feeds(102).size());
        CoreTestSupport.stop();
    }

    /** A voice message recorded on the chat's voice button, opened from the launcher, is one message row. */
    @Test
    public void aHeldVoiceMessageIsOneRow() {
        CoreTestSupport.signUp("Ada", "orchard9x");
        binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Allotment").getData().getString("board_id");
        CoreTestSupport.tap(CoreTestSupport.openHome(), "Allotment");
        activity = CoreTestSupport.follow(BinderActivity.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // no microphone here: the recording reads as 2.5 seconds long
        DataSource.setFileDescriptorTransform((fd, offset) -> "voice");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("voice"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        View voice = activity.findViewById(R.id.iv_voice);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        List<Feed> sent = feeds(102);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getComment().hasMedia());
        assertEquals(0, feeds(200).size());
        ListView list = activity.findViewById(R.id.lv_chat_content_list);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DecoratedFeed) {
                rows.add(((DecoratedFeed) item).getFeed().getFeedType());
            }
        }
        assertEquals(List.of(100, 102), rows);
        CoreTestSupport.stop();
    }

    /** Opened from the launcher, a chat of 40 messages pulled down for older pages shows each message once. */
    @Test
    public void olderPagesShowEachMessageOnce() throws Exception {
        CoreTestSupport.signUp("Ada", "orchard9x");
        binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Allotment").getData().getString("board_id");
        List<String> expected = new ArrayList<>(List.of("started"));
        for (int n = 1; n <= 40; n++) {
            CoreTestSupport.send("CREATE_COMMENT", "board_id", binderId, "text", "Note " + n);
            expected.add("Note " + n);
        }
        CoreTestSupport.tap(CoreTestSupport.openHome(), "Allotment");
        activity = CoreTestSupport.follow(BinderActivity.class);
        ListView list = activity.findViewById(R.id.lv_chat_content_list);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // the newest 30 first; pulled down at the top twice (the gesture's end calls the layout's listener):
        // the older page, then none left
        for (int pull = 0; pull < 2; pull++) {
            list.setSelection(0);
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            CoreTestSupport.idle();
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            Feed feed = item instanceof DecoratedFeed ? ((DecoratedFeed) item).getFeed() : null;
            if (feed != null && (feed.getFeedType() == 100 || feed.getFeedType() == 102)) {
                rows.add(feed.getFeedType() == 100 ? "started" : feed.getComment().getText());
            }
        }
        assertEquals(expected, rows);
        assertFalse(refresh.isRefreshing());
        CoreTestSupport.stop();
    }

    /** Opened from the launcher, a chat with a transaction waiting on me shows the transaction banner alone. */
    @Test
    public void aTransactionOnMyTurnShowsItsBanner() {
        CoreTestSupport.signUp("Vera", "approve42");
        String me = AppSession.getInstance().getCurrentUser().getUserId();
        binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Purchases").getData().getString("board_id");
        CoreTestSupport.send("CREATE_TRANSACTION", "board_id", binderId, "title", "New laptop", "steps",
                "[{\"assignee\":\"" + me + "\",\"order_number\":1,\"actions\":[{\"id\":\"ok\",\"text\":\"Approve\"}]}]");
        CoreTestSupport.tap(CoreTestSupport.openHome(), "Purchases");
        activity = CoreTestSupport.follow(BinderActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transaction_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pending_documents_holder).getVisibility());
        CoreTestSupport.stop();
    }

    /** A file added to the binder shows in the chat as a file row; a vCard's row shows whose card it is. */
    @Test
    public void anAddedVCardShowsAsItsContact() throws Exception {
        openChat();
        File card = new File(CoreTestSupport.cacheDir(), "ben.vcf");
        Files.write(card.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ben Ortiz\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));
        CoreTestSupport.send("CREATE_FILE", "board_id", binderId, "path", card.getPath(), "name", "ben.vcf");
        ListView list = activity.findViewById(R.id.lv_chat_content_list);
        DecoratedFeed row = null;
        for (int i = 0; i < 100 && (row == null || row.getVCard() == null); i++) {
            Thread.sleep(20);
            CoreTestSupport.idle();
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                Object item = list.getAdapter().getItem(j);
                if (item instanceof DecoratedFeed && ((DecoratedFeed) item).getFeed().getFile() != null) {
                    row = (DecoratedFeed) item;
                }
            }
        }
        assertEquals(28, row.getType());
        assertEquals("Ben Ortiz", row.getVCard().getFormattedName().getValue());
        CoreTestSupport.stop();
    }
}
