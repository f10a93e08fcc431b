/*
 * Tests the personal tab through ScreenTestCase, whose screen field and text, tap and follow
 * helpers act on the tab's root view. personalTab selects the last tab and sets screen to the
 * parent of the edit-profile row. tabs is kept so tests can switch tabs and read the selection
 * afterwards. Rows that need an account go, when logged out, through a prompt whose 确定 button
 * leads to the login screen. Both logout paths must return the tab host to tab 0.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.telralor.game.Prefs;
import com.telralor.game.ScreenTestCase;
import com.telralor.game.account.UserManager;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.minefragment.MyAboutUSFragment;
import com.telralor.game.ui.minefragment.MyCollectFragment;
import com.telralor.game.ui.minefragment.MyFeedBackFragment;
import com.telralor.game.ui.minefragment.MyMessageFragment;
import com.telralor.game.ui.minefragment.UserInfoFragment;
import com.telralor.game.ui.userdata.CoinPrefs;

import org.junit.Test;

public class PersonalTabTest extends ScreenTestCase {

    private MainActivity main;
    private TabLayout tabs;

    /** Starts the app on the personal tab (the last one). */
    private void personalTab() {
        main = startMain();
        tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        // The last index is used, so the test does not depend on how many tabs come before it.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        Waiter.settle();
        screen = (View) main.findViewById(R.id.ll_compileInfo).getParent();
    }

    private String opened() {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getStringExtra("CommonFragmentActivity_Fragment");
    }

    @Test
    public void loggedOutHeaderLinksToLoginAndLoginOnlyRowsPrompt() {
        personalTab();
        // When logged out, the phone line shows the login hint and the logout button is GONE.
        // Tapping the avatar goes straight to login, while the favourites row asks first and needs
        // 确定.
        assertEquals("点击登录", text(R.id.tv_phone));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_quitLogin).getVisibility());
        tap(R.id.iv_head);
        assertEquals(NewLoginFragment.class.getName(), opened());
        tap(R.id.ll_mineCollect);
        tap("确定");
        assertEquals(NewLoginFragment.class.getName(), opened());
    }

    @Test
    public void loggedInHeaderAndRowsOpenTheirScreens() {
        login();
        personalTab();
        assertEquals("13800138000", text(R.id.tv_phone));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_quitLogin).getVisibility());
        tap(R.id.ll_compileInfo);
        assertEquals(UserInfoFragment.class.getName(), opened());
        tap(R.id.ll_mineMessage);
        assertEquals(MyMessageFragment.class.getName(), opened());
        tap(R.id.ll_mineCollect);
        assertEquals(MyCollectFragment.class.getName(), opened());
        tap(R.id.ll_mineFeedBack);
        assertEquals(MyFeedBackFragment.class.getName(), opened());
        tap(R.id.ll_mineAboutUs);
        assertEquals(MyAboutUSFragment.class.getName(), opened());
        tap(R.id.ll_mineInvite);
        // Invite does not open a fragment screen but a system chooser, so the check is on the
        // intent's action.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void logoutReturnsToTheFirstTabLoggedOutAndALoginOffersLogoutAgain() {
        login();
        personalTab();
        tap(R.id.tv_quitLogin);
        tap("确定");
        assertFalse(UserManager.getInstance().isLoggedIn());
        // After logout is confirmed the host must be on tab 0. Reselecting the last tab then shows
        // the logged-out header.
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        assertEquals("点击登录", text(R.id.tv_phone));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_quitLogin).getVisibility());
        // A login made while another tab is showing is picked up when the personal tab is shown
        // again, by way of tab 0.
        login();
        tabs.getTabAt(0).select();
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_quitLogin).getVisibility());
    }

    @Test
    public void settingsLogoutClosesAndReturnsToTheFirstTab() {
        login();
        personalTab();
        tap(R.id.ll_mineSetting);
        // follow moves screen into the settings activity, so the next taps act there.
        follow();
        tap(R.id.tv_quitLogin);
        tap("确定");
        assertFalse(UserManager.getInstance().isLoggedIn());
        // activity() is now the settings activity, which must finish after logout, while the tab
        // host still moves back to tab 0.
        assertTrue(activity().isFinishing());
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void riseSwitchAndDisplayCurrencyAreKept() {
        login();
        personalTab();
        // Each tap toggles the stored rise type between 2 and 1.
        tap(R.id.switch_rise);
        assertEquals(2, PersonalFragment.getRiseDrawType());
        tap(R.id.switch_rise);
        assertEquals(1, PersonalFragment.getRiseDrawType());
        ((SuperAutoComplete) screen.findViewById(R.id.sWCoinType)).selectItem(1);
        Waiter.settle();
        assertEquals("美元USD", text(R.id.sWCoinType));
        assertEquals("美元", CoinPrefs.getCoinType());
        assertEquals("USD", CoinPrefs.getCoinTypeCode());
        // This picker stores "1" under riseDrawRateName, whereas a reload of the coin page puts it
        // back to "0".
        assertEquals("1", Prefs.get("riseDrawRateName"));
    }
}
