/*
 * Static helpers that turn a Feed (one activity entry of a board) into the strings and codes a
 * feed list shows. getFormattedMessage builds the full localized sentence by switching on the
 * integer feed type. It draws on the smaller helpers here for actor, target and member names,
 * comment lookup, link detection and transaction text. getFeedText, getItemTitle, getMessageType
 * and getPageCount each derive one other display value from the same feed fields. getItemLabel and
 * getItemDisplayText start from a UserBoard, go to its binder's last feed and reuse getActorName
 * and getFormattedMessage. The class holds no state, so calls can come in any order.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.common.signature.format.SignatureTexts;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FileEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.entity.Task.ActionLog;
import com.belrazo.binder.model.entity.Task.TaskStep;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed types, page types, file types and status codes are compared as raw integers throughout, so
 * a value handled in one method must be handled the same way in every method that tests it. For
 * example, 260 appears in getComment, getFormattedMessage, getLinkText, getLinkUrl and
 * isSupportedFeedType.
 */
public class FeedMessages {
    /**
     * Null-safe form of getActorName: a null feed gives "" instead of reaching
     * feed.getActorInfo().
     */
    public static String getSenderName(Feed feed) {
        if (feed == null) {
            return "";
        }
        return DisplayNames.getDisplayName(feed.getActorInfo());
    }

    /**
     * Has no null check, so a null feed throws NullPointerException. Most sentences in
     * getFormattedMessage start with this name, and getFeedText and getTargetName fall back to it.
     */
    public static String getActorName(Feed feed) {
        return DisplayNames.getDisplayName(feed.getActorInfo());
    }

    /**
     * For type 500, the actor name is used when both actor and target are present and the StringUtils.equals
     * test on their user ids fails. Otherwise the invited names are used.
     */
    public static String getFeedText(Feed feed) {
        // A null feed gives an empty label, so callers can bind the result without checking it.
        if (feed == null) {
            return "";
        }

        String text = "";
        switch (feed.getFeedType()) {
            case 500:
                UserInfo actorInfo = feed.getActorInfo();
                UserInfo targetInfo = feed.getTargetUser();
                if (actorInfo != null && targetInfo != null
                        && !StringUtils.equals(actorInfo.getUserId(), targetInfo.getUserId())) {
                    text = getActorName(feed);
                } else {
                    // Names come from getInvitedNames, which counts both teams and team groups,
                    // and are joined with ", ". For example, members "Ann" and a team "Sales" give
                    // "Ann, Sales". With no members the result is "".
                    List<String> invitedNames = getInvitedNames(feed);
                    text = StringUtils.join(invitedNames, ", ");
                }
                break;
            // For a 501 entry the target's name wins, using the team name for a team or team
            // group. The actor's name is used only when no target user is attached.
            case 501:
                BoardUser removedTeamInfo = feed.getTargetUser();
                if (removedTeamInfo != null) {
                    if (removedTeamInfo.isTeam() || removedTeamInfo.isTeamGroup()) {
                        text = removedTeamInfo.getTeamName();
                    } else {
                        text = DisplayNames.getDisplayName(removedTeamInfo);
                    }
                } else {
                    text = getActorName(feed);
                }
                break;
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
                // For these membership types the actor itself is checked. A team or team group
                // shows its team name, and anyone else shows the actor's display name.
                BoardUser actor = feed.getActorInfo();
                // check for team member
                if (actor != null && (actor.isTeam() || actor.isTeamGroup())) {
                    text = actor.getTeamName();
                } else {
                    text = getActorName(feed);
                }
                break;
            case 610:
                TodoItem todo = feed.getTodo();
                if (todo != null) {
                    text = String.format("\"%s\"", todo.getName());
                } else {
                    text = "\"\"";
                }
                break;
            default:
                text = getActorName(feed);
                break;
        }
        // TextUtils.isEmpty is also true for null, so a null name from any branch above becomes
        // "".
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        return text;
    }

    public static CommentEntry getComment(Feed feed) {
        CommentEntry comment = null;
        int type = feed.getFeedType();
        switch (type) {
            case 102:
                comment = feed.getTextComment();
                break;
            case 260:
                comment = feed.getFileComment();
                break;
            case 605:
                comment = feed.getTodoComment();
                break;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                comment = feed.getPageComment();
                break;
            default:
                break;
        }

        return comment;
    }

