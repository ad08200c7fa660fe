package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.audio.AudioPlayer;

import java.io.File;

/**
 * Keeps the one feed a list screen has open (its "flow") and plays that feed's voice message. A
 * file not on the device yet is fetched first. The listener's row is refreshed when an item opens
 * and closes, and it hears onPlayCompleted when the message has played to its end.
 */
public class FlowController implements AudioPlayer.PlayerListener {

    public interface FlowListener {
        Context getContext();

        void onPlayCompleted(DecoratedFeed feed);

        void refreshFeedView(DecoratedFeed feed);
    }

    private FlowListener listener;
    private DecoratedFeed current;

    public FlowController(FlowListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the feed as the active item, closing the one open before.
     */
    public void showItem(DecoratedFeed feed) {
        if (listener == null || feed == null) {
            return;
        }
        dismiss();
        current = feed;
        listener.refreshFeedView(feed);
    }

    /**
     * Plays the feed's voice message; pressed again on the open feed, it stops it.
     */
    public void playAudio(final DecoratedFeed feed) {
        final CommentEntry comment = feed == null ? null : FeedMessages.getComment(feed.getFeed());
        if (listener == null || comment == null || !comment.hasMedia()) {
            return;
        }
        if (isPlaying(feed.getFeed())) {
            dismiss();
            return;
        }
        showItem(feed);
        String path = comment.getMediaPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            play(path);
            return;
        }
        comment.uploadMedia(new BaseEntity.PropertyListener() {
            @Override
            public void onStringChanged(String key, String value) {
                if (!TextUtils.isEmpty(value) && current == feed) {
                    play(value);
                }
            }

            @Override
            public void onIntChanged(String key, int value, String info) {
            }

            @Override
            public void onLongChanged(String key, long oldValue, long newValue) {
            }
        });
    }

    private void play(String path) {
        Context context = listener == null ? null : listener.getContext();
        if (context == null) {
            return;
        }
        AudioPlayer player = AudioPlayer.getInstance(context);
        player.setPlayerListener(this);
        player.play(path);
    }

    /**
     * True while the given feed is the open item (playing, or fetched for playing).
     */
    public boolean isPlaying(Feed feed) {
        return current != null && feed != null && current.getFeed() != null
                && TextUtils.equals(current.getFeed().getId(), feed.getId());
    }

    public boolean isActive() {
        return current != null;
    }

    /**
     * Closes the open item, stopping its message if it plays, and refreshes its row.
     */
    public void dismiss() {
        DecoratedFeed feed = current;
        if (feed == null) {
            return;
        }
        current = null;
        if (listener != null) {
            Context context = listener.getContext();
            if (context != null) {
                AudioPlayer player = AudioPlayer.getInstance(context);
                player.setPlayerListener(null);
                player.stopPlayback();
            }
            listener.refreshFeedView(feed);
        }
    }

    public void release() {
        dismiss();
        listener = null;
    }

    @Override
    public void onPlayStopped() {
    }

    /**
     * The listener hears the end while the feed is still the open one, so a play request for it
     * closes it rather than playing it again.
     */
    @Override
    public void onPlayCompleted() {
        DecoratedFeed feed = current;
        if (listener == null || feed == null) {
            return;
        }
        listener.onPlayCompleted(feed);
        if (current == feed) {
            current = null;
            if (listener != null) {
                listener.refreshFeedView(feed);
            }
        }
    }

    @Override
    public void onProgress(float duration, float current) {
    }
}
