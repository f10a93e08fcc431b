/*
 * Activity whose content is a new NewLoginFragment, supplied through createFragment, so login can
 * be opened with an intent.
 */
package com.telralor.game.ui;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;

/**
 * The login screen in an activity of its own.
 */
public class NewLoginActivity extends CommonFragmentActivity {

    @Override
    protected FragmentRoot createFragment() {
        return new NewLoginFragment();
    }
}
