/*
 * A CommonFragmentActivity whose createFragment returns a new NewRegisterFragment on each call.
 */
package com.telralor.game.ui.login;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.NewRegisterFragment;

/**
 * The register screen in an activity of its own.
 */
public class RegisterActivity extends CommonFragmentActivity {

    @Override
    protected FragmentRoot createFragment() {
        return new NewRegisterFragment();
    }
}
