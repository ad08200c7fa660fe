/*
 * Binds one meet, held as a UserBoard entity, into a details card and routes the card's clicks to
 * a MeetActionListener. bindItem hands the entity to bindMeet, which fills title, creation time,
 * agenda, schedule and recurrence, link and action buttons in that order. bindActions sets integer
 * tags on the two action buttons, and onClick reads those tags back to choose the listener call.
 * Creator, recordings and participant avatars are filled by separate calls from outside; avatars
 * are drawn in a posted runnable that resets the shared avatarCount before adding views.
 */
package com.belrazo.binder.ui.flow.meet;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.ProviderHolder;
import com.belrazo.binder.ui.branding.widget.BrandedTextView;
import com.belrazo.binder.ui.flow.BaseFlowView;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.PageState;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import util.time.format.DurationFormatter;

import java.net.URLDecoder;
import java.util.List;

public class MeetViewHolder extends BaseFlowView<UserBoard> implements View.OnClickListener {
    private static final String TAG = MeetViewHolder.class.getSimpleName();
    private final MeetActionListener actionListener;
    private TextView meetTitleView;
    private TextView dateTimeView;
    private TextView actorNameView;
    private RelativeLayout agendaInfoLayout;
    private ExpandableTextView agendaView;

    private TextView meetDateView;
    private TextView repeatView;
    private TextView urlLinkView;
    private ImageView shareLinkView;
    private final RelativeLayout recordLayout;
    private final LinearLayout recordsContainer;
    private Button action1Button;
    private Button action2Button;
    private Button deleteButton;
    private LinearLayout attachmentContainer;


    private RelativeLayout avatarLayout;
    private LinearLayout avatarCountLayout;
    /**
     * Running count of avatars in avatarLayout; it is both the insert index and the right-margin
     * step for the next avatar.
     */
    private int avatarCount = 0;


    /**
     * Child views are looked up once here. The two action buttons and the delete button route to
     * this onClick, while the share icon gets its listener in bindMeetLink.
     */
    public MeetViewHolder(Context context, View itemView, BaseFlowView.Listener flowListener, MeetActionListener actionListener) {
        super(context, itemView, flowListener);
        meetTitleView = itemView.findViewById(R.id.tv_meet_title);
        dateTimeView = itemView.findViewById(R.id.tv_date_time);
        actorNameView = itemView.findViewById(R.id.tv_actor_name);
        agendaInfoLayout = itemView.findViewById(R.id.layout_agenda_info);
        agendaView = itemView.findViewById(R.id.tv_meet_des);
        agendaInfoLayout.setLongClickable(false);

        meetDateView = itemView.findViewById(R.id.tv_meet_date);
        repeatView = itemView.findViewById(R.id.tv_meet_repeat);
        urlLinkView = itemView.findViewById(R.id.tv_url_link);
        shareLinkView = itemView.findViewById(R.id.iv_share_link);
        recordLayout = itemView.findViewById(R.id.layout_record);
        recordsContainer = itemView.findViewById(R.id.ll_records);
        action1Button = itemView.findViewById(R.id.btn_action_1);
        action1Button.setOnClickListener(this);
        action2Button = itemView.findViewById(R.id.btn_action_2);
        action2Button.setOnClickListener(this);
        deleteButton = itemView.findViewById(R.id.btn_delete_meet);
        deleteButton.setOnClickListener(this);
        attachmentContainer = itemView.findViewById(R.id.layout_attachment_container);
        avatarLayout = itemView.findViewById(R.id.layout_flow_avatar);
        avatarCountLayout = itemView.findViewById(R.id.layout_flow_avatar_count);

        this.actionListener = actionListener;
    }

    private void bindTitle(UserBoard meet) {
        Log.i(TAG, "setMeetName");
        if (meetTitleView != null) {
            meetTitleView.setText(meet.getName());
        }
    }

