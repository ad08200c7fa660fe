/*
 * Records microphone audio into an AAC-encoded MPEG-4 file through one shared instance. Callers
 * first call createOutputFile so that filePath points at a fresh file, then startRecording,
 * optionally pause and resume, and finally stopRecording. The recorder field holds the live
 * MediaRecorder between these calls and is null whenever nothing is recording, which turns pause,
 * resume and stop into no-ops.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static volatile AudioRecorder INSTANCE;
    private MediaRecorder recorder;
    private String filePath;
    private String directory;

    private AudioRecorder() {
    }

    /**
     * Creates the instance on first use and returns the same object afterwards, so directory and
     * filePath carry over between recordings.
     */
    public static AudioRecorder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AudioRecorder();
        }
        return INSTANCE;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * MediaRecorder.pause exists only from API 24 (N), so on older devices this does nothing and
     * recording continues.
     */
    public void pause() {
        if (recorder == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
        }
    }

    public void resume() {
        if (recorder == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
        }
    }

    /**
     * Builds a new MediaRecorder on each call and writes to the current filePath, so
     * createOutputFile must run first. Returns false on any exception, with the recorder released
     * and set to null.
     */
    public boolean startRecording() {
        boolean result = true;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            result = false;
            Log.e(TAG, "start recording error", e);
        } catch (IOException e) {
            result = false;
            Log.e(TAG, "start recording error", e);
        } catch (RuntimeException e) {
            result = false;
            Log.e(TAG, "start recording error", e);
        } finally {
            // only a recorder that failed to start is released
            if (!result) {
                recorder.release();
                recorder = null;
            }
        }
        return result;
    }

    /**
     * Falls back to the SDK data folder when no directory was set. The name uses the current time,
     * e.g. 1700000000000 ms gives "chat/voice1700000000000.m4a" under the directory. The "chat"
     * parent is created if needed, and filePath is set even when createNewFile fails.
     */
    public void createOutputFile() {
        if (this.directory == null || TextUtils.isEmpty(this.directory)) {
            this.directory = BinderSdkManager.getDataFolderPath();
        }
        String fname = "chat/voice" + String.valueOf(System.currentTimeMillis()) + ".m4a";
        File file = new File(this.directory, fname);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        filePath = file.getAbsolutePath();
    }

    /**
     * MediaRecorder.stop can throw, for example when almost nothing was captured. It is caught so
     * that release and clearing the field always happen. deleteFile removes the output, for a
     * recording that should be discarded.
     */
    public void stopRecording(boolean deleteFile) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Throwable e) {
            Log.e(TAG, "AudioRecorder", "stop()", e);
        } finally {
            recorder.release();
            recorder = null;
        }

        if (deleteFile && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
