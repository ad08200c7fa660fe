package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk2.meet.model.Call;

/**
 * The container screens by type code: 8 (and 2) is MXStackActivity, the generic fragment host
 * every screen opens its pages in. Screens that own a code register their activity class here.
 */
public final class ActivityLauncher {
    public static final int TYPE_SETTINGS = 2;
    public static final int TYPE_STACK = 8;
    /** The call screen; its activity registers itself under this type. */
    public static final int TYPE_CALL = 17;

    private static final SparseArray<Class<?>> activityClasses = new SparseArray<>();

    static {
        activityClasses.put(TYPE_SETTINGS, MXStackActivity.class);
        activityClasses.put(TYPE_STACK, MXStackActivity.class);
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
     * Opens the call screen (type 17) for the call, which travels as "call_item", with extras.
     */
    public static void openCall(Context context, Call call, Bundle extras) {
        Intent intent = new Intent(context, getActivityClass(TYPE_CALL));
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
}
