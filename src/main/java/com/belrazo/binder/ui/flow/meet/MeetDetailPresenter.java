/*
 * Drives the meet details card for the MeetDetailListener view held by FlowPresenter. loadMeet
 * must run first. It stores the meet, rebuilds the BinderLoader and the recordings list, and
 * pushes host and recording state at once; avatars follow when the member load returns. deleteMeet
 * and shareRecording work from that stored state and do nothing without it, while acceptMeet and
 * declineMeet act on the meet passed to them. Every callback touches the view only if one is still
 * attached.
 */
package com.belrazo.binder.ui.flow.meet;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderOperations;
import com.belrazo.binder.account.BinderOperationsImpl;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ResultCallback;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.flow.FlowPresenter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The meet details screen's presenter: the meet's host, people and recording, and the answers to
 * it (accept, decline, delete, share a recording's link).
 */
public class MeetDetailPresenter extends FlowPresenter<MeetDetailListener, UserBoard> {
    private static final String TAG = "MeetDetailPresenter";

    /**
     * Set only by loadMeet; deleteMeet returns early while it is null.
     */
    private UserBoard meet;
    /**
     * Made by loadMeet and used again by shareRecording; cleanup nulls it, after which sharing
     * does nothing.
     */
    private BinderLoader meetLoader;
    /**
     * Only loadMeet fills this, with at most the meet's one record resource; getRecordings hands
     * out this same list, not a copy.
     */
    private final List<BinderFile> recordings = new ArrayList<>();

    /**
     * Shows the meet's host, people and recording on the card.
     */
    public void loadMeet(UserBoard meet) {
        this.meet = meet;
        // The previous loader is cleaned before a new one replaces it, so loading a second meet
        // does not leave the first meet's loader behind.
        if (meetLoader != null) {
            meetLoader.cleanup();
        }
        meetLoader = new BinderLoader(meet);
        // Cleared even when the new meet has no record, so a recording from an earlier meet never
        // stays listed.
        recordings.clear();
        BinderFile record = meet.getMeetRecordResource();
        if (record != null) {
            recordings.add(record);
        }
        if (view != null) {
            view.showCreator(meet.getOwner());
            view.showRecordings(meet.isMeetInProgress());
            view.refreshFirstItem();
        }
        // Avatars come after host and recording because they wait for this asynchronous member
        // load; a failed load is only logged and leaves the avatars as they were.
        meetLoader.loadPages(new Callback<List<BoardUser>>() {
            @Override
            public void onCompleted(List<BoardUser> members) {
                if (view != null) {
                    view.showAvatars(members);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "loadMembers: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public List<BinderFile> getRecordings() {
        return recordings;
    }

    /**
     * The invitee takes the meet (ACCEPT_BOARD).
     */
    public void acceptMeet(final UserBoard meet) {
        // Each call makes a new repository and uses the meet passed in, not the stored one;
        // success only refreshes the first item.
        new BinderRepositoryImpl().acceptBinder(meet, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.refreshFirstItem();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showErrorAlert(message);
                }
            }
        });
    }

    /**
     * The invitee turns the meet down (DECLINE_BOARD); the host is who it is said to.
     */
    public void declineMeet(UserBoard meet, InviteesVO host) {
        new BinderRepositoryImpl().declineBinder(meet, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Success closes the screen, since the meet has been turned down.
                if (view != null) {
                    view.onClose();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.showErrorAlert(message);
                }
            }
        });
    }

    /**
     * The host deletes the meet (all of it, when it repeats).
     */
    public void deleteMeet() {
        if (meet == null) {
            return;
        }
        // Local rather than a field, so cleanup() never reaches it; each callback cleans it up
        // itself.
        final BinderOperations meetService = new BinderOperationsImpl();
        meetService.archiveBinder(meet, new Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard result) {
                meetService.cleanup();
                if (view != null) {
                    view.onClose();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                meetService.cleanup();
                if (view != null) {
                    view.showErrorAlert(message);
                }
            }
        });
    }

    /**
     * Shares the public link of the recording through the apps that share text.
     */
    public void shareRecording(String recordId) {
        BinderFile file = null;
        // The whole list is scanned without stopping, so if two recordings share the id, the last
        // one is the one shared.
        for (BinderFile each : recordings) {
            if (each.getId().equals(recordId)) {
                file = each;
            }
        }
        // An unknown id, or a loader already cleaned up, ends the call without telling the view.
        if (file == null || meetLoader == null) {
            return;
        }
        meetLoader.setMemberRole(file, new ResultCallback() {
            @Override
            public void onSuccess(String publicViewUrl, String pictureUrl, String publicDownloadUrl) {
                // The app context is used because no activity is held; Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context, hence
                // the flag below.
                Context context = BinderSdkManager.getAppContext();
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                // Only the public view link is shared; the picture and download links are not
                // used.
                send.putExtra(Intent.EXTRA_TEXT, publicViewUrl);
                Intent chooser = Intent.createChooser(send, null);
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Any failure is shown as the link not being ready, whatever the error code.
                if (view != null) {
                    view.onShareLinkNotReady();
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Parent cleanup runs first, then the loader made by loadMeet is released.
        super.cleanup();
        if (meetLoader != null) {
            meetLoader.cleanup();
            meetLoader = null;
        }
    }
}
