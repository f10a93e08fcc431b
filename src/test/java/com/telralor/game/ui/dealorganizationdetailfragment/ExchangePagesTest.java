/*
 * Checks the pages of an exchange's detail screen and the related exchange pages, each opened
 * through AppTestCase.open. detailPage opens DealOrganizationDetailFragment for one exchange key
 * and stores it in detail. page selects a tab of its TabLayout, settles, and returns the view of
 * the first child fragment of the wanted type, failing with the type's name when none is attached.
 * Values are checked through Shows.shows with a supplier, so shows itself reads them, and
 * Shows.column gives a text column of a list's rows.
 */
package com.telralor.game.ui.dealorganizationdetailfragment;

import static com.telralor.game.ui.Shows.column;
import static com.telralor.game.ui.Shows.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.game.AppTestCase;
import com.telralor.game.Prefs;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.infomationfragment.EXChangeNoticeFragment;
import com.telralor.game.ui.infomationfragment.EXChangeTwitterFragment;
import com.telralor.game.ui.marketfragment.DealOrganizationDetailFragment;
import com.telralor.game.ui.marketfragment.MarketDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The pages of an exchange's detail, and the exchange pages the launcher opens. */
public class ExchangePagesTest extends AppTestCase {

    /**
     * Set by detailPage, or taken from the activity in the recreation test. page reads it, so it
     * must be assigned first and fetched again after a recreate, when the activity holds a new
     * fragment.
     */
    private DealOrganizationDetailFragment detail;

    private <T extends Fragment> View detailPage(int tab, Class<T> type) {
        detail = open(DealOrganizationDetailFragment.class,
                new Intent().putExtra(DealOrganizationDetailFragment.nameKey, "binance"));
        return page(tab, type);
    }

