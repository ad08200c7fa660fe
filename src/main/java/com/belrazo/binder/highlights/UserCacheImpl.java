/*
 * Caches UserBoard objects by id in a HashMap and asks a MemberService backed by
 * BinderRepositoryImpl on a miss. An empty id returns null with no lookup. A fetch that fails or
 * has not finished caches nothing, so the next call for that id tries again. clear empties the map
 * so that every id is fetched anew.
 */
package com.belrazo.binder.highlights;

import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.InputUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class UserCacheImpl implements UserCache {

    private MemberService userService;

    private Map<String, UserBoard> users = new HashMap<>();

    public UserCacheImpl() {
        userService = new BinderRepositoryImpl();
    }

    @Override
    public UserBoard getUser(String id) {
        UserBoard user = null;
        if (!InputUtils.isEmpty(id)) {
            // Find in cache map first
            user = users.get(id);
            if (user == null && userService != null) {
                // The callback cannot assign the local variable, so it writes into this holder
                // instead.
                final AtomicReference<UserBoard> holder = new AtomicReference<>();
                userService.fetchUserBinder(id, new Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard userBoard) {
                        holder.set(userBoard);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
                // Read straight after fetchUserBinder returns, so a user is cached only if
                // onCompleted ran before then.
                user = holder.get();
                if (user != null) {
                    users.put(id, user);
                }
            }
        }
        return user;
    }

    @Override
    public void clear() {
        users.clear();

    }
}
