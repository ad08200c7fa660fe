/*
 * Keeps the org's public boards for PublicConversationsView and sends follow, unfollow and delete
 * requests through a MemberService. initialize calls loadPublicConversations, which subscribes to
 * the org's public boards. The first result arrives in the subscribe callback and later changes
 * arrive through listListener; both replace the sorted list and push it to the view. The follow,
 * unfollow and delete callbacks only toggle the view's progress and never touch the list.
 * attachView shows whatever list is held at that moment.
 */
package com.belrazo.binder.ui.conversation;

import android.text.TextUtils;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class PublicConversationsPresenterImpl extends BasePresenter<PublicConversationsView, Object> implements PublicConversationsPresenter {
    private static final String TAG = "PublicConversationsPresenterImpl";
    /**
     * Sorts newest first: for created times 5 and 9 it returns 1, so the board created at 9 comes
     * first; equal times return 0.
     */
    private final static Comparator<PublicBoard> dateComparator = new Comparator<PublicBoard>() {
        @Override
        public int compare(PublicBoard lhs, PublicBoard rhs) {
            long d1 = lhs.getCreatedTime();
            long d2 = rhs.getCreatedTime();
            if (d1 < d2) {
                return 1;
            } else if (d1 > d2) {
                return -1;
            } else {
                return 0;
            }
        }
    };
    private final MemberService memberService = new BinderRepositoryImpl();
    private final Session session = AppSession.getInstance();
    /**
     * Kept sorted by dateComparator; boards with the same created time are all kept.
     */
    private final Collection<PublicBoard> conversations = new ArrayList<>();
    private final Session.Listener sessionListener = new Session.Listener() {
        @Override
        public void onLocalUserUpdated() {

        }

        // When the session reports the org as up to date, the subscription is rebuilt from
        // scratch.
        @Override
        public void onOrgUpToDate() {
            PublicConversationsPresenterImpl.this.loadPublicConversations();
        }

        @Override
        public void onOrgChanged() {

        }

        @Override
        public void onEmailVerified() {

        }

        @Override
        public void onTagUpdated(KeyValueEntity info) {

        }

        @Override
        public void onMeetRoomUpdated(Board userBinder) {

        }

        @Override
        public void onUpgrading() {

        }

        @Override
        public void onUpgradeCompleted() {

        }
    };
    /**
     * Later org public binder updates replace the whole list rather than merge into it, then push it to the
     * view if one is attached.
     */
    private final MemberService.LabelListener listListener = new MemberService.LabelListener() {
        @Override
        public void onOrgPublicBindersUpdated(Collection<PublicBoard> conversations) {
            PublicConversationsPresenterImpl.this.replaceConversations(conversations);

            if (PublicConversationsPresenterImpl.this.view != null) {
                PublicConversationsPresenterImpl.this.view.showConversations(PublicConversationsPresenterImpl.this.conversations);
            }
        }
    };

    /**
     * Drops any earlier subscription first, so repeated calls do not stack; with an empty org id
     * it stops after that and leaves the held list unchanged.
     */
    private void loadPublicConversations() {
        memberService.unsubscribeOrgPublicBinders();
        final String orgId = session.getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.i(TAG, "subscribePublicConversations aborted, empty org id");
            return;
        }
        // The update listener is in place before the subscription starts.
        memberService.setOrgPublicBinderListener(listListener);
        memberService.subscribeOrgPublicBinders(orgId, new Callback<Collection<PublicBoard>>() {
            @Override
            public void onCompleted(Collection<PublicBoard> item) {
                Log.d(TAG, "subscribePublicConversations completed, {} binders retrieved.", item.size());
                PublicConversationsPresenterImpl.this.replaceConversations(item);

                if (PublicConversationsPresenterImpl.this.view != null) {
                    PublicConversationsPresenterImpl.this.view.showConversations(conversations);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On error, the held list and the view stay as they were.
                Log.w(TAG, "subscribePublicConversations error, code={}, msg={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Copies before clearing, so passing the held collection itself still works; Collections.sort
     * is stable, so boards with equal created times keep their input order.
     */
    private void replaceConversations(Collection<PublicBoard> items) {
        List<PublicBoard> sorted = new ArrayList<>(items);
        Collections.sort(sorted, dateComparator);
        conversations.clear();
        conversations.addAll(sorted);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Also cleans up the member service used for the subscription and requests.
        memberService.cleanup();
    }

    @Override
    public void initialize(Object object) {
        this.loadPublicConversations();
    }

    @Override
    public void subscribeBinder(PublicBoard item) {
        Log.d(TAG, "subscribe org public binder...");
        // Progress is shown before the request and hidden in both callbacks, with a null check
        // each time because the view can be detached.
        if (view != null) {
            view.showProgress();
        }
        // Uses the session's org id as read at call time.
        memberService.followOrgPublicBinder(session.getOrgId(), item, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "subscribe org public binder completed");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "subscribe org public binder error, code={}, msg={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void attachView(PublicConversationsView view) {
        super.attachView(view);
        // Shows the held list at once; it stays empty until the first subscription result arrives.
        this.view.showConversations(conversations);
    }

    @Override
    public void unsubscribeBinder(PublicBoard item) {
        Log.d(TAG, "unsubscribe org public binder...");
        if (view != null) {
            view.showProgress();
        }
        memberService.unfollowOrgPublicBinder(item, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "unsubscribe org public binder completed");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "unsubscribe org public binder error, code={}, msg={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void deleteBinder(PublicBoard item) {
        Log.d(TAG, "delete org public binder...");
        if (view != null) {
            view.showProgress();
        }
        memberService.deleteBinder(item, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "delete org public binder completed");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "delete org public binder error, code={}, msg={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }
}
