/*
 * Tests the Market tab's coin page and its host screen against the backend. start opens
 * MainActivity and finds the coin page by fragment class among the child fragments of the content
 * fragment. page is the root for every lookup that must stay inside the coin page, while host
 * controls such as tv_setting are looked up on main. Values that come from requests are read
 * through shows, which polls until they match. Screens that open are checked through opened, which
 * takes the next started intent and asserts its fragment class. Every tap settles pending requests
 * before it returns.
 */
package com.telralor.game.ui;

import static com.telralor.game.ui.Shows.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.game.AppTestCase;
import com.telralor.game.Prefs;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.infomationfragment.TopDetailFragment;
import com.telralor.game.ui.marketfragment.MarketDetailFragment;
import com.telralor.game.ui.minefragment.MyMessageFragment;
import com.telralor.game.ui.simulationofcoin.SearchCoinFragment;
import com.telralor.game.ui.userdata.CoinPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Market tab's coin page (HomePagerFragment) and its host (HomeMarketFragment). */
public class MarketTabTest extends AppTestCase {

    private MainActivity main;
    private View page;

    private void start() {
        main = startMain();
        page = hosted(HomePagerFragment.class).getView();
    }

    /**
     * Searches only the direct child fragments of the fragment in android.R.id.content and returns
     * the first one of the given type. If none is found, the test fails with the class's simple
     * name.
     */
    private <T extends Fragment> T hosted(Class<T> type) {
        Fragment host = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private void tap(View v) {
        v.performClick();
        Waiter.settle();
    }

    /**
     * Returns one view's text from every laid-out row of the market list, in row order; rows
     * outside the laid-out children are not included.
     */
    private List<String> column(int id) {
        return Shows.column(page.findViewById(R.id.recyclerViewMarket), id);
    }

    /**
     * position is a child index, so it counts laid-out rows, not adapter positions.
     */
    private View row(int position) {
        return ((RecyclerView) page.findViewById(R.id.recyclerViewMarket)).getChildAt(position);
    }

    /** Taps the swipe-menu button with that label in the row. */
    private void swipeMenu(int position, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Taps the first view in the row that carries the label. If nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        row(position).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        return intent;
    }

    private void chooseTab(int index) {
        // The indicator's first child holds one view per category tab, so index picks a tab by its
        // position.
        tap(((ViewGroup) ((TabIndicatorView) page.findViewById(R.id.tab_indicator)).getChildAt(0)).getChildAt(index));
    }

    @Test
    public void coinsListByVolumeAndARowOpensTheCoin() {
        start();
        // Nine coins are expected in this order. Index 1 is BTC, whose price and change are
        // checked next.
        shows(Arrays.asList("USDT", "BTC", "ETH", "BNB", "XRP", "DOGE", "LTC", "EOS", "OKB"), () -> column(R.id.tv_coinNameEN));
        shows("484200.00", () -> column(R.id.tv_coinMarketCurrentValue).get(1));
        shows("+2.35%", () -> column(R.id.tv_coinRiseOrDown).get(1));
        tap(((ViewGroup) row(1)).getChildAt(0));
        Intent coin = opened(MarketDetailFragment.class);
        assertEquals("BTC", coin.getStringExtra(MarketDetailFragment.EXTRA_MARKET_KEY));
        assertEquals("比特币", coin.getStringExtra(MarketDetailFragment.EXTRA_MARKET_NAME));
        // A plain list row passes EXTRA_OPTIONAL 0 and market type "0". The default of -1 makes a
        // missing extra fail.
        assertEquals(0, coin.getIntExtra(MarketDetailFragment.EXTRA_OPTIONAL, -1));
        assertEquals("0", coin.getStringExtra(MarketDetailFragment.EXTRA_MARKET_TYPE));
    }

    @Test
    public void subPagesSwitchAndOnlyTheCoinPageHasSettingsAndSearch() {
        start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpageMatket);
        // Each radio button moves the pager to its page. The host's settings button is hidden on
        // page 1 and its search button on page 2, and page 0 shows them again.
        tap(main.findViewById(R.id.rbDealOrganization));
        shows(1, () -> pager.getCurrentItem());
        shows(View.INVISIBLE, () -> main.findViewById(R.id.tv_setting).getVisibility());
        tap(main.findViewById(R.id.rbRate));
        shows(2, () -> pager.getCurrentItem());
        shows(View.INVISIBLE, () -> main.findViewById(R.id.tv_homeSearch).getVisibility());
        tap(main.findViewById(R.id.rbCoinMarket));
        shows(0, () -> pager.getCurrentItem());
        shows(View.VISIBLE, () -> main.findViewById(R.id.tv_setting).getVisibility());
    }

