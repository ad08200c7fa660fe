/*
 * Binds one row of a flow (activity feed) list. The constructor looks up whichever child views the
 * inflated layout has and wires their click and long-click listeners. bind(position) fetches a
 * DecoratedFeed from FlowDataSource and switches on FlowDataSource.getFeedType to pick a bind
 * method. Most of these methods go through bindActor to fill the avatar and name, then fill text,
 * icons and state views. Any view may be missing from a layout, so each one is null-checked before
 * use. Clicks on the attachment name and play button reach ItemActionListener through the
 * DecoratedFeed that bind stores as a view tag, while a click on the play layout starts the
 * meeting recording directly.
 */
package com.belrazo.binder.ui.flow;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureSignee;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.util.AttachmentUtils;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ExternalUtils;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.FolderNames;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TransactionUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One holder class serves several row layouts, so a field stays null whenever its id is absent
 * from the inflated layout; every use below checks for that.
 */
public class FlowItemViewHolder extends BaseViewHolder implements View.OnClickListener {

    private final static String TAG = FlowItemViewHolder.class.getSimpleName();
    private NameAndTimeTextView nameAndTime;
    private MXAvatarImageView avatar;
    private ImageView externalIndicator;
    private TextView actorName;
    private TextView dateTime;
    private FlexibleRichTextView comment;
    private ImageView playButton;
    private ImageView operationIcon;
    private TextView info;
    private ProgressBar sendingProgress;
    private TextView attachmentName;
    private TextView deleteInfo;
    /**
     * May be null; onClick checks it before forwarding play and attachment-name clicks.
     */
    private ItemActionListener actionListener;
    private FlowDataSource dataSource;
    /**
     * Zero means no limit was configured: bindComment and bindEditableComment call setMaxLines
     * only when this is nonzero, so the comment view keeps its current setting.
     */
    private int maxLines;
    /**
     * Null means keep the comment view's current ellipsize mode; the comment bind methods apply it
     * only when it is non-null.
     */
    private TextUtils.TruncateAt ellipsize;
    private TextView subInfo;
    private LinearLayout playLayout;
    private ImageView attachmentIcon;
    /**
     * The row whose position equals this value gets the highlight background in bind, but the
     * value 0 turns highlighting off. For example, 5 highlights row 5, while 0 highlights no row
     * at all, not even row 0.
     */
    private int selectedPosition = 0;
    /**
     * Created for every holder; bindAttachment hands it the whole DecoratedFeed so it can fill the
     * attachment part of the row.
     */
    public AttachmentView detailView;

