package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.config.sdk.protocol.Request;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * B2: text typed into a binder's chat and sent goes into the binder's feed (BBCode kept as its rich
 * text) and shows in the chat's list; a message of blanks sends nothing; Copy copies the text; an edit replaces its text and
 * rich text, a delete leaves "deleted a message". A message's long-press
 * "Add a To-Do" makes a to-do of its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFragmentTest {

    private Object result;
    private String binderId;
    private MXStackActivity activity;

    /** Signs up, creates a binder and opens its chat the way BinderFragment does ("UserBinderVO"). */
    private void openChat() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ada", "orchard9x");
        Request create = new Request("CREATE_BOARD");
        create.setRequestId(UUID.randomUUID().toString());
        create.addParam("name", "Allotment");
        SdkProvider.getSdkService().requestAsync(create, (response, tag) -> result = response.getData().getString("id"));
        CoreTestSupport.idle();
        UserBoard userBoard = new UserBoard(SdkProvider.getSdkService().getSdkVersion(), (String) result);
        binderId = userBoard.getBoardId();

        ChannelVo vo = new ChannelVo();
        vo.applyEntity(userBoard);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, ChatFragment.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args);
        activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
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

    /** Picks the long-press menu item of the chat's (last) message. */
    private ChatFragment longPress(int itemId) {
        ListView list = activity.findViewById(R.id.lv_chat_content_list);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DecoratedFeed && ((DecoratedFeed) item).getFeed().getFeedType() == 102) {
                position = i;
            }
        }
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        RoboMenuItem menuItem = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        menuItem.setGroupId(1);
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().getFragments().get(0);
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

    /** B2, B7: a file added to the binder shows in the chat as a file row; a vCard's row shows whose card it is. */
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
