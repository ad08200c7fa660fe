package com.belrazo.binder.pageview;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.common.pageview.image.ImagePageView;
import com.belrazo.binder.common.pageview.list.ListPageView;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.ui.pager.CoreFileVO;

import app.config.sdk.protocol.Request;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** F6: the page viewer opened on a file (its "entity" argument) shows the page view its first page's type calls for. */
@RunWith(RobolectricTestRunner.class)
public class PageViewFragmentTest {

    private String createFile(String binderId, String name, String type) {
        final String[] id = new String[1];
        Request req = new Request("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addParam("name", name);
        req.addParam("type", type);
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> id[0] = response.getData().getString("file_id"));
        CoreTestSupport.idle();
        return id[0];
    }

    private PageViewFragment open(String binderId, String fileId) {
        CoreFileVO vo = new CoreFileVO();
        vo.setObjectId(binderId);
        vo.setId(fileId);
        Bundle args = new Bundle();
        args.putParcelable("entity", vo);
        PageViewFragment fragment = new PageViewFragment();
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void showsThePageViewOfTheFilesFirstPage() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Olga", "pages2026");
        String binder = CoreTestSupport.send("CREATE_BOARD", "name", "Pages").getData().getString("board_id");

        assertTrue(open(binder, createFile(binder, "note", "20")).getPageView() instanceof ListPageView);
        assertTrue(open(binder, createFile(binder, "photo.jpg", "10")).getPageView() instanceof ImagePageView);
        // a file with no page of its own kind (type 1) gets the app's factory's basic page view
        assertTrue(open(binder, "no-such-file").getPageView() instanceof BasicPageView);
        CoreTestSupport.stop();
    }
}
