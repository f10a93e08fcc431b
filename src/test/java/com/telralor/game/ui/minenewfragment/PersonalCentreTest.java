/*
 * Covers the personal centre and the screens it leads to: profile, official-account QR, wallet and
 * invite. Each test shows a fragment, taps by id or by visible text through the ScreenTestCase
 * helpers, and checks text, the clipboard, toasts or the next started intent; fragmentOf reads the
 * hosted fragment class out of an intent. startMain is used where the centre has to act on a
 * running MainActivity, either to start login from it or to switch its tab on logout. The wallet
 * test points screen at a second fragment once a row opens it.
 */
package com.telralor.game.ui.minenewfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.telralor.game.GameApp;
import com.telralor.game.ScreenTestCase;
import com.telralor.game.account.UserManager;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.ui.minefragment.UserInfoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

public class PersonalCentreTest extends ScreenTestCase {

    private ListView rows(int id) {
        return (ListView) screen.findViewById(id);
    }

    /**
     * Reads the extra naming the fragment class that CommonFragmentActivity is asked to host.
     */
    private String fragmentOf(Intent intent) {
        return intent.getStringExtra("CommonFragmentActivity_Fragment");
    }

    @Test
    public void centreShowsTheProfileVersionAndContactsToCopyOrDial() {
        login();
        show(PersonalCenterFragment.class, null);
        assertEquals("币圈小白", text(R.id.tv_name));
        assertEquals("v1.0", text(R.id.tv_show_banben));
        // Two contact rows: the first copies an id to the clipboard, the second starts a dial
        // intent with a tel: URI.
        assertEquals(2, rows(R.id.listv_customer).getChildCount());
        rows(R.id.listv_customer).getChildAt(0).findViewById(R.id.img_customer_pic).performClick();
        assertEquals("coin_helper", clipboard());
        rows(R.id.listv_customer).getChildAt(1).findViewById(R.id.img_customer_pic).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void centreLinksOpenProfileOfficialQrAndLoginWhenLoggedOut() {
        MainActivity main = startMain();
        show(PersonalCenterFragment.class, null);
        tap(R.id.tv_change_personal_info);
        assertEquals(UserInfoFragment.class.getName(), fragmentOf(started()));
        tap(R.id.ll_gongzhongaho);
        assertEquals(PersonalShowZxingFragment.class.getName(), fragmentOf(started()));
        // Not signed in here, so the login-ways row starts NewLoginFragment from the main activity
        // rather than from the centre's own activity.
        tap(R.id.ll_loginWays);
        assertEquals(NewLoginFragment.class.getName(), fragmentOf(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void centreClearsTheCacheAndLogsOutToTheFirstTab() {
        MainActivity main = startMain();
        login();
        show(PersonalCenterFragment.class, null);
        tap(R.id.ll_clear_cache);
        assertEquals("(0KB)", text(R.id.tv_cacheSize));
        // Quitting asks for confirmation; tapping 确定 signs out, finishes the centre and leaves
        // MainActivity on tab 0.
        tap(R.id.tv_quit_register);
        tap("确定");
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(activity().isFinishing());
        assertEquals(0, ((TabLayout) main.findViewById(R.id.main_tabs)).getSelectedTabPosition());
    }

    @Test
    public void internalTestCentreMarksTheVersionAndSwitchesOffline() {
        ReflectionHelpers.setStaticField(GameApp.class, "internalTest", true);
        login();
        show(PersonalCenterFragment.class, null);
        // With internalTest on, the version label gets a suffix, and switching offline leads
        // within 5 seconds to logout and a MainActivity restart.
        assertEquals("v1.0(内测版)", text(R.id.tv_show_banben));
        tap(R.id.online_mode_switch_btn);
        assertEquals("线上模式[已关闭]", text(R.id.online_mode_des));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void officialAccountQrIsSavedToStorageOnceItsFolderCanBeMade() throws Exception {
        // A plain file is created where the folder goes, so the first save reports failure; once
        // that file is deleted the second save succeeds and the folder holds exactly one file.
        File folder = new File(Environment.getExternalStorageDirectory(), "WaKuangBaoApp");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        show(PersonalShowZxingFragment.class, null);
        tap(R.id.bigImage);
        tap("保存图片");
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        folder.delete();
        tap(R.id.bigImage);
        tap("保存图片");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.list().length);
    }

    @Test
    public void walletListsBalancesAndACoinsBuybackAndWithdrawAreNotOpenYet() {
        login();
        show(MyWalletFragment.class, null);
        ListView list = rows(R.id.listv_allmoney);
        assertEquals(3, list.getAdapter().getCount());
        // performItemClick at position 2 opens the third coin's detail as a second fragment, so
        // screen is pointed at that fragment's view for the text helpers.
        list.performItemClick(null, 2, 0);
        Waiter.settle();
        screen = ((CommonFragmentActivity) activity()).getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("BIYU", text(R.id.tv_show_coin_name));
        assertEquals("100", text(R.id.tv_show_coin_num));
        tap(R.id.tv_coin_huigou);
        assertEquals("此功能尚未开通，敬请期待!", ShadowToast.getTextOfLatestToast());
        // The toast shadow is reset between the two taps so the second assertion cannot pass on
        // the first tap's toast.
        ShadowToast.reset();
        tap(R.id.ll_tibi_show);
        assertEquals("此功能尚未开通，敬请期待!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteShowsEarningsAndSharesThePoster() {
        login();
        InviteFriendFragment invite = show(InviteFriendFragment.class, null);
        assertEquals("25", text(R.id.tv_receive_total_gold));
        assertEquals("2", text(R.id.tv_first_level_count));
        assertEquals("1", text(R.id.tv_second_level_count));
        // Polls for up to 5000 ms until sharePicPath is set, so the poster exists before share is
        // tapped.
        Waiter.until(() -> ReflectionHelpers.getField(invite, "sharePicPath") != null, 5000);
        tap(R.id.tv_quit_register);
        // Choosing 微信 in the share sheet starts a chooser intent and shows the success toast.
        tap("微信");
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
