/*
 * Stand-in for the AndroidX navigation library. The real one is served but needs AndroidX fragments,
 * and this app runs on the support library's; this plain replacement keeps the library's names:
 * a NavHostFragment shows the destinations of a graph kept in res/xml (fragment and action elements
 * as in a navigation graph), and NavController moves between them on the host's back stack.
 */
package androidx.navigation;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

public final class Navigation {

    private Navigation() {
    }

    /**
     * The controller of the navigation host in the view's activity.
     */
    public static NavController findNavController(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NavHostFragment) {
                    return ((NavHostFragment) fragment).getNavController();
                }
            }
        }
        throw new IllegalStateException("View " + view + " is not in a navigation host");
    }

    public static View.OnClickListener createNavigateOnClickListener(final int resId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findNavController(view).navigate(resId);
            }
        };
    }
}
