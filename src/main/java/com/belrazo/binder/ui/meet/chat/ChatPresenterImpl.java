/*
 * Connects the chat view to the meeting's chat provider and to MeetManager2's event bus.
 * initialize registers on the bus and cleanup unregisters. attachView joins the chat and loads the
 * provider's current messages. While a view is attached, bus events of type 2058, 2060 and 2059
 * are passed to it as add, remove and refresh calls. Sending a message only logs the outcome.
 */
package com.belrazo.binder.ui.meet.chat;

import com.squareup.otto.Subscribe;

import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetManager2;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.MeetError;

import java.util.List;

public class ChatPresenterImpl implements ChatPresenter {
    private static final String TAG = "ChatPresenterImpl";
    private ChatView view;

    @Override
    public void sendMessage(String message) {
        // When no chat provider exists, the message is dropped silently and neither callback runs.
        if (MeetManager.getInstance().getChatProvider() != null) {
            MeetManager.getInstance().getChatProvider().sendMessage(message, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    com.belrazo.util.Log.d(TAG, "sendChat(), success={}", aVoid);
                }

                @Override
                public void onFailed(MeetError error) {
                    com.belrazo.util.Log.e(TAG, "sendChat(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        }
    }

    @Override
    public void cleanup() {
        MeetManager2.unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(MeetManager2.Event event) {
        switch (event.getType()) {
            case 2058:
                if (view != null) {
                    view.addItems((List<ChatMessage>) event.data);
                }
                break;

            case 2060:
                if (view != null) {
                    view.removeItems((List<ChatMessage>) event.data);
                }
                break;

            case 2059:
                if (view != null) {
                    view.refreshItems((List<ChatMessage>) event.data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initialize(Void aVoid) {
        MeetManager2.register(this);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(ChatView chatView) {
        this.view = chatView;

        // joinChat runs on every attach, including after the view is recreated, and the provider's
        // whole message list is then pushed through setListItems.
        MeetManager.getInstance().joinChat();

        if (MeetManager.getInstance().getChatProvider() != null) {
            view.setListItems(MeetManager.getInstance().getChatProvider().getMessages());
        }
    }
}
