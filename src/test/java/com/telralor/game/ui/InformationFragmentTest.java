/*
 * Tests the Information tab. showTab starts MainActivity and picks the tab whose text equals the
 * tab_information string, then each test clicks a row or button and checks which screen would
 * open. Screens are identified by CommonFragmentActivity's fragment class extra, plus the extra
 * each destination needs, such as the coin key or the article id. Row clicks go straight to a
 * RecyclerView child, so only rows that are already laid out can be tapped.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.infomationfragment.DailyStrategyFragment;
import com.telralor.game.ui.infomationfragment.NewsFlashFragment;
import com.telralor.game.ui.infomationfragment.TopDetailFragment;
import com.telralor.game.ui.marketfragment.HotAndBestNewsFragment;

import org.junit.Test;

public class InformationFragmentTest extends AppTestCase {

    private MainActivity main;

    /** The Information tab, picked by its label. */
    private void showTab() {
        main = startMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Matching against the string resource follows whatever text the resources supply.
            // String.valueOf turns a tab with no text into "null" instead of throwing.
            if (main.getString(R.string.tab_information).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
            }
        }
        Waiter.settle();
    }

    private Intent tapRow(int listId, int row) {
        ((RecyclerView) main.findViewById(listId)).getChildAt(row).performClick();
        // No settle runs here, so the click must start its activity without waiting on a request;
        // otherwise the intent read here is null.
        return shadowOf(main).getNextStartedActivity();
    }

    private String fragmentOf(Intent intent) {
        return intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS);
    }

    @Test
    public void hotChannelOpensItsNews() {
        showTab();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerViewPic);
        // Four hot channels are expected, and the first must be the one named 比特币, which passes
        // BTC under BID_EXTRA_KEY.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("比特币", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_coinName)).getText().toString());
        Intent opened = tapRow(R.id.recyclerViewPic, 0);
        assertEquals(HotAndBestNewsFragment.class.getName(), fragmentOf(opened));
        assertEquals("BTC", opened.getStringExtra(HotAndBestNewsFragment.BID_EXTRA_KEY));
    }

    @Test
    public void topArticleOpensItsDetail() {
        showTab();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerViewInformation);
        assertEquals("比特币重回6.7万美元，市场情绪回暖", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        Intent opened = tapRow(R.id.recyclerViewInformation, 0);
        assertEquals(TopDetailFragment.class.getName(), fragmentOf(opened));
        // The default of 0 makes a missing article id fail the check against 101, the id the first
        // top article carries.
        assertEquals(101, opened.getIntExtra(TopDetailFragment.EXTRA_ARTICLE_ID, 0));
    }

    @Test
    public void strategyAndFlashButtonsOpenTheirScreens() {
        showTab();
        // Each intent is read straight after its own click, because getNextStartedActivity hands
        // out started intents in order.
        main.findViewById(R.id.ll_dailyStrategy).performClick();
        assertEquals(DailyStrategyFragment.class.getName(), fragmentOf(shadowOf(main).getNextStartedActivity()));
        main.findViewById(R.id.ll_newsFlash).performClick();
        assertEquals(NewsFlashFragment.class.getName(), fragmentOf(shadowOf(main).getNextStartedActivity()));
    }
}
