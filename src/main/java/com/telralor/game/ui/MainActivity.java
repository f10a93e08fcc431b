/*
 * Activity that shows the tab screen by returning a new MainFragment from createFragment.
 */
package com.telralor.game.ui;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;

/**
 * The launcher activity: shows the tab host.
 */
public class MainActivity extends CommonFragmentActivity {

    @Override
    protected FragmentRoot createFragment() {
        return new MainFragment();
    }
}