    public static String getTargetName(Feed feed) {
        if (feed == null) {
            return "";
        }
        String name;
        // The target user is treated as a team only when isTeam is true. Unlike the 501 branch of
        // getFeedText, a team group is named through DisplayNames here.
        BoardUser removedTeamInfo = feed.getTargetUser();
        if (removedTeamInfo != null) {
            if (removedTeamInfo.isTeam()) {
                name = removedTeamInfo.getTeamName();
            } else {
                name = DisplayNames.getDisplayName(removedTeamInfo);
            }
        } else {
            // With no target user attached, the actor's name stands in. For example, a 500 bot
            // message with no target would repeat the actor's name.
            name = getActorName(feed);
        }

        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    /**
     * Collects one name per non-null member. A team gives its team name and anyone else gives a
     * display name. Empty names are dropped, so the list can be shorter than getMembers().
     * getFormattedMessage uses this only for the 1100 approval message.
     */
    public static List<String> getMemberNames(Feed feed) {
        if (feed == null) {
            return new ArrayList<String>();
        }

        List<String> names = new ArrayList<>();
        List<BoardUser> members = feed.getMembers();
        if (members == null) {
            return names;
        }
        for (BoardUser participant : members) {
            if (participant == null) {
                continue;
            }

            String name;
            if (participant.isTeam()) {
                name = participant.getTeamName();
            } else {
                name = DisplayNames.getDisplayName(participant);
            }
            if (!TextUtils.isEmpty(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Same walk as getMemberNames, except a team group is also named by its team name. Null
     * members and empty names are skipped, and a null feed or a null member list gives an empty,
     * modifiable list.
     */
    public static List<String> getInvitedNames(Feed feed) {
        if (feed == null) {
            return new ArrayList<String>();
        }

        List<String> names = new ArrayList<>();
        List<BoardUser> members = feed.getMembers();
        if (members == null) {
            return names;
        }
        for (BoardUser participant : members) {
            if (participant == null) {
                continue;
            }

            String name;
            if (participant.isTeam() || participant.isTeamGroup()) {
                name = participant.getTeamName();
            } else {
                name = DisplayNames.getDisplayName(participant);
            }
            if (!TextUtils.isEmpty(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Returns a small layout code for the entry. Any feed type but 200, and any null feed, gives
     * 0. Within 200, the code depends on whether a file or page is attached, the file's extension,
     * whether it is media, its size, its file type and the member counts.
     */
    public static int getMessageType(Feed feed) {
        if (feed == null) {
            return 0;
        }

        int messageType = 0;
        switch (feed.getFeedType()) {
            case 200:
                // A 200 entry with neither file nor page skips this block and ends at 1. One with
                // a page but no file returns 0 at once.
                if (feed.getFile() != null || feed.getPage() != null) {
                    if (feed.getFile() == null) {
                        return messageType;
                    }

                    BinderFile file = feed.getFile();

                    boolean isJM = false;

                    int wb = file.getFileType();
                    // A non-previewable extension that is not a media file is split by size: 0
                    // bytes gives 4 and anything larger gives 5. For example, a 2048-byte archive
                    // gives 5.
                    if (!FileNameUtil.isPreviewableExtension(FileNameUtil.getExtension(file.getName()))) {
                        if (!FileNameUtil.isMediaFile(file.getName())) {
                            if (file.getSize() == 0L) {
                                messageType = 4;
                            } else {
                                messageType = 5;
                            }
                            break;
                        }
                        // A non-previewable media file of file type 40 gives 6 directly.
                        if (wb == 40) {
                            messageType = 6;
                            break;
                        } else if (wb == 30 || wb == 20) {
                            // For file types 30 and 20, the flag is set only when the member count
                            // is positive and equals the size of getMemberList(). For example,
                            // count 3 with a three-entry list gives 5, while count 3 with two
                            // entries gives 4.
                            int memberCount = feed.getMemberCount();
                            if (memberCount > 0 && memberCount == feed.getMemberList().size()) {
                                isJM = true;
                            }
                        }

                        messageType = isJM ? 5 : 4;
                        break;
                    }
                    // A previewable file with no page and a non-zero member count gets its code
                    // here. Since the page is already null at this point, the result is 2 unless
                    // the file type is 40, which gives 6. For example, file type 10 with member
                    // count 2 gives 2.
                    if (feed.getPage() == null && feed.getMemberCount() != 0) {
                        if (feed.getPage() == null && wb != 40) {
                            messageType = 2;
                        } else {
                            messageType = 6;
                        }
                        break;
                    }
                }
                // Reached by a 200 entry without file or page, or by a previewable file that has a
                // page or a zero member count.
                messageType = 1;
                break;
            default:
                return messageType;
        }

        return messageType;
    }

    /**
     * Picks a title for the entry's item. A link page (type 60) uses getLinkText. Otherwise the
     * first document found is used, searching the feed's own document, then the file's, then the
     * page's. A non-empty document name is returned. A nameless document on a whiteboard page
     * (type 0) gives the localized "Whiteboard" label, and anything else gives "".
     */
    public static String getItemTitle(Feed feed) {
        String title = "";

        if (feed != null) {
            BinderPage page = feed.getPage();
            if (page != null && page.getPageType() == 60) {
                // getLinkText only yields text when the feed or secondary type is 200 or 260. A
                // link page on any other type therefore returns "" here rather than a document
                // title.
                return getLinkText(feed);
            }

            Document2 document = feed.getDocument();
            BinderFile file = feed.getFile();

            if (document == null && file != null) {
                document = file.getDocument();
            }
            if (document == null && page != null) {
                document = page.getDocument();
            }
            if (document != null) {
                // use document name first
                title = document.getName();
                if (!TextUtils.isEmpty(title)) {
                    return title;
                }

                page = feed.getPage();
                if (page != null && page.getPageType() == 0) {
                    return BinderSdkManager.getLocalizedString(R.string.Whiteboard);
                }
            }
        }

        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        return title;
    }

    public static String getFirstMemberName(Feed feed) {
        if (feed == null) {
            return "";
        }

        String title = "";
        // Only the first member is read. A team gives its team name and anyone else gives a
        // display name, and an absent or empty member list gives "". Team groups are not
        // special-cased here.
        List<BoardUser> memberList = feed.getMembers();
        if (memberList != null && !memberList.isEmpty()) {
            BoardUser member = memberList.get(0);
            if (member.isTeam()) {
                title = member.getTeamName();
            } else {
                title = DisplayNames.getDisplayName(member);
            }
        }
        return title;
    }

    /**
     * Builds the localized one-line sentence for a feed. Each case picks a string resource and
     * fills it with the actor's name and details taken from the feed. Unlisted types get the
     * "update app" text. Types 271, 1000 and 1010 return "", as do cases whose needed data is
     * missing. The feed must be non-null.
     */
    public static String getFormattedMessage(Feed feed) {
        String formattedMessage = "";

        // Read before the type check, so the feed must have a board even for type 0. The UserBoard
        // is only used to name the binder in the 1100 and 1110 approval messages.
        UserBoard pref = feed.getBoard().getUserBoard();
        int type = feed.getFeedType();
        if (type == 0) {
            return formattedMessage;
        }

        String actorName = getActorName(feed);
        switch (type) {
            case 100:
                formattedMessage = BinderSdkManager.getFormattedString(
                        R.string.user_started_this_conversation, actorName);
                break;

            case 101:
                String destination = feed.getNewName();
                formattedMessage = BinderSdkManager.getFormattedString(
                        R.string.x_renamed_this_binder_to, actorName, destination);
                break;

            case 200:
            case 201:
                feed.getDestination();
                BinderPage page = feed.getPage();
                if (page != null) {
                    // The page type picks the verb: whiteboard 0, photo 10, note 20, video 30,
                    // audio 40, link 60, clip 70, location 90. Any other page type, and a 200/201
                    // entry with no page, fall to "added a file".
                    switch (page.getPageType()) {
                        case 0:
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.added_a_whiteboard, actorName);
                            break;

                        case 10:
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.added_a_photo, actorName);
                            break;

                        case 20:
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.added_a_note, actorName);
                            break;

                        case 30:
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.added_a_video, actorName);
                            break;

                        case 40:
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.added_an_audio, actorName);
                            break;

                        case 60:
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.added_a_link, actorName);
                            break;
                        case 70:
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.recorded_a_video_clip, actorName);
                            break;
                        case 90:
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.shared_you_a_location, actorName);
                            break;

                        default:
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.added_a_file, actorName);
                            break;
                    }
                } else {
                    formattedMessage = BinderSdkManager.getFormattedString(
                            R.string.added_a_file, actorName);
                }

                break;

            case 270:
            case 1202:
                // Types 270 and 1202 include the new file name when one is present, and otherwise
                // use the shorter resource without a name.
                String fileNewName = feed.getAttachmentName();
                if (!StringUtils.isEmpty(fileNewName)) {
                    formattedMessage = BinderSdkManager.getFormattedString(
                            R.string.x_renamed_a_file_, actorName, fileNewName);
                } else {
                    formattedMessage = BinderSdkManager.getFormattedString(
                            R.string.x_renamed_a_file, actorName);
                }
                break;

            case 271:
                break;

            case 272:
                String movedTo = feed.getDestination();
                if (!StringUtils.isEmpty(movedTo)) {
                    formattedMessage = BinderSdkManager.getFormattedString(
                            R.string.x_moved_a_file_, actorName, movedTo);
                } else {
                    formattedMessage = BinderSdkManager.getFormattedString(
                            R.string.x_moved_a_file, actorName);
                }
                break;

            case 250:
                // Only a count above 1 uses the plural resource with the number. For example, 3
                // gives the "deleted n files" text with 3. A count of 0 or 1 uses "deleted a
                // file".
                int size = feed.getFileCount();
                if (size > 1) {
                    formattedMessage = BinderSdkManager.getFormattedString(
                            R.string.deleted_n_files, actorName, size);
                } else {
                    formattedMessage = BinderSdkManager.getFormattedString(
                            R.string.deleted_a_file, actorName);
                }
                break;

            case 240:
                formattedMessage = BinderSdkManager.getFormattedString(
                        R.string.updated_a_Note, actorName);
                break;

            case 230:
                formattedMessage = BinderSdkManager.getFormattedString(
                        R.string.Msg_Annotate_File, actorName);
                break;

            case 102:
                CommentEntry msg = feed.getTextComment();
                if (null != msg) {
                    // An audio flag or a positive duration marks a voice message, which gets its
                    // own resource. Text messages prefer rich text and fall back to plain text.
                    // With no text comment the result stays "".
                    if (msg.isAudio() || (msg.getAudioDuration() > 0L)) {
                        formattedMessage = BinderSdkManager.getFormattedString(
                                R.string.BAM, actorName);
                    } else {
                        String content = msg.getRichText();
                        if (TextUtils.isEmpty(content)) {
                            content = msg.getText();
                        }
                        formattedMessage = BinderSdkManager.getFormattedString(
                                R.string.xxx_said, actorName, content);
                    }
                }
                break;

            case 104:
                formattedMessage = BinderSdkManager.getFormattedString(
                        R.string.deleted_a_message_, actorName);
                break;

            case 260:
            case 605:
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                // getComment picks the comment for these types. A deleted comment gets the
                // "deleted a message" text, a voice comment gets the localized voice label, and
                // text goes through CommentFormatter. If no comment is attached the message stays
                // "".
                CommentEntry comment = getComment(feed);
                if (comment != null) {
                    if (comment.isDeleted()) {
                        formattedMessage = BinderSdkManager.getFormattedString(
                                R.string.deleted_a_message_, actorName);
                    } else if (comment.isAudio() || (comment.getAudioDuration() > 0L)) {
                        formattedMessage = BinderSdkManager.getFormattedString(
                                R.string.commented, actorName,
                                BinderSdkManager.getLocalizedString(R.string.feed_board_comment_voice_message));
                    } else {
                        String msgContent = CommentFormatter.getText(comment);
                        formattedMessage = BinderSdkManager.getFormattedString(
                                R.string.commented, actorName, msgContent);
                    }
                }
                break;

            case 300:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.x_sent_an_email, actorName);
                break;

            case 500:
                UserInfo actorInfo = feed.getActorInfo();
                UserInfo targetInfo = feed.getTargetUser();
                // When actor and target are different users, a target of user type 100 gets the
                // bot message naming the target via getTargetName. Any other target gets the
                // invite message listing invited names. A missing actor or target, or the same
                // user id, means the actor joined.
                if (actorInfo != null && targetInfo != null
                        && !StringUtils.equals(actorInfo.getUserId(), targetInfo.getUserId())) {
                    if (targetInfo.getUserType() == 100) {
                        formattedMessage = BinderSdkManager.getFormattedString(R.string.Msg_Add_Bot,
                                actorName, getTargetName(feed));
                    } else {
                        String userNames = StringUtils.join(getInvitedNames(feed), ", ");
                        formattedMessage = BinderSdkManager.getFormattedString(
                                R.string.Msg_Invite_Binder_Member, actorName, userNames);
                    }
                } else {
                    formattedMessage = BinderSdkManager.getFormattedString(R.string.x_joined,
                            actorName);
                }
                break;

            case 506:
                // Role changes are checked in order: viewer, then editor split by delegate, then a
                // generic role-change text for other roles or a missing target. The member named
                // is always the first entry of the member list.
                BoardUser removedTeamInfo = feed.getTargetUser();
                if (removedTeamInfo != null) {
                    if (removedTeamInfo.isViewer()) {
                        formattedMessage = BinderSdkManager.getFormattedString(R.string.x_changed_role_to_viewer,
                                actorName, getFirstMemberName(feed));
                    } else if (removedTeamInfo.isEditor()){
                        if (removedTeamInfo.isDelegate()) {
                            formattedMessage = BinderSdkManager.getFormattedString(R.string.x_changed_role_to_delegate,
                                    actorName, getFirstMemberName(feed));
                        } else {
                            formattedMessage = BinderSdkManager.getFormattedString(R.string.x_changed_role_to_editor,
                                    actorName, getFirstMemberName(feed));
                        }
                    } else {
                        formattedMessage = BinderSdkManager.getFormattedString(R.string.x_changed_role,
                                actorName, getFirstMemberName(feed));
                    }
                } else {
                    formattedMessage = BinderSdkManager.getFormattedString(R.string.x_changed_role,
                            actorName, getFirstMemberName(feed));
                }
                break;

            case 501:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.x_left, actorName);
                break;

