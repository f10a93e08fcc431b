package com.telralor.game.ui.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.ui.NewLoginFragment;

import org.junit.Test;

public class SimulationScreensTest extends AppTestCase {

    @Test
    public void loggedOutPromptOpensLoginOrCloses() {
        View screen = open(SimulationIsLoginFragment.class, null).getView();
        Activity activity = (Activity) screen.getContext();
        screen.findViewById(R.id.confirm_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLoginFragment.class.getName(), next.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        screen.findViewById(R.id.confirm_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
