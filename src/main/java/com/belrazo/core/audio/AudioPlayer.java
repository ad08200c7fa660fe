/*
 * Plays one local audio file at a time through a shared MediaPlayer and reports progress, stop and
 * completion to a single PlayerListener. A call to play resets the player, then prepares and
 * starts the file synchronously. It then asks the AudioRouter for proximity events and starts a
 * 200 ms progress loop; stopPlayback, onCompletion, resetPlayer and a failed play undo those last
 * two steps. When the router forwards a near reading, playback pauses, a proximity wake lock turns
 * the screen off, and playback resumes 1.5 s later from the same position. release tears
 * everything down and clears the static instance.
 */
package com.belrazo.core.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

public class AudioPlayer implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SensorEventListener {

    /**
     * Shared instance handed out by getInstance; release sets it back to null so the next
     * getInstance builds a fresh player.
     */
    static AudioPlayer instance;
    public static final String TAG = AudioPlayer.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private Context context;
    private AudioRouter audioRouter;
    private String currentPath;
    private Handler progressHandler;
    private PlayerListener playerListener;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * True between a proximity pause and its delayed resume. play and stopPlayback clear it so a
     * pending resume does nothing, and stopPlayback treats it as still playing.
     */
    private boolean sensorPaused;

    /**
     * Reports duration and position in milliseconds every 200 ms, e.g. about 150 callbacks over a
     * 30-second clip. It stops rescheduling once the listener or player is null, and it is
     * cancelled by removeCallbacks wherever progressHandler is cleared.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerListener != null && mediaPlayer != null) {
                playerListener.onProgress(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                if (progressHandler != null)
                    progressHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Builds the player on the first call only; a context passed on later calls is ignored while
     * an instance exists.
     */
    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }

        return instance;
    }

    public AudioPlayer(Context context) {
        this.context = context;
        // Bluetooth SCO is off here, and proximity handling is enabled only on devices with
        // telephony, since the router's setSensorListener is ignored otherwise.
        audioRouter = new AudioRouter(this.context, false, hasTelephony(this.context));
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        // Starting with true switches the speakerphone on, so playback begins on the loudspeaker
        // until a near reading or a headset changes the route.
        audioRouter.start(true);
        mediaPlayer = new MediaPlayer();
        // Audio attributes exist from Lollipop on; older releases take the legacy music stream
        // type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
        }else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public boolean hasTelephony(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public void play(String filePath) {
        // A new path tells the listener the previous clip stopped; replaying the same path
        // restarts it without that callback.
        if (!filePath.equals(currentPath)) {
            if (playerListener != null) {
                playerListener.onPlayStopped();
            }
        }
        // setDataSource needs an idle player; reset returns it to idle from any state.
        mediaPlayer.reset();
        // Clearing the flag here makes a resume still pending from an earlier proximity pause skip
        // its start.
        sensorPaused = false;

        try {
            currentPath = filePath;
            mediaPlayer.setDataSource(filePath);
            // prepare blocks the calling thread until the file is ready; any failure here or in
            // setDataSource lands in the catch block.
            mediaPlayer.prepare();
            mediaPlayer.start();

            if (audioRouter != null) {
                audioRouter.setSensorListener(this);
            }

            // The Handler binds to the calling thread's Looper, so play must run on a thread that
            // has one, normally the main thread.
            progressHandler = new Handler();
            progressHandler.post(progressRunnable);
        } catch (Exception e) {
            if (playerListener != null) {
                playerListener.onPlayCompleted();
            }

            releaseSensorLock();

            if (progressHandler != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler = null;
            }
        }
    }

    public boolean isScreenOn() {
        if (powerManager != null) {
            return powerManager.isScreenOn();
        }

        return false;
    }

    public void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();
    }

    public void releaseWakeLock() {
        // Reference counting is turned off so this single release frees the lock however many
        // times it was acquired.
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        // A proximity-paused player is not playing, so the flag keeps stop available in that state
        // too.
        if (isPlaying() || (mediaPlayer != null && sensorPaused)) {
            sensorPaused = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
            currentPath = null;

            releaseSensorLock();

            if (progressHandler != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler = null;
            }

            if (playerListener != null) {
                playerListener.onPlayStopped();
            }
        }
    }

    /**
     * Returns the player to idle and stops sensor and progress work without notifying the
     * listener.
     */
    public void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();

            releaseSensorLock();

            if (progressHandler != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler = null;
            }
        }
    }

    /**
     * Detaching the router's listener leads it to unregister the proximity sensor, and the
     * screen-off wake lock is dropped with it.
     */
    public void releaseSensorLock() {
        if (audioRouter != null) {
            audioRouter.setSensorListener(null);
        }

        releaseWakeLock();
    }

    /**
     * Callers must go through getInstance again after this, since the player and router fields are
     * left null.
     */
    public void release() {
        currentPath = null;

        releaseSensorLock();

        if (audioRouter != null) {
            audioRouter.stop();
            audioRouter = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (wakeLock != null) {
            wakeLock = null;
        }

        instance = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Cleanup and the completion callback run only while a listener is set.
        if (playerListener != null) {
            currentPath = null;
            mp.reset();

            releaseSensorLock();

            if (progressHandler != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler = null;
            }

            playerListener.onPlayCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error unhandled, so MediaPlayer goes on to call onCompletion,
        // which performs the normal cleanup.
        return false;
    }

    public interface PlayerListener {
        void onPlayStopped();
        void onPlayCompleted();
        /**
         * Both values are milliseconds from the MediaPlayer, widened to float.
         */
        void onProgress(float duration, float current);
    }


    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;

        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Near: pause, hold the proximity wake lock to blank the screen, and resume 1.5 s
                // later at the paused position. By then the router has already moved audio off the
                // speakerphone.
                if (values[0] == 0.0) {
                    mediaPlayer.pause();
                    sensorPaused = true;
                    acquireWakeLock();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped when play or stopPlayback cleared the flag during the 1.5 s
                            // wait.
                            if (mediaPlayer != null && sensorPaused) {
                                sensorPaused = false;
                                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                                mediaPlayer.start();
                            }
                        }
                    }, 1500);
                } else {
                    // A far reading lets the screen come back on; the router has already switched
                    // the speakerphone back on before forwarding this event.
                    releaseWakeLock();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }



}
