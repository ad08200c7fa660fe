package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.PageVo;
import com.belrazo.binder.ui.vo.ReminderVo;
import com.belrazo.binder.ui.vo.ReplyVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.vo.TaskVo;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.Call;

import org.parceler.Parcels;

/**
 * The container screens by type code: 8 (and 2) is MXStackActivity, the generic fragment host
 * every screen opens its pages in. Screens that own a code register their activity class here.
 */
public final class ActivityLauncher {
    public static final int TYPE_SETTINGS = 2;
    public static final int TYPE_STACK = 8;
    /** The call screen; its activity registers itself under this type. */
    public static final int TYPE_CALL = 17;
    /** The live meet screen; its activity registers itself under this type. */
    public static final int TYPE_MEET = 18;

    private static final SparseArray<Class<?>> activityClasses = new SparseArray<>();

    static {
        activityClasses.put(TYPE_SETTINGS, MXStackActivity.class);
        activityClasses.put(TYPE_STACK, MXStackActivity.class);
        activityClasses.put(TYPE_CALL, com.belrazo.binder.ui.call.uc.IncomingCallActivity.class);
        activityClasses.put(TYPE_MEET, com.belrazo.binder.ui.meet.LiveMeetActivity.class);
    }

    /**
     * Routes a request that names no screen of its own (a meet detail from a notification).
     */
    public interface RouteHandler extends UiCallback {
        void route(Context context, Bundle routeBundle);
    }

    /**
     * The embedding app's hook into the screens it shows.
     */
    public interface UiCallback {
    }

    private ActivityLauncher() {
    }

    public static void register(int type, Class<?> activityClass) {
        activityClasses.put(type, activityClass);
    }

    /**
     * The activity class registered for the type; an unknown type is a programming error.
     */
    public static Class<?> getActivityClass(int type) {
        Class<?> clazz = activityClasses.get(type);
        if (clazz == null) {
            throw new IllegalArgumentException(String.format("No activity for type <%d>", type));
        }
        return clazz;
    }

    /**
     * Opens the fragment in a new stack screen with args.
     */
    public static void launch(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        NavigationUtils.startFragment(context, getActivityClass(TYPE_STACK), fragmentClass, args);
    }

    /**
     * Opens the ringing screen (type 17) for an incoming call, which travels as "call_item", with
     * extras; without a call (an outgoing one, or the current one) the call screen of the live meet
     * screen (type 18), the extras its arguments.
     */
    public static void openCall(Context context, Call call, Bundle extras) {
        Intent intent = new Intent(context, getActivityClass(call != null ? TYPE_CALL : TYPE_MEET));
        if (call != null) {
            intent.putExtra("call_item", call);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the sign file's pages (SignPageFragment) with the binder as "BinderObjectVO" and the file as "vo".
     */
    public static void launchSignFile(Activity activity, Board binder, SignatureFile file, boolean sign) {
        Bundle args = new Bundle();
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderVo(binder)));
        args.putParcelable("vo", Parcels.wrap(fileVo(file)));
        NavigationUtils.startFragment(activity, getActivityClass(TYPE_STACK), "com.belrazo.binder.ui.pageview.SignPageFragment", args);
    }

