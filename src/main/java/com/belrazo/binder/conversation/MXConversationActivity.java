/*
 * Hosts a single conversation fragment whose concrete class is set process-wide through the static
 * fragmentClass, and offers static launchers that make a board current in BinderSession and start
 * this activity with the board id, a target-view number and a switchToNewBinder flag. onCreate
 * reads that flag to replace the fragment with a fresh one built from the intent extras, and
 * onNewIntent recreates the activity when a new intent carries it. Back presses, the options menu
 * and the task-detail handlers are forwarded to the fragment. Bus events can close the screen or
 * show dialogs, and the lifecycle keeps AppContext's current binder id in step with the visible
 * screen.
 */
package com.belrazo.binder.conversation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.AppContext;
import com.belrazo.binder.R;
import com.belrazo.binder.BaseActivity;
import com.belrazo.binder.BusManager;
import com.belrazo.binder.event.MeetListViewEvent;
import com.belrazo.binder.event.BelrazoEvent;
import com.belrazo.binder.event.UserContactEvent;
import com.belrazo.binder.model.BinderSession;
import com.belrazo.binder.model.BoardManager;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.UserBoardManager;
import com.belrazo.binder.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.util.DeviceUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.widget.LoadingDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXConversationActivity extends BaseActivity {
    private static final String TAG = "MXConversationActivity";
    private static Logger logger = LoggerFactory.getLogger(MXConversationActivity.class);
    /**
     * Shared by every instance; it must be set before onCreate builds a new fragment, because
     * getFragmentClass().getName() is called on it.
     */
    private static Class<? extends BaseConversationFragment> fragmentClass;

    /**
     * Either freshly instantiated in onCreate or, after a restore, looked up in the container; it
     * can stay null if nothing is found there, which the null checks below allow for.
     */
    private BaseConversationFragment contentFragment;
    private Bundle extras;

    public static Class<? extends BaseConversationFragment> getFragmentClass() {
        return fragmentClass;
    }

    public static void setFragmentClass(Class<? extends BaseConversationFragment> fragmentClass) {
        MXConversationActivity.fragmentClass = fragmentClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "onCreate");
        // Registered here and unregistered in onDestroy, so the @Subscribe methods below receive
        // events for the whole life of the activity.
        BusManager.getInstance().register(this);

        if (DeviceUtils.isPhone(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.setContentView(R.layout.activity_conversation);

        Intent intent = this.getIntent();
        extras = intent.getExtras();

        // The extra is removed from the activity's own intent so that a later recreation, such as
        // a rotation, falls through to the restore branch instead of building yet another
        // fragment. Replace rather than add is used because after recreate() the framework has
        // already restored the old fragment into the container.
        if (intent != null && intent.hasExtra("switchToNewBinder")) {
            intent.removeExtra("switchToNewBinder");
            contentFragment = (BaseConversationFragment) Fragment.instantiate(this, getFragmentClass().getName());

            Bundle args = new Bundle();
            args.putAll(intent.getExtras());

            FragmentUtils.replaceFragment(f(), contentFragment, args, R.id.layout_content_container);
        } else if (savedInstanceState == null) {
            contentFragment = (BaseConversationFragment) Fragment.instantiate(this, getFragmentClass().getName());

            Bundle args = new Bundle();
            if (intent != null) {
                args.putAll(intent.getExtras());
            }

            FragmentUtils.addFragment(f(), contentFragment, args, R.id.layout_content_container);
        } else {
            // After a configuration change the framework has already re-added the fragment, so it
            // is only looked up in the container.
            contentFragment = (BaseConversationFragment) FragmentUtils.findFragment(f(), R.id.layout_content_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (contentFragment != null) {
            contentFragment.prepareOptionsMenu();
        }
        // Returning false tells the framework not to display this activity's options menu; the
        // fragment is only asked to prepare its own.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back; the default back handling runs only
        // if it returns false or no fragment exists.
        boolean consumed = false;
        if (contentFragment != null) {
            consumed = contentFragment.handleBackPressed();
        }

        if (!consumed) {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onUserContactEvent(UserContactEvent event) {
        switch (event.getType()) {
        // For type 2 events carrying a UserBoard, the screen closes only when the fragment reports
        // it is showing that same board; null data and other types are ignored.
        case 2:
            UserBoard binder = (UserBoard) event.getData();
            if (binder != null && contentFragment != null) {
                if (contentFragment.isShowingBinder(binder)) {
                    super.finish();
                }
            }
            break;
        }
    }

    @Subscribe
    public void processEvent(BelrazoEvent event) {
        switch (event.getType()) {
        // Type 105 shows a loading dialog with the Copying text; other types are ignored.
        case 105:
            LoadingDialog.show(this, AppContext.getString(R.string.Copying));
            break;
        }
    }

    @Subscribe
    public void onMeetListViewEvent(MeetListViewEvent event) {
        switch (event.getType()) {
        // Type 8 shows the scheduling-failure alert, using the application context rather than
        // this activity.
        case 8:
            MXAlertDialog.show(AppContext.getContext(), AppContext.getString(R.string.Failed_to_schedule_this_Meet_please_try_again), null);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the shared session's selected sequence to 0 whenever this screen is destroyed.
        BinderSession.getInstance().setSelectedSequence(0);

        BusManager.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "onResume");

        Intent intent = this.getIntent();
        // Re-publishes the target board id on every resume, because onPause clears it; the key is
        // the one the static launchers put in the intent.
        if (null != intent && intent.hasExtra("@BELRAZO_BINDER_TARGET_BINDER_ID@")) {
            String binderId = intent.getStringExtra("@BELRAZO_BINDER_TARGET_BINDER_ID@");
            AppContext.getInstance().setCurrentBinderId(binderId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clear UI associate binder id when we navigate away from current Binder (closing app or move to home or other screens).
        AppContext.getInstance().setCurrentBinderId(null);

        // Only a real finish releases the shared BinderSession; a pause for rotation or another
        // screen keeps it.
        if (isFinishing()) {
            BinderSession.getInstance().release();
        }
    }

    public void taskDetailsDoneClicked(View v) {
        if (contentFragment != null) {
            TodoDetailsFragment task = contentFragment.getTodoDetailsFragment();
            if (task != null) {
                task.setCompleted(((CheckBox) v).isChecked());
            }
        }
    }

    /**
     * Same pattern as the done handler, forwarding the star state.
     */
    public void taskDetailsStarClicked(View v) {
        if (contentFragment != null) {
            TodoDetailsFragment task = contentFragment.getTodoDetailsFragment();
            if (task != null) {
                task.setStarred(((CheckBox) v).isChecked());
            }
        }
    }

    public void taskReminderClicked(View v) {
        if (contentFragment != null) {
            TodoDetailsFragment task = contentFragment.getTodoDetailsFragment();
            if (task != null) {
                task.showReminder();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for this running activity matters only when it carries switchToNewBinder:
        // it becomes the activity's intent and recreate() reruns onCreate, which then swaps in a
        // fragment for the new board.
        if (intent != null && intent.hasExtra("switchToNewBinder")) {
            super.setIntent(intent);
            super.recreate();
        }
    }

    /**
     * A null binder does nothing and a null context falls back to the application context. The id
     * and target view 0 are put first and args after, so args with the same keys override them.
     */
    private static void openChatForBinder(Context context, UserBoard binder, boolean isUpdate, Bundle args) {
        Log.w(TAG, "openChat() START userBoard=" + binder);
        if (binder != null) {
            BinderSession.getInstance().setCurrentBoard(binder);
            if (context == null) {
                context = AppContext.getContext();
            }

            Intent intent = new Intent();
            intent.putExtra("@BELRAZO_BINDER_TARGET_BINDER_ID@", binder.getBoardId());
            intent.putExtra("@BELRAZO_BINDER_TARGET_VIEW@", 0);

            if (args != null) {
                intent.putExtras(args);
            }

            if (context instanceof Application) {
                // add this flag since starting Activity from outside of an Activity context requires it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Put after args, so the flag is always true even if args contain the same key.
            intent.putExtra("switchToNewBinder", true);
            intent.setClass(context, MXConversationActivity.class);
            Log.w(TAG, "openChat(), startActivity");
            context.startActivity(intent);
        }
    }

    /**
     * Looks the board up first among the user's boards, then in BoardManager; an empty id or an
     * unknown board returns without starting anything. The target view here is 1 and no extra
     * arguments are passed.
     */
    public static void openPages2(Context context, String binderId) {
        Log.w(TAG, "openPages() with boardId=" + binderId);
        if (!TextUtils.isEmpty(binderId)) {
            if (context == null) {
                context = AppContext.getContext();
            }
            UserBoard binder = UserBoardManager.getInstance().findBoard(binderId);
            if (binder == null) {
                binder = BoardManager.getInstance().getBoard(binderId);
            }
            if (binder == null) {
                Log.e(TAG, "openChat(), binder not loaded");
                return;
            }

            BinderSession.getInstance().setCurrentBoard(binder);

            Intent intent = new Intent();
            intent.putExtra("@BELRAZO_BINDER_TARGET_BINDER_ID@", binderId);
            intent.putExtra("@BELRAZO_BINDER_TARGET_VIEW@", 1);
            intent.putExtra("switchToNewBinder", true);

            if (context instanceof Application) {
                // add this flag since starting Activity from outside of an Activity context requires it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.setClass(context, MXConversationActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Validates the id and resolves the board with the same two-step lookup as openPages2, then
     * delegates to openChatForBinder, which supplies target view 0.
     */
    public static void openChat2(Context context, String binderId, Bundle args) {
        Log.w(TAG, "openChat() with boardId");

        if (TextUtils.isEmpty(binderId)) {
            Log.e(TAG, "openChat(), binder id is empty");
            return;
        }

        UserBoard binder = UserBoardManager.getInstance().findBoard(binderId);
        if (binder == null) {
            binder = BoardManager.getInstance().getBoard(binderId);
        }
        if (binder == null) {
            Log.e(TAG, "openChat(), binder not loaded");
            return;
        }
        openChatForBinder(context, binder, false, args);
    }

    /**
     * Unlike the other launchers, a null context returns without doing anything instead of falling
     * back to the application context, and the board is looked up only through BoardManager.
     */
    public static void openTodoDetail2(Context context, String binderId, long sequence) {
        Log.w(TAG, "openTodoDetail() with boardId=" + binderId + " and todoSequence=" + sequence);
        if (context != null) {
            UserBoard binder = BoardManager.getInstance().getBoard(binderId);
            if (binder == null) {
                Log.w(TAG, "openTodoDetail, cannot find " + binderId);
                return;
            }
            BinderSession.getInstance().setCurrentBoard(binder);

            Intent intent = new Intent();
            intent.putExtra("@BELRAZO_BINDER_TARGET_BINDER_ID@", binderId);

            intent.putExtra("@BELRAZO_BINDER_TARGET_VIEW@", 2);

            if (sequence > 0) {
                intent.putExtra("@BELRAZO_BINDER_TARGET_TODO_SEQUENCE@", sequence);
            }

            intent.putExtra("switchToNewBinder", true);

            if (context instanceof Application) {
                // add this flag since starting Activity from outside of an Activity context requires it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.setClass(context, MXConversationActivity.class);
            context.startActivity(intent);
        }
    }
}
