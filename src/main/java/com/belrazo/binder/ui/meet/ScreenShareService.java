package com.belrazo.binder.ui.meet;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

/**
 * Android Q and later capture the screen only from a foreground service: the in-meet screen starts
 * this one with the user's capture consent ("result_code", "data"), binds it, and hands the
 * service's MediaProjection to the presenter to share the screen. Stopping the service ends the
 * projection.
 */
public class ScreenShareService extends Service {
    private static final String TAG = ScreenShareService.class.getSimpleName();
    private static final int NOTIFICATION_ID = 8210;
    /** The app's notification channel (created at start under the package name). */
    private static final String CHANNEL_ID = "com.belrazo.binder";

    private final IBinder binder = new LocalBinder();
    private MediaProjection mediaProjection;

    public class LocalBinder extends Binder {
        public ScreenShareService getService() {
            return ScreenShareService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_share)
                .setContentTitle(getString(R.string.Screen_sharing))
                .setContentText(getString(R.string.You_are_sharing_your_screen))
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        if (intent != null && mediaProjection == null) {
            MediaProjectionManager manager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent data = intent.getParcelableExtra("data");
            mediaProjection = manager.getMediaProjection(intent.getIntExtra("result_code", 0), data);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        stopForeground(true);
        super.onDestroy();
    }
}