    @Test
    public void displayCurrencyIsSavedForTheLoggedInUser() {
        login();
        start();
        tap(main.findViewById(R.id.tv_setting));
        // The currency picker is inside the settings popup, so it is found under ll_settingPop
        // rather than anywhere in the window.
        SuperAutoComplete currency = (SuperAutoComplete) main.findViewById(R.id.ll_settingPop).findViewById(R.id.sWCoinType);
        // Item 1 is the entry that is saved as 美元 with code USD.
        currency.selectItem(1);
        Waiter.settle();
        shows("美元", () -> CoinPrefs.getCoinType());
        shows("USD", () -> CoinPrefs.getCoinTypeCode());
        shows(View.GONE, () -> main.findViewById(R.id.ll_settingPop).getVisibility());
        shows("0", () -> Prefs.get("riseDrawRateName")); // the coin page has reloaded for it
        // Once the currency is saved, BTC's price in row 1 changes to the figure for the new
        // currency.
        shows("67250.00", () -> column(R.id.tv_coinMarketCurrentValue).get(1));
        tap(main.findViewById(R.id.tv_setting));
        // Reopening the popup shows the saved choice as its name followed by its code.
        shows("美元USD", () -> currency.getText().toString());
    }

    @Test
    public void displayCurrencyIsNotSavedWhenTheServerRefuses() {
        start();
        tap(main.findViewById(R.id.tv_setting));
        ((SuperAutoComplete) main.findViewById(R.id.ll_settingPop).findViewById(R.id.sWCoinType)).selectItem(1);
        Waiter.settle();
        assertEquals("", CoinPrefs.getCoinType()); // logged out: set_rate_name fails
        // Besides the empty prefs, the popup staying open is the other sign that the save was
        // refused.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_settingPop).getVisibility());
    }

    @Test
    public void riseColourSwitchSwapsTheRowColours() {
        start();
        // Row 1's change badge starts with this exact colour. After the switch it only has to be
        // some other colour, so the test does not fix which colour replaces it.
        shows(0xFFFF4D4F, () -> ((GradientDrawable) row(1).findViewById(R.id.tv_coinRiseOrDown).getBackground()).getColor().getDefaultColor());
        tap(main.findViewById(R.id.tv_setting));
        tap(main.findViewById(R.id.switch_rise));
        // The switch stores "2" under riseDrawType and closes the popup.
        shows("2", () -> Prefs.get("riseDrawType"));
        shows(View.GONE, () -> main.findViewById(R.id.ll_settingPop).getVisibility());
        assertTrue(0xFFFF4D4F != ((GradientDrawable) row(1).findViewById(R.id.tv_coinRiseOrDown).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void bothSearchEntriesOpenTheCoinSearch() {
        start();
        tap(main.findViewById(R.id.tv_homeSearch));
        assertEquals("Search_SelectMonitorTypes_Key", opened(SearchCoinFragment.class).getStringExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY));
        // page.findViewById reaches the coin page's own search button, whereas main.findViewById
        // above found the first one in the window. Both must send the same select-monitor key.
        tap(page.findViewById(R.id.tv_homeSearch));
        assertEquals("Search_SelectMonitorTypes_Key", opened(SearchCoinFragment.class).getStringExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY));
    }

    @Test
    public void reShowClosesThePopupAndReloadsAfterACurrencyChange() {
        start();
        tap(main.findViewById(R.id.tv_setting));
        Prefs.put("riseDrawRateName", "1", -1L); // as the personal tab's currency picker leaves it
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Leaving tab 0 and returning is the re-show that must close the open popup and reload,
        // because the setting changed.
        tabs.selectTab(1);
        tabs.selectTab(0);
        Prefs.put("riseDrawRateName", "1", -1L); // a second change before the first reload answers
        // This second round re-shows before the first reload has settled, so two reloads are
        // pending together.
        tabs.selectTab(1);
        tabs.selectTab(0);
        Waiter.settle();
        // After everything answers, the state must match a single reload: three currencies in the
        // picker, the popup closed, the setting back to "0" and nine rows with no duplicates.
        shows(3, () -> ((SuperAutoComplete) page.findViewById(R.id.sWCoinType)).getAdapter().getCount());
        shows(View.GONE, () -> main.findViewById(R.id.ll_settingPop).getVisibility());
        shows("0", () -> Prefs.get("riseDrawRateName"));
        shows(9, () -> column(R.id.tv_coinNameEN).size());
        // The popup must still open after a re-show has closed it.
        tap(main.findViewById(R.id.tv_setting));
        shows(View.VISIBLE, () -> main.findViewById(R.id.ll_settingPop).getVisibility());
    }

    @Test
    public void bannerShowsTheTopArticlesAndOpensOne() {
        start();
        ViewPager slides = (ViewPager) ((ViewGroup) page.findViewById(R.id.banner)).getChildAt(0);
        // The banner holds seven slides, and the first opens article 101, the same id as the
        // Information tab's first top article.
        assertEquals(7, slides.getAdapter().getCount());
        tap(slides.getChildAt(0));
        assertEquals(101, opened(TopDetailFragment.class).getIntExtra(TopDetailFragment.EXTRA_ARTICLE_ID, 0));
    }

    @Test
    public void contrastCoinAndCategoryTabsFilterTheList() {
        start();
        ((SuperAutoComplete) page.findViewById(R.id.sWCoinType)).selectItem(1);
        Waiter.settle();
        // Picking item 1 on the coin page's own picker stores "1" under CoinType, and row 2's pid
        // text then ends with |1:0.05.
        shows("1", () -> Prefs.get("CoinType"));
        shows("|1:0.05", () -> ((TextView) row(2).findViewById(R.id.tv_pid)).getText().toString());
        // Category tab 2 stores "1" under CoinChhoseType and narrows the list to six coins.
        chooseTab(2);
        shows("1", () -> Prefs.get("CoinChhoseType"));
        shows(Arrays.asList("BTC", "ETH", "XRP", "DOGE", "LTC", "EOS"), () -> column(R.id.tv_coinNameEN));
    }

    @Test
    public void loadMoreSortAndResetShowEachCoinOnce() {
        start();
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).pullUp();
        Waiter.settle();
        // Loading more must not repeat coins already shown, so the count stays at nine.
        shows(9, () -> column(R.id.tv_coinNameEN).size());
        // Tapping the price header once sorts one way and tapping again sorts the other way, so
        // the first row flips from DOGE to BTC.
        tap(page.findViewById(R.id.tv_newPriceChoosed));
        shows("DOGE", () -> column(R.id.tv_coinNameEN).get(0));
        tap(page.findViewById(R.id.tv_newPriceChoosed));
        shows("BTC", () -> column(R.id.tv_coinNameEN).get(0));
        tap(page.findViewById(R.id.tv_riseChoosed));
        shows("XRP", () -> column(R.id.tv_coinNameEN).get(0));
        tap(page.findViewById(R.id.tv_valueChoosed));
        shows("OKB", () -> column(R.id.tv_coinNameEN).get(0));
        // Refresh drops the sort, and the list then starts BTC, ETH, USDT rather than the first
        // load's USDT-first order.
        tap(page.findViewById(R.id.tv_refresh));
        shows(Arrays.asList("BTC", "ETH", "USDT"), () -> column(R.id.tv_coinNameEN).subList(0, 3));
    }

