package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * "@Name" mentions in typed text: the users and bots offered by a ParticipantListAdapter, and the ids of those the
 * text names.
 */
public class MentionUtils {

    /**
     * Ids of the participants whose "@display name" is in the text (user ids for users, ids for bots), each once.
     */
    public static List<String> extractMentions(String text, List<?> participants) {
        List<String> ids = new ArrayList<>();
        if (TextUtils.isEmpty(text) || participants == null) {
            return ids;
        }
        for (Object p : participants) {
            String name = null;
            String id = null;
            if (p instanceof UserInfo) {
                name = DisplayNames.getDisplayName((UserInfo) p);
                id = ((UserInfo) p).getUserId();
            } else if (p instanceof Bot) {
                name = ((Bot) p).getName();
                id = ((Bot) p).getId();
            }
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id) && text.contains("@" + name) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Puts these members in place of the adapter's users; its bots stay. */
    public static void updateMentionMembers(ParticipantListAdapter adapter, List<? extends BoardUser> members) {
        replace(adapter, members, UserInfo.class);
    }

    /** Puts these bots in place of the adapter's bots; its users stay. */
    public static void updateMentionBots(ParticipantListAdapter adapter, List<? extends Bot> bots) {
        replace(adapter, bots, Bot.class);
    }

    @SuppressWarnings("unchecked")
    private static void replace(ParticipantListAdapter adapter, List<? extends BaseEntity> fresh, Class<?> kind) {
        if (adapter == null) {
            return;
        }
        List<BaseEntity> kept = new ArrayList<>();
        for (Object p : adapter.getParticipants()) {
            if (!kind.isInstance(p)) {
                kept.add((BaseEntity) p);
            }
        }
        if (fresh != null) {
            kept.addAll(fresh);
        }
        adapter.clear();
        adapter.addAll(kept);
    }
}
