package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.ui.flow.FlowCallbacks;

import java.util.List;

/**
 * The meet details screen (MeetDetailFragment) as MeetDetailPresenter drives it.
 */
public interface MeetDetailListener extends FlowCallbacks {
    /** The meet's people (shown as avatars on the card). */
    void showAvatars(List<BoardUser> members);

    /** The meet's host (shown as "by" on the card). */
    void showCreator(BoardUser host);

    /** The recordings changed; isPlaying while the meet runs. */
    void showRecordings(boolean isPlaying);

    void refreshFirstItem();

    void showCopyingProgress();

    void onCopySuccess();

    void onForwardFailed(int errorCode, String message);

    void onShareLinkNotReady();

    void showErrorAlert(String message);
}