    private <T extends Fragment> View page(int tab, Class<T> type) {
        ((TabLayout) detail.getView().findViewById(R.id.tabLayouts)).getTabAt(tab).select();
        Waiter.settle();
        // The pager's pages are child fragments of detail; the first one of the requested type
        // wins.
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void marketTypeTabsFilterThePairs() {
        View page = detailPage(0, AllMarketFragment.class);
        View list = page.findViewById(R.id.recyclerViewMarket);
        shows(8, () -> ((RecyclerView) list).getAdapter().getItemCount());
        // The market type tabs are the children of tab_indicator's first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_indicator)).getChildAt(0);
        shows(3, () -> tabs.getChildCount());
        // Choosing the third type must store its selection in Prefs under the two keys below and
        // filter the list to two pairs.
        tabs.getChildAt(2).performClick();
        Waiter.settle();
        shows("1", () -> Prefs.get("CoinChhoseTypes"));
        shows("BTC", () -> Prefs.get("CoinChhoseBidB"));
        shows(Arrays.asList("LTC", "ETH"), () -> column(list, R.id.tv_coinNameEN));
    }

    @Test
    public void pairListSortsAndShowsTheEmptyPanel() {
        View page = detailPage(0, AllMarketFragment.class);
        View list = page.findViewById(R.id.recyclerViewMarket);
        // Waits for the three type tabs before sorting.
        shows(3, () -> ((ViewGroup) ((ViewGroup) page.findViewById(R.id.tab_indicator)).getChildAt(0)).getChildCount());
        Waiter.settle();
        // Sorting by latest price must put a value starting with 0.15 first; the rise sort then
        // puts -2.60% first.
        page.findViewById(R.id.tv_newPrice).performClick();
        Waiter.settle();
        shows("0.15", () -> column(list, R.id.tv_coinMarketCurrentValue).get(0).substring(0, 4));
        page.findViewById(R.id.tv_riseChoosed).performClick();
        Waiter.settle();
        shows("-2.60%", () -> column(list, R.id.tv_coinRiseOrDown).get(0));
        // Writing a bid and a type straight into Prefs, then sorting by volume, gives a selection
        // with no pairs, so the no-data panel must show.
        Prefs.put("CoinChhoseBidB", "OKB", -1L);
        Prefs.put("CoinChhoseTypes", "1", -1L);
        page.findViewById(R.id.tv_volume).performClick();
        Waiter.settle();
        shows(View.VISIBLE, () -> page.findViewById(R.id.ll_noData).getVisibility());
    }

    @Test
    public void aSortChosenBeforeTheLastReplyShowsOnlyItsRows() {
        View page = detailPage(0, AllMarketFragment.class);
        View list = page.findViewById(R.id.recyclerViewMarket);
        shows(8, () -> ((RecyclerView) list).getAdapter().getItemCount());
        // Both sorts are clicked before settling; the list must still hold eight rows in the
        // second sort's order, so the first reply adds nothing.
        page.findViewById(R.id.tv_newPrice).performClick();
        page.findViewById(R.id.tv_riseChoosed).performClick();
        Waiter.settle();
        shows(8, () -> ((RecyclerView) list).getAdapter().getItemCount());
        shows("-2.60%", () -> column(list, R.id.tv_coinRiseOrDown).get(0));
    }

    @Test
    public void aPairOpensItsCoin() {
        View page = detailPage(0, AllMarketFragment.class);
        shows("EOS", () -> column(page.findViewById(R.id.recyclerViewMarket), R.id.tv_coinNameEN).get(0));
        ((ViewGroup) page.findViewById(R.id.recyclerViewMarket)).getChildAt(0).performClick();
        // The started intent must name MarketDetailFragment, the row's coin and the int extra 5;
        // reading with a default of 0 makes a missing extra fail.
        Intent coin = shadowOf((Activity) page.getContext()).getNextStartedActivity();
        assertEquals(MarketDetailFragment.class.getName(), coin.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("EOS", coin.getStringExtra(MarketDetailFragment.EXTRA_ALL_MARKET_KEY));
        assertEquals(5, coin.getIntExtra(MarketDetailFragment.EXTRA_ALL_MARKET_CHOOSE, 0));
    }

    @Test
    public void introductionOfTheExchange() {
        View page = detailPage(3, DealIntroduceFragment.class);
        shows("币安", () -> ((TextView) page.findViewById(R.id.tv_coinName)).getText().toString());
        shows("https://www.binance.com", () -> ((TextView) page.findViewById(R.id.tv_coinUrl)).getText().toString());
    }

    @Test
    public void pagesKeepTheirExchangeWhenTheScreenIsRecreated() {
        Intent intent = intentFor(DealOrganizationDetailFragment.class).putExtra(DealOrganizationDetailFragment.nameKey, "binance");
        // The activity is built here rather than opened, so its controller can recreate it.
        ActivityController<CommonFragmentActivity> screen = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup();
        Waiter.settle();
        detail = (DealOrganizationDetailFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        page(3, DealIntroduceFragment.class); // all four pages have been shown
        // After the recreate, detail is looked up again and every page must load for the same
        // exchange.
        screen.recreate();
        Waiter.settle();
        detail = (DealOrganizationDetailFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        shows(8, () -> ((RecyclerView) page(0, AllMarketFragment.class).findViewById(R.id.recyclerViewMarket)).getAdapter().getItemCount());
        shows(2, () -> ((RecyclerView) page(1, EXChangeNoticeFragment.class).findViewById(R.id.recyclerViewNotice)).getAdapter().getItemCount());
        shows(2, () -> ((RecyclerView) page(2, EXChangeTwitterFragment.class).findViewById(R.id.recyclerViewTwitter)).getAdapter().getItemCount());
        shows("币安", () -> ((TextView) page(3, DealIntroduceFragment.class).findViewById(R.id.tv_coinName)).getText().toString());
    }

    @Test
    public void noticesAndTweetsPager() {
        // This page is given no intent extras.
        View page = open(DealInformationFragment.class, null).getView();
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tabLayouts);
        shows(Arrays.asList("公告", "推特"), () -> Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));
        // Selecting the second tab must move the pager to item 1.
        tabs.getTabAt(1).select();
        Waiter.settle();
        shows(1, () -> ((android.support.v4.view.ViewPager) page.findViewById(R.id.mViewPager)).getCurrentItem());
    }

    @Test
    public void allPricesOfACoinRefreshAndLoadMoreWithoutRepeats() {
        Intent extras = new Intent().putExtra(AllMarketDetailFragment.EXTRA_BID, "ETH");
        AllMarketDetailFragment page = open(AllMarketDetailFragment.class, extras);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.mRVAllPrice);
        // The activity title is built from the coin extra.
        assertEquals("ETH所有价格", page.getActivity().getTitle().toString());
        shows(7, () -> list.getAdapter().getItemCount());
        SmartRefreshLayout refresh = (SmartRefreshLayout) page.getView().findViewById(R.id.refreshLayout);
        // A pull-down then a pull-up must leave seven rows, so loading more repeats none, and the
        // first row keeps its exchange and pair text.
        refresh.pullDown();
        Waiter.settle();
        refresh.pullUp();
        Waiter.settle();
        shows(7, () -> list.getAdapter().getItemCount());
        shows("币安,ETH|USDT", () -> ((TextView) list.getChildAt(0).findViewById(R.id.tv_dealCoinName)).getText().toString());
    }
}
