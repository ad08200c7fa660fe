/*
 * Handles an inline reply typed into a notification. It reads the reply text and binder id from
 * the launching intent, loads that binder's metadata, then passes the text to a chat service and
 * clears the binder's notifications on success. It sets no content view and ends with finish() on
 * each path, after cleaning up the loader and chat service it created. The work runs in listener
 * callbacks, so the activity stays alive until fetchBinderMeta reports ready or a warning.
 */
package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ChatService;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.util.List;

public class DirectReplyActivity extends AppCompatActivity {
    private final static String TAG = DirectReplyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns null when the intent carries no RemoteInput results, and the activity then
        // closes at once.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(getIntent());
        if (remoteInput == null) {
            finish();
            return;
        }
        String replyText = remoteInput.getCharSequence("key_text_reply").toString();
        final String binderId = getIntent().getStringExtra("binder_id");
        if (TextUtils.isEmpty(binderId) || TextUtils.isEmpty(replyText)) {
            finish();
            return;
        }
        // Captured by the anonymous callbacks below, which need final variables.
        final String finalReplyText = replyText;
        final Board entity = new Board();
        entity.setObjectId(binderId);
        final BinderApi binderApi = new BinderLoader();
        // Must be set before fetchBinderMeta below so that onReady or onWarning is delivered to
        // it.
        binderApi.setListener(new BinderApi.BinderListener() {
            @Override
            public void onReady() {
                final ChatService chatService = new FeedManager();
                // The board is subscribed before the text is sent.
                chatService.subscribeMessages(entity, null);
                chatService.inviteToChat(finalReplyText, null, null, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        // Clears the notifications only on success, so after a failed send they
                        // stay visible.
                        NotificationHelper.clearNotificationByBinderId(binderId);
                        if (chatService != null) {
                            chatService.cleanup();
                        }
                        if (binderApi != null) {
                            binderApi.cleanup();
                        }
                        finish();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "Error when send direct reply message: errorCode = {}, message = {}", errCode, errMsg);
                        if (chatService != null) {
                            chatService.cleanup();
                        }
                        if (binderApi != null) {
                            binderApi.cleanup();
                        }
                        finish();
                    }
                });
            }

            // The binder couldn't be loaded and no chat service exists yet, so only the loader is
            // cleaned up.
            @Override
            public void onWarning(int errCode, String errMsg) {
                Log.e(TAG, "Error when load binder {}: errorCode = {}, message = {}", binderId, errCode, errMsg);
                if (binderApi != null) {
                    binderApi.cleanup();
                }
                finish();
            }

            // The remaining callbacks aren't needed for a one-off reply and are left empty.
            @Override
            public void onSyncStarted() {

            }

            @Override
            public void onSyncFinished() {

            }

            @Override
            public void onItemAdded(BinderApi.ItemInfo info) {

            }

            @Override
            public void onPageUpdated(BoardUser binderPage, long itemId) {

            }

            @Override
            public void onPagesLoaded(List<BoardUser> pages) {

            }

            @Override
            public void onPagesChanged(List<BoardUser> pages) {
            }

            @Override
            public void onCompleted2() {
            }

            @Override
            public void onError2(int error, String reason) {

            }

            @Override
            public void onBoardsLoaded(List<BoardUser> boards) {

            }

            @Override
            public void onStateChanged(boolean resume) {
            }
        });
        binderApi.fetchBinderMeta(binderId, null);
    }
}