    /**
     * isReadonly is passed inverted to the base holder and also skips the long-press forwarding on
     * the attachment name and the play-layout click. The attachment-name and play-button click
     * listeners are registered in both modes.
     */
    public FlowItemViewHolder(final View itemView, ItemActionListener actionListener, FlowDataSource dataSource, int viewType, int selectedPosition, boolean isReadonly) {
        super(itemView, !isReadonly);
        this.actionListener = actionListener;
        this.dataSource = dataSource;
        nameAndTime = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);
        avatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        actorName = (TextView) itemView.findViewById(R.id.tv_actor_name);
        dateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
        comment = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar) itemView.findViewById(R.id.pb_sending);
        detailView = new AttachmentView(itemView);
        operationIcon = itemView.findViewById(R.id.iv_operation);
        info = itemView.findViewById(R.id.tv_info);
        subInfo = itemView.findViewById(R.id.tv_sub_info);
        deleteInfo = itemView.findViewById(R.id.tv_delete_info);
        attachmentIcon = itemView.findViewById(R.id.iv_attachment);
        attachmentName = (TextView) itemView.findViewById(R.id.tv_attachment_name);
        if (attachmentName != null) {
            attachmentName.setOnClickListener(this);
        }
        playLayout = itemView.findViewById(R.id.btn_play_layout);
        this.selectedPosition = selectedPosition;
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (!isReadonly) {
            if (attachmentName != null) {
                // Forwarding to itemView makes a long press on the name act like a long press on
                // the row, and returning true keeps the name view from running its own long-click
                // handling.
                attachmentName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemView.performLongClick();
                        return true;
                    }
                });
            }
            if (playLayout != null) {
                playLayout.setOnClickListener(this);
            }
        }

        if (comment != null) {
            // Colors and button style are the same for every row, so they are set once here rather
            // than on each bind.
            comment.setTextColor(BinderSdkManager.getColor(R.color.flow_text_color_1));
            comment.setLinkTextColor(BinderSdkManager.getColor(R.color.mxColorPrimary));
            comment.setButtonStyle(FlexibleRichTextView.DEFAULT_BUTTON_STYLE);
            comment.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
                @Override
                public void onElementClick(BBCodeElement node) {
                    // do nothing
                }

                @Override
                public void onImageClick(ImageView v) {
                    // Expects the tapped image's tag to hold its URI as a String; an empty or
                    // missing tag does nothing.
                    String uri = (String) v.getTag();
                    if (!TextUtils.isEmpty(uri)) {
                        URL url = null;
                        try {
                            url = new URL(uri);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        NavigationUtils.openUrl(BinderSdkManager.getAppContext(), url);
                    }
                }

                @Override
                public void onViewClick(View view) {
                    // do nothing
                }

                @Override
                public void onViewTouch(View view) {
                    // do nothing
                }

                @Override
                public boolean onViewLongClick(View view) {
                    // Long presses on views embedded in the rich text are passed to the row as
                    // well, so the row's long-press behavior also works over rendered content.
                    itemView.performLongClick();
                    return true;
                }
            });
            comment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemView.performLongClick();
                    return true;
                }
            });
        }
    }

    @Override
    public void bind(int position) {
        // Holders are recycled, so the else branch must clear the background; without it a reused
        // holder would keep the highlight on the wrong row.
        if (position == selectedPosition && selectedPosition != 0) {
            itemView.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }

        DecoratedFeed decoratedFeed = dataSource.getItem(position);

        if (attachmentName != null) {
            // The tag is set before the null-feed check, so onClick can still read a DecoratedFeed
            // from the attachment name even for a row without a Feed.
            attachmentName.setTag(decoratedFeed);
        }

        Feed feed = decoratedFeed.getFeed();
        // A row without a Feed stops here after its background and tag are set, and the remaining
        // views are left as they are.
        if (feed == null) {
            return;
        }

        bindDateTime(feed.getCreatedTime());

        // This resets the color on every bind because bindSystemInfo recolors info black or with
        // the danger color. A recycled holder bound by bindInfo would otherwise keep that color,
        // since bindInfo sets no color of its own.
        if (info != null) {
            info.setTextColor(BinderSdkManager.getColor(R.color.flow_text_color_1));
        }

        if (nameAndTime != null) {
            String name = FeedMessages.getActorName(feed);
            nameAndTime.setNameAndTime(name, DateFormatUtil.formatTime(feed.getCreatedTime()));
        }

        // item kind as reported by the data source
        int activityType = FlowDataSource.getFeedType(feed);
        // 102 and 107 render comment text from different sources, 103 binds the attachment view,
        // and 104 and 106 go through bindStatus (106 after setting info text). 105 renders system
        // info. Any other value leaves only the date and name/time views filled.
        switch (activityType) {
            case 102:
                bindEditableComment(feed, FeedMessages.getComment(feed));
                break;
            case 103:
                bindAttachment(decoratedFeed);
                break;
            case 104:
                bindStatus(feed);
                break;
            case 105:
                // Play layout and sub info are hidden first, and bindSystemInfo shows them again
                // only for type 804 or a declined signature, so recycled rows do not keep them
                // visible. The tag is what onClick reads for btn_play_layout.
                if (playLayout != null) {
                    playLayout.setVisibility(View.GONE);
                    playLayout.setTag(decoratedFeed);
                }
                if (subInfo != null) {
                    subInfo.setVisibility(View.GONE);
                }
                bindSystemInfo(feed);
                break;
            case 106:
                bindInfo(feed);
                break;
            case 107:
                bindComment(feed);
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        //do nothing
    }

    /**
     * A long press opens the list's context menu for this row (the holder's base consumes it).
     */
    @Override
    public void onItemSecondaryClick(View v, int position) {
        itemView.showContextMenu();
    }

    /**
     * The text comes from TransactionUtils.getTransactionText, unlike bindEditableComment, which
     * formats a CommentEntry.
     */
    private void bindComment(Feed feed) {
        bindActor(feed);

        if (comment != null) {
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }

            String content = TransactionUtils.getTransactionText(feed);
            comment.setText(content);
        }
    }

    /**
     * When commentEntry is null, only the actor views are updated and the comment view keeps its
     * previous text.
     */
    private void bindEditableComment(Feed feed, CommentEntry commentEntry) {
        bindActor(feed);

        if (comment != null && commentEntry != null) {
            if (maxLines != 0) {
                comment.setMaxLines(maxLines);
            }
            if (ellipsize != null) {
                comment.setEllipsize(ellipsize);
            }
            String content = CommentFormatter.format(commentEntry).toString();

            // For a modified entry, a fixed marker is appended to the end of the formatted text
            // before it is handed to the rich text view.
            if (commentEntry.isModified()) {
                content += "~!@#_EDIT_TAG_~!@#";
            }
            comment.setText(content);
        }
    }

    /**
     * Shared by the comment, attachment and status paths. A null actor still runs every step: the
     * avatar gets a null URL, and the external check and display name are asked about the null
     * actor.
     */
    private void bindActor(Feed feed) {
        BoardUser actor = feed.getActor();
        String actorIconUrl = null;
        if (actor != null) {
            actorIconUrl = actor.getAvatarPath();
        }

        if (externalIndicator != null) {
            externalIndicator.setVisibility(ExternalUtils.isExternal(actor) ? View.VISIBLE : View.GONE);
        }
        if (avatar != null) {
            avatar.setAvatar(actorIconUrl, DisplayNames.getDisplayName(actor));
        }
        if (actorName != null) {
            String actorName = FeedMessages.getActorName(feed);
            this.actorName.setText(actorName);
        }
    }

    /**
     * Writes the formatted creation time into the separate date view when the layout has one; the
     * combined name/time view is filled in bind.
     */
    private void bindDateTime(long timestamp) {
        if (dateTime != null) {
            dateTime.setText(DateFormatUtil.formatTime(timestamp));
        }
    }

    /**
     * Fills the actor views, then passes the full DecoratedFeed to detailView, which does the
     * attachment-specific binding.
     */
    private void bindAttachment(DecoratedFeed decoratedFeed) {
        Feed feed = decoratedFeed.getFeed();
        bindActor(feed);

        if (detailView != null) {
            detailView.bind(decoratedFeed);
        }
    }

    /**
     * Sets the activity message as plain text, then reuses bindStatus for the actor, the
     * referenced item's name, the sending state and the deleted state.
     */
    private void bindInfo(Feed feed) {
        if (feed == null) {
            return;
        }
        String text = TransactionUtils.getActivityMessage(feed);

        if (info != null) {
            info.setText(text);
        }

        bindStatus(feed);
    }

    /**
     * Sets the actor, the referenced item's name, and either the committed or sending state, then
     * shows or hides the deleted styling. The referenced item is a to-do or a file depending on
     * the feed type.
     */
    private void bindStatus(Feed feed) {
        bindActor(feed);

        BaseEntity reference;
        boolean isDeleted = false;
        // 606 refers to a to-do, all other types to a file
        if (feed.getType() == 606) {
            TodoReference todoReference = feed.getTodoReference();
            reference = todoReference;
            // The deleted flag is read only when a reference exists, so a missing reference counts
            // as not deleted.
            if (reference != null) {
                isDeleted = todoReference.isDeleted();
            }
        } else {
            ReferenceFileList referenceFile = feed.getReferenceFile();
            reference = referenceFile;
            if (reference != null) {
                isDeleted = referenceFile.isFileDeleted();
            }
        }
        if (reference != null) {
            String name = null;
            if (reference instanceof ReferenceFileList) {
                name = AttachmentUtils.getFileName((ReferenceFileList) reference);
            } else if (reference instanceof TodoReference) {
                name = AttachmentUtils.getName((TodoReference) reference);
            }
            // The name view is written only for a non-empty name, so an empty name leaves the text
            // already in the view.
            if (attachmentName != null && !TextUtils.isEmpty(name)) {
                attachmentName.setText(name);
            }
        }

        // A committed feed shows the attachment icon, while an uncommitted one shows the sending
        // spinner instead; both branches set both views so recycled rows end in a consistent
        // state.
        if (feed.isCommitted()) {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        } else {
            if (attachmentIcon != null) {
                attachmentIcon.setVisibility(View.GONE);
            }
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
        }

        // A deleted reference gets grey name text and the delete notice; otherwise the notice is
        // hidden and the name uses the branding color.
        if (isDeleted) {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.VISIBLE);
            }
            if (attachmentName != null) {
                attachmentName.setTextColor(BinderSdkManager.getColor(R.color.mxGrey20));
            }
        } else {
            if (deleteInfo != null) {
                deleteInfo.setVisibility(View.GONE);
            }
            if (attachmentName != null) {
                attachmentName.setTextColor(BrandingManager.getInstance().getBrandingColor2());
            }
            // setForceDarkAllowed exists only from API 29 (Q). Turning it off keeps the system's
            // forced dark mode from altering the branding color of the name.
            if (attachmentName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                attachmentName.setForceDarkAllowed(false);
            }
        }
    }

    /**
     * Sets the operation icon, resets info to black, applies type-specific changes, and finally
     * writes the activity message, interpreted as HTML.
     */
    private void bindSystemInfo(Feed feed) {
        if (feed == null) {
            return;
        }
        bindIcon(feed);
        if (info != null) {
            info.setTextColor(BinderSdkManager.getColor(R.color.color_black));
        }
        switch (feed.getType()) {
            // Types 623 and 610 override the default black text with the danger color.
            case 623:
            case 610:
                if (info != null) {
                    info.setTextColor(BinderSdkManager.getColor(R.color.mxColorDanger));
                }
                break;
            case 1200:
                SignatureFile signatureFile = feed.getSignatureFile();
                if (signatureFile == null) {
                    // Without a SignatureFile, the method returns here before the activity message
                    // is written into info.
                    return;
                }
                // status 40: the signature was declined
                if (signatureFile.getStatus() == 40) {
                    Feed declineFeed = feed;
                    SignatureSignee signee = declineFeed.getSignee();
                    // A declined signee's reason is shown wrapped in double quotes; for example
                    // the reason Too late is displayed as "Too late". An empty reason hides sub
                    // info again.
                    if (subInfo != null && signee != null) {
                        String reason = signee.getDeclineReason();
                        if (!TextUtils.isEmpty(reason)) {
                            subInfo.setText("\"" + reason + "\"");
                            subInfo.setVisibility(View.VISIBLE);
                        } else {
                            subInfo.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 804:
                // Shows the play layout that bind hid for type 105, so only this type displays the
                // recording button.
                if (playLayout != null) {
                    playLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        String text = TransactionUtils.getActivityMessage(feed);
        if (info != null) {
            // Unlike bindInfo, the message is parsed with Html.fromHtml, so any markup in it is
            // rendered instead of shown as text.
            info.setText(Html.fromHtml(text));
        }
    }

    /**
     * Maps the feed type to a drawable and tells whether it gets the branding tint. Types without
     * a mapping yield 0, and the icon view is then left untouched.
     */
    private void bindIcon(Feed feed) {
        int iconRes = 0;
        boolean needBranding = false;
        switch (feed.getType()) {
            case 104:
            case 262:
            case 638:
                iconRes = R.drawable.ic_delete_msg;
                break;

            case 230:
            case 271:
                iconRes = R.drawable.ic_annotation;
                break;

            case 240:
            case 270:
            case 1202:
            case 602:
            case 780:
            case 781:
                iconRes = R.drawable.ic_flow_modify;
                needBranding = true;
                break;

            case 604:
            case 624:
                iconRes = R.drawable.ic_user_s;
                needBranding = true;
                break;

            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                iconRes = R.drawable.ic_flow_remove_attachment;
                break;

            case 607:
            case 610:
            case 622:
            case 623:
                iconRes = R.drawable.ic_calendar;
                break;

            case 608:
            case 625:
                iconRes = R.drawable.ic_flow_todo_completed;
                needBranding = true;
                break;

            case 609:
            case 626:
                iconRes = R.drawable.ic_flow_todo_reopened;
                needBranding = true;
                break;

            case 627:
                iconRes = R.drawable.ic_flow_enable;
                break;

            case 628:
                iconRes = R.drawable.ic_flow_disable;
                break;

            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
            case 680:
            case 681:
            case 682:
            case 684:
            case 687:
            case 690:
            case 691:
            case 692:
            case 694:
            case 697:
            case 710:
            case 711:
            case 712:
            case 714:
            case 717:
                iconRes = R.drawable.ic_check_list;
                break;

            case 800:
            case 802:
                iconRes = R.drawable.ic_flow_start_meeting;
                break;

            case 801:
                iconRes = R.drawable.ic_flow_reschedule_meeting;
                break;

            case 803:
                iconRes = R.drawable.ic_flow_end_meeting;
                break;

            case 804:
                iconRes = R.drawable.ic_flow_meeting_recording;
                break;

            case 805:
                iconRes = R.drawable.ic_flow_canceled_meet;
                break;

            case 806:
                iconRes = R.drawable.ic_flow_rename_meeting;
                break;

            case 1200:
                SignatureFile signatureFile = feed.getSignatureFile();
                // A missing SignatureFile falls through to the signed icon; only status 40 gives
                // the declined icon.
                if (signatureFile != null && signatureFile.getStatus() == 40) {
                    iconRes = R.drawable.ic_flow_declined;
                } else {
                    iconRes = R.drawable.ic_flow_signed;
                }
                break;
            default:
                iconRes = 0;
                break;
        }
        // With iconRes 0, neither the image nor the color filter is changed, so a recycled icon
        // view keeps its previous drawable and tint.
        if (operationIcon != null && iconRes != 0) {
            operationIcon.setImageResource(iconRes);
            if (operationIcon != null) {
                // Passing null clears any tint left from a previous binding when this icon is not
                // branded.
                operationIcon.setColorFilter(needBranding ? BrandingManager.getInstance().getBrandingColorFilter() : null);
            }
            // 800..806 are meeting events
            boolean isMeetEvent = feed.getType() >= 800 && feed.getType() <= 806;
            if (operationIcon != null && isMeetEvent) {
                operationIcon.setColorFilter(BrandingManager.getInstance().getMeetColorFilter());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is a DecoratedFeed only on views that bind tagged; otherwise the listener
        // receives null.
        DecoratedFeed decoratedFeed = null;
        Object tag = v.getTag();

        if (tag instanceof DecoratedFeed) {
            decoratedFeed = (DecoratedFeed) tag;
        }

        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            if (actionListener != null) {
                actionListener.onPlayClick(v, decoratedFeed);
            }
        } else if (id == R.id.tv_attachment_name) {
            if (actionListener != null) {
                actionListener.onAttachmentNameClick(v, decoratedFeed);
            }
        } else if (id == R.id.btn_play_layout) {
            // Unlike the other two branches, this click is handled inside the holder rather than
            // forwarded to actionListener.
            playMeetRecording(decoratedFeed.getFeed().getMeet());
        }
    }

    /**
     * Stored only; it takes effect on the next bind of a comment row.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Like setMaxLines, this is applied on the next comment bind, and only when non-null.
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
    }

    /**
     * Walks from the meeting board to its recording file and then to the file's URL, logging and
     * stopping at the first null along the way. Only a non-null URL is passed to
     * NavigationUtils.playRecording.
     */
    private void playMeetRecording(UserBoard meetBoard) {
        if (meetBoard == null) {
            Log.e(TAG, "PLAY_MEET_RECORDING, meetBoard is null");
            return;
        }

        BinderFile recording = meetBoard.getMeetRecordResource();
        if (recording == null) {
            Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
            return;
        }

        String uri = recording.getUrl();
        if (uri == null) {
            Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
            return;
        }
        NavigationUtils.playRecording(BinderSdkManager.getAppContext(), uri);
    }

    /**
     * Receives clicks on the play button and the attachment name, each with the DecoratedFeed
     * tagged on the clicked view, or null when there is no tag.
     */
    public interface ItemActionListener {
        void onPlayClick(View v, DecoratedFeed decoratedFeed);

        void onAttachmentNameClick(View v, DecoratedFeed decoratedFeed);
    }
}
