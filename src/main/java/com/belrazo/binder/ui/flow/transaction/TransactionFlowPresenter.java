/*
 * Drives the transaction flow screen. It relays step changes from a MeetPresenter to the view,
 * answers attachment selections posted on the event bus, builds public share links for files and
 * pages, and submits a step both through the loader and to the step's callback URL. initialize
 * only creates the loader, and startLoading binds it to the inherited baseObject and subscribes.
 * attachEventListener separately turns on file-change notices from binderApi, which lead to
 * notifyTransactionUpdated.
 */
package com.belrazo.binder.ui.flow.transaction;


import com.squareup.otto.Subscribe;
import android.text.TextUtils;

import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderFolderLoader;
import com.belrazo.binder.account.BoardPageController;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.core.interactor.MeetPresenter;
import com.belrazo.binder.core.interactor.MeetPresenterImpl;
import com.belrazo.binder.account.PageController;
import com.belrazo.binder.account.ResultCallback;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.SvgAnnotation;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.files.EntityListProvider;
import com.belrazo.binder.ui.flow.FlowPresenter;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class TransactionFlowPresenter extends FlowPresenter<TransactionFlowView, Task> implements MeetPresenter.Listener,
        BinderApi.FileListener, EntityListProvider {

    private static final String TAG = "TransactionFlowPresenter";
    private MeetPresenter loader;
    protected BinderFolderLoader shareLinkLoader;

    /**
     * Shared between getChildEntities and its fetch callback. It is cleared at the start of each
     * call and set only if the fetch completes.
     */
    private AtomicReference<List<SvgAnnotation>> elements = new AtomicReference<>();

    @Override
    public void initialize(TodoItem2 todoItem2) {
        super.initialize(todoItem2);

        loader = new MeetPresenterImpl();
    }

    /**
     * The three step callbacks map as follows: group elements go to notifyStepsCreated, elements
     * to notifyStepsUpdated, and bound elements to notifyStepsDeleted.
     */
    @Override
    public void onGroupElementsChanged(List<Task.TaskStep> elements) {
        if (view != null)
            view.notifyStepsCreated(elements);
    }

    @Override
    public void onElementsChanged(List<Task.TaskStep> elements) {
        if (view != null)
            view.notifyStepsUpdated(elements);
    }

    @Override
    public void onBoundElementsChanged(List<Task.TaskStep> elements) {
        if (view != null)
            view.notifyStepsDeleted(elements);
    }

    /**
     * Reference changes are handled by TransactionAttachmentsPresenter, which refetches on them,
     * so nothing happens here.
     */
    @Override
    public void onReferencesAdded(List<TodoReference> references) {

    }

    @Override
    public void onReferencesChanged(List<TodoReference> references) {

    }

    @Override
    public void onReferencesRemoved(List<TodoReference> references) {

    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Both loaders are cleaned up and nulled, so a second cleanup does nothing.
        if (loader != null) {
            loader.cleanup();
            loader = null;
        }
        if (shareLinkLoader != null) {
            shareLinkLoader.cleanup();
            shareLinkLoader = null;
        }
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getCode()) {
            // The payload is cast to BaseEntity; TransactionAttachmentsPresenter.publishAttachment
            // posts events with this code.
            case 203:
                BaseEntity entity = (BaseEntity) event.getPayload();
                notifyAttachmentSelected(entity);
                break;
        }
    }

    public void startLoading() {
        // Must run after initialize and before cleanup, since loader is null outside that span.
        loader.init(baseObject, this);
        loader.subscribe();
    }

    public void attachEventListener() {
        if (binderApi != null) {
            // The listener is set first so it is in place when loadTasks(null) runs.
            binderApi.setFileListener(this);
            binderApi.loadTasks(null);
        }
    }

    private void notifyAttachmentSelected(BaseEntity attachment) {
        if (view != null) {
            view.onAttachmentSelected(attachment);
        }
    }

    /**
     * Returns what this page's fetch delivered by the time fetchElements returns. That is null
     * when the fetch failed or has not completed yet.
     */
    @Override
    public List<SvgAnnotation> getChildEntities(final BinderPage page) {
        // A new controller per call, released by cleanup in both the success and the error
        // callback.
        PageController pageController = new BoardPageController();
        pageController.attach(page, null);
        elements.set(null);
        pageController.fetchElements(new Callback<List<SvgAnnotation>>() {
            @Override
            public void onCompleted(List<SvgAnnotation> items) {
                elements.set(items);
                pageController.cleanup();
            }

            @Override
            public void onError(int errorCode, String description) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, description);
                pageController.cleanup();
            }
        });
        return elements.get();
    }

    @Override
    public void onFilesAdded(List<Task> folders) {

    }

    @Override
    public void onFilesChanged(List<Task> folders) {
        if (folders == null) return;
        // Each entry equal to the presented task notifies the view, so a list holding it twice
        // notifies twice.
        for (Task task : folders) {
            BaseEntity transaction = baseObject;
            if (transaction != null && ((Task) transaction).equals(task)) {
                if (view != null) {
                    view.notifyTransactionUpdated();
                }
            }
        }
    }

    @Override
    public void onFilesRemoved(List<Task> folders) {

    }

    public void shareAttachment(String urlprefix, BinderFile file) {
        if (null == file) {
            return;
        }
        // Read before the request so the async callback can label the link with the file's display
        // name.
        final String displayName = file.getDisplayName();

        if (binderApi != null) {
            if (null != view) {
                // Progress is shown only when a request actually goes out, and both callbacks hide
                // it.
                view.showProgress();
            }
            binderApi.setMemberRole(file, new ResultCallback() {
                @Override
                public void onSuccess(String publicViewUrl, String pictureUrl, String publicDownloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", publicViewUrl, pictureUrl, publicDownloadUrl);
                    // Example: base URL B, board id 42, urlprefix "/f" and a download URL ending
                    // "?x=1&t=abc" give B/board/42/f&t=abc, keeping only the text from the last
                    // "&t=". The download URL must contain "&t=", or lastIndexOf gives -1 and
                    // substring throws.
                    String url = BinderSdkManager.getInstance().getBaseUrl() + "/board/" + board.getObjectId() + urlprefix;
                    int start = publicDownloadUrl.lastIndexOf("&t=");
                    String body2 = publicDownloadUrl.substring(start, publicDownloadUrl.length());
                    url = url + body2;
                    if (null != view) {
                        view.showPublicViewUrl(url, displayName);
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailure(int errorCode, String description) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, description);
                    if (null != view) {
                        view.showPublicViewUrlError(errorCode, description);
                        view.hideProgress();
                    }
                }
            });
        }
    }

    public void submitStep(String stepid, String buttonid) {
        // The outcome is only logged and the view is not told. With a null loader nothing is
        // submitted.
        if (loader != null) {
            loader.submitStep(stepid, buttonid, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "submitStep onCompleted");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "submitStep onError message = " + message);
                }
            });
        }
    }

    public void requestPublicViewUrl(final String suffix, List<BinderPage> pages, final boolean originalName) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        // Only the first page names the link, but every page is passed to the request.
        final BinderPage page = pages.get(0);
        Document2 file = page.getFile();
        String name = null;
        if (file != null) {
            name = file.getName();
        }
        // Example: with no file name and sequence 3 the name is "3", and page type 70 then makes
        // it "3.mp4".
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getSequence());
        }
        if (page.getPageType() == 70) {
            name += ".mp4";
        }

        // Unless the original name is wanted, everything from the first dot is cut and ".pdf" is
        // added. So "report.v2.docx" becomes "report.pdf" and "3.mp4" becomes "3.pdf".
        if (!originalName) {
            int dotindex = name.indexOf(".");
            if (name.contains(".")) {
                name = name.substring(0, dotindex);
            }
            name += ".pdf";
        }

        if (null != view) {
            view.showProgress();
        }
        // Created once and reused by later requests; its listeners are set with the board only.
        if (shareLinkLoader == null) {
            shareLinkLoader = new FileRepositoryImpl();
            shareLinkLoader.setListeners(board, null, null);
        }

        final String fileName = name;
        shareLinkLoader.requestFilesPublicViewUrl(null, pages, new ResultCallback() {
            @Override
            public void onSuccess(String publicViewUrl, String pictureUrl, String publicDownloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", publicViewUrl, pictureUrl, publicDownloadUrl);

                // Same link format as shareAttachment, with suffix in place of urlprefix and the
                // same "&t=" requirement.
                String url = BinderSdkManager.getInstance().getBaseUrl() + "/board/" + board.getObjectId() + suffix;

                int start = publicDownloadUrl.lastIndexOf("&t=");
                String body2 = publicDownloadUrl.substring(start, publicDownloadUrl.length());

                url = url + body2;
                if (view != null) {
                    view.hideProgress();
                    view.showPublicViewUrl(url, fileName);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showPublicViewUrlError(errorCode, message);
                }
            }
        });
    }

    /**
     * Nothing here waits. The callback request goes out asynchronously, the step is submitted
     * through the loader, and startTimer fires at once. The sender later reports to the same view
     * on its own.
     */
    public void submitTransaction(final TransactionData data) {
        // Start to send callback request
        new TransactionCallbackSender(data, view);

        // The same step and button ids the callback payload carries are submitted to the loader.
        submitStep(data.getStepId(), data.getButtonId());

        if (null != view) {
            view.startTimer();
        }
    }
}
