/*
 * Shows a transaction task in a card view and runs a submit-and-wait cycle for one step at a time.
 * When the card reports an action, the step is remembered and the presenter submits the data.
 * startTimer then arms a two-stage timeout on timerHandler: at half the step timeout the
 * processing text changes, and at the full timeout the card is reset if the remembered step still
 * has status 0. Submit success, failure and error all post a stop message that clears the
 * in-progress flag, forgets the step, refreshes the card and cancels pending stages. Attachment
 * taps pass through a permission request and a target picker, then the presenter shares a file or
 * fetches a public URL that showPublicViewUrl opens.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.files.EntityListProvider;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.FileActionHelper;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ShareVo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class TransactionDetailsFragment extends AbsFlowDetailsFragment<TransactionFlowPresenter, Task, TransactionCardView> implements TransactionFlowView, TransactionCardView.OnTransactionActionListener {
    public static final String TAG = TransactionDetailsFragment.class.getSimpleName();

    /**
     * Message codes for timerHandler: the first two are chained stages of one timeout, and the
     * third ends processing at once.
     */
    private static final int UPDATE_TRANSACTION_STEP_TIMEOUT_1 = 1;
    private static final int UPDATE_TRANSACTION_STEP_TIMEOUT_2 = 2;
    private static final int STOP_TRANSACTION_PROCESSING = 3;

    private TransactionCardView cardView;
    /**
     * The step whose submission is awaited, set in onTransactionAction and cleared on stop,
     * success or destroy; stage two acts only while it is non-null.
     */
    private Task.TaskStep selectedStep = null;

    /**
     * A Handler built with no Looper argument binds to the thread that creates the fragment, so
     * its stages and stop messages run there, one after another.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_TRANSACTION_STEP_TIMEOUT_1: {
                    // Update process text every 1/2 time
                    if (cardView != null) {
                        cardView.processingView.setText(getString(R.string.Please_wait_we_re_working_on_it));
                    }
                    // Stage two is queued for another half of the timeout, so with a step timeout
                    // of 10000 ms, stage one fires 5000 ms after startTimer and stage two at 10000
                    // ms.
                    timerHandler.sendEmptyMessageDelayed(UPDATE_TRANSACTION_STEP_TIMEOUT_2, entity.getStepTimeout() / 2L);
                    Log.i(TAG, "UPDATE_TRANSACTION_STEP_TIMEOUT_1");
                    break;
                }
                case UPDATE_TRANSACTION_STEP_TIMEOUT_2: {
                    // The card is reset only if a step is still remembered and its status is still
                    // 0; a step already cleared by stop or success leaves the card as it is.
                    if (selectedStep != null && selectedStep.getStatus() == 0) {
                        cardView.actionInProgress = false;
                        selectedStep = null;
                        if (cardView != null) {
                            notifyTransactionUpdated();
                            cardView.refreshStatus();
                        }
                    }
                    Log.i(TAG, "UPDATE_TRANSACTION_STEP_TIMEOUT_2");
                    break;
                }
                // Stop refreshes both the status view, through notifyTransactionUpdated, and the
                // step status.
                case STOP_TRANSACTION_PROCESSING: {
                    // stop timer
                    cardView.actionInProgress = false;
                    selectedStep = null;
                    if (cardView != null) {
                        notifyTransactionUpdated();
                        cardView.refreshStatus();
                    }
                    // Both pending stages are cancelled so that a late stage two cannot reset the
                    // card again after processing has ended.
                    if (timerHandler != null) {
                        selectedStep = null;
                        timerHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_1);
                        timerHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_2);
                    }
                    Log.i(TAG, "STOP_TRANSACTION_PROCESSING");
                    break;
                }
            }
        }
    };

    @Override
    public void showPublicViewUrlError(int errCode, String errMessage) {
    }

    @Override
    public void notifyStepsUpdated(List<Task.TaskStep> steps) {
        Log.i(TAG, "notifyStepsUpdated");
        if (cardView != null) {
            cardView.refreshStatus();
        }
    }

    @Override
    public void notifyStepsCreated(List<Task.TaskStep> steps) {
        Log.e(TAG, "notifyStepsCreated");
        if (cardView != null) {
            cardView.refreshStatus();
        }
    }

    @Override
    public void notifyStepsDeleted(List<Task.TaskStep> steps) {
        Log.i(TAG, "notifyStepsDeleted");
        if (cardView != null) {
            cardView.refreshStatus();
        }
    }

    @Override
    public void onSubmitFailure() {
        // The alert is shown first; the stop message is only queued, so it runs after this
        // callback returns.
        showAlert(getString(R.string.We_were_unable_to_process_your_response_Please_try_again));
        timerHandler.sendEmptyMessage(STOP_TRANSACTION_PROCESSING);
    }

    @Override
    protected void onActionBarReady() {
        // The title comes from the loaded entity, which may still be null if the action bar is
        // ready before the flow loads.
        if (null == entity) {
            Log.w(TAG, "updateTitle: base object not initialized!");
            return;
        }
        if (null != actionBar && !TextUtils.isEmpty(entity.getTitle())) {
            actionBar.setTitle(entity.getTitle());
        }
    }

    @Override
    protected void onCreateFeedContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void notifyTransactionUpdated() {
        // After the fragment is detached there is no activity, and the card view is left
        // untouched.
        if (getActivity() == null) {
            return;
        }
        Log.i(TAG, "notifyTransactionUpdated");
        if (cardView != null) {
            cardView.refreshStatusView();
        }
    }

    @Override
    public void onAttachmentSelected(BaseEntity entity) {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        // Document2 and BinderPage take the same path and differ only in the cast passed to
        // pickTarget; any other entity type is ignored.
        if (entity instanceof Document2) {
            mPermissionHelper.requestPermissionByCode(activity, 20160, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int code) {
                    FileActionHelper.pickTarget(getActivity(), (EntityListProvider) presenter, (Document2) entity, new FileActionHelper.TargetCallback() {
                        @Override
                        public void onFileSelected(String filename, BinderFile file) {
                            // The presenter is checked again because the picker answers later, and
                            // the presenter may be gone by then.
                            if (null != presenter) {
                                presenter.shareAttachment(filename, file);
                            }
                        }

                        @Override
                        public void onFilesSelected(String filename, List<BinderPage> pages, boolean keepOrder) {
                            if (null != presenter) {
                                // A selection of several pages leads to a public view URL request,
                                // whose result arrives later in showPublicViewUrl.
                                presenter.requestPublicViewUrl(filename, pages, keepOrder);
                            }
                        }
                    });
                }
            });
        } else if (entity instanceof BinderPage) {
            mPermissionHelper.requestPermissionByCode(activity, 20160, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int code) {
                    FileActionHelper.pickTarget(getActivity(), (EntityListProvider) presenter, (BinderPage) entity, new FileActionHelper.TargetCallback() {
                        @Override
                        public void onFileSelected(String filename, BinderFile file) {
                            if (null != presenter) {
                                presenter.shareAttachment(filename, file);
                            }
                        }

                        @Override
                        public void onFilesSelected(String filename, List<BinderPage> pages, boolean keepOrder) {
                            if (null != presenter) {
                                presenter.requestPublicViewUrl(filename, pages, keepOrder);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeout stages are dropped so they cannot fire against a destroyed fragment.
        if (timerHandler != null) {
            selectedStep = null;
            timerHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_1);
            timerHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_2);
        }
    }

    @Override
    public void startTimer() {
        Log.i(TAG, "startTimer");
        // Only stage one is queued here, at half the timeout; stage one queues stage two itself.
        timerHandler.sendEmptyMessageDelayed(UPDATE_TRANSACTION_STEP_TIMEOUT_1, entity.getStepTimeout() / 2L);
    }

    @Override
    public void openBaseObjectPicker() {
        // item selection
        Fragment fragment = new TransactionAttachmentsFragment();
        // Request code 256 with this fragment as target lets the attachments screen send its
        // result back here.
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        ShareVo shareVo = new ShareVo();
        shareVo.applyEntity(entity);
        // The entity is copied into a ShareVo and wrapped with Parceler, so the attachments
        // fragment reads it under this key.
        args.putParcelable("arg_binder_transaction", Parcels.wrap(shareVo));
        NavigationUtils.showFragment(getActivity(), fragment, args,
                R.anim.zoom_in_center, R.anim.zoom_out_center, TransactionAttachmentsFragment.TAG);
    }

    @Override
    protected TransactionCardView createDetailsView() {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details_2, null, false);
        // The card is kept in a field for the handler and the callbacks, and the fragment itself
        // is passed in two argument positions.
        cardView = new TransactionCardView(getContext(), view, this, this);
        return cardView;
    }

    @Override
    protected TransactionFlowPresenter createController() {
        return new TransactionFlowPresenter();
    }

    @Override
    public void onBinderFlowLoaded(TodoItem2 todoItem2) {
        super.onBinderFlowLoaded(todoItem2);
        // Loading and event listening start only after the base class has handled the loaded flow,
        // and only if a presenter exists.
        if (this.presenter != null) {
            presenter.startLoading();
            presenter.attachEventListener();
        }
    }

    @Override
    public void onSubmitError(String msg) {
        showAlert(msg);
        timerHandler.sendEmptyMessage(STOP_TRANSACTION_PROCESSING);
    }

    private void showAlert(String msg) {
        // The application context is used instead of the activity, so the alert does not depend on
        // this fragment still being attached.
        MXAlertDialog.show(BinderSdkManager.getAppContext(), msg, R.string.OK, new MXAlertDialog.AlertDialogListener() {
            @Override
            public void onAlertDismissed() {
                // Dismissing the alert needs no further action, because the caller has already
                // queued the stop.
                return;
            }
        });
    }

    @Override
    public void onSubmitSuccess() {
        Log.i(TAG, "onTransactionCallbackSuccess");
        // Pending stages are removed at once, so no timeout stage runs between this call and the
        // queued stop, which removes them again.
        if (timerHandler != null) {
            selectedStep = null;
            timerHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_1);
            timerHandler.removeMessages(UPDATE_TRANSACTION_STEP_TIMEOUT_2);
        }
        timerHandler.sendEmptyMessage(STOP_TRANSACTION_PROCESSING);
    }

    @Override
    public void showPublicViewUrl(String url, String name) {
        UriUtils.openUri(getActivity(), Uri.parse(url), name);
    }

    @Override
    public void onTransactionAction(View view, Task.TaskStep step, TransactionData data) {
        // The step is recorded before submitting, so that timeout stage two and the stop message
        // can act on it.
        selectedStep = step;
        if (presenter != null) {
            presenter.submitTransaction(data);
        }
    }
}
