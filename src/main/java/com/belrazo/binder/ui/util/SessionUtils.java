/*
 * Static helpers for the session and board screens. They build display titles and activity
 * messages from board, feed and library entities, falling back to joined member names when a
 * direct chat has no real name. They format phone numbers, both as finished strings and live
 * inside an Editable. They derive session and meet state and the timestamps used to sort lists,
 * match board members against contact list items, and recognise meet or room links by comparing
 * them with the domain that BinderSdkManager's server config reports at each call. The only
 * mutable shared state is the static displayIndex read by topicLabel.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.image.ResourceUriBuilder;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.ServerConfig;
import com.belrazo.binder.ui.vo.ContactItem;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state; every member is static, so callers use the methods directly on the
 * class.
 */
public class SessionUtils {
    /**
     * A null board, a board without a self BoardUser, or a self user that is neither coach nor
     * coachee all give true; only a coach or coachee role gives false.
     */
    public static boolean canJoin(Board board) {
        boolean isCoach = false;
        boolean isCoachee = false;
        if (board != null) {
            BoardUser user = board.getSelfBoardUser();
            isCoachee = user != null && user.isCoachee();
            isCoach = user != null && user.isCoach();
        }

        return !isCoachee && !isCoach;
    }

    /**
     * True only when the target text ends with the configured domain's host, a slash and exactly
     * nine digits; with an empty argument, no server config, an empty domain or a malformed domain
     * it returns false.
     */
    public static boolean isMeetLink(String arg) {
        if (TextUtils.isEmpty(arg)) return false;
        Log.d(logTag, "isMeetLink(), strTargetUrl={}", arg);
        ServerConfig bizServerFactory = BinderSdkManager.getInstance().getBizServerFactory();
        if (bizServerFactory != null) {
            String strDomain = bizServerFactory.getProvider().getDomainUrl();
            Log.d(logTag, "isMeetLink(), strDomain={}", strDomain);
            if (!TextUtils.isEmpty(strDomain)) {
                try {
                    URL url = new URL(strDomain);
                    String strHost = url.getHost();
                    // The host is put into the pattern unescaped, and find() lets it match
                    // anywhere before the anchored nine-digit tail, so any prefix such as a scheme
                    // is accepted.
                    String regex = strHost + "/[0-9]{9}$";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(arg);
                    if (m.find()) {
                        return true;
                    }
                } catch (MalformedURLException e) {
                    // A domain that java.net.URL cannot parse makes the link unrecognised instead
                    // of failing the caller.
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Tag passed to Log.d by isMeetLink.
     */
    private static final String logTag = "i";

    /**
     * Joins the localized Topic string and the current displayIndex with a space, so index 3 gives
     * the localized word followed by " 3".
     */
    public static String topicLabel() {
        return String.format("%s %d", BinderSdkManager.getLocalizedString(R.string.Topic), displayIndex);
    }

    /**
     * Shared by all callers and starts at 1; volatile so each topicLabel call sees the latest
     * value another thread wrote.
     */
    public static volatile int displayIndex = 1;

    /**
     * Returns "" for a null feed; otherwise the board name, unless member names must stand in for
     * it.
     */
    public static String getActivityTitle(Feed activity) {
        if (activity == null) {
            return "";
        }
        String name = activity.getBoardName();
        // These three names are compared ignoring case, so "chat" or "NEW CHAT" also count as
        // default names.
        boolean isDefaultName = "Conversation".equalsIgnoreCase(name) || "Chat".equalsIgnoreCase(name) || "New Chat".equalsIgnoreCase(name);
        Board board = activity.getBoard();
        // Member names replace the stored name when it is empty, or when the board is direct and
        // either carries a default name or has at most two members; a direct board named "Team
        // sync" with two members still shows member names.
        name = StringUtils.isEmpty(name) || (board.isDirect() && (isDefaultName || board.getMemberCount() <= 2)) ?
                buildMemberNames(board.getMembers()) : name;
        return name;
    }

    /**
     * Same title rule as getActivityTitle, applied to a Board directly instead of to a feed's
     * board.
     */
    public static String getBinderTitle(Board binder) {
        if (binder == null) {
            return "";
        }
        String name = binder.getName();
        boolean isDefaultName = "Conversation".equalsIgnoreCase(name) || "Chat".equalsIgnoreCase(name) || "New Chat".equalsIgnoreCase(name);
        name = StringUtils.isEmpty(name) || (binder.isDirect() && (isDefaultName || binder.getMemberCount() <= 2)) ?
                buildMemberNames(binder.getMembers()) : name;
        return name;
    }

    /**
     * Returns "" for null; the default category and the business library get fixed localized
     * labels, and any other library shows its own name.
     */
    public static String getLibraryTitle(TeamCategory library) {
        if (library == null) {
            return "";
        }

        // The default check comes first, so a library that reports both flags shows the
        // default-category label.
        if (library.isDefault()) {
            return BinderSdkManager.getLocalizedString(R.string.Default_Category);
        }
        if (library.isBusinessLibrary()) {
            return BinderSdkManager.getLocalizedString(R.string.Business_Library);
        }
        return library.getName();
    }

    /**
     * Maps a feed's action type to a localized to-do message; type 0 and any type without a case
     * give "".
     */
    public static String getActivityMessage(Feed activity) {
        // The feed must not be null, since its action type is read before any check.
        int type = activity.getActionType();
        String msg = "";
        if (type == 0) {
            return msg;
        }
        // Types 600 and 601 share the created message; only 604 and 607 read extra data from the
        // feed.
        switch (type) {
            case 600:
            case 601:
                msg = BinderSdkManager.getLocalizedString(R.string.created_this_to_do);
                break;
            case 602:
                msg = BinderSdkManager.getLocalizedString(R.string.updated_this_to_do);
                break;
            case 603:
                msg = BinderSdkManager.getLocalizedString(R.string.deleted_this_to_do);
                break;
            case 604: {
                    UserInfo assignee = activity.getAssignee();

                    // The display name is computed before the null check on the assignee, so it is
                    // used only when the assignee exists and has a non-empty name.
                    String name = DisplayNames.getDisplayName(activity.getAssignee());

                    msg = assignee != null && !TextUtils.isEmpty(assignee.getName()) ?
                            BinderSdkManager.getFormattedString(R.string.assigned_to, name) :
                            BinderSdkManager.getLocalizedString(R.string.removed_the_assignee);
                    break;
                }
            case 606:
                msg = activity.isDeletion() ? BinderSdkManager.getLocalizedString(R.string.deleted_an_attachment) : BinderSdkManager.getLocalizedString(R.string.added_an_attachment);
                break;
            case 607:
                {
                    TodoItem3 todo = activity.getTodo();
                    if (todo != null) {
                        // A due date of 0 means no date, giving the removed message; any other
                        // value is formatted by DateFormatUtil into the set-due-date string. A
                        // null to-do leaves the message "".
                        msg = todo.getDueDate() == 0 ? BinderSdkManager.getLocalizedString(R.string.due_date_was_removed) :
                                BinderSdkManager.getFormattedString(R.string.set_due_date, DateFormatUtil.formatDate(todo.getDueDate()));
                    }
                    break;
                }
            case 608:
                msg = BinderSdkManager.getLocalizedString(R.string.completed_this_to_do);
                break;
            case 609:
                msg = BinderSdkManager.getLocalizedString(R.string.reopened_this_to_do);
        }

        return msg;
    }

    /**
     * Groups digits by length: 8 becomes 3-3-2, 9 becomes 3-3-3 and 10 becomes 3-4-3, so
     * "1234567890" gives "123 4567 890"; other lengths come back unchanged and empty input gives
     * "".
     */
    public static String formatPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // Example: "12345678" becomes "123 456 78".
        if (number.length() == 8) {
            return String.format("%s %s %s", number.substring(0, 3), number.substring(3, 6), number.substring(6));
        }
        if (number.length() == 9) {
            return String.format("%s %s %s", number.substring(0, 3), number.substring(3, 6), number.substring(6));
        }
        if (number.length() == 10) {
            return String.format("%s %s %s", number.substring(0, 3), number.substring(3, 7), number.substring(7));
        }
        return number;
    }

    /**
     * Re-spaces a phone number while it is typed: spaces are stripped, then a space is inserted
     * before the 4th and 7th digits, so "5551234567" becomes "555 123 4567". Any character that is
     * not a digit, or a leading '+' followed by a digit, puts back the text as it was before
     * stripping and stops.
     */
    public static void formatPhoneInput(Editable s) {
        int size = s.length();
        // Three characters or fewer need no space, so the text is left as typed.
        if (size <= 3) {
            return;
        }
        // Kept so that every rejecting branch below can replace the whole stripped text with the
        // original input.
        CharSequence origin = s.subSequence(0, size);

        // After stripping, size is the stripped length, which the restore calls use as the end of
        // the range they replace.
        stripSpaces(s);
        size = s.length();

        // The digit branch records at most two positions, before the digits at parse counts 3 and
        // 6, in the order they are met.
        int insertStack[] = new int[3];
        int insertIndex = 0;
        int parseIndex = 0;

        int expector;
        int current;
        // Scan state: 1 is normal digit parsing, 2 follows a leading '+', and 4 follows a space,
        // which stops a space from being recorded before the next digit.
        expector = 1;
        for (current = 0; current < size; current++) {
            char code = s.charAt(current);
            switch (code) {
                // Character 32 is a space.
                case 32:
                    expector = 4;
                    break;
                // Character 43 is '+', which is accepted only at index 0; anywhere else the
                // original text is restored.
                case 43:
                    if (current != 0) {
                        s.replace(0, size, origin);
                        return;
                    }
                    expector = 2;
                    break;
                // Characters 48 to 57 are the ASCII digits '0' to '9'; each branch below ends in
                // return or continue, so a digit never falls through to the restore cases that
                // follow.
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    switch (expector) {
                        // A digit straight after a leading '+' restores the original text, so text
                        // such as "+15551234567" keeps its original form.
                        case 2:
                            s.replace(0, size, origin);
                            return;
                        case 3:
                            insertStack[insertIndex++] = current;
                            parseIndex++;
                            expector = 1;
                            continue;
                        default:
                            // parseIndex counts the digits seen so far; when 3 or 6 have been
                            // read, the current index is where a space must go, so "5551" records
                            // index 3 and becomes "555 1".
                            if (expector != 4 && (parseIndex == 3 || parseIndex == 6)) {
                                insertStack[insertIndex++] = current;
                            }
                            parseIndex++;
                            expector = 1;
                            continue;
                    }
                // Every other character, control characters and letters included, as well as
                // anything above 255 through default, rejects the input and restores it.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 44:
                case 45:
                case 46:
                case 47:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 86:
                case 87:
                case 88:
                case 89:
                case 90:
                case 91:
                case 92:
                case 93:
                case 94:
                case 95:
                case 96:
                case 97:
                case 98:
                case 99:
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                case 110:
                case 111:
                case 112:
                case 113:
                case 114:
                case 115:
                case 116:
                case 117:
                case 118:
                case 119:
                case 120:
                case 121:
                case 122:
                case 123:
                case 124:
                case 125:
                case 126:
                case 127:
                case 128:
                case 129:
                case 130:
                case 131:
                case 132:
                case 133:
                case 134:
                case 135:
                case 136:
                case 137:
                case 138:
                case 139:
                case 140:
                case 141:
                case 142:
                case 143:
                case 144:
                case 145:
                case 146:
                case 147:
                case 148:
                case 149:
                case 150:
                case 151:
                case 152:
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                case 158:
                case 159:
                case 160:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                case 168:
                case 169:
                case 170:
                case 171:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                case 177:
                case 178:
                case 179:
                case 180:
                case 181:
                case 182:
                case 183:
                case 184:
                case 185:
                case 186:
                case 187:
                case 188:
                case 189:
                case 190:
                case 191:
                case 192:
                case 193:
                case 194:
                case 195:
                case 196:
                case 197:
                case 198:
                case 199:
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 210:
                case 211:
                case 212:
                case 213:
                case 214:
                case 215:
                case 216:
                case 217:
                case 218:
                case 219:
                case 220:
                case 221:
                case 222:
                case 223:
                case 224:
                case 225:
                case 226:
                case 227:
                case 228:
                case 229:
                case 230:
                case 231:
                case 232:
                case 233:
                case 234:
                case 235:
                case 236:
                case 237:
                case 238:
                case 239:
                case 240:
                case 241:
                case 242:
                case 243:
                case 244:
                case 245:
                case 246:
                case 247:
                case 248:
                case 249:
                case 250:
                case 251:
                case 252:
                case 253:
                case 254:
                case 255:
                default:
                    s.replace(0, size, origin);
                    return;
            }
        }

        // Each earlier insertion shifts later text right by one, so the i-th recorded position is
        // offset by i: positions 3 and 6 in "5551234567" insert at 3 and then 7.
        for (int i = 0; i < insertIndex; i++) {
            s.insert(insertStack[i] + i, " ");
        }
        // Removes spaces from the end, stopping at the first character that is not a space.
        for (int i = s.length(); i > 0; i--) {
            if (s.charAt(i - 1) == ' ') {
                s.delete(i - 1, i );
            } else {
                break;
            }
        }
    }

    /**
     * Deletes in place and advances the index only when nothing was deleted, so runs of adjacent
     * spaces are all removed.
     */
    private static void stripSpaces(Editable s) {
        for (int i = 0; i < s.length(); ) {
            char code = s.charAt(i);
            if (code == ' ') {
                s.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }

    /**
     * Returns "" for a null session; otherwise the session name, unless member names must stand in
     * for it.
     */
    public static String getDisplayName(UserBoard session) {
        if (session == null) {
            return "";
        }
        String title = session.getName();
        boolean isDefaultName = "Conversation".equalsIgnoreCase(title) || "Chat".equalsIgnoreCase(title) || "New Chat".equalsIgnoreCase(title);

        // Uses the same rule as getBinderTitle, but member names are used only when the session
        // has a binder; without one the stored title is returned as is.
        return (StringUtils.isEmpty(title) || (session.isDirect() && (isDefaultName || session.getMemberCount() <= 2))) && session.getBinder() != null ?
                buildMemberNames(session.getBinder().getMembers()) : title;
    }

    /**
     * False when either board is null, true for the same instance; otherwise both the id and the
     * binder id must be equal.
     */
    public static boolean isSameEntity(UserBoard board1, UserBoard board2) {
        if (board2 == null || board1 == null) {
            return false;
        }

        if (board1 == board2) {
            return true;
        }

        // Both ids of board1 must be non-null here, since equals is called on them.
        boolean ret = board1.getId().equals(board2.getId()) && board1.getBinderId().equals(board2.getBinderId());
        return ret;
    }

    /**
     * Returns the one other member's name for a direct session, built from first and last name or,
     * when both are empty, from the email; in any other case it returns "".
     */
    public static String getOtherMemberName(UserBoard session) {
        // The session must not be null, since isDirect is called before any check.
        if (session.isDirect()) {
            Board binder = session.getBinder();
            if (binder != null) {
                List<BoardUser> members = binder.getMembers();
                if (members != null) {
                    BoardUser user = null;
                    // Finds the first entry flagged as the current user, so that removing it
                    // leaves only the other members in the list.
                    for (BoardUser u : members) {
                        if (u != null && u.isMyself()) {
                            user = u;
                            break;
                        }
                    }
                    if (user != null) {
                        members.remove(user);
                    }
                    // A name is produced only when exactly one member is left after removing the
                    // current user.
                    if (members.size() == 1) {
                        BoardUser temp = members.get(0);
                        if (TextUtils.isEmpty(temp.getFirstName()) && TextUtils.isEmpty(temp.getLastName())) {
                            return DisplayNames.getDisplayName(temp.getEmail(), "");
                        } else {
                            return DisplayNames.getDisplayName(members.get(0).getFirstName(), members.get(0).getLastName());
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Live means open, not concluded, not an ended meet, and with a scheduled end time still ahead
     * of the clock.
     */
    public static boolean isLiveSession(UserBoard session) {
        return session != null && session.isOpen() && !session.isConcluded() &&
                (!session.isMeet() || !session.isEnded()) && session.getEndTime() > System.currentTimeMillis();
    }

    /**
     * Unlike isLiveSession, this needs no open flag but needs a self user or an owner on the
     * binder; the session's binder must be non-null when the session is.
     */
    public static boolean isJoinable(UserBoard session) {
        return session != null && (session.getBinder().getSelfBoardUser() != null || session.getBinder().getOwner() != null) &&
                !session.isConcluded() &&
                (!session.isMeet() || !session.isEnded()) && session.getEndTime() > System.currentTimeMillis();
    }

    /**
     * Open, not concluded, and with an end time still ahead, as isFuture decides.
     */
    public static boolean isScheduled(UserBoard session) {
        return session != null && session.isOpen() && !session.isConcluded() &&
                isFuture(session);
    }

    public static boolean isOpenSession(UserBoard session) {
        return session != null && session.isOpen() && !session.isConcluded();
    }

    /**
     * Reports whether a scheduled but not yet opened session starts within 30 minutes and has not
     * passed its end time.
     */
    public static boolean isStartingSoon(UserBoard session, boolean includeOwned) {
        if (session == null) {
            return false;
        }

        // A concluded session returns true before any time check.
        if (session.isConcluded()) {
            return true;
        }

        // An ended session that is not concluded is never starting soon.
        if (session.isEnded()) {
            return false;
        }

        long startTime = session.getStartTime();
        long endTime = session.getEndTime();
        long now = System.currentTimeMillis();

        // 30 * 60 * 1000 is 1,800,000 ms; a start 20 minutes away with the end still ahead passes,
        // a start 40 minutes away does not. A start already past still passes while the end is
        // ahead.
        boolean willStartSoon = session.isScheduled() ? (startTime - now <= 30 * 60 * 1000L && endTime > now) : false;
        // Sessions of type 10 are left out unless includeOwned is true.
        boolean willStartSosn11 = !session.isOpen() && (includeOwned || session.getType() != 10) && willStartSoon;

        return willStartSosn11;
    }

    /**
     * Joins the names of up to four contacts with ", ", skipping null entries, the current user
     * and empty names; null or empty input gives "".
     */
    public static String joinMemberNames(List<ContactItem> members) {
        int count = 0;
        String names = "";
        if (members != null) {
            for (ContactItem member : members) {
                if (member == null || member.isMyself()) {
                    continue;
                }
                String name = member.getName();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (TextUtils.isEmpty(names)) {
                    names = String.format("%s", name);
                } else {
                    names = String.format("%s, %s", names, name);
                }
                count++;
                // count is raised after a name is appended, so the loop stops once the fourth name
                // is in.
                if (count > 3) {
                    break;
                }
            }
        }
        return names;
    }

    /**
     * Builds a title from member display names, up to four of them, or the localized group-chat
     * label when none qualify; members must not be null, since size() is called on it.
     */
    private static String buildMemberNames(List<BoardUser> members) {
        String names = "";
        int count = 0;
        // A single-member list gives a name only when that member is the current user; any other
        // lone member leaves names empty and so yields the group-chat label.
        if (members.size() == 1) {
            BoardUser user = members.get(0);
            if (user != null && user.isMyself()) {
                names = DisplayNames.getDisplayName(user);
            }
        } else {
            for (BoardUser member : members) {
                if (member == null) {
                    continue;
                }
                String name = DisplayNames.getDisplayName(member);
                // Team entries are listed even when flagged as the current user; an individual who
                // is the current user is skipped.
                if (member.isTeam() || !member.isMyself()) {
                    if (StringUtils.isEmpty(names)) {
                        names = String.format("%s", name);
                    } else {
                        names = String.format("%s, %s", names, name);
                    }
                    count++;
                }
                if (count > 3) {
                    break;
                }
            }
        }
        // Empty lists, lists holding only the current user, and lists whose names were all skipped
        // fall back to the group-chat label.
        return StringUtils.isEmpty(names) ? BinderSdkManager.getLocalizedString(R.string.Group_Chat) : names;
    }

    /**
     * Character.isDigit also accepts non-ASCII Unicode digits, so those are kept as well as '0' to
     * '9'; the editable is read and not changed.
     */
    public static String extractDigits(Editable s) {
        StringBuffer digits = new StringBuffer();

        int length = s.length();

        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }

        return digits.toString();
    }

    /**
     * Returns 0 for null; an ended meet uses its actual end time, any other session its scheduled
     * end time, or the actual end time when the scheduled one is 0.
     */
    public static long getEndMillis(UserBoard session) {
        if (session == null) {
            return 0;
        }
        if (session.isMeet() && session.isEnded()) {
            return session.getActualEndTime();
        }
        long result = session.getEndTime();
        if (result == 0) {
            result = session.getActualEndTime();
        }
        return result;
    }

    /**
     * Returns 0 for null; an ended meet uses its actual end time, any other session prefers the
     * actual end time and falls back to the scheduled end time when that is 0.
     */
    public static long getStartMillis(UserBoard session) {
        if (session == null) {
            return 0;
        }
        if (session.isMeet() && session.isEnded()) {
            return session.getActualEndTime();
        }
        long result = session.getActualEndTime();
        if (result == 0) {
            result = session.getEndTime();
        }
        return result;
    }

    /**
     * Returns 0 for null; prefers the actual start time and falls back to the scheduled start time
     * when the actual one is 0.
     */
    public static long getFirstTimestamp(UserBoard session) {
        if (session == null) {
            return 0;
        }
        if (session.isMeet() && session.isEnded()) {
            return session.getActualStartTime();
        }
        long result = session.getActualStartTime();
        if (result == 0) {
            result = session.getStartTime();
        }
        return result;
    }

    /**
     * Returns 0 for null; an ended meet uses its actual start, otherwise the scheduled start is
     * preferred and the actual start is used only when the scheduled one is 0.
     */
    public static long getLastTimestamp(UserBoard session) {
        if (session == null) {
            return 0;
        }
        if (session.isMeet() && session.isEnded()) {
            return session.getActualStartTime();
        }
        long result = session.getStartTime();
        if (result == 0) {
            result = session.getActualStartTime();
        }
        return result;
    }

    // Concluded or upcoming sessions prefer the scheduled start time, others the actual one.
    public static long getSortTimestamp(UserBoard session) {
        // A running session with actual start 1,300 and scheduled start 1,000 sorts at 1,300; once
        // concluded or while still ahead it sorts at 1,000. The session must not be null.
        if (!session.isConcluded() && !isFuture(session)) {
            return getFirstTimestamp(session);
        }
        return getLastTimestamp(session);
    }

    /**
     * When the meet began, once started; before that, when it is scheduled to.
     */
    public static long getStartTime(UserBoard meet) {
        return meet.isMeetStarted() && meet.getMeetStartTime() > 0 ? meet.getMeetStartTime() : meet.getScheduledStartTime();
    }

    /**
     * When the meet ended, once ended; before that, when it is scheduled to (a meet started unscheduled: its start).
     */
    public static long getEndTime(UserBoard meet) {
        // With a start of 5,000 and a scheduled end of 0, max returns 5,000, so the end never
        // comes before the start.
        return Math.max(getStartTime(meet),
                meet.isMeetEnded() && meet.getMeetEndTime() > 0 ? meet.getMeetEndTime() : meet.getScheduledEndTime());
    }

    /**
     * The time a meet is listed (and its day marked) under in the meet list: its start.
     */
    public static long getSortTime(UserBoard meet) {
        return getStartTime(meet);
    }

    /**
     * A meet under way can be joined; with ownerOnly, only by its host.
     */
    public static boolean canJoin(UserBoard meet, boolean ownerOnly) {
        return meet != null && meet.isMeetInProgress() && (!ownerOnly || meet.isOwner());
    }

    /**
     * The host starts a meet that is not running and not over (a repeating one is never over).
     */
    public static boolean canStart(UserBoard meet) {
        return meet != null && meet.isOwner() && !meet.isMeetInProgress() && (!meet.isMeetEnded() || meet.isRecurring());
    }

    /**
     * An invitee who has not joined a meet still to come can accept or decline it.
     */
    public static boolean canRespond(UserBoard meet) {
        return meet != null && !meet.isOwner() && !meet.isJoined() && isFuture(meet);
    }

    /**
     * Only the host changes a meet, and not while it runs or once it is over (unless it repeats).
     */
    public static boolean canEdit(UserBoard meet) {
        return canStart(meet);
    }

    /**
     * The host deletes a meet that is not running.
     */
    public static boolean canDelete(UserBoard meet) {
        return meet != null && meet.isOwner() && !meet.isMeetInProgress();
    }

    /**
     * Uses the end time, not the start, so a session under way whose end is still ahead also
     * counts as future; null and ended meets give false.
     */
    public static boolean isFuture(UserBoard session) {
        if (session == null) {
            return false;
        }
        if (session.isMeet() && session.isEnded()) {
            return false;
        }
        // Comparing the two Dates gives the same result as getEndTime() >
        // System.currentTimeMillis().
        Date date = new Date(session.getEndTime());
        return date.compareTo(new Date()) > 0;
    }

    /**
     * For a conversation with exactly two members, returns the first member that is neither the
     * current user nor a team; otherwise, or when no such member exists, returns null.
     */
    public static BoardUser getOtherParticipant(UserBoard session) {
        // The binder must be non-null once these checks pass, since its members are read directly.
        if (session != null && session.isConversation() && session.getMemberCount() == 2) {
            List<BoardUser> members = session.getBinder().getMembers();
            for (BoardUser u : members) {
                if (!u.isMyself() && !u.isTeam()) {
                    return u;
                }
            }
        }
        return null;
    }

    /**
     * Builds the longer localized recurrence text from the page state; a null state, an unknown
     * page or an empty item list gives "".
     */
    public static String getRecurrenceDescription(PageState pageState) {
        String str = "";
        if (pageState != null) {
            // A size of 1 or less uses the plain daily text; a larger size is passed in as the day
            // interval.
            if (pageState.getPage() == PageState.TYPE_1) {
                // by day
                str = pageState.getSize() <= 1 ? BinderSdkManager.getLocalizedString(R.string.Msg_meet_recurring_daily_flow) : BinderSdkManager.getFormattedString(R.string.Msg_meet_recurring_number_days_flow, pageState.getSize());
            } else if (pageState.getPage() == PageState.TYPE_2 || pageState.getPage() == PageState.TYPE_3) {
                // by week / by month
                String strWeek = pageState.getItems().toString();
                // Drops the first and last characters of the items' string form, which are the
                // brackets in a standard list's toString.
                strWeek = strWeek.substring(1, strWeek.length() - 1);
                strWeek = strWeek.replaceAll(",", ", ");

                // Weekly and monthly texts need at least one item; the weekly interval appears
                // only when size is above 1, while monthly ignores size.
                if (pageState.getItems().size() > 0) {
                    if (pageState.getPage() == PageState.TYPE_2) {
                        str = pageState.getSize() <= 1 ?
                                BinderSdkManager.getFormattedString(R.string.Msg_meet_recurring_weekly_days_flow, strWeek) :
                                BinderSdkManager.getFormattedString(R.string.Msg_meet_recurring_number_weeks_days_flow, String.valueOf(pageState.getSize()), strWeek);
                    } else if (pageState.getPage() == PageState.TYPE_3) {
                        str = BinderSdkManager.getFormattedString(R.string.Msg_meet_recurring_monthly_flow, strWeek);
                    }
                }
            }
        }

        return str;
    }

    /**
     * Same branching as getRecurrenceDescription but with the shorter resource strings, so the two
     * stay in step only if both are changed together.
     */
    public static String getRecurrenceSummary(PageState pageState) {
        String str = "";
        if (pageState != null) {
            if (pageState.getPage() == PageState.TYPE_1) {
                // by day
                str = pageState.getSize() <= 1 ? BinderSdkManager.getLocalizedString(R.string.Msg_meet_recurring_daily) : BinderSdkManager.getFormattedString(R.string.Msg_meet_recurring_number_days, pageState.getSize());
            } else if (pageState.getPage() == PageState.TYPE_2 || pageState.getPage() == PageState.TYPE_3) {
                // by week / by month
                String strWeek = pageState.getItems().toString();
                strWeek = strWeek.substring(1, strWeek.length() - 1);
                strWeek = strWeek.replaceAll(",", ", ");

                if (pageState.getItems().size() > 0) {
                    if (pageState.getPage() == PageState.TYPE_2) {
                        str = pageState.getSize() <= 1 ?
                                BinderSdkManager.getFormattedString(R.string.Msg_meet_recurring_weekly_days, strWeek) :
                                BinderSdkManager.getFormattedString(R.string.Msg_meet_recurring_number_weeks_days, String.valueOf(pageState.getSize()), strWeek);
                    } else if (pageState.getPage() == PageState.TYPE_3) {
                        str = BinderSdkManager.getFormattedString(R.string.Msg_meet_recurring_monthly, strWeek);
                    }
                }
            }
        }

        return str;
    }

    /**
     * True when any binder member is a team whose team id equals teamId; null board or empty id
     * gives false. The binder must be non-null.
     */
    public static boolean isTeamMember(UserBoard userBoard, String teamId) {
        if (userBoard == null || StringUtils.isEmpty(teamId)) {
            return false;
        }

        List<BoardUser> members = userBoard.getBinder().getMembers();
        BoardUser me = null;
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < members.size(); i++) {
                me = members.get(i);
                if (me != null && me.isTeam() && me.getTeam() != null && StringUtils.equals(me.getTeam().getTeamId(), teamId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same scan as isTeamMember, but the member must be a team admin instead of a team entry.
     */
    public static boolean isTeamMember2(UserBoard userBoard, String teamId) {
        if (userBoard == null || StringUtils.isEmpty(teamId)) {
            return false;
        }

        List<BoardUser> members = userBoard.getBinder().getMembers();
        BoardUser me = null;
        if (members != null && !members.isEmpty()) {
            for (int i = 0; i < members.size(); i++) {
                me = members.get(i);
                if (me != null && me.isTeamAdmin() && me.getTeam() != null && StringUtils.equals(me.getTeam().getTeamId(), teamId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Both sessions must be meets; after the identity shortcut, both need non-empty, equal
     * external ids and identical start and end times.
     */
    public static boolean isSameMeeting(UserBoard session, UserBoard meeting) {
        if (session == null || meeting == null || !session.isMeet() || !meeting.isMeet()) {
            return false;
        }

        if (session == meeting) {
            return true;
        }

        if (StringUtils.isEmpty(session.getExternalId()) || StringUtils.isEmpty(meeting.getExternalId())) {
            return false;
        }

        // Two entries sharing an external id but differing in start or end time are treated as
        // different meetings.
        return session.getExternalId().equals(meeting.getExternalId()) && session.getStartTime() == meeting.getStartTime() && session.getEndTime() == meeting.getEndTime();
    }

    /**
     * Unlike isSameMeeting, only the external id is compared, and the sessions need not be meets.
     */
    public static boolean isSameExternalId(UserBoard session, UserBoard other) {
        if (other == null || session == null) {
            return false;
        }

        if (session == other) {
            return true;
        }

        if (StringUtils.isEmpty(session.getExternalId()) || StringUtils.isEmpty(other.getExternalId())) {
            return false;
        }

        return session.getExternalId().equals(other.getExternalId());
    }

    /**
     * Type 10 sessions only: a meet always qualifies, any other session only while isFuture holds.
     */
    public static boolean isMeetingRoom(UserBoard session) {
        if (session == null || session.getType() != 10) {
            return false;
        }

        if (session.isMeet()) {
            return true;
        }

        return isFuture(session);
    }

    /**
     * Checks both directions: every contact must match some member, and every member must match
     * some contact; null on either side counts as containing all.
     */
    public static boolean containsAllMembers(List<BoardUser> members, List<ListItem<?>> contacts) {
        if (members == null || contacts == null) {
            return true;
        }

        for (ListItem<?> contactItem : contacts) {
            if (!hasMatchingContact(members, contactItem)) {
                return false;
            }
        }

        for (BoardUser u : members) {
            // The current user, unless listed as a team, and pending members need no matching
            // contact.
            if ((!u.isTeam() && u.isMyself()) || u.isPending()) {
                continue;
            }

            if (!hasMatchingMember(contacts, u)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares one board member with each contact by email, then team or org id, then entity id;
     * contacts must not be null.
     */
    public static boolean hasMatchingMember(List<ListItem<?>> contacts, BoardUser member) {

        if (member == null) {
            return false;
        }

        int size = contacts.size();
        String eml = member.getEmail();
        String team = member.getOrgId();
        // Team members are keyed by their team's id, everyone else by org id.
        if (member.isTeam()) {
            team = member.getTeam().getTeamId();
        }
        String id = member.getId();

        for (int i = 0; i < size; i++) {
            ListItem<?> contact = contacts.get(i);
            if (contact != null) {
                String eml1 = contact.getEmail3();
                String team1 = contact.getOrgId2();
                String id1 = null;
                if (contact.getItem() instanceof BaseEntity) {
                    id1 = ((BaseEntity) contact.getItem()).getId();
                }
                // Only the first key present on both sides is compared; when both emails exist but
                // differ, that contact is not tried by team or id.
                if (!TextUtils.isEmpty(eml) && !TextUtils.isEmpty(eml1)) {
                    if (TextUtils.equals(eml, eml1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(team) && !TextUtils.isEmpty(team1)) {
                    if (TextUtils.equals(team, team1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(id1)) {
                    if (TextUtils.equals(id, id1)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mirror of hasMatchingMember: one list item against board users, with the same key order and
     * the same team-id rule on the board-user side.
     */
    public static boolean hasMatchingContact(List<BoardUser> contacts, ListItem<?> member) {
        if (member == null) {
            return false;
        }

        int size = contacts.size();
        String eml = member.getEmail3();
        String team = member.getOrgId2();
        String id = null;
        if (member.getItem() instanceof BaseEntity) {
            id = ((BaseEntity) member.getItem()).getId();
        }

        for (int i = 0; i < size; i++) {
            BoardUser contact = contacts.get(i);
            if (contact != null) {
                String eml1 = contact.getEmail();
                String team1 = contact.getOrgId();
                if (contact.isTeam()) {
                    team1 = contact.getTeam().getTeamId();
                }
                String id1 = contact.getId();
                if (!TextUtils.isEmpty(eml) && !TextUtils.isEmpty(eml1)) {
                    if (TextUtils.equals(eml, eml1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(team) && !TextUtils.isEmpty(team1)) {
                    if (TextUtils.equals(team, team1)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(id1)) {
                    if (TextUtils.equals(id, id1)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True when the text contains the configured domain string and its path has exactly three
     * segments, the first being "room".
     */
    public static boolean isRoomUrl(String url) {
        if (StringUtils.isEmpty(url))
            return false;
        ServerConfig bizServerFactory = BinderSdkManager.getInstance().getBizServerFactory();
        if (bizServerFactory != null) {
            String strDomain = bizServerFactory.getProvider().getDomainUrl();
            if (TextUtils.isEmpty(strDomain))
                return false;
            try {
                URL url_object = new URL(strDomain);
                String host = url_object.getHost();
                if (StringUtils.isEmpty(host))
                    return false;

                List<String> segments = Uri.parse(url).getPathSegments();
                // A path of /room/a/b passes; /room/a or /rooms/a/b does not.
                if (url.indexOf(strDomain) != -1 && segments != null && segments.size() == 3 && segments.get(0).equals("room"))
                    return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Creates a new BinderRepositoryImpl for each call and hands the URL and callback to its
     * queryBinder.
     */
    public static void loadBinderByUrl(String url, Callback<UserBoard> callback) {
        BinderRepositoryImpl repository = new BinderRepositoryImpl();
        repository.queryBinder(url, callback);
    }

    /**
     * Returns the thumbnail Uri for a single user board with the flag which is true if it should
     * be treated as user profile image or not.
     */
    public static Pair<Uri, Boolean> getThumbnailUri(String baseUrl, UserBoard board) {
        // Only direct boards or boards with more than one member reach the member checks; every
        // other board gets the default thumbnail.
        if (board.isDirect() || board.getMemberCount() > 1) {
            Board binder = board.getBinder();
            if (binder != null) {
                List<BoardUser> members = binder.getMembers();
                if (members != null) {
                    BoardUser user = null;
                    for (BoardUser u : members) {
                        if (u != null && u.isMyself()) {
                            user = u;
                            break;
                        }
                    }
                    if (user != null) {
                        // The current user is removed so that the size checks below count only the
                        // other members.
                        members.remove(user);
                    }
                    if (members.size() > 1) {
                        int id = R.drawable.home_default_thumb_image;
                        // default image for a board with more than one other member
                        return new Pair<Uri, Boolean>(Uri.parse(ResourceUriBuilder.ANDROID_RESOURCE.wrap(baseUrl + "/" + id)), false);
                    } else if (members.size() == 1) {
                        if (board.isDirect()) {
                            // show user profile image
                            BoardUser temp = members.get(0);
                            if (temp != null) {
                                if (temp.isIndividual()) {
                                    // A null Uri with true tells the caller to load the other
                                    // user's profile image itself.
                                    return new Pair<Uri, Boolean>(null, true);
                                } else {
                                    int id = R.drawable.mx_team_avatar;
                                    // team avatar for a direct board whose other member is a team
                                    return new Pair<Uri, Boolean>(Uri.parse(ResourceUriBuilder.ANDROID_RESOURCE.wrap(baseUrl + "/" + id)), false);
                                }
                            }
                        }
                    }
                }
            }
        }
        // default image for group board
        return new Pair<Uri, Boolean>(Uri.parse(ResourceUriBuilder.ANDROID_RESOURCE.wrap(baseUrl + "/" + R.drawable.home_default_thumb_image)), false);
    }
}
