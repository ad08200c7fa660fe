/*
 * Routes bus events to the last registered ConversationPresenter and itself runs the copy of files
 * into another binder. init builds one instance, which registers on the event bus in its
 * constructor. setListener stores the presenter behind a weak reference, so the dispatcher does
 * not keep it alive. Each handled code is passed to a matching presenter handler and skipped
 * silently if no presenter is set or it was collected. The file copy runs whether or not a
 * presenter exists. Events whose extras say they come from MEET are dropped before any code is
 * checked.
 */
package com.belrazo.binder.ui.conversation;


import com.squareup.otto.Subscribe;
import android.os.Bundle;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.account.BinderFolderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.vo.TaskVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * The event dispatcher for all related events.
 */
public class ConversationEventDispatcher {
    private final static String TAG = "ConversationEventDispatcher";
    /**
     * Static and weak: setListener replaces the previous presenter, and a collected presenter
     * reads back as null.
     */
    private static WeakReference<ConversationPresenter> listener;
    /**
     * Created only by the first init call; later calls leave it alone.
     */
    private static ConversationEventDispatcher instance;

    private ConversationEventDispatcher() {
        registerToBus();
    }

    private void registerToBus() {
        // Registration makes Otto call the @Subscribe method below for each posted BusEvent.
        EventBusHolder.getBus().register(this);
    }

    /**
     * Must run before any event can be dispatched, since the constructor is what subscribes to the
     * bus.
     */
    public static void init() {
        if (instance == null) {
            instance = new ConversationEventDispatcher();
        }
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        if (event.getExtras() != null && "MEET".equals(event.getExtras().getString("REQUEST_FROM"))) {
            return;
        }
        // Codes with no case here are ignored.
        switch (event.getCode()) {
            case 123:
                // To-do events without extras are dropped, and events from FLOW are filtered out
                // as well.
                if (event.getExtras() != null) {
                    String requestFrom = event.getExtras().getString("REQUEST_FROM");
                    if (!"MEET".equals(requestFrom) && !"FLOW".equals(requestFrom)) {
                        if (listener != null) {
                            ConversationPresenter l = listener.get();
                            if (l != null) {
                                l.handleTodoEvent(event);
                            }
                        }
                    }
                }
                break;
            case 128:
                if (listener != null) {
                    ConversationPresenter l = listener.get();
                    if (l != null) {
                        l.handleUploadFilesEvent(event);
                    }
                }
                break;
            case 129:
                if (listener != null) {
                    ConversationPresenter l = listener.get();
                    if (l != null) {
                        l.handleDeleteEvent(event);
                    }
                }
                break;
            case 132:
                // the settings deleted or left the binder (its payload is the binder): the binder screen closes
                if (listener != null) {
                    ConversationPresenter l = listener.get();
                    if (l != null) {
                        l.handleLeaveEvent(event);
                    }
                }
                break;
            case 136:
                if (listener != null) {
                    ConversationPresenter l = listener.get();
                    if (l != null) {
                        l.handleTitleEvent(event);
                    }
                }
                break;
            // Routed to the same presenter handler as code 132.
            case 145:
                if (listener != null) {
                    ConversationPresenter l = listener.get();
                    if (l != null) {
                        l.handleLeaveEvent(event);
                    }
                }
                break;
            case 162:
                if (listener != null) {
                    ConversationPresenter l = listener.get();
                    if (l != null) {
                        l.handleSubscribeEvent(event);
                    }
                }
                break;
            case 165:
                if (listener != null) {
                    ConversationPresenter l = listener.get();
                    if (l != null) {
                        l.handleSubtitleEvent(event);
                    }
                }
                break;
            case 198:
                if (listener != null) {
                    ConversationPresenter l = listener.get();
                    if (l != null) {
                        l.handleCallEvent(event);
                    }
                }
                break;
            // Copies files picked from one binder into another; the payload holds the FileItem
            // list, and the Bundle data names the target binder, folder and source board.
            case 121:
                List<FileItem> files = (List<FileItem>) event.getPayload();
                String targetBinderId = ((Bundle) event.getData()).getString("binder_id", null);
                // Without both the file list and a target binder id there is nothing to copy, so
                // handling ends here with an error log.
                if (files == null || targetBinderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }

                // copy page
                List<BinderFile> documents = new ArrayList<>();
                // Each copy request carries only the id and object id of the source file's entity.
                for (FileItem file : files) {
                    BinderFile document = new BinderFile();
                    document.setId(file.getEntity().getId());
                    document.setObjectId(file.getEntity().getObjectId());
                    documents.add(document);
                }
                final BinderFolderLoader loader = new FileRepositoryImpl();
                Board targetBinder = new Board();
                targetBinder.setObjectId(targetBinderId);

                TaskVo targetFolderVO = (TaskVo) Parcels.unwrap(((Bundle) event.getData()).getParcelable("BinderFolderVO"));
                // With no folder VO in the bundle, the target folder stays null.
                Folder targetFolder = targetFolderVO != null ? targetFolderVO.toFolder() : null;

                // The source board is identified only by its board id, which is null when the
                // bundle has no sourceBoardId.
                String  sourceBoardId = ((Bundle)event.getData()).getString("sourceBoardId",null);
                UserBoard sourceBoard = new UserBoard();
                sourceBoard.setBoardId(sourceBoardId);

                // Whether the copy suppresses its feed entry comes from a boolean resource flag.
                boolean suppressFeed = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                loader.setListeners(targetBinder,null,null);
                // If a chat controller is registered under the target binder id, its custom chat
                // content listener is passed to the loader; otherwise the loader runs without one.
                ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(targetBinderId, "ChatController");
                if(chatController != null) {
                    loader.setCustomChatContentListener(chatController.getCustomChatContentListener());
                }
                // The loader is created for this event and cleaned up on both success and error,
                // so it lives only for this one copy.
                loader.copyFilesInternal(documents, sourceBoard, targetFolder, suppressFeed, false, null, new Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> documents) {
                        if (loader != null) {
                            loader.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                        if (loader != null) {
                            loader.cleanup();
                        }
                    }
                });
                break;
        }
    }

    public static void setListener(ConversationPresenter p) {
        // Each call replaces the previously registered presenter.
        listener = new WeakReference<>(p);
    }
}
