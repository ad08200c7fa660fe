/*
 * Stand-in for the AndroidX navigation library's NavController (see Navigation).
 */
package androidx.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Map;

public class NavController {

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final Map<Integer, String> destinations;
    private final Map<Integer, Integer> actions;

    public NavController(FragmentManager fragmentManager, int containerId, Map<Integer, String> destinations,
                         Map<Integer, Integer> actions) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.destinations = destinations;
        this.actions = actions;
    }

    public void navigate(int resId) {
        navigate(resId, null);
    }

    /**
     * resId is an action of the graph or a destination; the destination replaces the current one
     * and goes on the back stack.
     */
    public void navigate(int resId, Bundle args) {
        // Actions come from one map for the whole graph, so any action works from any destination
        // and its pop settings are ignored; the library resolves actions from the current
        // destination and applies them.
        Integer destination = actions.containsKey(resId) ? actions.get(resId) : resId;
        String name = destinations.get(destination);
        if (name == null) {
            throw new IllegalArgumentException("navigation destination " + resId + " is unknown");
        }
        Fragment fragment = instantiate(name, args);
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(String.valueOf(destination))
                .commit();
    }

    /**
     * Back to the previous destination; false at the start destination.
     */
    public boolean navigateUp() {
        return popBackStack();
    }

    public boolean popBackStack() {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        fragmentManager.popBackStack();
        return true;
    }

    static Fragment instantiate(String name, Bundle args) {
        try {
            Fragment fragment = (Fragment) Class.forName(name).newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + name, e);
        }
    }
}
