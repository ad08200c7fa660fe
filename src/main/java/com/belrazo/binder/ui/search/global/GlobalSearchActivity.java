package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.GlobalSearchController2;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchActivity extends BaseActivity {
    /**
     * Null before onCreate and again after onDestroy, which is why bindControllerListeners returns
     * early when it is null.
     */
    private GlobalSearchControllerImpl controller;

    private void bindControllerListeners() {
        if (controller == null)
            return;

        controller.setOpenTodoActionListener(new ActionListener<Todo>() {
            @Override
            public void onAction(View view, Todo todo) {
                Chat chat = todo.getChat();
                if (chat != null) {
                    Navigator.navigateToSearchResult(GlobalSearchActivity.this, ((ChatImpl) chat).getUserBinder(), chat.getId(), 2, null,
                            (TodoItem3) ((TodoImpl) todo).getAbsTodo());
                }
            }
        });

        controller.setOpenChatActionListener(new ActionListener<Chat>() {
            @Override
            public void onAction(View v, Chat chat) {
                UserBoard userBinder = ((ChatImpl) chat).getUserBinder();
                Navigator.navigateToUserBinder(GlobalSearchActivity.this, userBinder);
            }
        });

        controller.setOpenFeedActionListener(new ActionListener<FeedData>() {
            @Override
            public void onAction(View view, FeedData feedData) {

            }
        });

        controller.setOnCreateChatListener(new EventListener<String[]>() {
            @Override
            public void onEvent(String[] data) {
                //[0] for selected email
                //[1] for selected id
                String email = data[0];
                String id = data[1];
                InviteesVO invt = new InviteesVO();
                List<String> emails = new ArrayList<String>();
                if (!org.apache.commons.lang3.StringUtils.isEmpty(email)) {
                    emails.add(email);
                }
                invt.setEmails(emails);

                // The user id is only added when no email was given, so an invitee is never sent
                // both.
                if (emails.isEmpty()) {
                    List<String> ids = new ArrayList<String>();
                    ids.add(id);
                    invt.setUserIds(ids);
                }
                Navigator.navigateToNewPrivateChat(GlobalSearchActivity.this, invt);
            }
        });
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, GlobalSearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        controller = new GlobalSearchController2();

        // The fragment manager restores fragments after the activity is re-created, so a new
        // fragment is only added when none is found in the frame; otherwise a second fragment
        // would be stacked on top of the first.
        MemberGlobalSearchFragment fragment = (MemberGlobalSearchFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            fragment = (MemberGlobalSearchFragment) controller.createSearchFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, fragment);
            transaction.commit();
        }

        // Registered before the listeners are bound, and unregistered in onDestroy to match.
        EventBusHolder.getBus().register(this);
        bindControllerListeners();
    }

    @Override
    protected void onDestroy() {
        EventBusHolder.getBus().unregister(this);
        if (controller != null) {
            controller.cleanup();
            controller = null;
        }
        super.onDestroy();
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            case 156:
                Feed feed = (Feed) event.getData();
                if (feed != null) {
                    Navigator.navigateToSearchResult(GlobalSearchActivity.this, null, feed.getBinderId(), 0, feed, null);
                }
                break;
        }
    }
}
