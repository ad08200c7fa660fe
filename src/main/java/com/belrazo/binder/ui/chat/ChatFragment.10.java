package com.belrazo.binder.ui.chat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.core.deeplink.DeepLinkHelper;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.select.SelectBinderFragment;
import com.belrazo.binder.fileselect.SelectFilesFragment;
import com.belrazo.binder.core.viewer.PageViewFragment;
import com.belrazo.binder.account.ItemInfo;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.ReferenceFileList;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.ConversationDetailListener;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.EntityListProvider;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.ContactUtils;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import ezvcard.VCard;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends BaseFragment3<ChatPresenterImpl> implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatAdapter.ChatFeedListener, View.OnTouchListener, FlowController.FlowListener,
        EmojiconGridFragment.OnEmojiconClickListener, EmojiconsFragment.OnBackspaceListener {

        private static final String TAG = "chat_fragment";

        private ImageView attachmentPreviewImage;
        private ChatControllerImpl chatController;
        private CheckableImageButton emojiButton;
        private TextView titleText;
        private TextView subtitleText;
        private ImageView coverImage;
        private RelativeLayout inputBarLayout;
        private ImageView dividerImage;
        private BrandingImageButton sendButton;
        private ImageButton attachButton;
        private LinearLayout toolbarLayout;
        private EmojiconAutoMentionedTextView messageInput;
        private TextView errorView;
        // New message badge layout
        private LinearLayout newMessageBadgeLayout;
        ChatFeedAdapter chatAdapter;
        private ConversationDetailListener conversationHelper;
        private int inputMode = 2;
        private BinderPage currentPage = null;
        private Feed currentFeed = null;
        private String currentText = null;
        private int horizontalPadding = 0;
        private boolean pendingScroll = false;
        private Feed pendingFeed = null;
        private int retries = 0;

        private enum PageType {
            NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
        }

        private BinderFile getFeedResource(Feed feed, int resourceIndex) {
            if (feed == null || resourceIndex < 0) {
                return null;
            }
            BinderFile resource = null;
            List<BinderFile> resources = feed.getResources();
            if (resourceIndex < resources.size()) {
                resource = resources.get(resourceIndex);
            }
            return resource;
        }

        private void forwardTodoActivities(Object argData) {
                if (null != conversationHelper) {
                        TodoItem3 Todo3 = (TodoItem3) argData;
                        conversationHelper.showTodoItem(Todo3);
                }
        }

        private void openPageViewer(Feed feed, PageType pageType, BaseEntity entity) {
                if (feed == null || pageType == null || entity == null) {
                        return;
                }

                if (!(entity instanceof BinderPage) && !(entity instanceof Document2)) {
                        return;
                }
                Binder binder = feed.getBoard();
                if (entity != null && binder != null) {
                        finishFlow();
                        switch (pageType) {
                                case NORMAL_PAGE:
                                        ActivityLauncher.openPage(getActivity(), binder, entity);
                                        break;
                                case COMMENT_PAGE:
                                        ActivityLauncher.openCommentPage(getActivity(), binder, null, entity);
                                        break;
                                case ANNOTATE_PAGE:
                                        ActivityLauncher.openAnnotatePage(getActivity(), binder, entity, false);
                                        break;
                                case EDIT_PAGE:
                                        ActivityLauncher.openEditPage(getActivity(), binder, entity, false);
                                        break;
                                case RECORDING_PAGE:
                                        ActivityLauncher.openRecordingPage(getActivity(), binder, entity);
                                        break;
                                default:
                                        break;
                        }
                }
        }

        private void deleteResource(final Feed feed, final BinderFile resource) {

                if (presenter != null) {
                        ((ChatPresenterImpl) presenter).onFeedUpdated(feed, resource);
                }
        }

        private void shareFiles(Document2 file, List<BinderPage> pages) {
                if (presenter != null) {
                        ((ChatPresenterImpl) presenter).shareFiles(file, pages);
                }
        }

        private void showDeleteFileDialog(Feed feed, String resId) {
                if (feed == null) {
                        return;
                }
                AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(this.getActivity());

                String dlgTitle = BinderSdkManager.getLocalizedString(R.string.Dlg_title_delete_file);

                String dlgMsg = BinderSdkManager.getLocalizedString(R.string.Msg_delete_file);

                builder.setTitle(dlgTitle);
                builder.setMessage(dlgMsg);

                builder.setPositiveButton(R.string.Delete, this);
                builder.setNegativeButton(R.string.Cancel, this);

                Bundle extras = new Bundle();
                extras.putString("objectId", feed.getObjectId());
                extras.putString("itemId", feed.getId());

                builder.setExtras(extras);

                super.showDialog(builder.build(), resId);
        }

        private void copyToBinder(Feed feed, List<Document2> files, List<BinderPage> pages) {
                if (feed == null) {
                        return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("sourceBoardId", this.getBinderId());
                bundle.putInt("action_module", 2);

                if (files != null && !files.isEmpty()) {
                        bundle.putString("action_type", "action_copy_feed_resource");
                        bundle.putInt("action_id", 124);
                        if (presenter != null) {
                                ((ChatPresenterImpl) presenter).onItemsChanged(files);
                        }
                }

                bundle.putBoolean("only_show_folders", true);
                bundle.putBoolean("show_create_binder", BooleanResourceCache.getInstance().isEnabled(R.bool.enable_create_binder));
                bundle.putBoolean("show_current_binder", isPresenterActive());
                bundle.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
                if (presenter != null && ((ChatPresenterImpl) presenter).isAtBottom()) {
                        NavigationUtils.startStackActivity(this.getActivity(), ActivityLauncher.getStackType(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
                } else {
                        bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
                        NavigationUtils.startStackActivity(this.getActivity(), ActivityLauncher.getStackType(8),
                                SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.TAG);
                }
        }

        private void startEditing(DecoratedFeed feed, CommentEntry comment) {
                clearEditing();

                currentFeed = feed.getFeed();
                if (inputMode == 0) {
                        setModeChat();
                }
                setAttachMode(true);

                if (currentFeed != null && messageInput != null && comment != null) {
                        currentText = CommentFormatter.format(comment);
                        messageInput.setText(currentText);
                        messageInput.setSelection(currentText.length());
                        messageInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        messageInput.requestFocus();
                                        NavigationUtils.toggleKeyboard(messageInput.getContext(), messageInput);
                                }
                        }, 200L);
                }
        }

        private void showContextMenu(final DecoratedFeed feed, final View view) {
                Log.i(TAG, "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed, view);
                if (feed == null) {
                        getActivity().openContextMenu(view);
                        return;
                }

                String boardId = feed.getFeed().getBoardId();
                ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(boardId, "ChatController");
                if (controller != null && controller.get2FAActionListener() != null && hasTwoFactorAuth(feed)) {
                        controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                                @Override
                                public void onCompleted(Boolean aBoolean) {
                                        Log.i(TAG, "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", aBoolean);
                                        if (aBoolean) {
                                                getActivity().openContextMenu(view);
                                        }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                                }
                        });
                } else {
                        Log.i(TAG, "check2FABeforeShowContextMenu: No 2FA required");
                        getActivity().openContextMenu(view);
                }
        }

        @Override
        public void onItemAction(ChatAdapter.ItemAction action, DecoratedFeed feed, View view, Object argData) {

                URL url = null;

                switch (action) {
                        case AUDIO:
                                playAudio(feed);
                                break;

                        case AVATAR:
                                forwardToBinder(feed);
                                break;

                        case AVATAR_LONG:
                                onAvatarLongClick(feed, view);
                                break;

                        case VIDEO:
                                openAttachment(feed.getFeed());
                                break;

                        case PAGE:
                                openFileAttachment(feed.getFeed(), PageType.NORMAL_PAGE);

                                break;
                        case EDIT_PAGE:
                                openFileAttachment(feed.getFeed(), PageType.EDIT_PAGE);
                                break;
                        case EMAIL_RESOURCE:
                                openResource(feed.getFeed(), (Integer) argData);
                                break;

                        case EMAIL_RESOURCE_SHARE:
                                shareEmailResource(feed.getFeed(), (Integer) argData);
                                break;

                        case TODO:
                                forwardTodo(argData);
                                break;

                        case TODO_ACTIVITIES:
                                forwardTodoActivities(argData);
                                break;

                        case ALL_PINNED_ITEMS:
                                noOp();
                                break;

                        case NOTE:
                                openRecordingPage(feed.getFeed());
                                break;

                        case CONTAINER_LONG:
                                showContextMenu(feed, view);
                                break;
                        case BEGINNING_ADD_MEMBERS:
                                //use conversationHelper to show binder info
                                if (conversationHelper != null) {
                                        UserBinderVO userBinderVO = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                                        conversationHelper.showBinderInfo(userBinderVO.getUserBinder().getBinder());
                                }
                                break;
                        case BEGINNING_ADD_SERVICE:
                                try {
                                        url = new URL("http://www.vendor.example");
                                } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                }
                                NavigationUtils.openUrl(BinderSdkManager.getAppContext(), url);
                                break;
                        case BEGINNING_EMAIL_TO_BINDER:
                                if (presenter != null) {
                                        ((ChatPresenterImpl) presenter).showProgress2();
                                }
                                break;
                        case BEGINNING_EDIT:
                                showDescriptionEditor((String) argData);
                                break;
                        case PLAY_MEET_RECORDING:
                                //open URL link.
                                String uri = feed.getFeed().getRecordingUrl();
                                if (uri != null) {
                                        NavigationUtils.openUri(BinderSdkManager.getAppContext(), uri);
                                } else {
                                        Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                                }
                                break;
                        case JOIN_MEET:
                                if (feed == null) {
                                        Log.e(TAG, "JOIN_MEET, feed is null");
                                        break;
                                }
                                Feed originalFeed = feed.getFeed();
                                if (originalFeed == null) {
                                        Log.e(TAG, "JOIN_MEET, originalFeed is null");
                                        break;
                                }
                                UserBoard meet = originalFeed.getMeet();
                                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                                        chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(meet));
                                        return;
                                }
                                break;

                        case CANCEL_UPLOADING:
                                if (feed == null) {
                                        break;
                                }
                                showCancelUploadDialog(feed.getFeed());
                                break;

                        case MXBUTTON:
                                if (feed == null) {
                                        break;
                                }

                                Log.e(TAG, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                                String type = (String) view.getTag(R.id.tag_key_1);
                                String label = (String) view.getTag(R.id.tag_key_2);
                                String url2 = (String) view.getTag(R.id.tag_key_3);
                                String postback = (String) view.getTag(R.id.tag_key_4);

                                if ("bot_account_link".equals(type)) {
                                        if (presenter != null) {
                                                ((ChatPresenterImpl) presenter).onFeedPromoted(feed.getFeed());
                                        }
                                } else if ("bot_postback".equals(type)) {
                                        if (this.presenter != null) {
                                                ((ChatPresenterImpl) presenter).onLinkAdded(feed.getFeed(), url2, label, postback, BinderSdkManager.getInstance().getBaseUrl());
                                        }
                                } else if ("callback".equals(type)) {
                                }
                                break;

                        case SIGN:

                                SignatureFile sigFile = feed.getFeed().getSignatureFile();
                                if (sigFile.isDeleted()) {
                                        return;
                                }

                                Binder binder = feed.getFeed().getBoard();
                                ActivityLauncher.openSignatureFile(getContext(), binder, sigFile, false);
                                break;

                        case FLOW:
                                openFlow(feed, false);
                                break;

                        case FLOW_SHOW_KEYBOARD:
                                openFlow(feed, true);
                                break;

                        case FLOW_ATTACHMENT:
                                openFirstPage(feed.getFeed(), PageType.NORMAL_PAGE);
                                break;

                        case TODO_ATTACHMENT:
                                openFeedAttachment(feed.getFeed(), PageType.NORMAL_PAGE);
                                break;

                        case FLOW_BASE_OBJECT_PAGE:
                                openPageContent(feed.getFeed(), PageType.NORMAL_PAGE);
                                break;

                        case SHOW_CONTACT_DETAILS:
                                Document2 contactFile = feed.getFeed().getDocument();
                                if (contactFile != null) {
                                        Bundle args = new Bundle();
                                        SignatureVo docVo = new SignatureVo();
                                        docVo.applyEntity(contactFile);
                                        args.putParcelable("BinderFileVO", Parcels.wrap(docVo));
                                        NavigationUtils.startStackActivity(getContext(), MXStackActivity.class, PageViewFragment.class.getName(), args);
                                }
                                break;

                        case SAVE_CONTACT:
                                ContactUtils.saveContact(getActivity(), (VCard) view.getTag(R.id.tag_key_2));
                                break;

                        case INITIATE_AUDIO_CALL:
                                BoardUser user = feed.getFeed().getMeet().getOwner();
                                if (this.chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                                        chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(user));
                                } else if (!"Belrazo SDK".equals(BinderSdkManager.getInstance().getBizServerFactory().getProvider().getName())) {
                                        callMember(user);
                                }
                                break;

                        default:
                                break;

                }//end switch

                NavigationUtils.toggleKeyboard(getActivity(), messageInput);
        }

        @Override
        public void showTaskDialog(Document2 file, List<BinderPage> pages, String binderId, String assignedByID, String assignedToID) {
                if (presenter != null) {
                        if (!((ChatPresenterImpl) presenter).matchesFilter(binderId, assignedByID, assignedToID)) {
                                DeepLinkHelper.getInstance().reset();
                                DeepLinkHelper.getInstance().setFileProvider((EntityListProvider) presenter);
                                DeepLinkHelper.getInstance().setActivity(getActivity());

                                boolean showPageOptions = false;
                                if (file != null) {
                                        DeepLinkHelper.getInstance().setDocument(file);
                                } else if (pages != null && !pages.isEmpty()) {
                                        BinderPage page = pages.get(0);
                                        if (page != null) {
                                                if (((EntityListProvider) presenter).getChildEntities(page).size() > 0) {
                                                        showPageOptions = true;
                                                }
                                                DeepLinkHelper.getInstance().setPage(page);
                                        }
                                }

                                DeepLinkHelper.getInstance().setShareData(LinkUtil.toLinks(pages), showPageOptions, binderId, 1);
                        }
                }
        }

        @Override
        public void showFeedDetail(Feed chatFeed, String binderID, String assignedBy, String assignedTo) {
                if (presenter != null) {
                        if (!((ChatPresenterImpl) presenter).matchesFilter(binderID, assignedBy, assignedTo)) {
                                DeepLinkHelper.getInstance().reset();
                                DeepLinkHelper.getInstance().setFileProvider((EntityListProvider) presenter);
                                DeepLinkHelper.getInstance().setActivity(getActivity());
                                DeepLinkHelper.getInstance().setMembers(chatFeed.getFeedMembers());
                                boolean canShare = !chatFeed.isFeedReadOnly();
                                DeepLinkHelper.getInstance().setShareOptions(canShare, false, binderID, 2);
                        }
                }
        }

        private void openResource(Feed feed, Integer resourceIndex) {
                BinderFile resource = getFeedResource(feed, resourceIndex);
                if (resource == null) {
                        Log.e(TAG, "No resource");
                        return;
                }

                Document2 doc = resource.getResourceFile();
                if (doc != null) {
                        ActivityLauncher.openDocument(getActivity(), feed.getBoard(), doc);
                }
        }

        @Override
        public void showMessage(String from, String text) {
                UriUtils.openUri(getActivity(), Uri.parse(from.toString()), text);
        }

        @Override
        public void showNotice(int type, String replayCmdName) {
        }

        // Scrolls to the given feed, or loads the history around its time when it is not loaded yet.
        @Override
        public void setContactOnline(BaseEntity entity, boolean requestBinder) {
                if (entity == null) {
                        return;
                }

                int position = 0;
                String binderID;
                if (entity instanceof Feed) {
                        Feed feed = (Feed) entity;
                        binderID = feed.getBoardId();
                        position = chatAdapter.getPositionById(feed.getId());
                } else {
                        binderID = "";
                }

                if (!binderID.equals(getUserBinder().getBoardId())) {
                        Log.w(TAG, "scrollToFeed: not this binder, skip!");
                        return;
                }

                if (position != -1) {
                        scrollToPosition2(position);
                        pendingFeed = null;
                } else if (requestBinder) {
                        pendingFeed = (Feed) entity;
                        presenter.onTimeChanged(null, pendingFeed.getTimestamp());
                        presenter.scrollToTop();
                }
        }

        private void openFlow(DecoratedFeed feed, boolean autoShowKeyPad) {
                if (feed.isPreviewable()) {
                        return;
                }
                if (feed != null) {
                        Feed feed2 = feed.getFeed();
                        ActivityLauncher.openFlow(getActivity(), feed2, autoShowKeyPad);
                }
        }

        private void openFirstPage(Feed feed, PageType pageType) {
                if (feed == null) {
                        return;
                }

                ReferenceFileList refList = feed.getReferenceFileList();
                if (refList != null && !refList.isFileDeleted()) {

                        BaseEntity entity = null;
                        List<BaseEntity> refFileList = refList.loadReferenceFiles();
                        if (refFileList == null || refFileList.isEmpty()) {
                                return;
                        }

                        for (Iterator<BaseEntity> iter = refFileList.iterator(); iter.hasNext(); ) {
                                entity = iter.next();
                                if (entity instanceof BinderPage) {
                                        BinderPage page = (BinderPage) entity;
                                        if (page != null && !page.isDeleted()) {
                                                openPageViewer(feed, pageType, page);
                                                break;
                                        }
                                } else if (entity instanceof Document2) {
                                        openPageViewer(feed, pageType, (Document2) entity);
                                        break;
                                }
                        }
                }
        }

        @Override
        public void setItemInfo(ItemInfo itemInfo) {
                if (this.chatAdapter != null) {
                        this.chatAdapter.setItemInfo(itemInfo);
                }
        }

        @Override
        public void setUnreadBadge(boolean show, int unreadCount) {
                if (newMessageBadgeLayout != null) {
                        newMessageBadgeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                if (errorView != null) {
                        if (show) {
                                retries += unreadCount;
                                errorView.setText(getString(R.string._New_Messages, retries));
                        } else {
                                retries = 0;
                        }
                }
        }

        private void noOp() {

        }
}
