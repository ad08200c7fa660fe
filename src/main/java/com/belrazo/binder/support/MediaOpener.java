/*
 * Opens audio and video URIs, first with the app's own player activity and otherwise through a
 * chooser of external apps. The public open methods all lead into openMedia. openMedia targets an
 * in-package view action, turns file URIs into FileProvider content URIs on API 24 and above, and
 * starts the player if canResolve finds one. Otherwise it builds a plain ACTION_VIEW intent and
 * hands it to showChooser, which leaves out the app's own packages. Each public method returns
 * whether an activity was started.
 */
package com.belrazo.binder.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaOpener {
    public static boolean openVideo(Context context, Uri videoUri, String extension, boolean autoClose) {
        if (videoUri == null) {
            return false;
        }
        return openMedia(context, videoUri, extension, "video/*", autoClose);
    }

    /**
     * Each resolving activity gets a clone of the intent pinned to its package. Handlers with
     * empty package names or names containing "com.belrazo" are dropped. Returns false when
     * nothing resolves or every handler was dropped.
     */
    private static boolean showChooser(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        List<Intent> arrayList = new ArrayList<Intent>();
        List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (queryIntentActivities == null || queryIntentActivities.isEmpty()) {
            return false;
        }
        // Offer every handler except the app's own packages
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            Intent intent2 = (Intent) intent.clone();
            if (!(TextUtils.isEmpty(resolveInfo.activityInfo.packageName) || resolveInfo.activityInfo.packageName.contains("com.belrazo"))) {
                intent2.setPackage(resolveInfo.activityInfo.packageName);
                arrayList.add(intent2);
            }
        }
        if (arrayList.isEmpty()) {
            return false;
        }
        // The first remaining intent becomes the chooser's main target and the rest go in as
        // initial intents, so every kept handler is offered.
        Intent createChooser = Intent.createChooser((Intent) arrayList.remove(0), null);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android requires when the context starting
        // the activity is not an Activity.
        createChooser.addFlags(268435456);
        createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) arrayList.toArray(new Parcelable[0]));
        context.startActivity(createChooser);
        return true;
    }

    private static boolean canResolve(Context context, Intent intent) {
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only activities accepting the DEFAULT
        // category count; openMedia adds that category before calling.
        return context.getPackageManager().queryIntentActivities(intent, 65536).size() > 0;
    }

    public static boolean openVideoUrl(Context context, String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return false;
        }
        return openMedia(context, Uri.parse(videoUrl), null, "video/*", false);
    }

    public static boolean openAudio(Context context, Uri audioUri) {
        return openMedia(context, audioUri, null, "audio/*", false);
    }

    private static boolean openMedia(Context context, Uri uri, String extension, String mime, boolean autoClose) {
        if (uri == null) {
            return false;
        }
        Intent mediaIntent = new Intent("com.belrazo.binder.player.action.VIEW");
        // Pinning the intent to this app's package means only the built-in player can match the
        // custom action.
        mediaIntent.setPackage(context.getPackageName());
        mediaIntent.putExtra("extension", extension);
        mediaIntent.putExtra("auto_close", autoClose);
        if (uri.getScheme().startsWith("file")) {
            if (Build.VERSION.SDK_INT >= 24) {
                // File URIs can't be shared with other apps from API 24, so the path is wrapped
                // with the authority "<package>.mxfileprovider". Flags 3 grant read and write URI
                // permission. The converted URI is also used by the fallback intent below.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".mxfileprovider", new File(uri.getPath()));
                mediaIntent.addFlags(3);
            }
        }
        mediaIntent.setDataAndType(uri, mime);
        mediaIntent.setFlags(268435456);
        mediaIntent.addCategory("android.intent.category.DEFAULT");
        if (canResolve(context, mediaIntent)) {
            context.startActivity(mediaIntent);
            return true;
        }
        // Built-in player unavailable: let an external app handle it
        mediaIntent = new Intent("android.intent.action.VIEW");
        // A .mov file, detected by the URI path or by the extension argument ending in ".mov", is
        // offered as video/quicktime, so apps that register for that exact type can match.
        if ("video/*".equals(mime) && (uri.getPath().toLowerCase().endsWith(".mov") || (!StringUtils.isEmpty(extension) && extension.endsWith(".mov")))) {
            mediaIntent.setDataAndType(uri, "video/quicktime");
        } else {
            mediaIntent.setDataAndType(uri, mime);
        }
        mediaIntent.addFlags(268435456);
        return showChooser(context, mediaIntent);
    }
}
