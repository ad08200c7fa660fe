package com.belrazo.binder.ui.chat;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.meet.MeetPermissions;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.vo.FlagBits;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

public class ChatFragment extends BaseFragment3<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener
    , FeedViewBinder.ChatFeedListener, View.OnTouchListener, FlowController.FlowListener,
        EmojiconGridFragment.OnEmojiconClickListener, EmojiconPagerFragment.OnBackspaceListener {

    private boolean isScrolling;

    ListView messageList;
    ChatFeedAdapter chatAdapter;
    private ChatConfig chatConfig;
    private BrandingImageButton brandingButton;

    private ImageView avatarView2;
    private TextView titleView2;
    private TextView subtitleView;

    private ParticipantListAdapter sessionInfo;

    private ImageButton closeButton;

    private LinearLayout inputLayout;
    private EmojiconAutoMentionedTextView messageInput;

    private Button sendButton;
    private int inputMode = 2;
    private BinderPage activeTodo = null;
    private boolean hasShownMention = false;

    private LinearLayout attachPanel2;
    private boolean recording;
    private FlexibleRichTextView transactionText;
    private View anchorView;
    private FlexibleRichTextView messageTextView;
    private RelativeLayout contentLayout;
    private boolean isFirstLoad = false;

    private CheckableImageButton emojiButton;
    private boolean hasRecorded = false;

    /**
     * Builds the long-press menu for a chat row. Every item goes into group 1, and its id selects
     * the action. Several cases return early, leaving the menu with whatever was already added.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // No menu is built while the list is scrolling, so a long press during a fling shows
            // nothing.
            if (isScrolling) {
                return;
            }

            FlagBits flags = presenter.getFilter();
            ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
            // This cast assumes the menu was registered on an AdapterView. Any other
            // ContextMenuInfo type would throw here.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            DecoratedFeed df = (DecoratedFeed) messageList.getItemAtPosition(info.position);
            // A position with no item gets no menu beyond what super added.
            if (df == null) {
                return;
            }

            boolean isFavoriteEnable = BooleanResourceCache.getInstance().isEnabled(
                R.bool.enable_favorite);
            // When a ChatConfig is present, it overrides the resource flag in both directions. The
            // same pattern applies to the expiry times and the message-menu flag below.
            if (chatConfig != null) {
                isFavoriteEnable = chatConfig.isFavoriteEnabled();
            }
            int feedType = df.getFeedType();
            Feed f = df.getFeed();
            TodoItem2 ent = f.getRelatedObject();
            int subType = f.getSubType();

            // With no related object, the item counts as not bookmarked. Bookmark items are added
            // only when ent is non-null anyway.
            boolean isBookMarked = false;
            if (ent != null) {
                isBookMarked = ent.isBookmarked();
            }

            // 30 * 60 * 1000 = 1,800,000 ms. This default applies only without a ChatConfig. A
            // configured value of -1 disables the age check in every branch below.
            int modifyExpireTime = 30 * 60 * 1000;// default is 30 minutes
            if (chatConfig != null) {
                modifyExpireTime = chatConfig.getModifyExpireTime();
            }

            int deleteExpireTime = 30 * 60 * 1000;// default is 30 minutes
            if (chatConfig != null) {
                deleteExpireTime = chatConfig.getDeleteExpireTime();
            }

            // The default is -1. It is passed unchanged to isWithinTimeLimit for file deletions in
            // the file, signature, and to-do reference cases.
            int fileDeleteExpireTime = -1;
            if (chatConfig != null) {
                fileDeleteExpireTime = chatConfig.getFileDeleteExpireTime();
            }

            // The config can only narrow sharing. Without a selecting presenter, Share stays off
            // whatever the config says.
            boolean isShareFileEnabled = presenter != null && presenter.isSelecting();
            if (chatConfig != null) {
                isShareFileEnabled = isShareFileEnabled && chatConfig.isShareFileEnabled();
            }

            // Bookmark has no ChatConfig override and follows the resource flag only.
            boolean isBookmarkEnabled = BooleanResourceCache.getInstance().isEnabled(
                R.bool.enable_bookmark);

            boolean isMessageMenuEnabled = BooleanResourceCache.getInstance().isEnabled(
                R.bool.enable_show_menu_for_text_audio_massage);
            if (chatConfig != null) {
                isMessageMenuEnabled = chatConfig.isMessageFeedMenuEnabled();
            }

            // Every condition must hold. A null filter, a denied config, or a missing storage
            // permission each removes Download from every case.
            boolean isDownloadEnabled = MeetPermissions.isNoteAllowed()
                && (chatConfig == null || chatConfig.isDownloadEnabled()) && flags != null
                && flags.canDownload()
                && NavigationUtils.hasPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");

            switch (feedType) {
            case 1:
                // With the message menu disabled, text messages get no items at all. The same
                // holds for case 0.
                if (!isMessageMenuEnabled) {
                    return;
                }
                if (ent != null) {
                    if (flags != null && flags.canReply()
                        && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_work_flow)) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (isBookmarkEnabled) {
                        if (!isBookMarked) {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        } else {
                            menu.add(1, 116, 0,
                                getString(R.string.Remove_bookmark));
                        }
                    }
                }
                if (isFavoriteEnable) {
                    menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                if (flags != null && flags.canCopyTo()) {
                    menu.add(1, 103, 0, getString(R.string.Copy_to));
                }
                menu.add(1, 100, 0, getString(R.string.Copy));
                // Edit appears only within modifyExpireTime milliseconds of creation, or always
                // when the limit is -1. With the default, a message created 29 minutes ago
                // (1,740,000 ms) still offers Edit, but one created 31 minutes ago (1,860,000 ms)
                // does not.
                if (df.isMine() && isPresenterActive()) {
                    if (modifyExpireTime == -1
                        || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime) {
                        menu.add(1, 111, 0, getString(R.string.Edit));
                    }
                }
                // Add a To Do depends on the presenter's hidden state, not on ownership of the
                // message.
                if (presenter != null && presenter.isHidden() && isPresenterActive()) {
                    menu.add(1, 104, 0,
                        getString(R.string.Add_a_To_Do));
                }

                // The && binds tighter than ||, so this reads as "mine, or someone else's and the
                // filter allows deleting all". The !df.isMine() term changes nothing and is kept
                // only for readability.
                if (df.isMine() || !df.isMine() && flags != null && flags.canDeleteAll()) {
                    // Recall and Delete share item id 101. Only the label depends on
                    // enable_recall, so the selection handler sees the same action either way.
                    if ((deleteExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= deleteExpireTime)
                        && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_recall)) {
                            menu.add(1, 101, 0, getString(R.string.Recall));
                        } else {
                            menu.add(1, 101, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 0:
                if (!isMessageMenuEnabled) {
                    return;
                }
                if (ent != null) {
                    if (flags != null && flags.canReply()
                            && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_work_flow)) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (isBookmarkEnabled) {
                        if (!isBookMarked) {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        } else {
                            menu.add(1, 116, 0,
                                    getString(R.string.Remove_bookmark));
                        }
                    }
                }
                if (isFavoriteEnable) {
                    menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                if (df.isMine() || !df.isMine() && flags != null && flags.canDeleteAll()) {
                    if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)
                        && (deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed()
                            .getCreatedTime()) <= deleteExpireTime)) {
                        if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_recall)) {
                            // Case 0 mirrors case 1 but uses id 105 for Recall or Delete, and it
                            // offers no Copy, Copy to, Edit, or Add a To Do.
                            menu.add(1, 105, 0, getString(R.string.Recall));
                        } else {
                            menu.add(1, 105, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 24:
                // Comment-like subtypes go to the else branch. The file-list subtypes and subtype
                // 260 are handled inside this block. Any other subtype adds nothing.
                if (subType != 630 && subType != 632 && subType != 635 && subType != 636
                        && subType != 637 && subType != 102) {
                    if (subType == 640 || subType == 641 || subType == 642 || subType == 645
                            || subType == 646 || subType == 647) {
                        ReferenceFileList rf = f.getFileList();
                        // An empty reference list gets no menu at all, not even Favorite, because
                        // this return comes before any item is added.
                        if (rf.isEmpty()) {
                            return;
                        }

                        if (isFavoriteEnable) {
                            menu.add(1, 110, 0, getString(df.getFeed()
                                    .isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        menu.add(1, 129, 0, getString(R.string.Copy_to));

                        // Preview stays true until one entity fails. The loop then stops, so one
                        // unpreviewable file hides Download for the whole list. Entities that are
                        // neither BinderPage nor Document2 leave the previous result unchanged.
                        boolean canPreviewFile = true;
                        for (BaseEntity docPage : rf.getEntities()) {
                            if (docPage instanceof BinderPage) {
                                canPreviewFile = LinkUtil.canPreview((BinderPage) docPage);
                            } else if (docPage instanceof Document2) {
                                canPreviewFile = LinkUtil.canPreview(((Document2) docPage).getFirstPage());
                            }

                            if (!canPreviewFile) {
                                break;
                            }
                        }
                        if (isShareFileEnabled && flags != null && flags.canShare()) {
                            menu.add(1, 131, 0, getString(R.string.Share));
                        }

                        if (canPreviewFile && isDownloadEnabled
                                && BooleanResourceCache.getInstance().isEnabled(
                                R.bool.enable_delete_binder_content)) {
                            menu.add(1, 133, 0, getString(R.string.Download));
                        }

                        if (df.isMine() || !df.isMine() && flags != null && flags.canDeleteAllFiles()) {
                            if (isWithinTimeLimit(f, fileDeleteExpireTime)) {
                                menu.add(1, 120, 0, getString(R.string.Delete));
                            }
                        }
                        // This return stops the file-list subtypes from also reaching the subtype
                        // 260 checks below.
                        return;
                    }
                    // A deleted subtype 260 entry gets no items.
                    if (subType == 260 && !df.isDeleted()) {
                        if (isFavoriteEnable) {
                            menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }
                        if (!CommentFormatter.isBlank(FeedMessages.getComment(f))) {
                            menu.add(1, 100, 0, getString(R.string.Copy));
                        }
                        if (df.isMine() && isPresenterActive()) {
                            if (!CommentFormatter.isBlank(FeedMessages.getComment(f)) && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                                menu.add(1, 123, 0, getString(R.string.Edit));
                            }
                            if ((deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                                    && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 124, 0, getString(R.string.Delete));
                            }
                        }
                    }
                } else {
                    // The else branch reads ent without a null check, so it relies on a related
                    // object being present for these subtypes. Favorite is withheld when the base
                    // object type is 80.
                    if (isFavoriteEnable && ent.getBaseObjectType() != 80) {
                        menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    if (!CommentFormatter.isBlank(FeedMessages.getComment(f))) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (df.isMine() && isPresenterActive()) {
                        if (!CommentFormatter.isBlank(FeedMessages.getComment(f)) && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                            menu.add(1, 121, 0, getString(R.string.Edit));
                        }
                        // This check sits inside the ownership test above, so in practice only the
                        // author's own comments reach Delete.
                        if ((df.isMine() || !df.isMine() && flags != null && flags.canDeleteAllComments())
                                && (deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                                && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 119, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 11:
                if (!df.isDeleted()) {
                    TodoItem todoItem = f.getTodoItem();
                    if (todoItem != null) {
                        if (flags != null && flags.canReply()) {
                            menu.add(1, 138, 0, getString(R.string.Reply));
                        }

                        // Only subtypes 600 and 601 can be favorited in this case.
                        if ((subType == 600 || subType == 601) && isFavoriteEnable) {
                            menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        // Copy to and Delete are offered only while the to-do is open. A completed
                        // to-do keeps only Reply and Favorite.
                        if (!todoItem.isCompleted()) {
                            if (flags != null && flags.canCopyTo()) {
                                menu.add(1, 107, 0, getString(R.string.Copy_to));
                            }
                            if (isPresenterActive() && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 108, 0, getString(R.string.Delete));
                            }
                        }
                    }
                }
                break;
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
            case 28:
                // Feeds of these types without a file show no menu.
                if (!f.hasFile()) {
                    return;
                }
                // Reply and Bookmark are skipped while a file is still uploading or has no related
                // object. Favorite and the items below can still appear.
                if (!df.isUploading() && ent != null) {
                    boolean isNonPreviewFile = f != null && f.getPreview() == null;
                    Log.i("chat_fragment",
                            "onCreateContextMenu: feedType={}, isNonPreviewFile={}",
                            feedType, isNonPreviewFile);

                    // Files without a preview get Reply only when
                    // enable_comment_on_non_preview_file is set.
                    if ((BooleanResourceCache.getInstance().isEnabled(
                            R.bool.enable_comment_on_non_preview_file) || !isNonPreviewFile)
                            && (flags != null && flags.canReply())) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }

                    if (isBookmarkEnabled) {
                        if (!isBookMarked) {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        } else {
                            menu.add(1, 116, 0,
                                getString(R.string.Remove_bookmark));
                        }
                    }
                }
                if (isFavoriteEnable) {
                    menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                // Only the first page is consulted. A feed with no pages passes null, which makes
                // url empty unless getUrl returns something for null.
                String url = LinkUtil.getUrl(f.getPages().size() > 0 ? (BinderPage) f.getPages().get(0) : null);
                if (!TextUtils.isEmpty(url)) {
                    menu.add(1, 115, 0, getString(R.string.copy_address));
                }

                // Among the file types, only type 7 gets a plain Copy item.
                if (feedType == 7) {
                    menu.add(1, 100, 0, getString(R.string.Copy));
                }
                if (flags != null && flags.canCopyTo()) {
                    menu.add(1, 117, 0, getString(R.string.Copy_to));
                }
                if (isShareFileEnabled && flags != null && flags.canShare()) {
                    menu.add(1, 113, 0, getString(R.string.Share));
                }
                if (presenter != null && presenter.isHidden() && isPresenterActive()) {
                    menu.add(1, 139, 0,
                        getString(R.string.Add_a_To_Do));
                }
                // Download is offered only when the first page has no URL, so Copy address and
                // Download never appear together.
                if (TextUtils.isEmpty(url) && isDownloadEnabled) {
                    menu.add(1, 114, 0, getString(R.string.Download));
                }

                // While the presenter is editing, Delete appears only if it is also paused.
                // Otherwise it depends on the active check and the file time limit alone. Both
                // paths use id 136.
                if (isPresenterActive() && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                    if (isWithinTimeLimit(f, fileDeleteExpireTime)) {
                        if (presenter != null && presenter.isEditing()) {
                            if (presenter != null && presenter.isPaused()) {
                                menu.add(1, 136, 0, getString(R.string.Delete));
                            }
                        } else {
                            menu.add(1, 136, 0, getString(R.string.Delete));
                        }
                    }
                }

                break;
            case 9:
                // A deleted meeting shows no menu.
                if (f.isMeetDeleted()) {
                    return;
                }
                if (flags != null && flags.canReply() && ent != null) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
                if (isShareFileEnabled) {
                    menu.add(1, 113, 0, getString(R.string.Share));
                }
                // Edit for a meeting depends on SessionUtils.canEdit, not on who posted the feed.
                if (isPresenterActive() && SessionUtils.canEdit(f.getMeet())) {
                    menu.add(1, 118, 0, getString(R.string.Edit));
                }
                break;
            case 22:
                SignatureFile sf = f.getSignatureFile();
                // Without a signature file there is nothing to act on, so no items are added.
                if (sf == null) {
                    return;
                }
                int status = sf.getStatus();
                // Status 40 gets only Reply. The block below covers statuses 0, 20, and 30 (the
                // last only for the user's own signature), so the two Reply additions never both
                // fire.
                if (status == 40 && ent != null
                        && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_comment_on_sign_file)
                        && flags != null && flags.canReply()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }

                if (status == 0 || status == 20 || (status == 30 && f.isMySignature())) {

                    if (ent != null) {
                        if (BooleanResourceCache.getInstance().isEnabled(
                                R.bool.enable_comment_on_sign_file) && flags != null && flags.canReply()) {
                            menu.add(1, 102, 0, getString(R.string.Reply));
                        }

                        if (isBookmarkEnabled) {
                            if (!isBookMarked) {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            } else {
                                menu.add(1, 116, 0,
                                    getString(R.string.Remove_bookmark));
                            }
                        }
                    }
                    // Status 0 never offers Favorite, even when favorites are enabled.
                    if (isFavoriteEnable && status != 0) {
                        menu.add(1, 110, 0,
                            getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark
                                : R.string.Bookmark));
                    }

                    // Unlike the other file cases, deleting a signature file requires the
                    // presenter to be both editing and paused. It also requires that the original
                    // file's creator is the current user and that its status is not 30.
                    SignatureFile creatorSf = f.getOriginalSignatureFile();
                    if (creatorSf.getStatus() != 30
                            && creatorSf.getCreator().isMyself()
                            && isPresenterActive()
                            && BooleanResourceCache.getInstance().isEnabled(
                                R.bool.enable_delete_binder_content)
                            && isWithinTimeLimit(f, fileDeleteExpireTime)
                            && presenter != null && presenter.isEditing()
                            && presenter != null && presenter.isPaused()) {
                        menu.add(1, 135, 0,
                            getString(R.string.Delete));
                    }
                }
                break;
            case 15:
                if (flags != null && flags.canReply()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
                if (isFavoriteEnable) {
                    menu.add(1, 110, 0, getString(f.isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                if (df.isMine() && isPresenterActive()) {
                    // Edit needs the related object's base comment to be non-blank. A missing ent
                    // suppresses Edit but not Delete.
                    if (ent != null && !CommentFormatter.isBlank((CommentEntry) ent.getBaseObject())
                            && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                        menu.add(1, 122, 0, getString(R.string.Edit));
                    }
                    if ((deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                            && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                        menu.add(1, 134, 0, getString(R.string.Delete));
                    }
                }
                break;
            case 2:
                // Deleted entries of this type get no items.
                if (!df.isDeleted()) {
                    if (isFavoriteEnable) {
                        menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    if (!CommentFormatter.isBlank(FeedMessages.getComment(f))) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (df.isMine() && isPresenterActive()) {
                        if (!CommentFormatter.isBlank(FeedMessages.getComment(f)) && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                            menu.add(1, 123, 0, getString(R.string.Edit));
                        }
                        if ((deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                                && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 124, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 25:
                if (!df.isDeleted()) {
                    if (isFavoriteEnable) {
                        menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    // Subtype 605 is treated as text and gets Copy, Edit, and Delete. Every other
                    // subtype is a file reference and returns after its own items.
                    if (f.getSubType() != 605) {
                        TodoReference refFile = f.getTodoReference();
                        // An empty reference list returns right away. Any Favorite item added
                        // above still stays in the menu.
                        if (refFile.isEmpty()) {
                            return;
                        }
                        menu.add(1, 128, 0, getString(R.string.Copy_to));

                        boolean canPreviewFile = true;
                        for (BaseEntity docPage : refFile.getEntities()) {
                            if (docPage instanceof BinderPage) {
                                canPreviewFile = LinkUtil.canPreview((BinderPage) docPage);
                            } else if (docPage instanceof Document2) {
                                canPreviewFile = LinkUtil.canPreview(((Document2) docPage).getFirstPage());
                            }

                            if (!canPreviewFile) {
                                break;
                            }
                        }
                        if (isShareFileEnabled) {
                            menu.add(1, 130, 0, getString(R.string.Share));
                        }

                        if (canPreviewFile && isDownloadEnabled) {
                            menu.add(1, 132, 0, getString(R.string.Download));
                        }

                        if (BooleanResourceCache.getInstance().isEnabled(
                                R.bool.enable_delete_binder_content)) {
                            // A file attached to a completed to-do can never be deleted. After
                            // that, editing requires paused, and otherwise the presenter must be
                            // active.
                            boolean canDeleteFile = !f.getTodoItem().isCompleted()
                                    && isWithinTimeLimit(f, fileDeleteExpireTime);
                            if (canDeleteFile) {
                                if (presenter != null && presenter.isEditing()) {
                                    canDeleteFile = presenter.isPaused();
                                } else {
                                    canDeleteFile = isPresenterActive();
                                }
                                if (canDeleteFile) {
                                    menu.add(1, 127, 0, getString(R.string.Delete));
                                }
                            }
                        }
                        return;
                    }
                    if (!CommentFormatter.isBlank(FeedMessages.getComment(f))) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (df.isMine() && isPresenterActive()) {
                        if (!CommentFormatter.isBlank(FeedMessages.getComment(f)) && (modifyExpireTime == -1 || (System.currentTimeMillis() - f.getCreatedTime()) <= modifyExpireTime)) {
                            menu.add(1, 125, 0, getString(R.string.Edit));
                        }
                        if ((deleteExpireTime == -1 || (System.currentTimeMillis() - df.getFeed().getCreatedTime()) <= deleteExpireTime)
                                && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                            menu.add(1, 126, 0, getString(R.string.Delete));
                        }
                    }
                }
                break;
            case 27:
                if (!df.isDeleted()) {
                    int itemSubType = df.getFeed().getSubType();
                    if (ent != null) {
                        // Reply is offered for subtypes 740 and 627, but Bookmark and Delete only
                        // for 740. Delete is further limited to uncompleted items.
                        if ((itemSubType == 740 || itemSubType == 627) && flags != null && flags.canReply()) {
                            menu.add(1, 102, 0, getString(R.string.Reply));
                        }
                        if (isFavoriteEnable) {
                            menu.add(1, 110, 0, getString(df.getFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                        }
                        if (itemSubType == 740) {
                            if (isBookmarkEnabled) {
                                if (isBookMarked) {
                                    menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                                } else {
                                    menu.add(1, 112, 0, getString(R.string.Bookmark));
                                }
                            }
                            if (!ent.isCompleted() && isPresenterActive()
                                    && BooleanResourceCache.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                menu.add(1, 137, 0, getString(R.string.Delete));
                            }
                        }
                    }
                }
                break;
            case 29:
            case 31:
                // Types 29 and 31 offer only Reply, and only when the filter allows replying.
                if (flags != null && flags.canReply()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
                break;
            // Feed types not listed here get no items beyond what super added.
            default:
                break;
            }
        }
    };

}
