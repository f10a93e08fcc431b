/*
 * Drives the Market tab inside MainActivity to test the exchange rankings and the rate pages, and
 * opens an exchange's detail page directly. startOn taps a radio button and takes the view of the
 * matching child fragment, so page and activity are the state every helper reads. openDetail
 * replaces both with the detail page and its host. Results are checked through Shows.shows with a
 * lambda that reads the view, or with assertEquals after Waiter.settle. Started screens are
 * recognised by the fragment class name passed to CommonFragmentActivity.
 */
package com.telralor.game.ui.marketfragment;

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
import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.ui.Shows;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.simulationofcoin.SearchCoinFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Market tab's exchange and rate pages, and an exchange's detail. */
public class ExchangesTest extends AppTestCase {

    /**
     * The activity whose started intents opened() checks: MainActivity after startOn, or the
     * detail page's host after openDetail.
     */
    private Activity activity;
    /**
     * Root view of the page under test; every view lookup goes through it.
     */
    private View page;

    /** Opens the Market tab's sub-page (1 exchanges, 2 rates). */
    private void startOn(int subPage, Class<? extends Fragment> type) {
        MainActivity main = startMain();
        activity = main;
        tap(main.findViewById(subPage == 1 ? R.id.rbDealOrganization : R.id.rbRate));
        // The fragment in android.R.id.content holds the sub-pages as its children. The last child
        // of the requested type wins, and if none matches, page keeps its old value, which is null
        // in a fresh test.
        Fragment host = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                page = f.getView();
            }
        }
    }

    private void tap(View v) {
        v.performClick();
        Waiter.settle();
    }

    /**
     * Waiter.settle follows the selection so that the tab's rows are in place before they are
     * read.
     */
    private void chooseTab(int index) {
        ((TabLayout) page.findViewById(R.id.tabLayouts)).getTabAt(index).select();
        Waiter.settle();
    }

    private List<String> column(int listId, int id) {
        return Shows.column(page.findViewById(listId), id);
    }

    /**
     * Uses the raw child index, so positions count only rows that are laid out.
     */
    private ViewGroup row(int position) {
        return (ViewGroup) ((RecyclerView) page.findViewById(R.id.recyclerDealOrganization)).getChildAt(position);
    }

    private void swipeMenu(int position, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the menu entry inside the row by its label and taps the first match; a label that
        // is not found throws IndexOutOfBoundsException.
        row(position).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    private Intent opened(Class<?> screen) {
        // Consumes the next started intent and asserts that it hosts screen. If nothing was
        // started, the intent is null and this throws NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        return intent;
    }

    private void openDetail(String bid, int optional) {
        // nameKey carries the exchange id. With optionalKey 1, the first star tap shows the same
        // toast as the swipe menu's remove action, and the second shows the add toast.
        Intent extras = new Intent().putExtra(DealOrganizationDetailFragment.nameKey, bid)
                .putExtra(DealOrganizationDetailFragment.optionalKey, optional);
        page = open(DealOrganizationDetailFragment.class, extras).getView();
        activity = (Activity) page.getContext();
    }

    @Test
    public void exchangeRankingsByServerTab() {
        startOn(1, DealOrganizationFragment.class);
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tabLayouts);
        // There are five server tabs; tab 1 is selected on arrival and lists four exchanges in
        // this order.
        assertEquals(5, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        shows(Arrays.asList("币安", "欧易", "火币", "Coinbase"), () -> column(R.id.recyclerDealOrganization, R.id.tv_name));
        chooseTab(2);
        // Tab 2 lists trading pairs and shows the price header row; a pair's name is the exchange
        // id, a comma, then the coin.
        shows(View.VISIBLE, () -> page.findViewById(R.id.ll_dealPrice).getVisibility());
        shows("binance,比特币", () -> column(R.id.recyclerDealOrganization, R.id.tv_dealCoinName).get(0));
    }

    @Test
    public void favouritesPanelLeadsToLoginAndKeepsItsButton() {
        startOn(1, DealOrganizationFragment.class);
        chooseTab(0);
        shows(View.VISIBLE, () -> page.findViewById(R.id.ll_addOptional).getVisibility());
        // Logs in through UserManager directly with an empty callback. Leaving the tab and
        // selecting it again makes the favourites panel read the new login state.
        UserManager.getInstance().login(false, "13600136003", HashUtil.hash("!@#$%(123456)%$#@!"), (ok, user, msg) -> { });
        Waiter.settle();
        chooseTab(1);
        chooseTab(0);
        shows(View.GONE, () -> page.findViewById(R.id.confirm_ok).getVisibility()); // no favourites yet
        UserManager.getInstance().logout(null);
        chooseTab(1);
        chooseTab(0);
        // After logout, the panel's button is shown again and leads to the login screen.
        tap(page.findViewById(R.id.confirm_ok));
        opened(NewLoginFragment.class);
    }

    @Test
    public void pairsSortByPriceAndLoadMoreWithoutRepeats() {
        startOn(1, DealOrganizationFragment.class);
        chooseTab(2);
        tap(page.findViewById(R.id.tv_price));
        shows("huobi,比特币", () -> column(R.id.recyclerDealOrganization, R.id.tv_dealCoinName).get(0));
        tap(page.findViewById(R.id.tv_price));
        // The second price tap puts a different pair first, so each tap reverses the order.
        shows("okx,比特币", () -> column(R.id.recyclerDealOrganization, R.id.tv_dealCoinName).get(0));
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).pullUp();
        Waiter.settle();
        // Load-more keeps the count at four, so no pair is repeated.
        shows(4, () -> ((RecyclerView) page.findViewById(R.id.recyclerDealOrganization)).getAdapter().getItemCount());
    }

    @Test
    public void aSortChosenBeforeTheTabsReplyShowsOnlyItsRows() {
        startOn(1, DealOrganizationFragment.class);
        ((TabLayout) page.findViewById(R.id.tabLayouts)).getTabAt(2).select();
        // Tab 2 is selected without settling, so the sort request goes out while the tab's own
        // request is unanswered; only the four sorted rows may remain.
        tap(page.findViewById(R.id.tv_price));
        shows(4, () -> ((RecyclerView) page.findViewById(R.id.recyclerDealOrganization)).getAdapter().getItemCount());
        shows("huobi,比特币", () -> column(R.id.recyclerDealOrganization, R.id.tv_dealCoinName).get(0));
    }

    @Test
    public void favouriteExchangesBySwipe() {
        startOn(1, DealOrganizationFragment.class);
        swipeMenu(2, "添加关注");
        // Logged out, the swipe action only shows the login dialog.
        assertEquals("您还没有登录哦！请登录~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        login();
        swipeMenu(2, "添加关注");
        shows("添加成功", () -> ShadowToast.getTextOfLatestToast());
        swipeMenu(0, "取消关注");
        shows("已取消", () -> ShadowToast.getTextOfLatestToast());
        chooseTab(0);
        // Row 2 is added and row 0 removed, so the favourites tab then lists only that one
        // exchange.
        shows(Arrays.asList("火币"), () -> column(R.id.recyclerDealOrganization, R.id.tv_name));
    }

    @Test
    public void rowsOpenTheExchangeOrPairDetail() {
        startOn(1, DealOrganizationFragment.class);
        // An exchange row opens the detail with optional 0, and a pair row also passes its quote
        // currency under sourceKey.
        tap(row(0).getChildAt(0));
        Intent exchange = opened(DealOrganizationDetailFragment.class);
        assertEquals("binance", exchange.getStringExtra(DealOrganizationDetailFragment.nameKey));
        assertEquals(0, exchange.getIntExtra(DealOrganizationDetailFragment.optionalKey, -1));
        chooseTab(2);
        tap(row(0).getChildAt(0));
        Intent pair = opened(DealOrganizationDetailFragment.class);
        assertEquals("binance", pair.getStringExtra(DealOrganizationDetailFragment.nameKey));
        assertEquals("USDT", pair.getStringExtra(DealOrganizationDetailFragment.sourceKey));
    }

    @Test
    public void exchangeDetailShowsItsPagesAndSwitchesTheFavourite() {
        login();
        openDetail("binance", 1);
        shows("binance", () -> ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(4, ((TabLayout) page.findViewById(R.id.tabLayouts)).getTabCount());
        tap(page.findViewById(R.id.iv_add));
        shows("已取消", () -> ShadowToast.getTextOfLatestToast());
        tap(page.findViewById(R.id.iv_add));
        shows("添加成功", () -> ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exchangeDetailSearchesExchanges() {
        openDetail("okx", 0);
        tap(page.findViewById(R.id.iv_add));
        shows("请先登录", () -> ShadowToast.getTextOfLatestToast()); // a favourite needs the login
        tap(page.findViewById(R.id.iv_search));
        // The search icon opens SearchCoinFragment with the detail-mode select key.
        assertEquals("Search_SelectMonitorTypes_Key_Detail", opened(SearchCoinFragment.class).getStringExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY));
    }

    @Test
    public void ratesOfTheChosenCurrency() {
        startOn(2, RateChangeFragment.class);
        // A rate is shown as "1:" followed by five decimals.
        shows("1:1.00000", () -> column(R.id.mRVRateChange, R.id.tv_usdRate).get(0));
        ((SuperAutoComplete) page.findViewById(R.id.sWCoinType)).selectItem(1);
        Waiter.settle();
        // After item 1 is chosen, the first two rows and their rates must be exactly these.
        shows(Arrays.asList("¥ 人民币", "$ 美元"), () -> column(R.id.mRVRateChange, R.id.tv_name).subList(0, 2));
        shows(Arrays.asList("1:7.20000", "1:1.00000"), () -> column(R.id.mRVRateChange, R.id.tv_usdRate).subList(0, 2));
        // A second currency picked before the first one's rates arrive: one currency's rates.
        ((SuperAutoComplete) page.findViewById(R.id.sWCoinType)).selectItem(2);
        ((SuperAutoComplete) page.findViewById(R.id.sWCoinType)).selectItem(3);
        Waiter.settle();
        assertEquals(5, ((RecyclerView) page.findViewById(R.id.mRVRateChange)).getAdapter().getItemCount());
    }
}