    /**
     * Opens the file in the page viewer (PageViewFragment, "entity") on the pager screen: the binder as
     * "BinderObjectVO", the file as "vo" and the files list's order ("sort_type", "sort_order"), so paging follows
     * the list.
     */
    public static void launchFile(Activity activity, Board binder, Document2 file, FilesAdapter.SortType sortType,
                                  FilesAdapter.SortOrder sortOrder) {
        Bundle args = pageArgs(file, null, false);
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderVo(binder)));
        args.putParcelable("vo", Parcels.wrap(fileVo(file)));
        args.putSerializable("sort_type", sortType);
        args.putSerializable("sort_order", sortOrder);
        NavigationUtils.startFragment(activity, PagerActivity.class, "com.belrazo.binder.pageview.PageViewFragment",
                args);
    }

    private static ReminderVo binderVo(Board binder) {
        ReminderVo vo = new ReminderVo();
        if (binder != null) {
            vo.applyEntity(binder);
        }
        return vo;
    }

    /**
     * Opens the file in the page viewer (PageViewFragment, "entity" the file).
     */
    public static void openDocument(Context context, Board binder, Document2 file) {
        openPage(context, binder, file);
    }

    /**
     * Opens a page, or a file (Document2), of the binder in the page viewer (PageViewFragment, "entity").
     */
    public static void openPage(Context context, Board binder, BaseEntity page) {
        openPage(context, binder, page, null, false);
    }

    /** The page viewer with its page comments ("page_mode" comment). */
    public static void openCommentPage(Context context, Board binder, BaseEntity comment, BaseEntity page) {
        openPage(context, binder, page, "comment", false);
    }

    /** The page viewer ready to annotate ("page_mode" annotate; the flag travels as "page_mode_flag"). */
    public static void openAnnotatePage(Context context, Board binder, BaseEntity page, boolean flag) {
        openPage(context, binder, page, "annotate", flag);
    }

    /** The page viewer editing a typed page ("page_mode" edit). */
    public static void openEditPage(Context context, Board binder, BaseEntity page, boolean flag) {
        openPage(context, binder, page, "edit", flag);
    }

    /** The page viewer on a meet recording page ("page_mode" recording). */
    public static void openRecordingPage(Context context, Board binder, BaseEntity page) {
        openPage(context, binder, page, "recording", false);
    }

    private static void openPage(Context context, Board binder, BaseEntity page, String mode, boolean flag) {
        NavigationUtils.startFragment(context, getActivityClass(TYPE_STACK),
                "com.belrazo.binder.pageview.PageViewFragment", pageArgs(page, mode, flag));
    }

    private static Bundle pageArgs(BaseEntity page, String mode, boolean flag) {
        Bundle args = new Bundle();
        if (mode != null) {
            args.putString("page_mode", mode);
            args.putBoolean("page_mode_flag", flag);
        }
        if (page instanceof Document2) {
            CoreFileVO file = new CoreFileVO();
            file.setId(page.getId());
            file.setObjectId(page.getObjectId());
            args.putParcelable("entity", file);
        } else {
            CorePageVO vo = new CorePageVO();
            vo.setId(page.getId());
            vo.setObjectId(page.getObjectId());
            args.putParcelable("entity", vo);
        }
        return args;
    }

    /**
     * Opens an attachment (a file or a page) of a flow item (the flow or its base object) in the
     * page viewer.
     */
    public static void openAttachment(Context context, Board binder, BaseEntity item, BaseEntity attachment) {
        if (attachment != null) {
            openPage(context, binder, attachment);
        }
    }

    /**
     * Records a binder clip (BinderClipFragment) into the binder, or into the folder when given.
     */
    public static void openBinderClip(Context context, UserBoard binder, Folder folder) {
        Bundle args = new Bundle();
        args.putString("binder_id", binder.getBoardId());
        if (folder != null) {
            TaskVo folderVo = new TaskVo();
            folderVo.applyEntity(folder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVo));
        }
        NavigationUtils.startFragment(context, getActivityClass(TYPE_STACK),
                "com.belrazo.binder.ui.conversation.BinderClipFragment", args);
    }

    /** Opens the flow a feed belongs to, at that feed. */
    public static void openFlow(Context context, Feed feed, boolean showKeyboard) {
        TodoItem2 flow = feed.getFlow();
        if (flow != null) {
            openFlow(context, flow, feed, showKeyboard, false, false);
        }
    }

    public static void openFlow(Context context, TodoItem2 flow, boolean showKeyboard) {
        openFlow(context, flow, null, showKeyboard, false, false);
    }

    /**
     * Opens the flow; with the detail together, the flow's base object (the to-do, file...) shows on top.
     */
    public static void openFlowWithDetail(Activity activity, TodoItem2 flow, boolean showKeyboard, boolean withDetail) {
        Bundle args = flowArgs(flow, showKeyboard, false, false);
        args.putBoolean("arg_flow_show_base_info", withDetail);
        NavigationUtils.startFragment(activity, getActivityClass(TYPE_STACK), flowScreen(flow), args);
    }

    /**
     * Opens a flow (a to-do's or transaction's thread) in a stack screen: "BinderFlowVO" is the flow, a to-do
     * base object also travels as "BinderTodoVO". The feed the flow was reached from is not carried: the
     * flow screens open at the thread's end.
     */
    public static void openFlow(Context context, TodoItem2 flow, Feed feed, boolean showKeyboard, boolean halfScreen,
                                boolean showBinderName) {
        NavigationUtils.startFragment(context, getActivityClass(TYPE_STACK), flowScreen(flow),
                flowArgs(flow, showKeyboard, halfScreen, showBinderName));
    }

    private static Bundle flowArgs(TodoItem2 flow, boolean showKeyboard, boolean halfScreen, boolean showBinderName) {
        Bundle args = new Bundle();
        PageVo flowVo = new PageVo();
        flowVo.applyEntity(flow);
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVo));
        BaseEntity base = flow.getBaseObject();
        if (base instanceof TodoItem3) {
            ReplyVo todoVo = new ReplyVo();
            todoVo.applyEntity((TodoItem3) base);
            args.putParcelable("BinderTodoVO", Parcels.wrap(todoVo));
        }
        args.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        args.putBoolean("arg_flow_show_is_half", halfScreen);
        args.putBoolean("arg_flow_detail_show_binder_name", showBinderName);
        return args;
    }

    /** A transaction's flow has its own screen; every other flow opens in the to-do details. */
    private static String flowScreen(TodoItem2 flow) {
        return flow.getBaseObject() instanceof Task ? "com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment"
                : "com.belrazo.binder.ui.flow.todo.TodoDetailsFragment";
    }

    private static SignatureVo fileVo(Document2 file) {
        SignatureVo vo = new SignatureVo();
        vo.setId(file.getId());
        vo.setObjectId(file.getObjectId());
        return vo;
    }

    /**
     * Opens the call screen for a meet's audio call; the call's session is CallSessionManager's.
     */
    public static void openCall(Context context, Meet meet, Bundle extras) {
        openCall(context, (Call) null, extras);
    }

    /**
     * Opens the live meet screen (type 18) for the meet MeetManager runs, or brings it back to
     * the front, with extras.
     */
    public static void openMeeting(Context context, Bundle extras) {
        Intent intent = new Intent(context, getActivityClass(TYPE_MEET));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The live meet screen closed (a meet screen that was the task's root). */
    public static void onMeetActivityFinished() {
        com.belrazo.util.Log.d("ActivityLauncher", "meet screen finished");
    }

    /** Leaves a screen that is the task's root for the home screen (the timeline). */
    public static void goHome(Activity activity) {
        com.belrazo.binder.ui.app.Navigator.navigateToTimeline(activity, null);
        activity.finish();
    }
}
