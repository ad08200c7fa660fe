/*
 * Keeps one shared set of meet state flags, callbacks and the feature config, reached through
 * static methods that each go through the lazily created instance. Callers register listeners with
 * the setters and read them back with the getters. A getter returns null for any callback that has
 * not been assigned. getConfig caches a reference to the MeetConfig singleton on first use, so it
 * and MeetConfig.getInstance hand out the same object. The instance field and constructor are
 * protected, so a subclass can put its own instance in place before the first getInstance call.
 */
package com.belrazo.binder.meet;

import android.view.View;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Folder;

/**
 * Singleton class used to store the state variables for Meet SDK.
 */
public class MeetState {

    public enum ScreenSize {
        SMALL,
        NORMAL,
        LARGE,
        EXTRALARGE,
        SYSTEM
    }

    /**
     * These flags default to false, and the static getters below report them.
     */
    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean recordingEnabled;
    private boolean screenShareEnabled;
    private boolean documentShareEnabled;
    private boolean annotationEnabled;

    private MeetActionListener meetListener;
    private IdCallback idCallback;
    private ResultCallback resultCallback;
    private BundleCallback bundleCallback = null;
    private MeetErrorListener errorListener;
    private VisibilityCallback visibilityCallback;
    private MeetEventListener eventListener;
    private MessageCallback messageCallback;
    private PositionCallback positionCallback;
    private MeetNotificationListener notificationListener;
    private StringCallback stringCallback;
    private View.OnClickListener clickListener;

    private MeetConfig config;
    private EntityBinding entityBinding;

    /**
     * Created lazily by getInstance; once it is non-null it is reused from then on.
     */
    protected static MeetState instance = null;

    protected MeetState() {}

    /**
     * Every static accessor goes through here, so the first accessor call of any kind creates the
     * instance.
     */
    protected static MeetState getInstance() {
        if (instance == null)
            instance = new MeetState();
        return instance;
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public static void setMeetListener(MeetActionListener listener) {
        MeetState.getInstance().meetListener = listener;
    }

    public static StringCallback getStringCallback() {
        return MeetState.getInstance().stringCallback;
    }
    public static View.OnClickListener getClickListener() {
        return MeetState.getInstance().clickListener;
    }
    public static MessageCallback getMessageCallback() {
        return MeetState.getInstance().messageCallback;
    }
    public static PositionCallback getPositionCallback() {
        return MeetState.getInstance().positionCallback;
    }
    public static BundleCallback getBundleCallback() {
        return MeetState.getInstance().bundleCallback;
    }
    public static IdCallback getIdCallback() {
        return MeetState.getInstance().idCallback;
    }
    public static VisibilityCallback getVisibilityCallback() {
        return MeetState.getInstance().visibilityCallback;
    }
    public static MeetActionListener getMeetListener() {
        return MeetState.getInstance().meetListener;
    }
    public static ResultCallback getResultCallback() {
        return MeetState.getInstance().resultCallback;
    }
    public static MeetErrorListener getErrorListener() {
        return MeetState.getInstance().errorListener;
    }
    public static MeetEventListener getEventListener() {
        return MeetState.getInstance().eventListener;
    }

    public static MeetNotificationListener getNotificationListener() {
        return MeetState.getInstance().notificationListener;
    }

    public static boolean isAudioEnabled() {
        return MeetState.getInstance().audioEnabled;
    }

    public static boolean isVideoEnabled() {
        return MeetState.getInstance().videoEnabled;
    }

    public static boolean isRecordingEnabled() {
        return MeetState.getInstance().recordingEnabled;
    }

    public static boolean isScreenShareEnabled() {
        return MeetState.getInstance().screenShareEnabled;
    }

    public static boolean isAnnotationEnabled() {
        return MeetState.getInstance().annotationEnabled;
    }

    public static boolean isDocumentShareEnabled() {
        return MeetState.getInstance().documentShareEnabled;
    }

    /**
     * Looks up MeetConfig once and keeps the reference, so edits to its Features through either
     * path are seen by both.
     */
    public static MeetConfig getConfig() {
        if (MeetState.getInstance().config == null) {
            MeetState.getInstance().config = MeetConfig.getInstance();
        }
        return MeetState.getInstance().config;
    }

    /**
     * Replaces any earlier event listener, since only one is held at a time.
     */
    public static void setEventListener(MeetEventListener listener) {
        MeetState.getInstance().eventListener = listener;
    }

    /**
     * Each call replaces the previous binding with a new object.
     */
    public static void setEntityBinding(Board board, Folder folder) {
        MeetState.getInstance().entityBinding = new EntityBinding(board, folder);
    }

    public static class EntityBinding {
        public EntityBinding(Board board, Folder folder) {

        }
    }

}
