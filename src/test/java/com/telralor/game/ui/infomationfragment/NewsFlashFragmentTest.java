/*
 * Checks the news-flash page opened with no extras: its list of flashes grouped under day headers,
 * the coin-price strip in a view pager with page dots, and sharing a flash as a picture. Each test
 * opens a fresh page and stores it in page, which the view and text helpers read from, so they
 * only work after open has run. Refresh and load-more are driven on the SmartRefreshLayout, and
 * Waiter.settle is called before the counts are read again.
 */
package com.telralor.game.ui.infomationfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.Waiter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsFlashFragmentTest extends AppTestCase {

    private NewsFlashFragment page;

    /**
     * Searches the opened fragment's root view; page is null until a test calls open, so calling
     * this earlier throws NullPointerException.
     */
    private View view(int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Casts the found child to TextView, so id must name a TextView inside row, or the cast or the
     * lookup fails.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void flashesUnderDayHeadersWithRefreshAndMore() {
        page = open(NewsFlashFragment.class, null);
        RecyclerView rows = (RecyclerView) view(R.id.recyclerViewFlash);
        // The eleven adapter items include the day header rows as well as the flashes: row 0 is a
        // header whose title view is hidden, and row 1 is the first flash.
        assertEquals(11, rows.getAdapter().getItemCount());
        assertEquals("5月20日 星期一", text(rows.getChildAt(0), R.id.tv_topTime));
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv_title).getVisibility());
        assertEquals("比特币短线拉升", text(rows.getChildAt(1), R.id.tv_title));
        ((SmartRefreshLayout) view(R.id.refreshLayout)).pullDown();
        Waiter.settle();
        // The count stays at eleven after a refresh and again after a load-more, so neither one
        // adds repeated items.
        assertEquals(11, rows.getAdapter().getItemCount());
        ((SmartRefreshLayout) view(R.id.refreshLayout)).pullUp();
        Waiter.settle();
        assertEquals(11, rows.getAdapter().getItemCount());
    }

    @Test
    public void priceStripShowsThreeCoinsAPage() {
        page = open(NewsFlashFragment.class, null);
        ViewPager pager = (ViewPager) view(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The dot row has one child per pager page, two in both cases.
        assertEquals(2, ((LinearLayout) view(R.id.points)).getChildCount());
        // The first pager child is a GridView, and its first cell is the first coin.
        View btc = ((GridView) pager.getChildAt(0)).getChildAt(0);
        assertEquals("BTC-", text(btc, R.id.item_bid));
        assertEquals("+2.35%", text(btc, R.id.item_rose));
        // The no-argument page has colour mode 0: a rise shows green.
        assertEquals(0xFF008B00, ((TextView) btc.findViewById(R.id.item_rose)).getCurrentTextColor());
    }

    @Test
    public void aFlashIsSharedAsAPictureCard() {
        page = open(NewsFlashFragment.class, null);
        RecyclerView rows = (RecyclerView) view(R.id.recyclerViewFlash);
        // The share button is on row 1, the first flash under the header.
        rows.getChildAt(1).findViewById(R.id.desc_share_tv).performClick();
        Waiter.settle();
        // The share sheet is a PopupWindow, found as the latest one shown through the
        // application's shadow, and its title repeats the flash's title.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("比特币短线拉升", text(sheet.getContentView(), R.id.confirm_title));
        sheet.getContentView().findViewById(R.id.ll_share_wx).performClick();
        // Picking a share target starts a chooser whose wrapped EXTRA_INTENT has an image type,
        // and the sheet is closed afterwards.
        Intent chooser = shadowOf(page.getActivity()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }
}
