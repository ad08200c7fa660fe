package com.belrazo.binder.core.data;

import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.ui.vo.FeedItemVO;

/**
 * The media (a voice clip) of a comment feed and the state its row is in; ChatFragment marks a
 * recorded clip NORMAL once it is sent.
 */
public class SignatureInfo {
    private final CommentEntry comment;
    private FeedItemVO state;

    private SignatureInfo(CommentEntry comment) {
        this.comment = comment;
    }

    public static SignatureInfo fromComment(CommentEntry comment) {
        return new SignatureInfo(comment);
    }

    public void updateFeedItem(FeedItemVO state) {
        this.state = state;
    }

    public FeedItemVO getState() {
        return state;
    }

    public CommentEntry getComment() {
        return comment;
    }
}
