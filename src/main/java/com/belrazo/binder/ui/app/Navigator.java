/*
 * Starts the app's screens from any Context. Most static methods log the call, skip the work when
 * the context is null, build an intent through the target's own factory or through
 * NavigationUtils, and start it. A code-to-class table is filled once in a static block and backs
 * getActivityClass, which throws for unknown codes. The categories, calendar and contacts methods
 * look up their screen in that table and always add FLAG_ACTIVITY_NEW_TASK. navigateToTimeline and
 * navigateToBinder add that flag only for an Application context. The two callee pickers start a
 * fragment for a result with request code 121.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.account.Session;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.billing.BillingActivity;
import com.belrazo.binder.ui.calendar.CalendarActivity;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadContactsFragment;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadFragment;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsActivity;
import com.belrazo.binder.ui.contacts.ContactsFragment;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.meet.MeetEditFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.login.LoginActivity;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.shelf.CategoriesActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

@SuppressWarnings({"unused", "rawtypes"})
public class Navigator {
    private static final String TAG = "Navigator";

    // Maps each screen code to its class: 101 binder, 102 binder search, 103 categories, 104
    // login, 105 calendar, 106 invite, 107 splash and 108 contacts. SparseArray stores the int
    // keys without boxing them.
    private static SparseArray<Class> activityClasses = new SparseArray<>();

    static {
        activityClasses.put(101, BinderActivity.class);
        activityClasses.put(102, BinderSearchActivity.class);
        activityClasses.put(103, CategoriesActivity.class);
        activityClasses.put(104, LoginActivity.class);
        activityClasses.put(105, CalendarActivity.class);
        activityClasses.put(106, InviteActivity.class);
        activityClasses.put(108, ContactsActivity.class);
        activityClasses.put(107, SplashActivity.class);
    }

    // For example, code 105 returns CalendarActivity. Code 109 has no entry and throws
    // IllegalArgumentException with the message Class not found for <109>, so a null result is
    // never returned.
    public static Class getActivityClass(int code) {
        Class clazz = activityClasses.get(code);
        if (clazz == null) {
            throw new IllegalArgumentException(String.format("Class not found for <%d>", code));
        }
        return clazz;
    }

    public static void navigateToGlobalSearch(Context context) {
        Log.i(TAG, "navigateToGlobalSearch, context = {}", context);

        if (context != null) {
            // A null context is dropped quietly; GlobalSearchActivity builds the intent itself.
            context.startActivity(GlobalSearchActivity.createIntent(context));
        }
    }

    public static void navigateToTimeline(Context context, Intent srcIntent) {
        Log.i(TAG, "navigateToTimeline, context = {}, srcIntent = {}", context, srcIntent);

        if (context != null) {
            // srcIntent is passed to MainActivity.createForwardIntent as given, null included.
            Intent intent = MainActivity.createForwardIntent(context, srcIntent);
            // An Application context has no activity task to join, which is why the new-task flag
            // is added only in that case.
            if (context instanceof Application) {
                // If calling application context, start a new task
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * <p>
     * Navigate to the {@link com.belrazo.binder.ui.billing.BillingActivity}.
     * </p>
     */
    public static void navigateToBilling2(Context context) {
        Log.i(TAG, "navigateToBilling()");
        if (context != null) {
            // Starts BillingActivity with no extras bundle.
            NavigationUtils.startActivity(context, BillingActivity.class, null);
        }
    }

    /**
     * <p>
     * Navigate to the {@link CategoriesActivity}.
     * </p>
     */
    public static void navigateToCategories2(Context context, boolean showBackIcon) {
        Log.i(TAG, "navigateToCategories()");

        // Code 103 resolves to CategoriesActivity in the table above.
        Class cls = getActivityClass(103);
        if (cls == null) {
            Log.w(TAG, "navigateToCategories(), cannot find CATEGORIES_ACTIVITY!");
            return;
        }

        // The context must be non-null here because it is not checked. NEW_TASK is added whatever
        // the context type, so a non-activity context can also start the screen.
        Intent intent = new Intent(context, cls);
        // The showBackIcon argument is carried under the extra key showBack.
        intent.putExtra("showBack", showBackIcon);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * <p>
     * Navigate to the {@link BinderActivity}.
     * </p>
     */
    public static void navigateToBinder(Context context, ChannelVo value, Bundle extras) {
        Log.i(TAG, "navigateToBinder, context = {}, value = {}", context, value);
        if (context != null) {
            Intent intent = BinderActivity.createIntent(context);
            // The channel is wrapped with Parceler under the key UserBinderVO. Caller extras are
            // merged after it, so an extra with that same key replaces the wrapped value.
            intent.putExtra("UserBinderVO", Parcels.wrap(value));
            if (extras != null) {
                intent.putExtras(extras);
            }
            if (context instanceof Application) {
                // If calling application context, start a new task
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void navigateToLoginAfterSignedOut(Context context, Intent srcIntent) {
        Log.i(TAG, "navigateToLoginAfterSignedOut, context = {}", context);
        if (context != null) {
            // A null srcIntent selects createClearTaskLoginIntent; otherwise
            // createLoginIntentWithExtras receives the source intent.
            context.startActivity(srcIntent == null ?
                    LoginActivity.createClearTaskLoginIntent(context) :
                    LoginActivity.createLoginIntentWithExtras(context, srcIntent));
        }
    }

    public static void navigateToNewPrivateChat(Context context, InviteesVO inviteesVO) {
        Log.d(TAG, "navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);

        if (context != null) {
            // Always passes 0L and false as the last two arguments;
            // navigateToNewPrivateChatWithFlag differs only in passing the caller's flag.
            context.startActivity(MainActivity.createPrivateChatIntent(context, inviteesVO, 0L, false));
        }
    }

    public static void navigateToNewPrivateChatWithFlag(Context context, InviteesVO inviteesVO, boolean flag) {
        Log.d(TAG, "navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);

        if (context != null) {
            context.startActivity(MainActivity.createPrivateChatIntent(context, inviteesVO, 0L, flag));
        }
    }

    public static void navigateToDialpad(Context context, Bundle bundle) {
        // Hosts DialpadFragment inside MXStackActivity with the given bundle. The context is not
        // null-checked here.
        NavigationUtils.startFragment(context, MXStackActivity.class, DialpadFragment.class, bundle);
    }

    public static void selectBelrazoCallee(Context context, Fragment fragment) {
        Log.i(TAG, "selectBelrazoCallee");
        Bundle args = new Bundle();
        // select_callee is set to true. is_org_member and org_name are copied from the current
        // AppSession at the moment of the call, so later session changes are not reflected.
        args.putBoolean("select_callee", true);

        Session session = AppSession.getInstance();
        args.putBoolean("is_org_member", session.isOrgMember());

        args.putString("org_name", session.getOrgName());
        // The context must be an Activity, or the cast throws ClassCastException. The fragment and
        // request code 121 are passed for the result, with the host class taken from
        // ActivityLauncher's stack type.
        NavigationUtils.startFragmentForResult((Activity) context, fragment, 121,
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                ContactsFragment.class.getName(),
                args);
    }

    /**
     * <p>
     * Navigate to a user binder.
     * </p>
     */
    public static void navigateToUserBinder(Context context, UserBoard userBinder) {
        Log.i(TAG, "navigateToBinder, context = {}", context);

        if (context != null) {
            // The whole intent, including the user binder, is built by
            // MainActivity.createOpenBinderIntent.
            context.startActivity(MainActivity.createOpenBinderIntent(context, userBinder));
        }
    }

    /**
     * <p>
     * Navigate to a user binder together with the given entity.
     * </p>
     */
    public static void navigateToBinderWithEntity(Context context, UserBoard userBinder, BaseEntity entityBase) {
        Log.i(TAG, "navigateToBinder, context = {}, userBinder = {}, entityBase = {}", context, userBinder, entityBase);

        if (context != null) {
            context.startActivity(MainActivity.createOpenBinderWithEntityIntent(context, userBinder, entityBase));
        }
    }

    public static void navigateToMeetEditor(Context context, UserBoard meet) {
        // A null meet only logs a warning. Otherwise the board is copied into a ChannelVo through
        // applyEntity and wrapped under UserBinderVO, the same key navigateToBinder uses.
        // MeetEditFragment is then started in MXStackActivity with its TAG.
        if (meet != null) {
            ChannelVo vo = new ChannelVo();
            vo.applyEntity(meet);
            Bundle bundle = new Bundle();
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
            NavigationUtils.startFragment(context, MXStackActivity.class, MeetEditFragment.class.getName(), bundle, MeetEditFragment.TAG);
        } else {
            Log.w(TAG, "navigateToMeetEditor: meet is empty!");
        }
    }

    /**
     * <p>
     * Navigate to {@link BinderSearchActivity}.
     * </p>
     */
    public static void navigateToBinderSearch2(Context context, Board binder) {
        Log.i(TAG, "navigateToBinderSearch()");

        if (context != null) {
            // The board is handed to BinderSearchActivity.createIntent, which builds the search
            // intent.
            context.startActivity(BinderSearchActivity.createIntent(context, binder));
        }
    }

    /**
     * <p>
     * Navigate to {@link CalendarActivity}.
     * </p>
     *
     * @param showBackIcon false if no need to display back icon
     */
    public static void navigateToCalendar2(Context context, boolean showBackIcon) {
        Log.i(TAG, "navigateToCalendar()");

        // Follows the same pattern as navigateToCategories2, using code 105 for CalendarActivity.
        Class cls = getActivityClass(105);
        if (cls == null) {
            Log.w(TAG, "navigateToCalendar(), cannot find CALENDAR_ACTIVITY!");
            return;
        }

        Intent intent = new Intent(context, cls);
        intent.putExtra("showBack", showBackIcon);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * <p>
     * Navigate to {@link LoginActivity}.
     * </p>
     */
    public static void navigateToLogin(Context context, Intent srcIntent) {
        Log.i(TAG, "navigateToLogin, context = {}, srcIntent = {}", context, srcIntent);
        if (context != null) {
            // Unlike navigateToLoginAfterSignedOut, this always uses createLoginIntent, whether or
            // not srcIntent is null.
            context.startActivity(LoginActivity.createLoginIntent(context, srcIntent));
        }
    }

    public static void navigateToSearchResult(Context context, UserBoard binder,
                                              String remoteid, int duration,
                                              Feed entity, TodoItem3 feed) {
        // The log labels remoteid as boardId and duration as tab; both are passed through
        // unchanged.
        Log.i(TAG, "navigateToSearchResult, context = {}, binder = {}, boardId = {}, tab = {}, feed = {}",
                context, binder, remoteid, duration, feed);

        if (context != null) {
            context.startActivity(MainActivity.createSearchedBinderIntent(context, binder, remoteid, duration, entity, feed));
        }
    }

    /**
     * <p>
     * Navigate to the {@link com.belrazo.binder.ui.contacts.ContactsActivity}.
     * </p>
     */
    public static void navigateToContacts2(Context context, Bundle extras) {
        Log.i(TAG, "navigateToContacts()");

        // Code 108 resolves to ContactsActivity.
        Class cls = getActivityClass(108);
        if (cls == null) {
            Log.w(TAG, "navigateToContacts(), cannot find CONTACTS_ACTIVITY!");
            return;
        }
        Intent intent = new Intent(context, cls);
        // Caller extras are the only data on the intent. As in the other table-based methods, the
        // context is used without a null check.
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Like selectBelrazoCallee, but it opens DialpadContactsFragment and passes only
    // "select_callee". Both share request code 121.
    public static void selectCallee(Context context, Fragment fragment) {
        Log.i(TAG, "selectCallee");
        Bundle args = new Bundle();
        args.putBoolean("select_callee", true);
        // Also casts the context to Activity, so a non-activity context throws here as well.
        NavigationUtils.startFragmentForResult((Activity) context, fragment, 121,
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK), DialpadContactsFragment.class.getName(), args);
    }
}
