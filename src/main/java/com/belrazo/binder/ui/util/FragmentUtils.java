package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts fragments into, and takes them out of, a container of a screen, each in its own
 * transaction. Arguments are set only on a fragment not yet added.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static Fragment findFragment(FragmentManager fm, int containerId) {
        return fm.findFragmentById(containerId);
    }

    public static Fragment findFragment(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId) {
        addFragment(fm, fragment, null, null, containerId);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, int containerId) {
        addFragment(fm, fragment, args, null, containerId);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag, int containerId) {
        setArguments(fragment, args);
        fm.beginTransaction().add(containerId, fragment, tag).commit();
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, Bundle args, int containerId) {
        replaceFragment(fm, fragment, args, null, containerId);
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag,
                                       int containerId) {
        setArguments(fragment, args);
        fm.beginTransaction().replace(containerId, fragment, tag).commit();
    }

    /**
     * Removes whatever fragment the container holds.
     */
    public static void removeFragment(FragmentManager fm, int containerId) {
        remove(fm, fm.findFragmentById(containerId), 0);
    }

    public static void removeFragment(FragmentManager fm, String tag) {
        remove(fm, fm.findFragmentByTag(tag), 0);
    }

    /**
     * Removes the fragment, playing animOut (0 for none).
     */
    public static void removeFragment(FragmentManager fm, Fragment fragment, int animOut) {
        remove(fm, fragment, animOut);
    }

    /**
     * Detaches and attaches the fragment again so it rebuilds its view; animIn above 0 plays on
     * the way back in.
     */
    public static void reattachFragment(FragmentManager fm, Fragment fragment, int animIn) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (animIn > 0) {
            ft.setCustomAnimations(animIn, 0);
        }
        ft.detach(fragment).attach(fragment).commit();
    }

    private static void remove(FragmentManager fm, Fragment fragment, int animOut) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (animOut != 0) {
            ft.setCustomAnimations(0, animOut);
        }
        ft.remove(fragment).commit();
    }

    private static void setArguments(Fragment fragment, Bundle args) {
        if (args != null && !fragment.isAdded()) {
            fragment.setArguments(args);
        }
    }
}