    private void bindMeetTimes(UserBoard meet) {
        Log.i(TAG, "setMeetTimes");
        long createdTime = SessionUtils.getStartTime(meet);
        long endTime = SessionUtils.getEndTime(meet);
        // Both ends are cut to whole seconds before subtracting: start 1,500 ms and end 4,200 ms
        // give (4 - 1) * 1000 = 3,000 ms.
        long duration = (endTime / 1000 - createdTime / 1000) * 1000;
        String durationStr = DurationFormatter.format(context, duration);
        if (meetDateView != null) {
            // Text takes the form date, two spaces, start time " - " end time, then the formatted
            // duration in parentheses.
            meetDateView.setText(DateFormatUtil.formatDate(createdTime) + "  " + DateUtils.formatDateTime(context, createdTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR) + " - " + DateUtils.formatDateTime(context, endTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR) + "(" + durationStr + ")");
        }

        // Recurrence is shown only when a meet handler is registered; if the handler or its parsed
        // PageState is null, repeatView keeps its previous text and visibility.
        ProviderHolder holder = BinderSdkManager.getInstance().getMeetHandler();
        if (holder != null) {
            PageState pageState = holder.getProvider().toViewObject(meet.getRrule());
            if (pageState != null && repeatView != null) {
                // A page of TYPE_0 hides the repeat line; any other page shows the recurrence
                // summary plus an end line.
                if (pageState.getPage() != PageState.TYPE_0) {
                    String reptByWeek = SessionUtils.getRecurrenceSummary(pageState);
                    // The end line shows the PageState date with weekday, date and year, or the
                    // Never string when the total is TYPE_4.
                    String end = pageState.getTotal() != PageState.TYPE_4 ? DateUtils.formatDateTime(context, pageState.getDate().getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH) : context.getString(R.string.Never);
                    reptByWeek += " \n" + context.getString(R.string.Flow_Msg_End_Repeat, end);
                    repeatView.setText(reptByWeek);
                    repeatView.setVisibility(View.VISIBLE);
                } else {
                    repeatView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * A null meet leaves every view as it was.
     */
    private void bindMeet(UserBoard meet) {
        if (meet == null) {
            return;
        }
        bindTitle(meet);
        bindCreatedTime(meet);
        bindAgenda(meet);
        bindMeetTimes(meet);
        bindMeetLink(meet);
        bindActions(meet);
    }

    /**
     * Only the action buttons are rebound from the current entity; the flag is not read.
     */
    public void setSelectable(boolean selectable) {
        reloadMeet();
    }

    @Override
    public void onClick(View v) {
        // Action tags come from bindActions: on action 2, 1 starts, 2 joins and 3 accepts; on
        // action 1, 4 declines and 5 edits. Other tag values do nothing.
        int id = v.getId();
        if (id == R.id.btn_action_2) {
            // The tag must hold an Integer, which bindActions sets whenever it shows this button.
            int tag = (int) v.getTag();
            if (tag == 2) {
                if (actionListener != null) {
                    actionListener.onJoinMeet();
                }
            } else if (tag == 1) {
                if (actionListener != null) {
                    actionListener.onStartMeet();
                }
            } else if (tag == 3) {
                if (actionListener != null) {
                    actionListener.onAcceptMeet();
                }
            }
        } else if (id == R.id.btn_action_1) {
            int tag = (int) v.getTag();
            if (tag == 5) {
                if (actionListener != null) {
                    actionListener.onEditMeet();
                }
            } else if (tag == 4) {
                if (actionListener != null) {
                    actionListener.onDeclineMeet();
                }
            }
        } else if (id == R.id.btn_delete_meet) {
            if (actionListener != null) {
                actionListener.onDeleteMeet();
            }
        } else if (id == R.id.iv_share_link) {
            if (actionListener != null) {
                // The share icon's tag holds the link that bindMeetLink chose, so the listener can
                // read it from the view.
                actionListener.onShareLink(v);
            }
        } else {
            // Clicks from any other view go to the base flow view.
            super.onClick(v);
        }
    }

    private void bindCreatedTime(UserBoard meet) {
        Log.i(TAG, "setCreatedTime");
        String createdTimeStr = DateFormatUtil.formatTime(meet.getCreatedTime());

        if (dateTimeView != null) {
            // Empty formatted times are written as an empty string.
            dateTimeView.setText(TextUtils.isEmpty(createdTimeStr) ? "" : createdTimeStr);
        }
    }

    private void bindAgenda(UserBoard meet) {
        Log.i(TAG, "setMeetAgenda");
        String agendaStr = meet.getAgenda();

        if (this.agendaView != null) {
            // An empty or null agenda clears the text and hides the whole agenda block.
            agendaView.setText(TextUtils.isEmpty(agendaStr) ? "" : agendaStr);
            agendaInfoLayout.setVisibility(TextUtils.isEmpty(agendaStr) ? View.GONE : View.VISIBLE);
        }
    }

    private void reloadMeet() {
        UserBoard meet = entity;
        bindActions(meet);
    }

    private void bindMeetLink(UserBoard meet) {
        Log.i(TAG, "setMeetLink");
        //personal meeting
        boolean isPMR = false;
        // A meet counts as the personal room when its session key equals that of the session's
        // personal room.
        UserBoard pmr = AppSession.getInstance().getPersonalRoom();
        if (pmr != null && InputUtils.isEqual(pmr.getSessionKey(), meet.getSessionKey())) {
            isPMR = true;
        }

        String urlStr;

        if (urlLinkView != null) {
            if (isPMR) {
                try {
                    // The personal-room URL is shown decoded; if decoding throws, the stack trace
                    // is printed and the link text keeps its previous value.
                    urlStr = URLDecoder.decode(AppSession.getInstance().getMeetRoomUrl(), "UTf-8");
                    urlLinkView.setText(urlStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                urlLinkView.setText(meet.getMeetUrl());
            }
        }

        if (shareLinkView != null) {
            if (isPMR) {
                // The share tag holds the room URL as stored, not the decoded text shown above.
                shareLinkView.setTag(AppSession.getInstance().getMeetRoomUrl());
            } else {
                shareLinkView.setTag(meet.getMeetUrl());
            }
            shareLinkView.setOnClickListener(this);
        }
    }

    /**
     * The card is list position 0 of the details list: every field of the meet is bound there.
     */
    @Override
    public void bindItem(int position) {
        // The base class binds first, then every meet field is bound from the entity.
        super.bindItem(position);
        bindMeet(entity);
    }

    /**
     * The argument is not read; the whole card is rebound from the current entity.
     */
    public void updateSelectAll(int selectAll) {
        UserBoard meet = entity;
        bindMeet(meet);
    }

    public void onChildClick(View v, int position) {
    }

    public void bindCreator(BoardUser creator) {
        Log.i(TAG, "setCreatorName");
        // A null creator clears the byline instead of hiding it.
        if (creator == null) {
            if (actorNameView != null) {
                actorNameView.setText("");
            }
        } else if (actorNameView != null) {
            String typeStr = DisplayNames.getDisplayName(creator);
            // Shows the creator's display name inside the by_whom string.
            actorNameView.setText(BinderSdkManager.getFormattedString(R.string.by_whom, typeStr));
        }
    }

    private View createAvatarView(BoardUser member) {
        MXAvatarImageView avaterView = new MXAvatarImageView(context);

        String pictureURI = null;
        if (member != null) {
            pictureURI = member.getPictureUri();
        }
        avaterView.setBorderWidth(2);
        // set picture if has
        if (member.isTeam() || member.isGroup()) {
            avaterView.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avaterView.setAvatar(pictureURI, DisplayNames.getInitials(member));
        }
        avaterView.setPresenceVisible(false);

        return avaterView;
    }

    /**
     * Three outcomes: listed recordings build one row each, no recordings but a session shows a
     * single row with play and more hidden, and otherwise the section is hidden.
     */
    public void showRecords(List<BinderFile> filePrints, boolean hasSession) {
        if (recordLayout == null) return;

        if (!filePrints.isEmpty()) {
            // The container is emptied before rows are added, so repeated calls do not stack rows.
            recordsContainer.removeAllViews();
            recordLayout.setVisibility(View.VISIBLE);
            for (BinderFile filePrint : filePrints) {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_meet_record_item, null);
                TextView infoView = v.findViewById(R.id.tv_record_info);
                ImageView playView = v.findViewById(R.id.iv_play);
                ImageView moreView = v.findViewById(R.id.iv_record_more);
                infoView.setText(filePrint.getName());
                infoView.setTextColor(BrandingManager.getInstance().getBrandingColor2());

                // Each row's listeners capture that row's file, so play and more report the id of
                // the file they belong to.
                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onPlayRecording(view, filePrint.getId());
                        }
                    }
                });
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onRecordingMore(view, filePrint.getId());
                        }
                        // After the listener is told, a long click on the whole card is performed.
                        itemView.performLongClick();
                    }
                });
                // On API 29 and up with branding enabled, force dark is turned off for the name so
                // the branding color set above is kept.
                if (Build.VERSION.SDK_INT >= 29 && KeyboardUtils.isBrandingEnabled(BinderSdkManager.getAppContext())) {
                    infoView.setForceDarkAllowed(false);
                }
                recordsContainer.addView(v);
            }
        } else if (hasSession) {
            // The placeholder row keeps the layout's own text, since no name is set.
            recordsContainer.removeAllViews();
            View v = LayoutInflater.from(context).inflate(R.layout.layout_meet_record_item, null);
            ImageView playView = v.findViewById(R.id.iv_play);
            ImageView moreView = v.findViewById(R.id.iv_record_more);
            playView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);

            recordsContainer.addView(v);
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setVisibility(View.GONE);
        }
    }


    private void showAvatars(List<BoardUser> members) {

        if (members == null || members.isEmpty()) {
            return;
        }
        // The drawing runs later on the UI thread through the layout's message queue; the list is
        // read when the runnable runs, not when it is posted.
        avatarLayout.post(new Runnable() {
            @Override
            public void run() {
                int memSize = members.size();

                // Clearing both layouts and resetting the counter makes each run redraw from
                // scratch.
                avatarCount = 0;
                avatarLayout.removeAllViews();
                avatarCountLayout.removeAllViews();

                //display avatar count
                if (memSize > 3) {
                    // With more than three members a "+N" badge shows the rest and only three
                    // avatars are drawn: five members give "+2" and avatars for the first three.
                    int moreMembers = memSize - 3;
                    BrandedTextView countView = new BrandedTextView(context);
                    countView.setText("+" + String.valueOf(moreMembers));
                    countView.setBackgroundResource(R.drawable.badge_blue_bg);
                    countView.setGravity(Gravity.CENTER);
                    float scale = avatarLayout.getContext().getResources().getDisplayMetrics().density;
                    // The badge is 25 dp tall, converted to pixels with the screen density.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (scale * 25.0F));
                    countView.setLayoutParams(layoutParams);
                    avatarCountLayout.addView(countView);
                    memSize = 3;
                }

                if (members == null || members.isEmpty() == true) {
                    return;
                }
                // Draws members in list order; the size check also stops early if the list has
                // shrunk since it was read.
                for (int i = 0; i < memSize; i++) {

                    if (i >= members.size()) {
                        break;
                    }

                    View memberView = createAvatarView(members.get(i));
                    addAvatarView(memberView);
                }

            }
        });


    }

    private void addAvatarView(View memberView) {
        float scale = avatarLayout.getContext().getResources().getDisplayMetrics().density;
        // Each avatar is 25 dp square, aligned to the right edge and pushed left by 80 percent of
        // a width per earlier avatar: at density 2, the second avatar sits 40 px in and the third
        // 80 px, each 50 px wide.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (25.0F * scale), (int) (25.0F * scale));
        params.rightMargin = (int) (avatarCount * 25 * scale * 0.8);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        memberView.setLayoutParams(params);
        // The counter is increased only after it has been used as the insert index, which keeps
        // margins and indexes in step.
        avatarLayout.addView(memberView, avatarCount++);
    }

    /**
     * A null meet or any missing button leaves the buttons unchanged; when the card is not
     * editable all three are hidden.
     */
    void bindActions(UserBoard meet) {
        if (action1Button == null || action2Button == null || deleteButton == null || meet == null) return;

        if (editable) {
            boolean needDivider = false;
            boolean needShowAction = false;
            // the delete button stays hidden when the edit action is offered
            boolean showDelete = true;
            action1Button.setEnabled(true);

            // Action 2 offers one choice by priority: join, then start, then accept; with none
            // available it is hidden.
            boolean isAttendee = SessionUtils.canJoin(meet, false);
            if (isAttendee) {
                needDivider = true;
                action2Button.setVisibility(View.VISIBLE);
                action2Button.setText(R.string.Join_Meet);
                action2Button.setTag(2);
            } else {
                boolean isHost = SessionUtils.canStart(meet);
                if (isHost) {
                    needDivider = true;
                    action2Button.setVisibility(View.VISIBLE);
                    action2Button.setText(R.string.Start_Meet);
                    action2Button.setTag(1);
                } else {
                    // When the user can respond, action 1 becomes Decline, and needShowAction
                    // keeps the edit branch below from overwriting it.
                    if (SessionUtils.canRespond(meet)) {
                        needDivider = true;
                        action2Button.setVisibility(View.VISIBLE);
                        action2Button.setText(R.string.Accept);
                        action2Button.setTag(3);

                        action1Button.setVisibility(View.VISIBLE);
                        action1Button.setText(R.string.Decline);
                        action1Button.setTag(4);
                        needShowAction = true;
                    } else {
                        action2Button.setVisibility(View.GONE);
                    }
                }
            }

            if (!needShowAction) {
                //action1
                if (SessionUtils.canEdit(meet)) {
                    //edit meet
                    action1Button.setVisibility(View.VISIBLE);
                    action1Button.setText(R.string.Edit_meet);
                    action1Button.setTag(5);
                    showDelete = false;
                } else {
                    boolean isJoined = meet.isJoined();

                    // A joined user who is shown action 2 gets action 1 disabled, with its
                    // visibility and text left as they were; otherwise action 1 is hidden.
                    if (isJoined && needDivider) {
                        action1Button.setEnabled(false);
                    } else {
                        action1Button.setVisibility(View.GONE);
                    }
                }
            }

            // Delete shows only when edit was not offered and SessionUtils allows deleting the
            // entity.
            deleteButton.setVisibility(showDelete && SessionUtils.canDelete(entity) ? View.VISIBLE : View.GONE);
        } else {
            action1Button.setVisibility(View.GONE);
            action2Button.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

    }

    /**
     * A null or empty list leaves the current avatars and click handling unchanged.
     */
    protected void bindAvatars(List<BoardUser> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        if (avatarLayout != null) {
            // A tap anywhere on the avatar strip asks the listener to show the participants.
            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onShowParticipants();
                    }
                }
            });
        }
        showAvatars(members);
    }

    /**
     * Callbacks for the card's actions; the recording callbacks receive the tapped view and the
     * file id of its row.
     */
    public interface MeetActionListener {
        void onJoinMeet();

        void onAcceptMeet();

        void onStartMeet();

        void onDeclineMeet();

        void onEditMeet();

        void onDeleteMeet();

        void onShareLink(View v);

        void onShowParticipants();

        void onPlayRecording(View view, String fileId);

        void onRecordingMore(View view, String fileId);
    }
}
