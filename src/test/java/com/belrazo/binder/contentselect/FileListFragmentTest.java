/*
 * Creates three files in a source binder, shows them in FileListFragment, ticks two and presses
 * done. The test subscribes to the event bus only around that click, so the single event it
 * records comes from onClick; its code, data bundle and payload of FileItems are checked against
 * the ticked names. Afterwards the current binder's files are listed through FileRepositoryImpl to
 * confirm that exactly the ticked files were copied there.
 */
package com.belrazo.binder.contentselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.ui.conversation.ConversationEventDispatcher;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.sdk.R;
import com.squareup.otto.Subscribe;

import app.config.sdk.protocol.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Files of another binder: the picked binder's files are listed, the ticked ones go out as event 121 with the picker's arguments and are copied into the binder the picker was opened from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileListFragmentTest {

    /**
     * Bus events received while this test object is registered.
     */
    private final List<BusEvent> events = new ArrayList<>();

    /**
     * Otto calls this for each BusEvent posted while the test object is registered.
     */
    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    @Test
    public void ticksFilesAndPostsThem() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Ines", "pick2026");
        String source = CoreTestSupport.send("CREATE_BOARD", "name", "Source").getData().getString("board_id");
        String current = CoreTestSupport.send("CREATE_BOARD", "name", "Current").getData().getString("board_id");
        for (String name : new String[]{"notes.txt", "plan.pdf", "budget.xls"}) {
            Request req = new Request("CREATE_FILE");
            req.setRequestId(UUID.randomUUID().toString());
            // Each file is created inside the source binder, whose id is the request's object id.
            req.setObjectId(source);
            req.addParam("name", name);
            SdkProvider.getSdk().requestAsync(req, (response, tag) -> { });
        }
        CoreTestSupport.idle();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        // binder_id selects the binder whose files are listed, action_id becomes the event code,
        // and sourceBoardId names the binder that receives the copies, here "Current".
        args.putString("binder_id", source);
        args.putInt("action_id", 121);
        args.putString("sourceBoardId", current);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its list view exists before the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        CoreTestSupport.idle();

        ListView list = fragment.getListView();
        assertEquals(3, list.getAdapter().getCount());
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are the file names as strings.
            String name = (String) list.getAdapter().getItem(i);
            if (!name.equals("plan.pdf")) {
                // Clicking ticks the row; plan.pdf is skipped, so two of the three files are
                // ticked.
                list.performItemClick(null, i, i);
                ticked.add(name);
            }
        }

        ConversationEventDispatcher.init();
        EventBusHolder.getBus().register(this);
        View done = new View(activity);
        // A bare view carrying the done button's id makes onClick take the done branch.
        done.setId(R.id.btn_right_text);
        fragment.onClick(done);
        EventBusHolder.getBus().unregister(this);

        assertEquals(1, events.size());
        assertEquals(121, events.get(0).getCode());
        // The event's data is the fragment's argument bundle, so it carries the listed binder's
        // id.
        assertEquals(source, ((Bundle) events.get(0).getData()).getString("binder_id"));
        List<String> posted = new ArrayList<>();
        // The payload is a list of FileItem, each wrapping the Document2 that was ticked.
        for (FileItem item : (List<FileItem>) events.get(0).getPayload()) {
            posted.add(((Document2) item.getEntity()).getName());
        }
        // Both lists are sorted so the order of ticking doesn't matter.
        Collections.sort(posted);
        Collections.sort(ticked);
        assertEquals(ticked, posted);
        // Pressing done also finishes the host activity.
        assertTrue(activity.isFinishing());

        // Lets the copy into the current binder complete before its files are read.
        CoreTestSupport.idle();
        Board currentBinder = new Board();
        currentBinder.setObjectId(current);
        FileRepositoryImpl files = new FileRepositoryImpl();
        files.setListeners(currentBinder, null, null);
        final List<String> copied = new ArrayList<>();
        // Lists the current binder's files once, passing no extra argument.
        files.subscribeFiles(null, new Callback<List<BinderFile>>() {
            @Override public void onCompleted(List<BinderFile> list) {
                for (BinderFile file : list) {
                    copied.add(file.getName());
                }
            }
            @Override public void onError(int errorCode, String message) { }
        });
        CoreTestSupport.idle();
        Collections.sort(copied);
        // The current binder holds exactly the ticked files, so plan.pdf was not copied.
        assertEquals(ticked, copied);
        // Releases the repository's subscription before the core is stopped.
        files.cleanup();
        CoreTestSupport.stop();
    }
}
