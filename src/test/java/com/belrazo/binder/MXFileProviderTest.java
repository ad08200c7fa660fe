/*
 * Writes a small video under the app's files directory, then calls MediaOpener.openVideo twice.
 * With no matching activity it returns false; once a player resolves the provider URI, it returns
 * true and starts a chooser. The test checks the chooser's target for the player's package and the
 * content URI, then reads the URI back through the ContentResolver.
 */
package com.belrazo.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belrazo.binder.support.MediaOpener;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A file of the app goes out to another app's player as a content URI of MXFileProvider, which
 * that app can read; with no app to take it, nothing is started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MXFileProviderTest {

    @Test
    public void videoIsSharedThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "meet/recording.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), "frames".getBytes(StandardCharsets.UTF_8));

        // Nothing can handle the intent yet, so openVideo reports false instead of starting
        // anything.
        assertFalse(MediaOpener.openVideo(app, Uri.fromFile(video), "mp4", false));

        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "org.example.player";
        player.activityInfo.name = "org.example.player.PlayerActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(
                        "content://com.belrazo.binder.mxfileprovider/files/meet/recording.mp4"), "video/*"), player);
        assertTrue(MediaOpener.openVideo(app, Uri.fromFile(video), "mp4", false));

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.player", target.getPackage());
        Uri shared = target.getData();
        assertEquals("content://com.belrazo.binder.mxfileprovider/files/meet/recording.mp4", shared.toString());
        // Reading the shared URI returns the written bytes, which shows the provider maps it to
        // the same file.
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertEquals("frames", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }
}
