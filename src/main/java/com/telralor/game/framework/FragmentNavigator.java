/*
 * Moves from one fragment to another inside the same container through a back-stack transaction. A
 * listener is registered first, so that when back returns the stack to its old depth the activity
 * title saved at that moment is restored. The listener then removes itself.
 */
package com.telralor.game.framework;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

/**
 * Shows a prepared fragment instance in place of the current one, in the same container;
 * back returns to the current one, with its title.
 */
public class FragmentNavigator {

    public static void navigateTo(FragmentRoot from, FragmentRoot to, int flags, boolean animate) {
        // A fragment that is not attached has no manager, and then nothing happens.
        final FragmentManager manager = from.getFragmentManager();
        if (manager == null) {
            return;
        }
        final Activity activity = from.getActivity();
        final CharSequence title = activity.getTitle();
        // Depth before the new entry. The transaction raises it by one, and popping back lowers it
        // to this value again.
        final int depth = manager.getBackStackEntryCount();
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back to the current fragment: its title shows again.
                if (manager.getBackStackEntryCount() == depth) {
                    activity.setTitle(title);
                    // The listener removes itself here, so it fires until the stack returns to
                    // this depth and then stops.
                    manager.removeOnBackStackChangedListener(this);
                }
            }
        });
        // hide keeps the current fragment and its state instead of removing it. from.getId() is
        // the container it was added to, so the new one goes in the same place.
        manager.beginTransaction()
                .hide(from)
                .add(from.getId(), to)
                .addToBackStack(null)
                .commit();
    }
}
