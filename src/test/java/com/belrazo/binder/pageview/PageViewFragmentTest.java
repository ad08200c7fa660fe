/*
 * Drives the app from sign-up to the page viewer. It creates a binder, writes a small red PNG to
 * the cache and registers it as a file of that binder. It then launches the splash screen and
 * follows each started activity through home, the binder's Files tab and the file entry. The test
 * passes once the first fragment in the viewer holds an image page view whose ImageView has
 * received a drawable.
 */
package com.belrazo.binder.pageview;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.common.pageview.image.ImagePageView;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.splash.SplashActivity;

import app.config.sdk.protocol.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A picture tapped on a binder's Files tab opens in the page viewer, which shows the page's picture. */
@RunWith(RobolectricTestRunner.class)
public class PageViewFragmentTest {

    @Test
    public void tappedFileShowsItsPageInThePageViewer() throws Exception {
        CoreTestSupport.signUp("Olga", "pages2026");
        // The board_id from the create reply is the object that the file request below attaches
        // to.
        String binder = CoreTestSupport.send("CREATE_BOARD", "name", "Pages").getData().getString("board_id");
        File picture = new File(CoreTestSupport.cacheDir(), "tulips.png");
        // A 40 by 30 solid-colour bitmap, encoded as PNG at quality 100, gives the viewer a real
        // image it can decode.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Request req = new Request("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder);
        req.addParam("name", "tulips.png");
        req.addParam("path", picture.getPath());
        // The reply is ignored; the file is expected to be listed by the time the Files tab is
        // opened.
        SdkProvider.getSdk().requestAsync(req, (response, tag) -> { });

        Robolectric.buildActivity(SplashActivity.class).setup();
        CoreTestSupport.tap(CoreTestSupport.follow(MainActivity.class), "Pages");
        BinderActivity binderScreen = CoreTestSupport.follow(BinderActivity.class);
        CoreTestSupport.tap(binderScreen, "Files");
        CoreTestSupport.tap(binderScreen, "tulips.png");
        PagerActivity viewer = CoreTestSupport.follow(PagerActivity.class);

        PageViewFragment page = (PageViewFragment) viewer.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page.getPageView() instanceof ImagePageView);
        // The picture loads asynchronously, so this polls up to 50 times, sleeping 20 ms and
        // draining queued work each round, about one second at most, before the final assertion.
        for (int i = 0; i < 50 && ((ImageView) page.getPageView().getChildAt(0)).getDrawable() == null; i++) {
            Thread.sleep(20);
            CoreTestSupport.idle();
        }
        assertNotNull(((ImageView) page.getPageView().getChildAt(0)).getDrawable());
    }
}