            case 502:
                // Invited names are joined with ", ". An empty member list leaves that placeholder
                // as "".
                List<String> names = getInvitedNames(feed);
                formattedMessage = BinderSdkManager.getFormattedString(R.string.x_invite_binder_member,
                                actorName, StringUtils.join(names, ", "));
                break;

            case 503:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.x_declined_to_join, actorName);
                break;

            case 504:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.Msg_cancle_invitation,
                        actorName, getFirstMemberName(feed));
                break;

            case 505:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.x_remove_binder_member,
                        actorName, getFirstMemberName(feed));
                break;

            case 600:
            case 627:
            case 740:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.added_a_to_do, actorName);
                break;

            case 604:
            case 624:
                TodoItem t = feed.getTodoItem();
                BoardUser u = null;
                if (t != null) {
                    u = t.getAssignee();
                } else {
                    u = feed.getTargetUser();
                }
                if (u == null || TextUtils.isEmpty(u.getName())) {
                    formattedMessage = BinderSdkManager.getFormattedString(R.string.removed_the_assignee_from_a_todo, actorName);
                } else if (u.isMyself()) {
                    formattedMessage = BinderSdkManager.getFormattedString(R.string.assigned_a_to_do_to_you, actorName);
                } else {
                    String name = DisplayNames.getDisplayName(u);
                    formattedMessage = BinderSdkManager.getFormattedString(R.string.assigned_a_to_do_to, actorName, name);
                }
                break;

            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                BaseEntity tpage;
                if (feed.getFeedType() == 606) {
                    tpage = feed.getAttachmentForTodo();
                } else {
                    tpage = feed.getAttachment();
                }
                String attachmentName = null;
                if (tpage != null) {
                    if (tpage instanceof TodoReference) {
                        attachmentName = AttachmentUtils.getName((TodoReference) tpage);
                    } else if (tpage instanceof Folder) {
                        attachmentName = FolderNames.getName((Folder) tpage);
                    }
                }
                // The "added" text needs neither the removed nor the updated flag. An updated
                // attachment uses the same removed-attachment text as a removed one.
                if (!feed.isAttachmentRemoved() && !feed.isAttachmentUpdated()) {
                    if (feed.getFeedType() == 606) {
                        formattedMessage = BinderSdkManager.getFormattedString(R.string.TATM, actorName);
                    } else {
                        formattedMessage = BinderSdkManager.getFormattedString(R.string.Msg_Add_File, actorName, attachmentName);
                    }
                } else {
                    formattedMessage = BinderSdkManager.getFormattedString(R.string.x_removed_an_attachment_file_name, actorName, attachmentName);
                }
                break;

            case 608:
            case 625:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.completed_a_to_do, actorName);
                break;

            case 609:
            case 626:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.reopened_a_to_do, actorName);
                break;
            case 602:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.updated_a_to_do, actorName);
                break;
            case 610:
            case 623:
                TodoItem todo = feed.getTodo();
                if (todo != null) {
                    formattedMessage = BinderSdkManager.getFormattedString(R.string.To_do_due_today, todo.getName());
                } else {
                    formattedMessage = BinderSdkManager.getFormattedString(R.string.To_do_due_today, "");
                }
                break;

            case 607:
            case 622:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.set_due_date_to_a_to_do, actorName);
                break;

            case 603:
            case 628:
            case 742:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.deleted_a_to_do, actorName);
                break;

            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.x_added_a_checklist, actorName);
                break;

            case 700:
                String folderName = feed.getFolderName();
                formattedMessage = BinderSdkManager.getFormattedString(R.string.x_created_a_folder_,
                        actorName, folderName);
                break;

            case 701:
                String folderRenamed = feed.getFolderName();
                formattedMessage = BinderSdkManager.getFormattedString(
                        R.string.x_renamed_a_folder_to, actorName, folderRenamed);
                break;

            case 702:
            case 703:
                String removedFolderName = feed.getFolderName();
                formattedMessage = BinderSdkManager.getFormattedString(R.string.x_deleted_a_folder_,
                                actorName, removedFolderName);
                break;

            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.x_created_a_clip,
                        actorName);
                break;

            case 800:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.Msg_Schedule_to_Invite,
                        actorName, feed.getMeetingTime());
                break;
            case 801:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.Msg_Reschedule,
                        actorName, feed.getMeetingTime());
                break;
            case 805:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.canceled_Meet,
                        actorName, feed.getMeetingTime());
                break;
            case 806:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.updated_Meet_name,
                        actorName, feed.getMeetingTime());
                break;
            case 802:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.Msg_Meet_Now_to_Started,
                        actorName, feed.getMeetingTime());
                break;
            case 803:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.Msg_Meet_Now_to_Ended,
                        actorName, feed.getMeetingTime());
                break;
            case 804:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.Msg_Recording_Ready,
                        feed.getMeetingTime());
                break;

            case 900:
                // Secondary type 102 marks a pinned message. Otherwise a link page (hasLink) or
                // anything else picks the link or file text. These strings carry no actor name.
                if (feed.getSecondaryType() == 102) {
                    formattedMessage = BinderSdkManager.getLocalizedString(R.string.Pinned_a_message);
                } else if (hasLink(feed)) {
                    formattedMessage = BinderSdkManager.getLocalizedString(R.string.Pinned_a_link);
                } else {
                    formattedMessage = BinderSdkManager.getLocalizedString(R.string.Pinned_a_file);
                }
                break;

            case 1000:
            case 1010:
                break;

            case 1100:
                // Names come from getMemberNames, and a missing approver becomes "". Only approval
                // statuses 10 (waiting), 20 (approved) and 30 (rejected) have a text, so any other
                // status leaves the message "".
                String invitedNames = StringUtils.join(getMemberNames(feed), ", ");
                BoardUser approver = feed.getApprover();
                String approverName = null;
                if (approver != null) {
                    approverName = DisplayNames.getDisplayName(approver);
                }
                if (StringUtils.isEmpty(approverName)) {
                    approverName = "";
                }
                switch (feed.getApprovalStatus()) {
                    case 10:
                        formattedMessage = BinderSdkManager.getFormattedString(R.string.FR_invite_waiting_approval,
                                actorName, invitedNames, BinderNames.getBinderName(pref));
                        break;
                    case 20:
                        formattedMessage = BinderSdkManager.getFormattedString(R.string.FR_invite_approved,
                                actorName, invitedNames, BinderNames.getBinderName(pref), approverName);
                        break;
                    case 30:
                        formattedMessage = BinderSdkManager.getFormattedString(R.string.FR_invite_rejected,
                                actorName, invitedNames, BinderNames.getBinderName(pref), approverName);
                        break;
                }
                break;

            case 1110:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.FR_Msg_remove_approval,
                        actorName, getFirstMemberName(feed), BinderNames.getBinderName(pref));
                break;

            case 1200:
                // The signature file is used without a null check. Status 40 is a decline. Status
                // 30 reads as "sign now" while the feed is pending and as completed afterwards.
                // Status 20 uses the SFM text with the file name. Status 0 gives the signed text
                // only once the signature info reports completion, and any other status leaves "".
                SignatureFile file = feed.getSignatureFile();
                String fileName = SignatureTexts.getFileName(feed);
                switch (file.getStatus()) {
                    case 40:
                        formattedMessage = BinderSdkManager.getFormattedString(
                                R.string.declined_to_sign_a_document_file_name, actorName);
                        break;
                    case 30:
                        if (feed.isSignPending()) {
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.Msg_Sign_Now, actorName);
                        } else {
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.Msg_Sign_Completed, fileName);
                        }

                        break;
                    case 20:
                        formattedMessage = BinderSdkManager.getFormattedString(
                                R.string.SFM, actorName, fileName);
                        break;
                    case 0:
                        boolean isComplete = feed.getSignatureInfo().isCompleted();
                        if (isComplete) {
                            formattedMessage = BinderSdkManager.getFormattedString(
                                    R.string.signed_a_document_file_name, actorName, fileName);
                        }
                        break;
                }
                break;

            case 1201:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.deleted,
                        actorName, SignatureTexts.getFileName(feed));
                break;

            case 1220:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.Added_Transaction,
                        actorName);
                break;
            case 1221:
                formattedMessage = BinderSdkManager.getFormattedString(R.string.Last_Feed_Deleted_Transaction,
                        actorName);
                break;
            case 1222:
                // Text is produced only when a transaction exists and steps are either not
                // required or absent. It is then read from the transaction JSON's "text" field,
                // where optString gives "" if the field is missing. Otherwise the message stays
                // "".
                if (feed.getTransaction() != null) {
                    List<TaskStep> steps = feed.getTaskSteps();
                    if (!feed.isStepsRequired() || steps == null) {
                        JSONObject jsonObject = feed.getTransactionJson();
                        if (jsonObject != null) {
                            formattedMessage = BinderSdkManager.getFormattedString(R.string.Transaction_Updated,
                                    jsonObject.optString("text"));
                        }
                    }
                }
                break;
            case 1227:
                formattedMessage = BinderSdkManager.getLocalizedString(R.string.Transaction_expired);
                break;
            case 1225:
                // The text comes from getTransactionText and can be "", in which case the sentence
                // has an empty quote.
                formattedMessage = BinderSdkManager.getFormattedString(R.string.xxx_said, actorName, getTransactionText(feed));
                break;

            default:
                // Any feed type not listed above gets the localized "update app to view this
                // message" text.
                String unknown = BinderSdkManager.getLocalizedString(R.string.Update_app_to_view_this_message);
                formattedMessage = unknown;
                break;
        }

        return formattedMessage;
    }

    public static int getPageCount(Feed feed) {
        if (feed == null) {
            return 0;
        }

        int pageCount = 0;
        TodoItem2 flowTodo = feed.getFlowTodo();
        TodoItem todo = feed.getTodo();
        if (flowTodo != null) {
            if (flowTodo.getReference() instanceof BinderPage) {
                BinderPage feedPage = feed.getPage();
                if (feedPage != null) {
                    pageCount = feedPage.getPageCount();
                }
            } else {
                pageCount = flowTodo.getPageCount();
            }
        } else if (todo != null) {
            pageCount = todo.getPageCount();
        }

        return pageCount;
    }

    /**
     * Only the first task step and the first action log are considered. The actions are scanned
     * for the first one whose "id" passes the StringUtils.equals test against the log's action id.
     */
    public static String getTransactionText(Feed feed) {
        if (feed != null) {
            List<TaskStep> steps = feed.getTaskSteps();
            if (steps != null && steps.size() > 0) {
                TaskStep taskStep = steps.get(0);
                if (taskStep != null) {
                    List<ActionLog> actionLogs = feed.getActionLogs();
                    if (actionLogs != null && actionLogs.size() > 0) {
                        ActionLog actionLog = actionLogs.get(0);

                        JSONArray actions = taskStep.getActions();
                        if (actions != null && actionLog != null) {
                            try {
                                // Each action must be a JSON object; getJSONObject throws
                                // JSONException otherwise, which ends the scan. optString("id")
                                // yields "" for a missing id, so a null click-button id never
                                // matches.
                                for (int i = 0; i < actions.length(); i++) {
                                    JSONObject action = actions.getJSONObject(i);
                                    if (action != null) {
                                        if (StringUtils.equals(actionLog.getClickButtonId(), action.optString("id"))) {
                                            // A non-empty "feed_msg" is returned as is. Otherwise
                                            // the default button-clicked text is built from the
                                            // actor name and the action's "text", which defaults
                                            // to "".
                                            String msg = action.optString("feed_msg");
                                            if (!StringUtils.isEmpty(msg)) {
                                                return msg;
                                            } else {
                                                String actorName = DisplayNames.getDisplayName(feed.getActorInfo());
                                                String text = action.optString("text", "");
                                                return BinderSdkManager.getFormattedString(R.string.Default_Transaction_Button_Clicked, actorName, text);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // After a JSON error the stack trace is printed and the method
                                // falls through to "". The same result comes from no match, a null
                                // feed, or empty steps or logs.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Only a feed whose own or secondary type is 200 or 260 and whose page is a link (type 60)
     * gives text. It is the link's title, or its URL when the title is empty. The feed must be
     * non-null.
     */
    private static String getLinkText(Feed feed) {
        if ((feed.getFeedType() == 200
                || feed.getSecondaryType() == 200 ||
                feed.getFeedType() == 260
                || feed.getSecondaryType() == 260)) {
            BinderPage page = feed.getPage();
            if (page != null && page.getPageType() == 60) {
                String title = LinkUtil.getTitle(page);
                return TextUtils.isEmpty(title) ? LinkUtil.getUrl(page) : title;
            }
        }
        return "";
    }

    /**
     * Same type and page gate as getLinkText, but returns the page's URL directly without
     * consulting LinkUtil.
     */
    public static String getLinkUrl(Feed feed) {
        if ((feed.getFeedType() == 200
                || feed.getSecondaryType() == 200 ||
                feed.getFeedType() == 260
                || feed.getSecondaryType() == 260)) {
            BinderPage page = feed.getPage();
            if (page != null && page.getPageType() == 60) {
                return page.getUrl();
            }
        }
        return "";
    }

    /**
     * Type 1222 counts as supported only while its transaction is not completed. Every other type
     * is supported only if it appears in the fixed list below. Types such as 200 and 500, which
     * getFormattedMessage does handle, return false, and a null feed also returns false.
     */
    public static boolean isSupportedFeedType(Feed feed) {
        boolean supported = false;
        if (feed != null) {
            int feedType = feed.getFeedType();
            if (feedType == 1222) {
                supported = !feed.isTransactionCompleted();
            } else if (feedType == 630 || feedType == 632 || feedType == 636 || feedType == 635
                    || feedType == 637 || feedType == 640 || feedType == 642 || feedType == 641
                    || feedType == 646 || feedType == 645 || feedType == 647
                    || feedType == 622 || feedType == 623 || feedType == 624 || feedType == 625
                    || feedType == 626 || feedType == 627 || feedType == 628
                    || feedType == 780 || feedType == 781
                    || feedType == 650 || feedType == 657 || feedType == 651 || feedType == 652 || feedType == 656
                    || feedType == 660 || feedType == 667 || feedType == 661 || feedType == 662 || feedType == 666
                    || feedType == 670 || feedType == 677 || feedType == 671 || feedType == 672 || feedType == 676
                    || feedType == 720 || feedType == 721 || feedType == 722 || feedType == 724 || feedType == 726
                    || feedType == 230
                    || feedType == 604 || feedType == 608 || feedType == 609 || feedType == 602
                    || feedType == 605 || feedType == 606 || feedType == 607 || feedType == 610
                    || feedType == 802 || feedType == 803 || feedType == 806 || feedType == 805
                    || feedType == 801 || feedType == 804
                    || feedType == 1200 || feedType == 1202 || feedType == 1225 || feedType == 1227
                    || feedType == 260 || feedType == 262 || feedType == 270 || feedType == 240
                    || feedType == 638
                    || feedType == 102 || feedType == 104
            ) {
                supported = true;
            }
        }

        return supported;
    }

    public static boolean isStandardFile(Feed feed) {
        // Delegates to FileEntity with the attached file, which may be null. The feed itself must
        // be non-null.
        BinderFile file = feed.getFile();
        return FileEntity.isStandardFile(file);
    }

    public static boolean isLinkFeed(Feed feed) {
        if (feed == null) {
            return false;
        }
        BinderPage page = null;
        // Only type 200, as the feed type or the secondary type, is considered. A 260 feed with a
        // link page returns false here even though getLinkText gives it text.
        if (feed.getFeedType() == 200
                || feed.getSecondaryType() == 200) {
            page = feed.getPage();
        }
        if (page != null && page.getPageType() == 60) {
            return true;
        }
        return false;
    }

    public static boolean hasLink(Feed feed) {
        if (feed == null) {
            return false;
        }
        // Unlike isLinkFeed, any feed type counts as long as the attached page is a link (type
        // 60). getFormattedMessage relies on this for pinned links.
        BinderPage page = feed.getPage();
        if (page != null && page.getPageType() == 60) {
            return true;
        }
        return false;
    }

    public static String getItemLabel(UserBoard pref) {
        // pref must be non-null. A missing binder or last feed gives "". Otherwise the label is
        // the actor name of the binder's most recent feed.
        Board board = pref.getBinder();
        if (board == null) {
            return "";
        }

        Feed lastFeed = board.getLastFeed();
        if(lastFeed == null) {
            return "";
        }

        return getActorName(lastFeed);
    }

    public static String getItemDisplayText(UserBoard pref) {
        Board board = pref.getBinder();
        if (board == null) {
            return "";
        }

        // A missing binder or last feed gives "". Otherwise the last feed goes through
        // getFormattedMessage, which also needs that feed's board to be set.
        Feed lastFeed = board.getLastFeed();
        if (lastFeed == null) {
            return "";
        }

        return getFormattedMessage(lastFeed);
    }

    /**
     * This returns true only when current is a type 1200 feed equal to self whose signature file
     * has status 30. The status 30 is the same value for which getFormattedMessage selects the
     * completed string once the feed is no longer pending.
     */
    public static boolean isSignatureCompleted(Feed self, Feed current) {
        boolean isSigned = (current != null && (current.getFeedType() == 1200));
        // Feed.equals decides whether current is the same entry as self, and it is reached only
        // once current is non-null and of type 1200.
        if (!(isSigned && current.equals(self))) {
            return false;
        }

        SignatureFile file = current.getSignatureFile();
        if (file != null) {
            // A missing signature file counts as not completed, and any status other than 30, such
            // as 20 or 40, gives false.
            return file.getStatus() == 30;
        }
        return false;
    }
}
