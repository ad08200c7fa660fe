/*
 * Renders a task as a chat card: title, subtitle, creator, attachment count, expiry date, a status
 * badge, a progress ring, one row per step and up to two action buttons for the current user's
 * step. bindItem drives each render, calling refreshStatusView and then refreshStatus.
 * refreshStatus counts progress from each step's status code when the task carries a card string,
 * and otherwise hands off to renderSteps, which counts from action logs. A tap on an action button
 * sets actionInProgress, runs animateActionButtons and passes a TransactionData either to the
 * OnTransactionActionListener or to the chat controller's button listener. The actionInProgress
 * flag is shared by the click handlers, the animation's end callback and both refresh paths.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.bbcode.BBCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.flow.BaseFlowView;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.CollectionUtil;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TransactionUtils;
import com.belrazo.binder.ui.widget.ProcessingView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.cards.CardViewFactory;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.MethodWrapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionCardView extends BaseFlowView<Task> {

    /**
     * Receives button taps for tasks whose action target is non-empty; taps on other tasks go
     * through the chat controller's listener instead.
     */
    public interface OnTransactionActionListener {
        void onTransactionAction(View view, Task.TaskStep taskStep, TransactionData transactionData);
    }

    private OnTransactionActionListener actionListener;
    private final FlexibleRichTextView contentView;
    private LinearLayout stepContainer;
    protected ViewGroup attachmentLayout;
    protected TextView attachmentCountView;
    protected TextView expiryDateView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TransactionStatusView2 statusView;
    protected TextView progressCountView;
    protected TransactionProgressView progressView;
    protected LinearLayout buttonsLayout;
    protected TransactionButton actionButton1;
    protected TransactionButton actionButton2;
    private LinearLayout cardLayout;
    protected ProcessingView processingView;
    /**
     * Blocks repeated taps. A click handler sets it before dispatching. refreshStatus sets it
     * while the user's step is at status 10 and clears it when that step is back at 0. renderSteps
     * clears it when it binds a step. The animation's end callback reads it to decide whether to
     * show the spinner.
     */
    protected boolean actionInProgress = false;
    /**
     * Looked up again on each bindItem; when null, taps on tasks without an action target dispatch
     * nothing.
     */
    protected ChatControllerImpl chatController;

    /**
     * Every view is looked up once from root. The layout must provide attachmentLayout,
     * contentView, buttonsLayout, both buttons, progressView, progressCountView, statusView,
     * cardLayout and processingView, since these are dereferenced here or in the refresh methods
     * without a null check.
     */
    public TransactionCardView(Context context, View root, BaseFlowView.Listener listener,
                               OnTransactionActionListener actionListener) {
        super(context, root, listener);
        this.actionListener = actionListener;
        attachmentLayout = (ViewGroup) root.findViewById(R.id.layout_transaction_attachment);
        attachmentLayout.setOnClickListener(this);
        attachmentCountView = (TextView) root.findViewById(R.id.tv_transaction_attachment_count);
        expiryDateView = (TextView) root.findViewById(R.id.tv_expiry_date);
        contentView = (FlexibleRichTextView) root.findViewById(R.id.tv_transaction_content);
        contentView.setImgClickable(true);
        contentView.setTextColor(BinderSdkManager.getColor(R.color.flow_text_color_1));
        contentView.setLinkTextColor(BinderSdkManager.getColor(R.color.mxColorPrimary));
        contentView.setButtonStyle(FlexibleRichTextView.FLOW_BUTTON_STYLE);
        // Of these callbacks only the long click acts: it forwards to root so a long press on rich
        // text behaves like a long press on the whole card. Returning true consumes the event.
        contentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {

            @Override
            public void onViewClick(View view) {

            }

            @Override
            public void onViewTouch(View view) {

            }

            @Override
            public boolean onViewLongClick(View view) {
                if (root != null) {
                    root.performLongClick();
                }
                return true;
            }

            @Override
            public void onImageClick(ImageView imageView) {

            }

            @Override
            public void onElementClick(BBCodeElement element) {

            }
        });

        // The same forwarding for long presses delivered through the standard View listener.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (root != null) {
                    root.performLongClick();
                }
                return true;
            }
        });
        // Both refresh paths null-check stepContainer, so a layout without step_container only
        // loses the per-step rows.
        stepContainer = (LinearLayout) root.findViewById(R.id.step_container);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        subtitleView = (TextView) root.findViewById(R.id.tv_subtitle);
        statusView = (TransactionStatusView2) root.findViewById(R.id.tran_status);
        progressCountView = (TextView) root.findViewById(R.id.progress_count);
        progressView = (TransactionProgressView) root.findViewById(R.id.transaction_progress);
        buttonsLayout = (LinearLayout) root.findViewById(R.id.layout_buttons);
        actionButton1 = (TransactionButton) root.findViewById(R.id.btn_action_1);
        actionButton2 = (TransactionButton) root.findViewById(R.id.btn_action_2);
        cardLayout = (LinearLayout) root.findViewById(R.id.layout_card);
        processingView = (ProcessingView) root.findViewById(R.id.processingView);
    }

    /**
     * Log-based rendering, used when the task has no card string. A step counts as completed when
     * it has at least one action log. The current step is the first step without a log. The user's
     * turn is the first unlogged step assigned to the current user. Buttons appear only when both
     * fall in the same order number and the task status is 10.
     */
    private void renderSteps() {
        List<Task.TaskStep> steps = entity.getSteps();
        // The grouping below starts a new group whenever a step's order number differs from the
        // previous step's, so steps sharing an order number form one group only if they sit next
        // to each other in this list.
        CollectionUtil.sort(steps);
        int lastOrderNum = Integer.MIN_VALUE;
        int orderToAssigneeIndex = 0, orderToSubmitterIndex = 0;
        int currOrderNumToAssignee = Integer.MIN_VALUE, currOrderNumToSubmitter = Integer.MIN_VALUE;
        int currAssigneeIndex = 0, currSubmitterIndex = 0;
        int orderIndex = 0;
        int prevOrderNum = Integer.MIN_VALUE;
        int countStepCompleted = 0;

        // Both position counters hold the 1-based list position of the step being read; orderIndex
        // instead counts groups of adjacent steps that share an order number.
        for (Task.TaskStep taskStep : steps) {
            orderToAssigneeIndex++;
            orderToSubmitterIndex++;
            //判断审批是否已经走过了, 对于走过的节点显示完成的状态
            Task.ActionLog acitonLog = null;
            List<Task.ActionLog> acitonLogs = taskStep.getActionLogs();
            if (acitonLogs != null && acitonLogs.size() > 0) {
                // Only the newest log is read, but any log at all marks the step completed.
                acitonLog = acitonLogs.get(acitonLogs.size() - 1);
            }

            if (acitonLog != null) {
                countStepCompleted++;
            } else {
                // Only the first unlogged step sets this; later unlogged steps leave it unchanged.
                if (currOrderNumToAssignee == Integer.MIN_VALUE) {
                    currOrderNumToAssignee = taskStep.getOrderNumber();
                    currAssigneeIndex = orderToAssigneeIndex;
                }
            }
            UserInfo assignee = taskStep.getAssignee();
            // A step the user already handled (it has a log) is passed over, as Task.isMyTurn does.
            if (acitonLog == null && assignee != null && assignee.isMyself()) {
                if (currOrderNumToSubmitter == Integer.MIN_VALUE) {
                    currOrderNumToSubmitter = taskStep.getOrderNumber();
                    // This is the 1-based list position of the first step without a log assigned
                    // to the current user.
                    currSubmitterIndex = orderToSubmitterIndex;
                }
            }

            // orderIndex becomes the 1-based ordinal of the group this step belongs to.
            if (taskStep.getOrderNumber() != prevOrderNum) {
                orderIndex++;
                prevOrderNum = taskStep.getOrderNumber();
            }

            // This overwrites the list position stored above with the group ordinal. Example:
            // order numbers 1, 1, 2, 3 with logs on the first two. The third step first sets it to
            // position 3, then this line sets it to group 2. The fourth step does not match, so it
            // stays 2.
            if (taskStep.getOrderNumber() == currOrderNumToAssignee) {
                currAssigneeIndex = orderIndex;
            }
        }

        // The maximum is the step count and the progress is the number of logged steps; an empty
        // list gives 0 of 0.
        progressView.setMaxNum(steps.size());
        progressView.setProgressNum(countStepCompleted);
        progressView.setStartAngle(-90);

        // Task status 50 shows Canceled whatever the logs say; otherwise the text gives completed
        // steps out of the total.
        if (entity.getStatus() == 50) {
            progressView.setStatus(TransactionProgressView.ProgressStatus.CANCEL);
            progressCountView.setText(context.getString(R.string.Canceled));
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
        } else {

            // Example: 3 logged of 3 gives DONE and 2 of 3 gives PROGRESS. An empty step list also
            // reaches DONE, because 0 equals 0.
            if (countStepCompleted == steps.size()) {
                progressView.setStatus(TransactionProgressView.ProgressStatus.DONE);
            } else {
                progressView.setStatus(TransactionProgressView.ProgressStatus.PROGRESS);
            }
            progressCountView.setText(context.getString(R.string.out_of, countStepCompleted,
                    steps.size()));
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_expired_border));
        }
        //设置按钮
        boolean isCurrStepMine = false;
        // Example: order 2 has unlogged steps, one assigned to someone else and one to the user.
        // Both first-unlogged order numbers are then 2, so it is the user's turn. If the user's
        // first unlogged step were in order 3 while order 2 is still open, the numbers would
        // differ and the buttons would stay hidden.
        if (currOrderNumToAssignee != Integer.MIN_VALUE && currOrderNumToAssignee == currOrderNumToSubmitter) {
            isCurrStepMine = true;
        }

        if (isCurrStepMine && entity.getStatus() == 10) {
            buttonsLayout.setVisibility(View.VISIBLE);
            // The spinner of a step just submitted gives way to the user's next step, as in refreshStatus.
            processingView.setVisibility(View.GONE);
            actionInProgress = false;
            // currSubmitterIndex is a 1-based list position, hence the minus one. It is the user's
            // first assigned step without a log, reached only when its order number matches the
            // first step without a log.
            bindActionButton(entity, steps.get(currSubmitterIndex - 1), entity.getStatus() == 10);
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }


        // Rebuilds one row per step. suIndex is each row's 1-based group ordinal, passed along
        // with currAssigneeIndex, and the final true selects the log-based variant.
        if (stepContainer != null) {
            stepContainer.removeAllViews();

            if (steps != null) {
                int suIndex = 0;
                for (Task.TaskStep step : steps) {
                    if (step.getOrderNumber() != lastOrderNum) {
                        suIndex++;
                        lastOrderNum = step.getOrderNumber();
                    }
                    TransactionUtils.addAssigneeItemView(context, stepContainer, entity, step, currOrderNumToAssignee, suIndex, currAssigneeIndex, true);

                }
            }
        }
    }

    /**
     * Status-based rendering for tasks that carry a card string. Step status 0 or 10 counts as
     * open and any other status as finished. The list is read in the order returned, without
     * sorting. The current group is the order number of the first open step, and the user's step
     * is the first open step assigned to them.
     */
    public void refreshStatus() {
        // Tasks without a card string use action logs instead, matching the two content branches
        // of bindItem.
        if (TextUtils.isEmpty(entity.getCard())) {
            renderSteps();
            return;
        }
        List<Task.TaskStep> steps = entity.getSteps();
        int lastOrderNum = Integer.MIN_VALUE;
        int suIndex = 0;
        boolean denyStepExist = false;
        int currAssignedOrderNum = Integer.MIN_VALUE; //用户要审批的步骤号
        int currOrderNum = Integer.MIN_VALUE; //当前要审批的步骤号
        int orderIndex = 0;
        int lastOrderNumberIndex = 0; //当前正在审批的步骤的orderindex
        int currAssignedOrderNumIndex = 0; //我需要审批的步骤在列表中的序号

        // Here suIndex is the 1-based list position; the row loop below resets it and reuses it as
        // a group ordinal.
        for (Task.TaskStep step : steps) {
            suIndex++;
            if (step.getStatus() == 0 || step.getStatus() == 10) {
                // The first open step sets this; a later open step with a different order number
                // fails both tests and leaves it unchanged.
                if (currOrderNum == Integer.MIN_VALUE || currOrderNum == step.getOrderNumber()) {
                    currOrderNum = step.getOrderNumber();
                }
            } else if (step.getStatus() == 30 && !denyStepExist) {
                denyStepExist = true;
            }
            UserInfo assignee = step.getAssignee();
            // currAssignedOrderNumIndex keeps the 1-based position of that step, so
            // steps.get(index - 1) can fetch it below.
            if ((step.getStatus() == 0 || step.getStatus() == 10) && assignee != null && assignee.isMyself()) {
                if (currAssignedOrderNum == Integer.MIN_VALUE) {
                    currAssignedOrderNum = step.getOrderNumber();
                    currAssignedOrderNumIndex = suIndex;
                }
            }
            if (step.getOrderNumber() != lastOrderNum) {
                orderIndex++;
                lastOrderNum = step.getOrderNumber();
            }


            // Records the ordinal of the current group among the groups of adjacent equal order
            // numbers.
            if (step.getOrderNumber() == currOrderNum) {
                lastOrderNumberIndex = orderIndex;
            }
        }

        // Counts finished steps; for example, statuses 20, 0, 0 give 1.
        int countApprovedStep = 0;
        for (Task.TaskStep currStep : steps) {
            if (currStep.getStatus() != 0 && currStep.getStatus() != 10) {
                countApprovedStep++;
            } else {
                if (currAssignedOrderNum != Integer.MIN_VALUE && currAssignedOrderNum <= currStep.getOrderNumber()) {
                    currStep.getOrderNumber();
                }
            }

        }

        // The task status alone picks the ring state: 50 and 40 both give CANCEL, 30 gives DONE
        // and any other value gives PROGRESS, each with its own text colour.
        TransactionProgressView.ProgressStatus progressStatus;


        //判断审批进度的当前状态
        if (entity.getStatus() == 50) {
            progressStatus = TransactionProgressView.ProgressStatus.CANCEL;
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
        } else if (entity.getStatus() == 40) {
            progressStatus = TransactionProgressView.ProgressStatus.CANCEL;
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_rejected_border));
        } else if (entity.getStatus() == 30) {
            progressStatus = TransactionProgressView.ProgressStatus.DONE;
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_approved_border));
        } else {
            progressStatus = TransactionProgressView.ProgressStatus.PROGRESS;
            progressCountView.setTextColor(context.getResources().getColor(R.color.transaction_expired_border));
        }


        progressView.setMaxNum(steps.size());
        progressView.setProgressNum(countApprovedStep);
        progressView.setStartAngle(-90);
        progressView.setStatus(progressStatus);
        if (progressStatus == TransactionProgressView.ProgressStatus.CANCEL) {
            progressCountView.setText(context.getString(R.string.Canceled));
        } else if (progressStatus == TransactionProgressView.ProgressStatus.DONE) {
            progressCountView.setText(context.getString(R.string.Completed));
        } else {
            // With no open step the figure shown is the full step count; otherwise it is finished
            // steps over the total, for example 1 and 3.
            progressCountView.setText(context.getString(R.string.out_of, (currOrderNum
                            == Integer.MIN_VALUE
                            ? steps.size() : countApprovedStep),
                    steps.size()));
        }


        // Hidden first, so every branch that does not show the buttons leaves them hidden.
        buttonsLayout.setVisibility(View.GONE);
        if (currAssignedOrderNum != Integer.MIN_VALUE &&
                progressStatus == TransactionProgressView.ProgressStatus.PROGRESS && entity.getStatus() == 10) {
            // Worked example: A (order 1, status 20), B (order 2, status 0, assigned to the user),
            // C (order 2, status 0). currOrderNum and currAssignedOrderNum are both 2 and the
            // index is 2, so steps.get(1) is B. B is at status 0, so its actions are bound.
            if (currOrderNum == currAssignedOrderNum && steps.get(currAssignedOrderNumIndex - 1).getStatus() == 0) {
                buttonsLayout.setVisibility(View.VISIBLE);
                processingView.setVisibility(View.GONE);
                // This clears the flag a button tap sets, so a rebind that finds the step back at
                // status 0 accepts taps again.
                actionInProgress = false;
                actionButton1.setVisibility(View.VISIBLE);
                actionButton2.setVisibility(View.VISIBLE);
                bindActionButton(entity, steps.get(currAssignedOrderNumIndex - 1), entity.getStatus() == 10);
            } else if (currOrderNum == currAssignedOrderNum && steps.get(currAssignedOrderNumIndex
                    - 1).getStatus() == 10) {
                // When the user's step is at status 10, the spinner replaces both buttons and the
                // flag is set, so taps are ignored until a rebind finds the step at status 0.
                buttonsLayout.setVisibility(View.VISIBLE);
                processingView.setVisibility(View.VISIBLE);
                processingView.startProcessing();
                actionInProgress = true;
                actionButton1.setVisibility(View.GONE);
                actionButton2.setVisibility(View.GONE);
            } else {
                buttonsLayout.setVisibility(View.GONE);
            }
        } else {
            buttonsLayout.setVisibility(View.GONE);
        }

        // Rows receive currOrderNum and the current group's ordinal, and the final false selects
        // the status-based variant.
        if (stepContainer != null) {
            stepContainer.removeAllViews();
            suIndex = 0;
            lastOrderNum = Integer.MIN_VALUE;
            if (steps != null) {
                for (Task.TaskStep step : steps) {
                    if (step.getOrderNumber() != lastOrderNum) {
                        suIndex++;
                        lastOrderNum = step.getOrderNumber();
                    }
                    TransactionUtils.addAssigneeItemView(context, stepContainer, entity, step, currOrderNum, suIndex, lastOrderNumberIndex, false);

                }
            }

        }
    }


    /**
     * Updates only the badge. Status 50 forces the canceled badge. Otherwise the display-status
     * object is shown when its "text" is non-empty, and the badge is hidden when the object is
     * null or its text is empty or absent.
     */
    public void refreshStatusView() {
        if (entity == null)
            return;
        if (entity.getStatus() == 50) {
            statusView.setVisibility(View.VISIBLE);
            statusView.showCanceled();
        } else {
            JSONObject transactionStatus = entity.getDisplayStatus();
            if (transactionStatus != null) {
                String status = transactionStatus.optString("text");
                if (TextUtils.isEmpty(status)) {
                    statusView.setVisibility(View.GONE);
                } else {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setStatus(transactionStatus);
                }
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The constructor registered attachmentLayout with this listener; a tap on it asks the base
     * listener, if set, to open its picker. Taps on other views go to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_transaction_attachment) {
            if (listener != null) {
                listener.openBaseObjectPicker();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Widens the tapped button across the row while sliding the other one away, then restores both
     * to half width. Both animations run for 500 ms.
     */
    private void animateActionButtons(View view) {
        final View btn2Move;
        final int distance;
        // 8 dp converted to pixels, used for both side margins and added to the slide distance.
        final int padding = NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 8);
        // Zero width with weight 1 makes two buttons split the row equally; this one instance is
        // given to both buttons.
        final LinearLayout.LayoutParams paramsHalf = new LinearLayout.LayoutParams(0, NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 40), 1f);
        paramsHalf.setMargins(padding, 0, padding, 0);

        // Pins the tapped button at its current pixel width; each frame of the size animator then
        // changes the width of this same object, which the tapped view holds.
        final LinearLayout.LayoutParams paramsFull = new LinearLayout.LayoutParams(view
                .getWidth(), NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 40));
        paramsFull.setMargins(padding, 0, padding, 0);
        // Example: a 150 px button at a density where 8 dp is 16 px gives a distance of 166, so
        // the tapped button grows from 150 to 332 px and the other slides 166 px.
        distance = view.getWidth() + NavigationUtils.dpToPx(BinderSdkManager.getAppContext(), 8);
        if (view.getId() == R.id.btn_action_1) {
            btn2Move = actionButton2;
            actionButton2.setLayoutParams(paramsHalf);
            actionButton1.setLayoutParams(paramsFull);
        } else {
            btn2Move = actionButton1;
            actionButton1.setLayoutParams(paramsHalf);
            actionButton2.setLayoutParams(paramsFull);
        }
        ValueAnimator sizeAnim = ValueAnimator.ofInt(view.getWidth(), distance * 2);
        sizeAnim.setDuration(500);
        sizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int width = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                view.requestLayout();
            }
        });


        // A positive distance pushes button 2 right when button 1 is tapped; a negative one pushes
        // button 1 left when button 2 is tapped.
        ObjectAnimator moveBtn = ObjectAnimator.ofFloat(btn2Move, "translationX", 0, view.getId() == R.id.btn_action_1 ? distance : -distance);
        moveBtn.setDuration(500);
        moveBtn.start();
        sizeAnim.start();

        // The listener is registered after start; the end callback still arrives when the 500 ms
        // run finishes.
        sizeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Subtracting the same distance from x cancels the slide's translation and returns
                // the moved button to where it began.
                btn2Move.setX(btn2Move.getX() - (view.getId() == R.id.btn_action_1 ? distance : -distance));
                // Both buttons go back to the shared half-width params, replacing the full params
                // the tapped button held.
                actionButton1.setLayoutParams(paramsHalf);
                actionButton2.setLayoutParams(paramsHalf);
                // An answer that came during the animation (STOP_TRANSACTION_PROCESSING clears the
                // flag) has already bound the next step: the spinner is not shown over it.
                if (actionInProgress) {
                    actionButton2.setVisibility(View.GONE);
                    actionButton1.setVisibility(View.GONE);
                    processingView.setVisibility(View.VISIBLE);
                    processingView.startProcessing();
                }
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    /**
     * Fills every part of the card from entity; nothing is drawn when entity is null after the
     * base bind. The status methods run before the content branch below, and refreshStatus picks
     * its path from the same card string that branch tests.
     */
    @Override
    public void bindItem(int position) {
        super.bindItem(position);
        if (entity == null) {
            return;
        }
        // Fetched per bind because the lookup depends on the bound task's object id; the click
        // handlers read this field at tap time.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(entity.getObjectId(),
                "ChatController");

        if (nameAndTimeView != null) {
            nameAndTimeView.setNameTextBold(true);
        }

        bindCreatorInfo(entity.getCreator(), entity.getCreatedTime());
        long dueDate = entity.getExpirationDate();

        // getTransactionReferences must not return null, since size() is called directly. An empty
        // list hides the whole attachment row.
        List<TodoReference> transactionReferences = entity.getTransactionReferences();
        if (transactionReferences.size() > 0) {
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentCountView.setText(String.valueOf(transactionReferences.size()));
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }

        refreshStatusView();
        refreshStatus();

        // A due date of zero or less hides the line; a positive one is formatted by DateFormatUtil
        // and shown after the localized label.
        if (expiryDateView != null) {
            expiryDateView.setVisibility(dueDate > 0 ? View.VISIBLE : View.GONE);
        }
        if (dueDate > 0) {
            if (expiryDateView != null) {
                expiryDateView.setText(BinderSdkManager.getLocalizedString(R.string.Expiry_date) + " - " + DateFormatUtil.formatDate(dueDate, false));
            }
        }
        if (titleView != null) {
            titleView.setText(entity.getTitle());
        }
        if (!TextUtils.isEmpty(entity.getSubTitle())) {
            if (subtitleView != null) {
                subtitleView.setText(entity.getSubTitle());
                subtitleView.setVisibility(View.VISIBLE);
            }
        } else {
            if (subtitleView != null) {
                subtitleView.setVisibility(View.GONE);
            }
        }
        // A non-empty card string replaces the rich-text content with a card detail view built
        // anew on every bind; the third argument is true only while the task status is 10.
        String cardString = entity.getCard();
        if (!TextUtils.isEmpty(cardString)) {
            contentView.setVisibility(View.GONE);
            // The layout mode is set on the factory itself before the view is created.
            CardViewFactory.setLayoutMode(BrandingManager.getInstance().getBrandingColor2());
            View view = CardViewFactory.createDetailView(context,
                    cardString,
                    entity.getStatus() == 10 ? true : false,
                    null);
            // Clearing first keeps rebinds from stacking card views.
            cardLayout.removeAllViews();
            cardLayout.addView(view);
            cardLayout.setVisibility(View.VISIBLE);
        } else {
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(entity.getContent());
            }
            cardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the step's first action to button 1 and its second to button 2. A button with no
     * action is hidden and gets a null tag. An action entry that fails to parse is printed and
     * treated as absent. Both callers pass entity status == 10 from inside branches that already
     * require it, so isTodoPending is true at both call sites.
     */
    private void bindActionButton(final Task task, final Task.TaskStep step, boolean isTodoPending) {
        JSONArray actions = step.getActions();
        if (actionButton1 != null) {

            JSONObject action = null;
            try {
                if (actions != null && actions.length() > 0) {
                    action = actions.getJSONObject(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            actionButton1.setVisibility(action != null ? View.VISIBLE : View.GONE);
            if (action != null) {
                actionButton1.setUIStyle(action.optString("style"));
                actionButton1.setText(action.optString("text"));
            }
            actionButton1.setTag(action);
            actionButton1.setEnabled(isTodoPending);
            // Read once at bind time and captured by the listener; optString yields an empty
            // string when a key is missing.
            final String actionId = action != null ? action.optString("id") : null;
            final String customPayload = action != null ? action.optString("payload") : null;
            actionButton1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A second tap, or a tap while the spinner state is set, is dropped until a
                    // rebind clears the flag.
                    if (actionInProgress)
                        return;

                    actionInProgress = true;
                    // Status 50 shows the expired dialog, with no animation or dispatch.
                    if (task.getStatus() == 50) {
                        TransactionUtils.showTransactionExpiredDialog(context);
                    } else {

                        // The animation starts before dispatch, so its end callback sees the flag
                        // as left by the listener and by any rebind in between.
                        animateActionButtons(actionButton1);

                        // A non-empty action target sends the tap to actionListener; otherwise it
                        // goes to the chat controller's listener. If the chosen receiver is
                        // missing, the tap only animates.
                        if (task.getActionTarget() != null && !TextUtils.isEmpty(task.getActionTarget())) {
                            if (actionListener != null) {
                                actionListener.onTransactionAction(v, step, MethodWrapper.getTransactionData(task, step, actionId, customPayload));
                            }
                        } else {
                            if (chatController != null && chatController.getOnTransactionButtonClickedListener() != null) {
                                chatController.getOnTransactionButtonClickedListener().onAction(v,
                                        MethodWrapper.getTransactionData(task, step, actionId, customPayload));
                            }
                        }
                    }
                }
            });
        }

        // Binds the action at index 1 the same way; a step with fewer than two actions hides this
        // button.
        if (actionButton2 != null) {
            JSONObject action = null;
            try {
                if (actions != null && actions.length() > 1) {
                    action = actions.getJSONObject(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            actionButton2.setVisibility(action != null ? View.VISIBLE : View.GONE);
            if (action != null) {
                actionButton2.setUIStyle(action.optString("style"));
                actionButton2.setText(action.optString("text"));
            }
            actionButton2.setTag(action);
            actionButton2.setEnabled(isTodoPending);
            final String actionId = action != null ? action.optString("id") : null;
            final String customPayload = action != null ? action.optString("payload") : null;
            actionButton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The flag is shared with button 1's handler, so a tap on either button blocks
                    // the other.
                    if (actionInProgress)
                        return;

                    actionInProgress = true;
                    if (task.getStatus() == 50) {
                        TransactionUtils.showTransactionExpiredDialog(context);
                    } else {
                        animateActionButtons(actionButton2);
                        if (task.getActionTarget() != null && !TextUtils.isEmpty(task.getActionTarget())) {
                            if (actionListener != null) {
                                actionListener.onTransactionAction(v, step, MethodWrapper.getTransactionData(task, step, actionId, customPayload));
                            }
                        } else {
                            if (chatController != null && chatController.getOnTransactionButtonClickedListener() != null) {
                                chatController.getOnTransactionButtonClickedListener().onAction(v,
                                        MethodWrapper.getTransactionData(task, step, actionId, customPayload));
                            }
                        }
                    }
                }
            });
        }
    }
}
