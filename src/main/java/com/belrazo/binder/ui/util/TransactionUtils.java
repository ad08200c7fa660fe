/*
 * Turns binder feed entries and transaction tasks into display text and views. getActivityMessage
 * maps a feed message type to a localized sentence, usually with the actor's name.
 * getTransactionText does the same for transaction message types; both read only the Feed passed
 * in and build their strings through BinderSdkManager. showTransactionExpiredDialog raises a
 * one-button alert. addAssigneeItemView inflates one assignee row, picks its status label, icon
 * and greyed-out styling from the step's and the task's statuses, and appends it to the given
 * parent; the class keeps no state, so the methods can be called in any order.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.common.signature.format.SignatureTexts;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.List;

import org.json.JSONObject;

public class TransactionUtils {

    // Maps a feed message type code to its localized activity text, or null if there is none.
    public static String getActivityMessage(Feed activity) {
        // Resolved once from the actor and passed as the first format argument to most messages
        // below; some branches, such as 804, 610/623 and signature status 20, do not use it.
        String displayName = DisplayNames.getDisplayName(activity.getActorInfo());

        switch (activity.getMessageType()) {
            // For signature feeds the text depends on the signature's own status. Any status not
            // listed here, or status 0 on an entry that is not completed, leaves message null, so
            // the method returns null.
            case 1200: {
                String message = null;
                int status = activity.getSignature().getStatus();
                switch (status) {
                    case 20:
                        message = BinderSdkManager.getLocalizedString(R.string.Created_a_document_to_sign);
                        break;
                    case 30:
                        // Status 30 depends on whether this feed entry is marked signed: a signed
                        // entry names the actor, otherwise the generic completion text without a
                        // name is used.
                        if (activity.isSigned()) {
                            message = BinderSdkManager.getFormattedString(R.string.signed_a_file, displayName);
                        } else {
                            message = BinderSdkManager.getLocalizedString(R.string.Signature_of_this_document_completed);
                        }
                        break;
                    case 40:
                        message = BinderSdkManager.getFormattedString(R.string.decline_to_sign, displayName);
                        break;
                    case 0:
                        if (activity.isCompleted()) {
                            message = BinderSdkManager.getFormattedString(R.string.signed_a_file, displayName);
                        }
                        break;
                    default:
                        break;
                }
                return message;
            }
            case 1201: {
                String signatureName = SignatureTexts.getFileName(activity);
                // The deleted text takes two arguments: the actor and the signature file name
                // resolved from the feed entry.
                return BinderSdkManager.getFormattedString(R.string.deleted, displayName, signatureName);
            }
            case 628: {
                return BinderSdkManager.getFormattedString(R.string.Msg_Disable_Todo_Option, displayName);
            }
            case 627: {
                return BinderSdkManager.getFormattedString(R.string.Msg_Enable_Todo_Option, displayName);
            }
            case 602: {
                return BinderSdkManager.getFormattedString(R.string.Feed_Todo_Updated, displayName);
            }
            case 104:
            case 262:
            case 638: {
                return BinderSdkManager.getFormattedString(R.string.deleted_a_message_, displayName);
            }
            case 230: {
                return BinderSdkManager.getFormattedString(R.string.added_an_annotation, displayName);
            }
            // Each block of five codes here (650–657, 660–667, 670–677) maps to one checklist
            // verb: added, updated or removed.
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                return BinderSdkManager.getFormattedString(R.string.added_a_checklist, displayName);
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
                return BinderSdkManager.getFormattedString(R.string.updated_a_checklist, displayName);
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
                return BinderSdkManager.getFormattedString(R.string.removed_the_checklist, displayName);
            case 240: {
                return BinderSdkManager.getFormattedString(R.string.updated_the_note, displayName);
            }
            case 720:
            case 721:
            case 722:
            case 724:
            case 726: {
                return BinderSdkManager.getFormattedString(R.string.recorded_a_clip, displayName);
            }
            case 270:
            case 1202: {
                return BinderSdkManager.getFormattedString(R.string.Msg_Flow_Rename_File, displayName);
            }
            case 780: {
                return BinderSdkManager.getFormattedString(R.string.edited_todo_title, displayName);
            }
            case 781: {
                return BinderSdkManager.getFormattedString(R.string.updated_todo_description, displayName);
            }
            case 606: {
                // Unlike the attachment cases further down, this one fills the attachment slot
                // with the feed's folder name rather than an attachment name.
                return BinderSdkManager.getFormattedString(R.string.Msg_Delete_Attachment, displayName, activity.getFolderName());
            }
            case 624: {
                BoardUser assignee = activity.getTodoItem().getAssignee();
                if (assignee == null) {
                    return BinderSdkManager.getFormattedString(R.string.x_removed_the_assignee, displayName);
                }
                if (assignee.isMyself()) {
                    return BinderSdkManager.getFormattedString(R.string.Msg_Assigned_To_You, displayName);
                } else {
                    return BinderSdkManager.getFormattedString(R.string.Msg_Assigned_To_Someone, displayName, DisplayNames.getDisplayName(assignee));
                }
            }
            case 802: {
                return BinderSdkManager.getFormattedString(R.string.started_the_meet, displayName);
            }
            case 803: {
                return BinderSdkManager.getFormattedString(R.string.ended_the_meet, displayName);
            }
            case 805: {
                return BinderSdkManager.getFormattedString(R.string.canceled_the_meet, displayName);
            }
            case 804: {
                // The recording-ready text carries no actor name, so it is fetched unformatted.
                return BinderSdkManager.getLocalizedString(R.string.Msg_Recording_Ready_in_Flow);
            }
            case 806: {
                return BinderSdkManager.getFormattedString(R.string.Msg_Rename_Meet, displayName);
            }
            case 801: {
                return BinderSdkManager.getFormattedString(R.string.Msg_Reschedule_in_Flow, displayName);
            }
            // Gives the same three outcomes as 624, but reads the feed's user info instead. A null
            // user info or an empty name counts as removal, and the named assignee comes from the
            // target user rather than from the user info itself.
            case 604: {
                UserInfo userInfo = activity.getUserInfo();
                String targetName = DisplayNames.getDisplayName(activity.getTargetUser());
                if (userInfo == null || org.apache.commons.lang3.StringUtils.isEmpty(userInfo.getName())) {
                   return BinderSdkManager.getFormattedString(R.string.x_removed_the_assignee, displayName);
                } else {
                    if (userInfo.isMyself()) {
                        return BinderSdkManager.getFormattedString(R.string.Msg_Assigned_To_You, displayName);
                    } else {
                        return BinderSdkManager.getFormattedString(R.string.Msg_Assigned_To_Someone, displayName, targetName);
                    }
                }
            }
            case 607:
            case 622: {
                long duetime = 0;

                if (activity.getMessageType() == 607) {
                    TodoItem3 item3 = activity.getTodoItem3();
                    if (item3 != null) {
                        duetime = item3.getDueTime();
                    }
                } else {
                    duetime = activity.getTodoItem().getDueTime();
                }

                // A due time of 0 is treated as no due date and gives the removed text; any other
                // value is formatted by DateFormatUtil and inserted after the actor name.
                if (duetime == 0) {
                    return BinderSdkManager.getFormattedString(R.string.removed_the_due_date, displayName);
                }

                String dateTime = DateFormatUtil.formatDate(duetime);
                return BinderSdkManager.getFormattedString(R.string.set_a_due_date_x, displayName, dateTime);
            }
            case 608:
            case 625: {
                return BinderSdkManager.getFormattedString(R.string.Msg_Completed_Todo, displayName);
            }

            case 609:
            case 626: {
                return BinderSdkManager.getFormattedString(R.string.Msg_Reopened_Todo, displayName);
            }

            // These codes share the delete-attachment text with 606, but name the attachment
            // itself through AttachmentUtils.
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647: {
                String name = AttachmentUtils.getAttachmentName(activity.getAttachment());
                return BinderSdkManager.getFormattedString(R.string.Msg_Delete_Attachment, displayName, name);
            }

            case 610:
            case 623: {
                // The due-today text names nobody, so no actor argument is passed.
                return BinderSdkManager.getLocalizedString(R.string.flow_activity_due_today);
            }
            default:
                break;
        }

        // Unlisted types fall through to here, so callers receive null and need to handle it
        // before showing the text.
        return null;
    }

    /**
     * Builds the status line for transaction feed types; an unmatched type yields an empty string
     * rather than the null that getActivityMessage returns.
     */
    public static String getTransactionText(Feed activity) {
        switch (activity.getMessageType()) {
            case 1222: {
                String result = "";
                if (activity.getTransaction() != null) {
                    List<Task.TaskStep> taskStepList = activity.getTaskSteps();
                    // Text is produced only when the transaction exists and the entry is either
                    // inactive or has no step list; an active entry with steps gets an empty
                    // string. The text field is read with optString, which gives an empty string
                    // for a missing key. So content {"text":"Approved"} formats
                    // Transaction_Updated with Approved, while {} formats it with an empty value.
                    if (!activity.isActive() || taskStepList == null) {
                        JSONObject content = activity.getTransactionContent();
                        if (content != null) {
                            String status = content.optString("text");
                            result = BinderSdkManager.getFormattedString(R.string.Transaction_Updated, status);
                        }
                    }
                }

                return result;
            }

            case 1225:{
                // Formatting for this type is left entirely to FeedMessages.
                return FeedMessages.getTransactionText(activity);
            }

            case 1227:
                return BinderSdkManager.getLocalizedString(R.string.Transaction_expired);

            default:
                break;
        }

        return "";
    }

    /**
     * Shows a title and body from resources with a single Dismiss button; the listener does
     * nothing, so dismissing only closes the dialog.
     */
    public static void showTransactionExpiredDialog(final Context context) {
        MXAlertDialog.show(context, context.getString(R.string.The_transaction_has_expired),
                context.getString(R.string.No_action_can_be_performed), R.string.Dismiss,
                new MXAlertDialog.AlertDialogListener() {
                    @Override
                    public void onAlertDismissed() {
                    }
                });
    }

    /**
     * Builds one row of the assignee list. index is shown as the row number and is compared with
     * lastCompletedStepIndex, while currentStep is compared with the step's own order number.
     * bCompleted switches between the completed-task rules and the in-progress rules below.
     */
    public static void addAssigneeItemView(Context context, ViewGroup parent, Task task, Task.TaskStep step,
                                           int currentStep, int index,
                                           int lastCompletedStepIndex,
                                           boolean bCompleted) {
        // Inflated without a root, so the layout's own root layout parameters are not applied;
        // addView at the end gives the row the parent's default parameters.
        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_assignee_item_2, null, false);

        MXAvatarImageView avatar = (MXAvatarImageView) convertView.findViewById(R.id.iv_avatar);
        ImageView iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
        TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
        TextView tv_no = (TextView) convertView.findViewById(R.id.tv_order_num);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_assign_name);

        // The displayed number comes from index, not from the step's order number.
        tv_no.setText(String.valueOf(index));
        BoardUser assignee = step.getAssignee();
        // Without an assignee, the avatar and name keep whatever the layout defines.
        if (assignee != null) {
            avatar.setAvatar(assignee.getPicture(), DisplayNames.getDisplayName(assignee));
            avatar.setEnabled(true);
            tv_name.setText(DisplayNames.getDisplayName(assignee));
        }

        if (step != null) {
            // When bCompleted is set, the status icon is hidden. A step with at least one action
            // log shows Completed; otherwise task status 50 picks the expired label, 40 the
            // canceled label, and anything else Waiting.
            if (bCompleted) {
                iv_status.setVisibility(View.GONE);
                List<Task.ActionLog> actions = step.getActionLogs();
                if (actions != null && !actions.isEmpty()) {
                    tv_status.setText(context.getString(R.string.Completed));
                    // Disabling the avatar and switching the three texts to the disable colour is
                    // the greyed look used for each final label in this method. Waiting, In
                    // progress and Up next leave the row in its normal colours.
                    avatar.setEnabled(false);
                    tv_status.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_name.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_no.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else {
                    if (task.getStatus() == 50) {
                        tv_status.setText(context.getString(R.string.Transaction_expired_));
                        iv_status.setVisibility(View.GONE);
                        avatar.setEnabled(false);
                        tv_status.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_name.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_no.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    } else if (task.getStatus() == 40) {
                        tv_status.setText(context.getString(R.string.Transaction_canceled));
                        iv_status.setVisibility(View.GONE);
                        avatar.setEnabled(false);
                        tv_status.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_name.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_no.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    } else {
                        tv_status.setText(context.getString(R.string.Waiting_));
                    }
                }
            } else {
                // The step's own status is checked first. 20 shows the done icon with Completed,
                // and 30 shows the cancel icon with Declined; both are greyed.
                int status = step.getStatus();
                if (status == 20) {
                    iv_status.setVisibility(View.VISIBLE);
                    iv_status.setImageResource(R.drawable.ic_progress_done);
                    tv_status.setText(context.getString(R.string.Completed));
                    avatar.setEnabled(false);
                    tv_status.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_name.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_no.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else if (status == 30) {
                    iv_status.setVisibility(View.VISIBLE);
                    iv_status.setImageResource(R.drawable.ic_progress_cancel);
                    tv_status.setText(context.getString(R.string.Declined));
                    avatar.setEnabled(false);
                    tv_status.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_name.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_no.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else {
                    // For other step statuses, the task status is checked before position. A step
                    // of a task in status 30, 50 or 40 therefore never shows In progress or Up
                    // next.
                    tv_status.setVisibility(View.VISIBLE);
                    if (task.getStatus() == 30) {
                        tv_status.setText(context.getString(R.string.No_action_required));
                        iv_status.setVisibility(View.GONE);
                        avatar.setEnabled(false);
                        tv_status.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_name.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_no.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    } else if (task.getStatus() == 50) {
                        tv_status.setText(context.getString(R.string.Transaction_expired_));
                        iv_status.setVisibility(View.GONE);
                        avatar.setEnabled(false);
                        tv_status.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_name.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_no.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    } else if (task.getStatus() == 40) {
                        tv_status.setText(context.getString(R.string.Transaction_canceled));
                        iv_status.setVisibility(View.GONE);
                        avatar.setEnabled(false);
                        tv_status.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_name.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                        tv_no.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    } else if (currentStep == step.getOrderNumber()) {
                        tv_status.setText(context.getString(R.string.In_progress_));
                    } else if (lastCompletedStepIndex == index - 1) {
                        tv_status.setText(context.getString(R.string.Up_Next));
                    } else {
                        tv_status.setText(context.getString(R.string.Waiting_));
                    }
                }
            }
        }

        // The row is attached only when a parent is given; nothing is returned, so with a null
        // parent the built row is not kept.
        if (parent != null) {
            parent.addView(convertView);
        }
    }
}
