package com.belrazo.sdk.common.impl;

import app.config.SdkService;

import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.common.ApiCallback;

import org.apache.commons.lang3.StringUtils;

/**
 * The signed-in user's entry (UserBoard) for a binder or a meet.
 */
public class UserBinderUtils {

    /**
     * The user's entry for the binder, read from the core at once; null when the user has none.
     */
    public static UserBoard getUserBinder(String binderId) {
        if (StringUtils.isEmpty(binderId)) {
            return null;
        }
        SdkService sdk = SdkProvider.getSdkService();
        String userBoardId = sdk.buildQuery(binderId, "", "user_board");
        if (StringUtils.isEmpty(userBoardId)) {
            return null;
        }
        return new UserBoard(sdk.getSdkVersion(), userBoardId);
    }

    /**
     * The user's entry for the meet with this meet key (USER_QUERY_USERBOARD_BY_MEET_KEY).
     */
    public static void queryMeetByMeetId(String meetId, final ApiCallback<UserBoard> callback) {
        new BinderRepositoryImpl().queryMeet(meetId, new Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard userBoard) {
                if (callback != null) {
                    callback.onCompleted(userBoard);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
