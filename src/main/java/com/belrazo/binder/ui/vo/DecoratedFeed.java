/*
 * Wraps a Feed and, once in the constructor, derives from it an integer view type that display
 * code switches on, plus a pending flag for file-like pages. resolveType takes the view type from
 * the feed's own type; feeds of type 200 and 201 go on to a second pass that inspects the attached
 * page and file. Other queries read the feed's file status, comment media and meet membership on
 * demand, and the signature info parsed from a comment is cached between calls. Equality and
 * hashing defer to the wrapped feed, so wrappers of equal feeds are equal whatever their view
 * types.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.core.data.SignatureInfo;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.FileNameUtil;
import com.belrazo.sdk.R;

import ezvcard.VCard;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DecoratedFeed {
    private Feed feed;
    /**
     * View type computed by resolveType; it is public and writable, and create overwrites it after
     * construction.
     */
    public int type;
    private Object tag = null;
    /**
     * Set only in the last step of resolveType, for typed pages, standard files and the generic
     * page case; isDraft combines it with isPrivate.
     */
    private boolean pending = false;
    private boolean selected = false;

    private VCard vCard;

    /**
     * resolveType runs only here, so the view type reflects the feed as it was when wrapped, and
     * later changes to the feed do not update it.
     */
    public DecoratedFeed(Feed feed) {
        this.feed = feed;
        resolveType();
    }

    /**
     * Only feeds of type 200 or 201 that have a page report the page's own type. Everything else,
     * including a null feed, counts as 1.
     */
    private int getFeedType(Feed feed) {
        if (feed == null)
            return 1;

        if (200 == feed.getType() || 201 == feed.getType()) {
            BinderPage page = feed.getPage();
            if (page != null) {
                return page.getPageType();
            }
        }

        return 1;
    }

    private boolean isType60(Feed feed) {
        return getFeedType(feed) == 60;
    }

    /**
     * True when the feed carries a comment with media; resolveType uses this to give feed type 102
     * the view type 0.
     */
    private boolean hasSignaturePdf() {
        if (feed == null)
            return false;
        CommentEntry entry = feed.getCommentEntry();
        return entry != null && entry.hasMedia();
    }

    /**
     * Reached from needsAction only after hasValidFile succeeded, so the no-file defaults in the
     * three checks below do not affect that path.
     */
    private boolean isUnsupported() {
        return isLocked() || isReadOnly() || isArchive();
    }

    private boolean isLocked() {
        if (!hasValidFile())
            return false;
        return getFeed().getFile().getStatus() == 40;
    }

    private boolean isReadOnly() {
        if (!hasValidFile())
            return true;
        return getFeed().getFile().getStatus() == 30;
    }

    private boolean hasPendingFile() {
        return feed != null && feed.isPending();
    }

    private boolean isArchive() {
        if (!hasValidFile())
            return true;
        // Any name containing ".zip", in any letter case, counts as an archive whatever its
        // status.
        if (getFeed().getFile().getName().toLowerCase().indexOf(".zip") != -1)
            return true;
        return getFeed().getFile().getStatus() == 50;
    }

    /**
     * Without a valid file, a feed is viewable unless it is a draft. With one, statuses 10, 20, 30
     * and 40 are viewable and any other status, 50 included, is not.
     */
    private boolean isViewable() {
        if (!hasValidFile()) {
            return !isDraft();
        }
        int status = getFeed().getFile().getStatus();
        return status == 10 || status == 20 || status == 30 || status == 40;
    }

    private boolean isPrivate() {
        return feed != null && !feed.isPlaceholder();
    }

    // Maps the feed's type to the view type used for display.
    private void resolveType() {
        // Stays -1 when the feed is null, or when the default case finds no meet.
        type = -1;
        if (feed == null)
            return;
        switch (feed.getType()) {
            case 100:
                // When the chat-beginning flag is off, case 100 has no return and falls into case
                // 101, so it gets view type 3 like 101.
                if (BooleanResourceCache.getInstance().getBoolean(R.bool.enable_chat_beginning)) {
                    type = 14;
                    return;
                }
            case 101:
                type = 3;
                return;
            case 102:
                // A pending upload wins over signature media: 24 first, then 0 with media, else 1.
                if (hasPendingFile()) {
                    type = 24;
                } else if (hasSignaturePdf()) {
                    type = 0;
                } else {
                    type = 1;
                }
                return;
            case 104:
            case 250:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 1202:
            case 703:
            case 701:
            case 1201:
            case 1221:
            case 742:
            case 805:
                type = 3;
                return;
            case 230:
                type = 6;
                return;
            case 240:
                type = 26;
                return;
            case 260:
                // A scheduled meet gives 15, a started one gives 24, and any other meet gives 2.
                if (this.feed.isMeetScheduled()) {
                    type = 15;
                } else if (this.feed.isMeetStarted())
                    type = 24;
                else
                    type = 2;
                return;
            case 300:
                type = 10;
                return;
            case 270:
                type = 3;
                return;
            case 271:
            case 272:
                type = 18;
                return;
            case 600:
            case 601:
            case 602:
            case 604:
                type = 11;
                return;
            case 603:
                type = 3;
                return;
            case 608:
                type = 11;
                return;
            case 610:
                type = 18;
                return;
            case 623:
                type = 18;
                return;
            case 606:
                if (this.feed.isPersonal()) {
                    type = 3;
                } else {
                    type = 25;
                }
                return;
            case 624:
            case 625:
            case 626:
            case 627:
                type = 27;
                return;
            case 628:
                type = 3;
                return;
            case 609:
                type = 11;
                return;
            case 630:
                type = 24;
                return;
            case 605:
                type = 25;
                return;
            case 640:
            case 641:
            case 642:
                type = 24;
                return;
            case 635:
            case 636:
            case 637:
                type = 24;
                return;
            case 645:
            case 646:
            case 647:
                type = 24;
                return;
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 740:
            case 780:
            case 781:
                type = 27;
                return;
            case 632:
                type = 24;
                return;
            case 700:
            case 702:
                type = 18;
                return;
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                type = 24;
                return;
            case 900:
                type = 17;
                return;
            case 1000:
            case 1010:
                type = 19;
                return;
            case 1100:
                type = 20;
                return;
            case 1110:
                type = 21;
                return;
            case 1222:
                type = 31;
                return;
            case 1225:
                type = 31;
                return;
            case 1227:
                type = 31;
                return;
            case 1200:
                // A signature file with status 30 shows as 3 until the feed is completed; every
                // other signature state, including a missing file, shows as 22.
                SignatureFile signatureFile = this.feed.getSignatureFile();
                if (signatureFile != null && signatureFile.getStatus() == 30) {
                    if (!this.feed.isCompleted()) {
                        type = 3;
                    } else {
                        type = 22;
                    }
                } else {
                    type = 22;
                }
                return;
            case 1210:
            case 1211:
                type = 23;
                return;
            case 1220:
                type = 29;
                return;
            // Only these two types break out of the switch to reach the page checks below; every
            // other case returns inside it.
            case 200:
            case 201:
                break;
            default:
                // Unlisted types get a view type only when they carry a meet: 30 if the current
                // user is an active non-editor member, else 9.
                if (feed.hasMeet()) {
                    if (hasActiveMeetingMember(feed)) {
                        type = 30;
                    } else {
                        type = 9;
                    }
                }
                return;
        }

        if (feed.getType() == 200 || feed.getType() == 201) {
            // A message of kind 6 in a page feed shows as 3 before any page or file inspection.
            if (FeedMessages.getMessageType(feed) == 6) {
                type = 3;
                return;
            }
        }

        // The checks run in order and the first match wins: typed page 5, standard file 28, page
        // type 60 gives 7, page type 20 gives 12, and anything else 8. Only 5, 28 and 8 set
        // pending. For example, a 201 feed whose page has type 60 and is neither typed nor a
        // standard file gets 7, and pending stays false.
        BinderPage page = feed.getPage();
        if (page != null && page.isTypedPage()) {
            type = 5;
            pending = true;
        } else if (FeedMessages.isStandardFile(feed)) {
            type = 28;
            pending = true;
        } else if (isType60(feed)) {
            type = 7;
        } else if (isType20(feed)) {
            type = 12;
        } else {
            type = 8;
            pending = true;
        }
    }

    /**
     * @return the feed type
     */
    public int getType() {
        return type;
    }

    public Feed getFeed() {
        return feed;
    }

    /**
     * @return the tag
     */
    public Object getTag() {
        return tag;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || DecoratedFeed.class != obj.getClass())
            return false;
        DecoratedFeed other = (DecoratedFeed) obj;
        return feed.equals(other.feed);
    }

    /**
     * Parses the signature info once and reuses it while the comment still has media; when the
     * media is gone the cache is cleared, so a later call parses afresh.
     */
    public SignatureInfo getSignatureInfo() {
        CommentEntry entry = FeedMessages.getComment(getFeed());
        if (entry != null && entry.hasMedia()) {
            if (cachedInfo == null) {
                cachedInfo = SignatureInfo.fromComment(entry);
            }
        } else {
            cachedInfo = null;
        }
        return cachedInfo;
    }

    /**
     * A file counts as valid only when it is present and its id is non-empty.
     */
    public boolean hasValidFile() {
        BaseEntity file = getFeed().getFile();
        return file != null && (file == null || !StringUtils.isEmpty(file.getId()));
    }

    /**
     * Tied to view type 1, which resolveType gives to feed type 102 when there is no pending file
     * and no signature media.
     */
    public boolean isPlaceholder() {
        return type == 1;
    }

    private SignatureInfo cachedInfo;

    public VCard getVCard() {
        return vCard;
    }

    public void setVCard(VCard vCard) {
        this.vCard = vCard;
    }

    @Override
    public int hashCode() {
        return feed.hashCode();
    }

    /**
     * Types 603, 742 and 628 mark the feed invalid, although resolveType still maps them to view
     * type 3.
     */
    public boolean isInvalid() {
        return feed == null || feed.getType() == 603 || feed.getType() == 742
                || feed.getType() == 628;
    }

    /**
     * A file with an empty name, or with an extension FileNameUtil does not support, counts as
     * unsupported; a feed without a file does not.
     */
    public boolean hasUnsupportedName() {
        BinderFile file = feed.getFile();
        if (file != null) {
            String name = file.getName();
            String suffix = null;
            if (!TextUtils.isEmpty(name)) {
                suffix = FileNameUtil.getExtension(name).toLowerCase();
            }
            return suffix == null || !FileNameUtil.isSupportedExtension(suffix);
        }
        return false;
    }

    /**
     * A draft needs both the pending flag from resolveType and a feed that is not a placeholder.
     */
    public boolean isDraft() {
        return pending && isPrivate();
    }

    public boolean isHidden() {
        return feed != null && feed.isArchived();
    }

    /**
     * Feed placeholders always need action. Without a valid file the answer follows isViewable;
     * with one it is true when the file is locked (40), read-only (30), archived (50) or a zip.
     */
    public boolean needsAction() {
        if (getFeed().isPlaceholder()) {
            return true;
        }
        if (!hasValidFile()) {
            return isViewable();
        }
        return isUnsupported();
    }

    /**
     * Only statuses 10 and 20 allow preview, a narrower set than isViewable accepts.
     */
    public boolean isPreviewable() {
        BinderFile file = getFeed().getFile();
        if (file == null) {
            return false;
        }
        int status = getFeed().getFile().getStatus();
        return status == 20 || status == 10;
    }

    public void setChecked(boolean isChecked) {
        switch (type) {
            case 3:
            case 5:
                break;
            default:
                break;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DecoratedFeed{");
        sb.append("mFeed=").append(feed);
        sb.append(", mType=").append(type);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Requires feed type 803 and a meet that is not archived, then scans the meet board's members
     * for the current user with status 10 and no editor access. A missing meet, board or member
     * list gives false.
     */
    public static boolean hasActiveMeetingMember(Feed f) {
        if (f.hasMeet() && !f.isArchived() && f.getType() == 803) {
            UserBoard m = f.getMeet();
            if (m != null) {
                Board b = m.getBinder();
                if (b != null) {
                    List<BoardUser> list = b.getMembers();
                    if (list != null) {
                        for (BoardUser n : list) {
                            if (n.isMyself() && !n.isEditorAccess() && n.getStatus() == 10) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isType20(Feed feed) {
        return getFeedType(feed) == 20;
    }

    public boolean isMine() {
        return feed != null && feed.getActor().isMyself();
    }

    public boolean isDeleted() {
        return feed != null && feed.isDeleted();
    }

    /**
     * Upload state 10 counts as uploading.
     */
    public boolean isUploading() {
        return feed != null && feed.getUploadState() == 10;
    }

    public boolean isFlowItem() {
        return feed != null && feed.isFlowFeed();
    }

    public static DecoratedFeed wrap(Feed feed) {
        return new DecoratedFeed(feed);
    }

    /**
     * Returns the raw feed type, or 0 for a null feed, unlike getType, which returns the computed
     * view type.
     */
    public int getFeedKind() {
        if (feed == null) {
            return 0;
        }
        return feed.getType();
    }

    /**
     * The constructor still runs resolveType, so pending keeps the value derived from the feed
     * while the view type is replaced by the given one.
     */
    public static DecoratedFeed create(Feed feed, int type) {
        DecoratedFeed model = new DecoratedFeed(feed);
        model.type = type;
        return model;
    }

    /**
     * A null list gives an empty list; each feed, null included, is wrapped in order.
     */
    public static List<DecoratedFeed> wrapAll(List<Feed> feeds) {
        List<DecoratedFeed> list = new ArrayList<>();
        if (feeds != null) {
            for (Feed feed : feeds) {
                list.add(wrap(feed));
            }
        }
        return list;
    }
}
