package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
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
import com.belrazo.binder.core.deeplink.DeepLinkHelper;
import com.belrazo.binder.select.ForwardBinderFragment;
import com.belrazo.binder.model.entity.AnnotationPosition;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.CommentEntry;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TodoItem;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.conversation.ConversationDetailListener;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconPagerFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.LinkUtil;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.FeedItemVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment3<ChatPresenter>
		implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatAdapter.ChatFeedListener,
		View.OnTouchListener, FlowController.FlowListener, EmojiconGridFragment.OnEmojiconClickListener,
		EmojiconPagerFragment.OnBackspaceListener {

	private enum PageType {
		NORMAL_PAGE,
		COMMENT_PAGE,
		ANNOTATE_PAGE,
		RECORDING_PAGE,
		EDIT_PAGE
	}

    private ChatControllerImpl chatController;
    private ConversationDetailListener conversationHelper;

	ListView messageList;
	ChatFeedAdapter chatAdapter;
	private EmojiconAutoMentionedTextView messageInput;
	private ImageButton closeButton;
	private Button sendButton;
	private BrandingImageButton brandingButton;
	private View footerView;

	private LinearLayout bottomLayout;
	private ImageView avatarView;
	private LinearLayout inputLayout;
	private RelativeLayout contentLayout;

	private TextView titleView2;
	private TextView subtitleView;
	private ImageView avatarView2;
	private ParticipantListAdapter sessionInfo;
	private DecoratedFeed selectedItem = null;
	private Document2 pendingFile = null;
	private BinderPage activeTodo = null;
	private FlowController flowController;

	private DecoratedFeed pendingItem;
	private boolean recording;
	private long recordingTime = 0;
	private Handler handler;
	private boolean pendingScroll = false;
	private Feed pendingFeed = null;

    /**
     * Long presses are ignored while a recording is running. A member-avatar listener on the chat
     * controller takes over completely, so none of the local mention or layout changes happen
     * then.
     */
    private void onAvatarLongClick(DecoratedFeed feed, View view) {
        if (feed == null || recording) {
            return;
        }
        if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
            BoardUser u = feed.getFeed().getBoardUser();
            chatController.getMemberAvatarLongClickedActionListener().onAction(view, new UserImpl(u));
            return;
        }
		// Hidden feeds are not mentioned, but the compose bar below is still shown.
		if (!feed.isHidden()) {
			mentionUser(feed.getFeed());
		}
		bottomLayout.setVisibility(View.VISIBLE);
		// The record footer appears only outside the default layout and only when voice is
		// enabled; the send button turns invisible rather than gone, so it still takes up its
		// place.
		if (!isDefaultLayout() && isVoiceEnabled()) {
			footerView.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.INVISIBLE);
			closeButton.setImageResource(R.drawable.chat_action_record);
		}
	}

	@Override
    public void removeFeed(Feed feed) {
        // This only stores the feed in pendingFeed; nothing is taken off the list here.
        pendingFeed = feed;
    }

	@Override
	public void showFeedMenu(Feed feed) {
		Log.d("chat_fragment", "startRecording");
		if (feed == null) {
			Log.e("chat_fragment", "startRecording recordingFeed = null");
			return;
		}
		// Setting recording to true makes onAvatarLongClick ignore presses until it is cleared. A
		// running flow is stopped before the recorder starts.
		pendingItem = DecoratedFeed.wrap(feed);
		if (pendingItem != null) {
			recording = true;
			if (flowController != null) {
				flowController.stopFlow();
			}
			KeyboardUtils.setInputMode(true, getActivity());
			AudioRecorder.getInstance().startRecording();
			// The counter is reset before the first timer message is posted, so the first tick
			// counts from zero.
			recordingTime = 0;
			timerHandler.sendEmptyMessage(0);
			if (isDefaultLayout()) {
				startBlinkAnimation();
			}
		}
	}

	@Override
	public void updateMessage(UserBoard userBoard, boolean change) {
		// The toast shows on every call, whatever the value of change. When change is true,
		// nothing else happens.
		NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Copied_Successfully);
		if (!change) {
			// A copy-file listener takes precedence. The jump to the binder detail happens only
			// without that listener, with a conversation helper set, and with the resource flag
			// on.
			if (chatController != null && chatController.getCopyFileEventListener() != null) {
				ChatImpl chat = new ChatImpl(userBoard);
				chatController.getCopyFileEventListener().onEvent(chat);
				return;
			}

			if (conversationHelper != null) {
				boolean jumpAfterCopy = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource);
				if (jumpAfterCopy) {
					conversationHelper.showBinderDetail(userBoard);
				}
			}
		}
	}

	@Override
	public void showReminder(BoardUser member, long remind) {
		// No reminder is sent for your own membership, or while the presenter reports read-only.
		if (member == null || member.isMyself()) {
			return;
		}

		if (presenter != null && presenter.isReadOnly()) {
			return;
		}

		List<BoardUser> members = new ArrayList<BoardUser>();
		members.add(member);
		// The handler gets what 1, arg1 2 and arg2 0, with a one-member list as obj; the time goes
		// in the data bundle under "chat_feed_timestamp".
		Message msg = handler.obtainMessage(1, 2, 0, members);
		Bundle extra = new Bundle();
		extra.putLong("chat_feed_timestamp", remind);
		msg.setData(extra);
		handler.sendMessage(msg);
	}

	private void openPageContent(Feed feed, PageType type) {
		if (feed == null) {
			return;
		}
		TodoItem2 item = feed.getTodoItem2();
		if (item == null) {
			return;
		}

		BaseEntity entity = item.getBaseObject();
		if (entity == null) {
			return;
		}

		// Deleted pages and signature files are skipped without notice. Entity types other than
		// the three checked here do nothing. type is not used for signature files.
		if (entity instanceof BinderPage) {
			BinderPage page = (BinderPage)entity;
			if (page == null || page.isDeleted()) {
				return;
			}

			openPageViewer(feed, type, page);
		} else if (entity instanceof SignatureFile) {
			SignatureFile signatureFile = (SignatureFile)entity;
			if (signatureFile.isDeleted()) {
				return;
			}

			Board board = feed.getBoard();
			ActivityLauncher.openSignatureFile(getContext(), board, signatureFile, false);
		} else if (entity instanceof Document2) {
			openFileViewer(feed, type, (Document2)entity);
		}
	}

	private void showLoadingProgress(float progress) {
		// The same progress value drives both compose bars.
		slideComposeBars(progress, progress);
		positionFloatingIcon();
		avatarView.setVisibility(View.VISIBLE);
	}

	private void showConfirmDialog(Feed feed, String tag) {
		if (feed == null) {
			return;
		}
		AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

		String title = BinderSdkManager.getLocalizedString(R.string.Confirm);
		String msg = BinderSdkManager.getLocalizedString(R.string.Do_you_want_to_delete_the_to_do_item);
		builder.setTitle(title);
		builder.setMessage(msg);
		// This fragment handles both buttons. The object and item ids travel in the arguments so
		// the click handler can tell which feed to delete. The tag tells the plain and pure to-do
		// delete apart.
		builder.setPositiveButton(R.string.Delete, this);
		builder.setNegativeButton(R.string.Cancel, this);
		Bundle args = new Bundle();
		args.putString("objectId", feed.getObjectId());
		args.putString("itemId", feed.getId());
		builder.setArguments(args);
		super.showDialog(builder.build(), tag);
	}

	private void updateFeedItem(DecoratedFeed decoratedFeed, FeedItemVO commentEntry) {
		// Without signature info this does nothing; the adapter is refreshed only after an update.
		if (decoratedFeed != null && decoratedFeed.getSignatureInfo() != null) {
			decoratedFeed.getSignatureInfo().updateFeedItem(commentEntry);
			if (chatAdapter != null) {
				chatAdapter.notifyDataSetChanged();
			}
		}
	}

	// Runs the context menu action chosen for a feed item of the message list.
	private void onContextItemSelected2(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// An out-of-range position, for example from a list that has since shrunk, is only logged
		// and no action runs.
		if (menuInfo.position >= 0 && menuInfo.position < chatAdapter.getCount()) {
			DecoratedFeed decoratedFeed = ((DecoratedFeed) messageList.getItemAtPosition(menuInfo.position));
			if (decoratedFeed == null) {
				return;
			}
			Feed feed = decoratedFeed.getFeed();
			switch (item.getItemId()) {
				case 100: {
                    String text;
                    // Feeds of type 7 copy their link URL; all others copy the comment as plain
                    // text.
                    if (decoratedFeed.getType() == 7) {
                        text = FeedMessages.getLinkUrl(feed);
                        ClipboardUtil.copy(getActivity(), text);
                    } else {
                        text = CommentFormatter.toPlainText(FeedMessages.getComment(feed));
                        ClipboardUtil.copy(getActivity(), text);
                    }
					break;
				}
				case 101:
					if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
						showDeleteMessageDialog(feed);
					} else {
						// Without the delete-message flag, feeds with pages get a confirm dialog,
						// while those without are deleted at once.
						if (FeedMessages.getPageCount(feed) > 0) {
							showDeleteDialog(feed);
						} else {
							if (presenter != null) {
								presenter.deleteFeed(feed, false);
							}
						}
					}
					break;
				case 102:
					openFlow(decoratedFeed, true);
					break;
				case 103: {
					CommentEntry comment = feed.getComment();
					if (comment == null) {
						break;
					}
					// Rich text is forwarded when present, else plain text. The current binder is
					// hidden as a target.
					String data = !TextUtils.isEmpty(comment.getRichText()) ? comment.getRichText() : comment.getText();
					Bundle args = new Bundle();
					boolean include = BooleanResourceCache.getInstance().isEnabled(R.bool.enable_create_binder);
					args.putBoolean("show_create_binder", include);
					args.putBoolean("show_current_binder", false);
					args.putString("data", data);
					args.putInt("action_id", 114);
					NavigationUtils.openFragment(getActivity(), ActivityLauncher.getContainerId(8), ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
					break;
				}
				case 104: {
					CommentEntry comment = feed.getComment();
					if (comment == null) {
						break;
					}
					String text = comment.getText();
					// Only the plain text is resent, with mentions matched against the current
					// members; an empty comment sends nothing.
					if (!TextUtils.isEmpty(text)) {
						if (presenter != null) {
							presenter.sendText(text, null, MentionUtils.extractMentions(text, sessionInfo.getMembers()));
						}
					}
					break;
				}
				case 105:
					if (feed != null) {
						if (presenter != null) {
							presenter.deleteFeed(feed, false);
						}
					}
					// After deleting, a flow showing this item is finished as well.
					if (flowController != null && flowController.isActiveItem(decoratedFeed)) {
						finishFlow();
					}
					break;
				case 106: {
					if (feed == null) {
						break;
					}
					TodoItem todoItem = feed.getTodo();
					if (todoItem == null) {
						break;
					}
					String name = todoItem.getName();
					ClipboardUtil.copy(getActivity(), name);
					break;
				}
				case 107: {
					if (feed == null) {
						break;
					}
					TodoItem3 item3 = feed.getTodo();
					if (item3 == null) {
						break;
					}
					forwardToBinder(item3);
					break;
				}
				case 108:
					showConfirmDialog(feed, "delete_todo_dlg");
					break;
				case 110:
					if (feed == null) {
						break;
					}
					toggleFavorite(feed);
					break;
				case 111:
					updateFeedItem(decoratedFeed, feed.getComment());
					break;
				case 112:
					if (presenter != null) {
						presenter.openReference(feed.getTodoItem2(), true);
					}
					break;
				case 113: {
					// Meet feeds either start the meet or open its link
					if (decoratedFeed.getType() == 9) {
						UserBoard meet = feed.getMeet();
						// Meet feeds of feed type 804 are joined through the presenter. Other meet
						// feeds open the meet URL through the deep-link handler, and only when it
						// is not empty.
						if (decoratedFeed.getFeed().getFeedType() == 804) {
							presenter.joinMeet(decoratedFeed.getFeed(), meet, feed.getMeetDetail());
							break;
						}
						if (meet != null) {
							String meetUrl = meet.getMeetUrl();
							if (!TextUtils.isEmpty(meetUrl)) {
								DeepLinkHelper.handleUrl(meetUrl);
							}
						}
						break;
					}
					if (decoratedFeed.isFlowItem()) {
						sendFlowFile(feed, feed.getFlowFile());
						break;
					}
					Document2 document = feed.getDocument();
					List<BinderPage> pages = null;
					// With no document, the feed's own pages are sent. A document's pages go along
					// only when its first page has page type 60; otherwise pages stays null.
					if (document == null) {
						pages = feed.getPages();
					} else if (document.getFirstPage() != null && document.getFirstPage().getPageType() == 60) {
						pages = document.getPages();
					}
					sendBinderFiles(document, pages);
					break;
				}
				case 114:
					// Only selectedItem is set as the pick target; the other two are cleared so
					// the result goes to a single place.
					selectedItem = decoratedFeed;
					pendingFile = null;
					activeTodo = null;
					pickAttachment();
					break;
				case 115:
					LinkUtil.copyLink(feed.getLink());
					break;
				case 116:
					if (presenter != null) {
						presenter.openReference(feed.getTodoItem2(), false);
					}
					break;
				case 117:
					copyToBinder(feed, feed.getFiles(), feed.getPages());
					break;
				case 118:
					openMeet(feed);
					break;
				case 119:
					if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
						// With the delete-message flag a confirm dialog is shown; without it the
						// reply is deleted at once. The page and to-do reply cases below follow
						// the same rule.
						showDeleteReplyDialog(feed, "delete_chat_reply_dlg");
						break;
					}
					if (feed != null) {
						if (presenter != null) {
							presenter.deleteChatReply(feed);
						}
					}
					break;
				case 120:
					showDeleteFileDialog(feed, "delete_flow_attachment_dlg");
					break;
				case 121:
					updateFeedItem(decoratedFeed, FeedMessages.getComment(feed));
					break;
				case 122:
					updateFeedItem(decoratedFeed, feed.getTodoComment());
					break;
				case 123:
					updateFeedItem(decoratedFeed, feed.getCommentEntry());
					break;
				case 124:
					if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
						showDeleteReplyDialog(feed, "delete_page_reply_dlg");
						break;
					}
					if (feed != null) {
						if (presenter != null) {
							presenter.deletePageReply(feed);
						}
					}
					break;
				case 125:
					updateFeedItem(decoratedFeed, feed.getFlowComment());
					break;
				case 126:
					if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
						showDeleteReplyDialog(feed, "delete_todo_reply_dlg");
						break;
					}
					if (feed != null) {
						if (presenter != null) {
							presenter.deleteTodoReply(feed);
						}
					}
					break;
				case 127:
					showDeleteFileDialog(feed, "delete_todo_attachment_dlg");
					break;
				case 128: {
					List<Document2> collectedFiles = new ArrayList<>();
					List<BinderPage> todoPages = new ArrayList<>();
					// Attachments are split into files and pages; any other entity type is
					// dropped. Holder cases read getAttachmentHolder, source cases read
					// getAttachmentSource.
					for (BaseEntity attachment : feed.getAttachmentHolder().getEntities()) {
						if (attachment instanceof Document2) {
							collectedFiles.add((Document2)attachment);
						} else if (attachment instanceof BinderPage) {
							todoPages.add((BinderPage)attachment);
						}
					}
					copyToBinder(feed, collectedFiles, todoPages);
					break;
				}
				case 129: {
					List<Document2> collectedFiles = new ArrayList<>();
					List<BinderPage> todoPages = new ArrayList<>();
					for (BaseEntity attachment : feed.getAttachmentSource().getEntities()) {
						if (attachment instanceof Document2) {
							collectedFiles.add((Document2)attachment);
						} else if (attachment instanceof BinderPage) {
							todoPages.add((BinderPage)attachment);
						}
					}
					copyToBinder(feed, collectedFiles, todoPages);
					break;
				}
				case 130: {
					List<Document2> collectedFiles = new ArrayList<>();
					List<BinderPage> todoPages = new ArrayList<>();
					for (BaseEntity attachment : feed.getAttachmentHolder().getEntities()) {
						if (attachment instanceof Document2) {
							collectedFiles.add((Document2)attachment);
						} else if (attachment instanceof BinderPage) {
							todoPages.add((BinderPage)attachment);
						}
					}
					sendBinderFiles(collectedFiles.get(0), todoPages);
					break;
				}
				case 131: {
					List<Document2> collectedFiles = new ArrayList<>();
					List<BinderPage> todoPages = new ArrayList<>();
					for (BaseEntity attachment : feed.getAttachmentSource().getEntities()) {
						if (attachment instanceof Document2) {
							collectedFiles.add((Document2)attachment);
						} else if (attachment instanceof BinderPage) {
							todoPages.add((BinderPage)attachment);
						}
					}
					sendBinderFiles(collectedFiles.get(0), todoPages);
					break;
				}
				case 132: {
					List<Document2> collectedFiles = new ArrayList<>();
					List<BinderPage> todoPages = new ArrayList<>();
					for (BaseEntity attachment : feed.getAttachmentHolder().getEntities()) {
						if (attachment instanceof Document2) {
							collectedFiles.add((Document2)attachment);
						} else if (attachment instanceof BinderPage) {
							todoPages.add((BinderPage)attachment);
						}
					}
					// The first file is the target; only if there are no files does the first page
					// become it. selectedItem is cleared so the pick does not go to a feed item.
					if (!collectedFiles.isEmpty()) {
						pendingFile = collectedFiles.get(0);
					} else if (!todoPages.isEmpty()) {
						activeTodo = todoPages.get(0);
					}
					selectedItem = null;
					pickAttachment();
					break;
				}
				case 133: {
					List<Document2> collectedFiles = new ArrayList<>();
					List<BinderPage> todoPages = new ArrayList<>();
					for (BaseEntity attachment : feed.getAttachmentSource().getEntities()) {
						if (attachment instanceof Document2) {
							collectedFiles.add((Document2)attachment);
						} else if (attachment instanceof BinderPage) {
							todoPages.add((BinderPage)attachment);
						}
					}
					if (!collectedFiles.isEmpty()) {
						pendingFile = collectedFiles.get(0);
					} else if (!todoPages.isEmpty()) {
						activeTodo = todoPages.get(0);
					}
					selectedItem = null;
					pickAttachment();
					break;
				}
				case 134:
					showDeleteConversationDialog(feed);
					break;
				case 135:
					showDeleteSignFileDialog(feed);
					break;
				case 136:
					showDeleteFileDialog(feed, "delete_pages_dlg");
					break;
				case 137:
					showConfirmDialog(feed, "delete_pure_todo_dlg");
					break;
				case 138:
					forwardTodo(feed.getTodo());
					break;
				case 139:
					showAddTodoDialog(feed);
					break;
				default:
					break;
			}
		} else {
			Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException  return");
		}
	}

	// Opens the page a feed refers to, falling back to its document or its first page that is not deleted.
	private void openFileAttachment(Feed feed, PageType type) {
		if (feed == null) {
			return;
		}
		// Targets are tried in this order: the page of the comment entry, the page of an
		// annotation position, the document when the feed has no link, and last the first page
		// that is neither null nor deleted.
		if (feed.getCommentEntry() != null) {
			BinderPage page = feed.getCommentEntry().getPage();
			if (page != null) {
				openPageViewer(feed, type, page);
				return;
			}
		}
		if (feed.getTodoItem2() != null &&
				feed.getTodoItem2().getBaseObject() != null &&
				feed.getTodoItem2().getBaseObject() instanceof AnnotationPosition) {
			AnnotationPosition annotationPosition = (AnnotationPosition)feed.getTodoItem2().getBaseObject();
			BinderPage page = annotationPosition.getPage();
			if (page != null) {
				openPageViewer(feed, type, page);
				return;
			}
		}
		if (feed.getLink() == null) {
			openFileViewer(feed, type, feed.getDocument());
			return;
		}

		List<BinderPage> pages = feed.getPages();
		BinderPage pageToOpen = null;
		// The loop stops at the first usable page. With a null or empty list, pageToOpen stays
		// null.
		if (pages != null) {
			for (int i = 0; i < pages.size(); i++) {
				pageToOpen = pages.get(i);
				if (pageToOpen == null || pageToOpen.isDeleted()) {
					continue;
				} else {
					break;
				}
			}
		}
		openPageViewer(feed, type, pageToOpen);
	}

}