    @Test
    public void favouritesBySwipeAskForLoginThenAddAndRemove() {
        start();
        swipeMenu(0, "添加关注");
        // When logged out, the swipe action shows a login dialog instead of adding the coin.
        assertEquals("您还没有登录哦！请登录~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        login();
        // After logging in on the same page, the same swipe now adds the coin.
        swipeMenu(0, "添加关注");
        shows("添加成功", () -> ShadowToast.getTextOfLatestToast());
        chooseTab(0);
        // Tab 0 is the favourites list, with the added USDT ahead of BTC, ETH and EOS.
        shows(Arrays.asList("USDT", "BTC", "ETH", "EOS"), () -> column(R.id.tv_coinNameEN));
        swipeMenu(0, "取消关注");
        shows("已取消", () -> ShadowToast.getTextOfLatestToast());
        // Cancelling the first row removes USDT from the list without a tab switch.
        shows(Arrays.asList("BTC", "ETH", "EOS"), () -> column(R.id.tv_coinNameEN));
    }

    @Test
    public void inlineSearchShowsTheMatchesAndOpensACoin() {
        start();
        TextView input = (TextView) page.findViewById(R.id.et_search_home);
        // A one-character query sent through the search action matches seven coins.
        input.setText("币");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Waiter.settle();
        RecyclerView results = (RecyclerView) page.findViewById(R.id.rvSearch);
        shows(View.VISIBLE, () -> results.getVisibility());
        shows(7, () -> results.getChildCount());
        input.setText("BTC");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Waiter.settle();
        shows(1, () -> results.getChildCount());
        input.setText("ETH"); // the row is tapped while this search is on its way
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Row 0 still holds the BTC result when it is tapped, so the coin opened must be BTC, not
        // the answer to the search that is still in flight.
        tap(results.getChildAt(0));
        Intent coin = opened(MarketDetailFragment.class);
        assertEquals("BTC", coin.getStringExtra(MarketDetailFragment.EXTRA_MARKET_KEY));
        assertEquals("比特币", coin.getStringExtra(MarketDetailFragment.EXTRA_MARKET_NAME));
    }

    @Test
    public void messageBadgeCountsUnreadAndOpensTheMessages() {
        login();
        start();
        TextView badge = (TextView) page.findViewById(R.id.tv_message_tips);
        shows(View.VISIBLE, () -> badge.getVisibility());
        shows("1", () -> badge.getText().toString());
        tap(page.findViewById(R.id.tv_message));
        opened(MyMessageFragment.class);
    }

    @Test
    public void loggedOutFavouritesOfferTheLogin() {
        start();
        chooseTab(0);
        // When logged out, the favourites tab shows the login prompt, and its button opens the
        // login screen.
        shows(View.VISIBLE, () -> page.findViewById(R.id.ll_warmPrompt).getVisibility());
        tap(page.findViewById(R.id.tv_quitLogin));
        opened(NewLoginFragment.class);
    }
}
