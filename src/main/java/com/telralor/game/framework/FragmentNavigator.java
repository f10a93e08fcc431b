package com.telralor.game.framework;

import android.support.v4.app.FragmentManager;

/**
 * Shows a prepared fragment instance in place of the current one, in the same container;
 * back returns to the current one.
 */
public class FragmentNavigator {

    public static void navigateTo(FragmentRoot from, FragmentRoot to, int flags, boolean animate) {
        FragmentManager manager = from.getFragmentManager();
        if (manager == null) {
            return;
        }
        manager.beginTransaction()
                .hide(from)
                .add(from.getId(), to)
                .addToBackStack(null)
                .commit();
    }
}
