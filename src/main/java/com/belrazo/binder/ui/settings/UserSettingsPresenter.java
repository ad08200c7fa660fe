package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.KeyValueEntity;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.common.DraftStore;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Presenter for the user settings screen. Most values come from the AppSession singleton, and
 * changes go through the Session stored by initialize.
 */
public class UserSettingsPresenter implements ProfileEditView, Session.Listener {
    private static final String TAG = "UserSettingsPresenter";

    private UserSettingsView view;
    private Session interactor;

    /**
     * Progress is shown first, so every path must end in hideProgress. The request is sent only
     * when interactor is set and StringUtils.equals(alias, current org user alias) is false. Otherwise progress
     * is hidden at once.
     */
    @Override
    public void updateUserAlias(String alias) {
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null && !StringUtils.equals(alias, interactor.getOrgUserAlias())) {
            interactor.setOrgUserAlias(alias, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "updateUserAlias() success");
                    if (view != null) {
                        // On success the view gets the personal URL read back from the session,
                        // not the alias passed in.
                        view.showAlias(interactor.getPersonalUrl());
                        view.hideProgress();
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    Log.e(TAG, "updateUserAlias: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        } else {
            if (view != null) {
                view.hideProgress();
            }
        }
    }

    @Override
    public String getPersonalUrl() {
        return AppSession.getInstance().getPersonalUrl();
    }

    /**
     * Creates the personal room with the given name. Progress is hidden on either outcome. On
     * success the alias is shown only when StringUtils.isEmpty(result) is false.
     */
    @Override
    public void createPersonalRoom(String name) {
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.createPersonalRoom(new Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    Log.i(TAG, "createPersonalRoom: completed");
                    if (view != null) {
                        if (!StringUtils.isEmpty(result)) {
                            view.showAlias(AppSession.getInstance().getPersonalUrl());
                        }
                        view.hideProgress();
                    }

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    Log.e(TAG, "createPersonalRoom: errorCode={}, message={}", errorCode, errorMsg);
                }
            }, name);
        } else {
            if (view != null) {
                view.hideProgress();
            }
        }
    }

    @Override
    public String getOrgUserAlias() {
        return AppSession.getInstance().getOrgUserAlias();
    }

    @Override
    public String getOrgAlias() {
        return AppSession.getInstance().getOrgAlias();
    }

    @Override
    public void onEmailVerified() {
        if (view != null) {
            view.hideResendBanner();
        }
    }

    @Override
    public String getMeetRoomUrl() {
        return AppSession.getInstance().getMeetRoomUrl();
    }

    @Override
    public String getMeetRoomDomain() {
        UserBoard binder = AppSession.getInstance().getPersonalRoom();

        if (binder != null) {
            String url = binder.getMeetUrl();
            if (url != null && url.indexOf("www") != -1) {
                return url.substring(url.indexOf("www") + 4, url.lastIndexOf("/"));
            } else if (url != null && url.startsWith("https://")) {
                return url.substring(url.indexOf("https://") + 8, url.lastIndexOf("/"));
            } else if (url != null && url.startsWith("http://")) {
                return url.substring(url.indexOf("http://") + 7, url.lastIndexOf("/"));
            }
        }

        return null;
    }

    /**
     * During a meeting this only asks the view for the meet-in-progress alert. Otherwise it
     * requires both view and interactor, shows progress and logs out. Progress is hidden on either
     * outcome.
     */
    @Override
    public void logout() {
        if (MeetManager.isMeetInProgress()) {
            if (view != null) {
                view.showMeetInProgress();
            }
        } else {
            // Throws rather than skipping when the view or interactor is missing.
            if (view == null) {
                throw new IllegalStateException("mView must not be null");
            }

            view.showProgress();

            if (interactor == null) {
                throw new IllegalStateException("mInteractor must not be null");
            }
            interactor.logout(new Callback<Void>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "logout error with errorCode = {}, message = {}", errorCode, errorMsg);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "logout completed, mView = {}", view);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    private void refreshUser() {
        if (view != null) {
            view.showMeetId(AppSession.getInstance().getPlanCode());
            view.showUserInfo(AppSession.getInstance().getCurrentUser());
        }
    }

    /**
     * Requires interactor to be set. When there is no current user, nothing is shown.
     */
    private void showUserUnits() {
        UserInfo user = interactor.getCurrentUser();
        if (user != null) {
            if (view != null) {
                view.showUnits(StringUtils.join(user.getAllUnits(), ", "));
            }
        }
    }

    @Override
    public void onLocalUserUpdated() {
        if (view != null) {
            view.showUserAvatar(interactor.getCurrentUser());
        }
    }

    /**
     * After this, initialize must run again before attachView, detachView or showUserUnits,
     * which use interactor without a check.
     */
    @Override
    public void cleanup() {
        this.interactor = null;
    }

    @Override
    public void onOrgChanged() {
        refreshUser();
    }

    @Override
    public void onUpgrading() {

    }

    @Override
    public void onOrgUpToDate() {

    }

    /**
     * Requires view and interactor. When StringUtils.isEmpty on the current user's email is true, the view is
     * asked for an email and nothing is sent. Resend errors are ignored.
     */
    @Override
    public void resendEmailConfirmation() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (StringUtils.isEmpty(interactor.getCurrentUser().getEmail())) {
            view.showEmailRequired();
            return;
        }

        interactor.resendEmailConfirmation(new Callback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.onConfirmationEmailSent();
                }
            }
        });

    }

    /**
     * True when there is no current user, or when the user type is none of 20, 50, 60, 70 or 80.
     */
    @Override
    public boolean canChangePassword() {
        UserInfo user = AppSession.getInstance().getCurrentUser();
        return user == null || (user.getUserType() != 50
                && user.getUserType() != 20
                && user.getUserType() != 80
                && user.getUserType() != 60
                && user.getUserType() != 70
        );
    }

    /**
     * Skipped when interactor is null or the text is empty. On success, resendEmailConfirmation runs and
     * resends the email confirmation. Errors are ignored.
     */
    @Override
    public void updateUserEmail(String userEmail) {
        if (interactor != null && !TextUtils.isEmpty(userEmail)) {
            interactor.updateUserEmail(userEmail, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    resendEmailConfirmation();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void onUpgradeCompleted() {
        refreshUser();
    }

    /**
     * Must run before attachView, which reads interactor without a null check.
     */
    @Override
    public void initialize(Void aVoid) {
        this.interactor = AppSession.getInstance();
    }

    /**
     * The view is cleared before removeListener, so interactor must still be set here.
     */
    @Override
    public void detachView() {
        this.view = null;
        interactor.removeListener(this);
    }

    /**
     * Only the view is checked, so interactor must already be set. The listener is added after the
     * avatar, title and join-audio flag are shown.
     */
    @Override
    public void attachView(UserSettingsView baseView) {
        this.view = baseView;
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // refresh user info
        view.showUserAvatar(interactor.getCurrentUser());
        view.showMeetId(AppSession.getInstance().getPlanCode());

        // enable/disable auto join audio
        boolean joinAudioAuto = DraftStore.getBoolean("join_audio_auto", false);
        view.setJoinAudioAuto(joinAudioAuto);

        interactor.addListener(this);

        view.showAlias(AppSession.getInstance().getPersonalUrl());

        showUserUnits();
    }

    @Override
    public void onTagUpdated(KeyValueEntity keyValueEntity) {
    }

    @Override
    public void onMeetRoomUpdated(Board board) {
    }

}
