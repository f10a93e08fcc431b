/*
 * Checks the candy activity and candy detail pages through ScreenTestCase. openActivity logs in,
 * shows CandyActivityFragment for detail id 1 and waits until the fragment's private sharePicPath
 * is set, which the sharing steps need. rows() counts the entries of the list the page currently
 * shows, and the three label taps switch between those lists. The second test walks through
 * copying the invite link, sharing the poster and saving the rules image.
 */
package com.telralor.game.ui.candy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.telralor.game.ScreenTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.Waiter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class CandyTest extends ScreenTestCase {

    private int rows() {
        return ((ListView) screen.findViewById(R.id.listv_candy_activity)).getAdapter().getCount();
    }

    private CandyActivityFragment openActivity() {
        login();
        CandyActivityFragment candy = show(CandyActivityFragment.class, new Intent().putExtra("DetailId", "1"));
        // The field is private, so it is read by reflection on each poll.
        Waiter.until(() -> ReflectionHelpers.getField(candy, "sharePicPath") != null, 5000);
        return candy;
    }

    @Test
    public void candyActivityFillsItsThreeLists() {
        openActivity();
        assertEquals("20点", text(R.id.tv_my_shouqi));
        assertEquals(1, rows());
        tap("了解活动");
        assertEquals(2, rows());
        tap("排行榜");
        assertEquals(2, rows());
        tap("领糖果");
        assertEquals(1, rows());
    }

    @Test
    public void candyLinkIsCopiedThePosterSharedAndTheRulesSaved() throws Exception {
        openActivity();
        tap(R.id.tv_fuzhi);
        assertTrue(clipboard().contains("/invite?code=DEMO88"));
        tap(R.id.img_build_my_haibao);
        tap("朋友圈");
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        tap(R.id.tv_show_ruler);
        // The rules open as a second fragment in the same activity, so screen moves to the view of
        // fragment 1.
        screen = ((CommonFragmentActivity) activity()).getSupportFragmentManager().getFragments().get(1).getView();
        File folder = new File(Environment.getExternalStorageDirectory(), "WaKuangBaoApp");
        // A plain file is created where the save folder would go, after making sure the storage
        // root exists; assertTrue ensures the file did not already exist. With it in place saving
        // must fail, and once it is deleted saving must succeed.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        tap(R.id.bigImage);
        tap("保存图片");
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        folder.delete();
        tap(R.id.bigImage);
        tap("保存图片");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void candyDetailShowsItsTextAndSharesThePoster() {
        login();
        // The extra holds a backslash followed by n, and the page must show it as a real line
        // break.
        CandyDetailFragment detail = show(CandyDetailFragment.class,
                new Intent().putExtra("ActivityContent", "邀请好友\\n领糖果"));
        assertEquals("邀请好友\n领糖果", text(R.id.tv_show_candy_detail_context));
        // Sharing needs shareImagePath, so the test waits for it first.
        Waiter.until(() -> ReflectionHelpers.getField(detail, "shareImagePath") != null, 5000);
        tap(R.id.tv_btn_invite_friend);
        assertEquals("一起来领糖果", started().getStringExtra(Intent.EXTRA_TITLE));
    }
}
