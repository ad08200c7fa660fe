/*
 * Hosts one chat fragment in R.id.binder_container and connects it to a chat controller for the
 * board given in the intent's "UserBinderVO" extra. onCreate keeps a fragment that the fragment
 * manager restored when it still shows that board. Otherwise it builds a BinderChatController,
 * asks it for the fragment, adds or replaces it using the intent extras as arguments, and installs
 * the controller callbacks. Back presses and activity results reach the fragment first. A new
 * intent recreates the activity so that this check runs again.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.call.AudioCallStarter;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.BinderChatController;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;

import org.parceler.Parcels;

public class BinderActivity extends BaseActivity {
    private BinderFragment binderFragment;
    /**
     * Either created alongside a new fragment or looked up by board id in ActionListenerManager;
     * null when the intent has no board and after onDestroy.
     */
    private ChatControllerImpl chatController;

    /**
     * Called only right after a new controller is created, so a controller fetched from
     * ActionListenerManager does not get these listeners installed here.
     */
    private void setupChatListeners() {
        if (chatController == null) {
            return;
        }
        chatController.setJoinMeetActionListener(new ActionListener<Meet>() {
            @Override
            public void onAction(final View v, final Meet meet) {
                if (mPermissionHelper == null) {
                    return;
                }
                // The call starts only in onGranted, and the meet is cast to MeetImpl to get its
                // board for AudioCallStarter.
                mPermissionHelper.requestPermissionByCode(BinderActivity.this,
                        20190,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted(int requestCode) {
                                new AudioCallStarter(BinderActivity.this, ((MeetImpl) meet).getUserBinder()).startOrJoinCall();
                            }
                        });
            }
        });
        chatController.setOnChatDeletedEventListener(new EventListener<Void>() {
            @Override
            public void onEvent(Void data) {
                Navigator.navigateToTimeline(BinderActivity.this, null);
            }
        });
        chatController.setEditMeetActionListener(new ActionListener<Meet>() {
            @Override
            public void onAction(View v, Meet object) {
                if (object != null) {
                    Navigator.navigateToMeetEditor(BinderActivity.this, ((MeetImpl) object).getUserBinder());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (binderFragment != null) {
            binderFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes normally only when consumeBack returns false or there is no
        // fragment.
        if (binderFragment != null && binderFragment.consumeBack()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Called when the configuration changes, specifically when the orientation of the screen changes.
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait is forced back only on a tablet whose isAutoRotate() is false; phones and
        // auto-rotating tablets keep the new orientation.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (KeyboardUtils.isTablet(this) && !isAutoRotate()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_conversation);
        binderFragment = (BinderFragment) FragmentUtils.findFragment(getSupportFragmentManager(), R.id.binder_container);

        boolean paramsChanged = false;
        ChannelVo userBinderVO = null;
        UserBoard userBinderVO_ = null;

        Intent intent = getIntent();
        if (intent != null) {
            StringPair item = null;
            if (binderFragment != null) {
                item = binderFragment.getUserBinderVO();
            }
            userBinderVO = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
            // A restored fragment that shows a different board than the intent sets paramsChanged,
            // so it is replaced rather than reused.
            if (item != null && !item.equals(userBinderVO)) {
                paramsChanged = true;
            }
            if (userBinderVO != null) {
                userBinderVO_ = userBinderVO.toEntity();
            }
        }
        // No fragment means one is added; a changed board means it is replaced. An unchanged
        // restored fragment keeps its state and only reconnects to its controller.
        if (binderFragment == null || paramsChanged) {
            chatController = new BinderChatController(this, userBinderVO_);
            binderFragment = (BinderFragment) chatController.createChatFragment();
            Bundle args = new Bundle();
            if (intent != null) {
                args.putAll(intent.getExtras());
            }
            if (paramsChanged) {
                FragmentUtils.replaceFragment(getSupportFragmentManager(), binderFragment, args, "binder_fragment", R.id.binder_container);
            } else {
                FragmentUtils.addFragment(getSupportFragmentManager(), binderFragment, args, "binder_fragment", R.id.binder_container);
            }
            setupChatListeners();
        } else if (userBinderVO_ != null) {
            // The lookup uses the board id and the key "ChatController"; without a board in the
            // intent, chatController stays null.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(userBinderVO_.getBoardId(),
                    "ChatController");
        }
    }

    @Override
    protected void onDestroy() {
        if (chatController != null) {
            // Cleanup runs before super.onDestroy, and clearing the field keeps a destroyed
            // controller from being reached again.
            chatController.cleanup();
            chatController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        super.setIntent(intent);
        // The intent is replaced before recreate, so the rebuilt onCreate compares the restored
        // fragment against the new extras.
        super.recreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static Intent createIntent(Context context) {

        Intent intent = new Intent(context, Navigator.getActivityClass(101));
        // An activity started from an Application context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only for that kind of context.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
