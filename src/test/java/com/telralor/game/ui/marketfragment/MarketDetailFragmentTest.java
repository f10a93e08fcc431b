/*
 * Tests the coin detail screen shown through ScreenTestCase. It covers the header price bar, the
 * quote and market lists, the period radios linked to the K-line pager, chart highlights and
 * indicator texts, chart reloads, rotation, favourites, sharing, comments, and the sub-pages that
 * its tabs push. screen is the shown view that the inherited text and tap helpers read, while
 * detail keeps the fragment so its activity can be reached. Tabs that push sub-pages replace the
 * fragment in android.R.id.content, so after such a tap the test reads from top() instead of
 * screen.
 */
package com.telralor.game.ui.marketfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telralor.game.Prefs;
import com.telralor.game.ScreenTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.ui.marketdetailfragment.NewsTabFragment;
import com.telralor.game.ui.simulationofcoin.SimulationYingkuiFragment;
import com.wordplat.ikvstockchart.InteractiveKLineLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MarketDetailFragmentTest extends ScreenTestCase {

    private MarketDetailFragment detail;

    /**
     * Sets all three extras: the coin key, its display name, and EXTRA_OPTIONAL. EXTRA_OPTIONAL is
     * 0 in the favourite tests, where the first star tap adds the coin.
     */
    private void openCoin(String bid, String name, int optional) {
        Intent extras = new Intent();
        extras.putExtra(MarketDetailFragment.EXTRA_MARKET_KEY, bid);
        extras.putExtra(MarketDetailFragment.EXTRA_MARKET_NAME, name);
        extras.putExtra(MarketDetailFragment.EXTRA_OPTIONAL, optional);
        detail = show(MarketDetailFragment.class, extras);
    }

    /**
     * Reads a TextView from a laid-out child, so index counts only visible rows.
     */
    private String row(RecyclerView list, int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    /** The screen on top in the detail's activity (a sub-page pushed over the detail). */
    private FragmentRoot top() {
        return (FragmentRoot) detail.getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void openingACoinShowsTitleLatestBarAndQuotes() {
        openCoin("BTC", "比特币", 1);
        // The title joins the key and the name with " - ".
        assertEquals("BTC - 比特币", text(R.id.tv_title));
        assertEquals("484200.0", text(R.id.tv_totalPrice));
        assertEquals("+2.35%", text(R.id.tv_persentPrice));
        assertEquals("1", text(R.id.tv_ranking));
        RecyclerView quotes = (RecyclerView) screen.findViewById(R.id.mRvDealDetail);
        assertEquals(4, quotes.getAdapter().getItemCount());
        // There are four quotes; a pair name is written exchange,coin|quote, and its price is
        // prefixed with ¥ and has two decimals.
        assertEquals("币安,BTC|USDT", row(quotes, 0, R.id.tv_dealCoinName));
        assertEquals("¥484200.00", row(quotes, 0, R.id.tv_dealCoinPriceDollors));
    }

    @Test
    public void marketsTabListsThePairsQuotedInTheCoin() {
        openCoin("BTC", "比特币", 1);
        ((TabLayout) screen.findViewById(R.id.tabLayouts)).getTabAt(1).select();
        Waiter.settle();
        RecyclerView markets = (RecyclerView) screen.findViewById(R.id.mRvDealDetail);
        assertEquals(4, markets.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // In the markets tab every pair is quoted in the coin, so each name ends with |BTC.
            assertTrue(row(markets, i, R.id.tv_dealCoinName).endsWith("|BTC"));
        }
        // To the quotes and back before either reply: one tab's rows, each once.
        ((TabLayout) screen.findViewById(R.id.tabLayouts)).getTabAt(0).select();
        ((TabLayout) screen.findViewById(R.id.tabLayouts)).getTabAt(1).select();
        Waiter.settle();
        assertEquals(4, markets.getAdapter().getItemCount());
    }

    @Test
    public void riseColourFollowsThePersonalTabsStyle() {
        openCoin("BTC", "比特币", 1);
        // The default rise colour is red. After riseDrawType "2" is written to Prefs and the
        // screen is reopened, the rise colour is the same green as the news page's colour mode 0.
        assertEquals(0xFFFF0000, ((TextView) screen.findViewById(R.id.tv_persentPrice)).getCurrentTextColor());
        Prefs.put("riseDrawType", "2", -1L);
        openCoin("BTC", "比特币", 1);
        assertEquals(0xFF008B00, ((TextView) screen.findViewById(R.id.tv_persentPrice)).getCurrentTextColor());
    }

    @Test
    public void periodRadiosAndPagerFollowEachOtherAndLoadThePeriod() {
        openCoin("ETH", "以太坊", 1);
        // The day-period volume text is saved first. Tapping the week radio moves the pager to
        // page 1 and shows a different volume.
        String dayVolume = text(R.id.tv_volumePrice);
        tap(R.id.rbWeekK);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpage_kline);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(!dayVolume.equals(text(R.id.tv_volumePrice)));
        pager.setCurrentItem(2);
        Waiter.settle();
        // Moving the pager to page 2 checks the month radio, so the link between pager and radios
        // works both ways.
        assertTrue(((RadioButton) screen.findViewById(R.id.rbMonthK)).isChecked());
    }

    @Test
    public void highlightedBarFillsThePriceBarAndIndicatorTexts() {
        openCoin("BTC", "比特币", 1);
        InteractiveKLineLayout kline = (InteractiveKLineLayout) screen.findViewById(R.id.kLineLayout);
        View chart = kline.getKLineView();
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // A short tap at the chart's centre only shows the long-press hint, so the test then calls
        // highlight directly.
        assertEquals("长按可查看详情", ShadowToast.getTextOfLatestToast());
        kline.highlight(0);
        float close = Float.parseFloat(text(R.id.tv_totalPrice));
        // The highlighted bar's close differs from the latest price, so the header now shows the
        // bar's values.
        assertTrue(close != 484200f);
        // The first bar's moving averages are its own close; MACD starts at zero.
        assertEquals(String.format("MA ●MA5:%.2f ●MA10:%.2f ●MA20:%.2f", close, close, close), text(R.id.MA_Text));
        assertEquals("MACD(12,26,9) ●DIF:0.00 ●DEA:0.00 ●MACD:0.00", text(R.id.StockIndex_Text));
        // A tap on the indicator label chooses KDJ; the next highlight shows it.
        kline.getChildAt(1).performClick();
        kline.highlight(3);
        assertTrue(text(R.id.StockIndex_Text).startsWith("KDJ(9,3,3) ●K:"));
    }

    @Test
    public void aChartReloadReplacesItsBarsAndAFailedOneKeepsThem() {
        openCoin("BTC", "比特币", 1);
        String change = text(R.id.tv_downPrice);
        // Two back-to-back loads on a new controller leave the change text the same, so the second
        // reply replaces the bars rather than adding to them.
        CoinMarketController chart = new CoinMarketController(detail, screen, "BTC", "1", screen);
        chart.loadMarket();
        chart.loadMarket();
        Waiter.settle();
        assertEquals(change, text(R.id.tv_downPrice));
        ApiRequest.BASE_URL = "http://localhost:1"; // the server cannot be reached
        chart.loadMarket();
        Waiter.settle();
        ((InteractiveKLineLayout) screen.findViewById(R.id.kLineLayout)).highlight(0);
        // The failed load keeps the bars, and highlighting bar 0 then writes that bar's change
        // text, which differs from the one saved earlier.
        assertTrue(!change.equals(text(R.id.tv_downPrice)));
    }

    @Test
    public void rotateButtonTogglesPortraitAndLandscape() {
        openCoin("BTC", "比特币", 1);
        tap(R.id.rbSwitchWindow);
        // Each tap switches the requested orientation: portrait on the first tap, landscape on the
        // second.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getActivity().getRequestedOrientation());
        tap(R.id.rbSwitchWindow);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getActivity().getRequestedOrientation());
    }

    @Test
    public void starAddsAndRemovesTheCoinFromFavourites() {
        login();
        openCoin("BNB", "币安币", 0);
        ImageView star = (ImageView) screen.findViewById(R.id.iv_add);
        tap(R.id.iv_add);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The star's drawable is checked by the resource id Robolectric recorded when it was
        // created.
        assertEquals(R.drawable.collect_detail_icon_yellow, shadowOf(star.getDrawable()).getCreatedFromResId());
        tap(R.id.iv_add);
        assertEquals(R.drawable.collect_detail_white_icon, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void starLoggedOutShowsTheServersReason() {
        openCoin("BNB", "币安币", 0);
        tap(R.id.iv_add);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheChartPictureToTheChooser() {
        openCoin("BTC", "比特币", 1);
        tap(R.id.iv_share);
        Intent chooser = started();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // After sharing, the title bar is left GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_screenTitle).getVisibility());
    }

    @Test
    public void commentIsPostedOnlyWithTextAndALogin() {
        openCoin("BTC", "比特币", 1);
        tap(R.id.send_msg_btn);
        // The checks run in order: empty text first, then the login, then the post. The typed text
        // stays in the field between the taps.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_newsComment)).setText("冲！");
        tap(R.id.send_msg_btn);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login();
        tap(R.id.send_msg_btn);
        assertEquals("您已评论", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allMarketsRowOpensTheCoinByItsAllMarketKey() {
        login();
        Intent extras = new Intent();
        extras.putExtra(MarketDetailFragment.EXTRA_ALL_MARKET_KEY, "ETH");
        extras.putExtra(MarketDetailFragment.EXTRA_ALL_MARKET_CHOOSE, 5);
        detail = show(MarketDetailFragment.class, extras);
        // Opened by the all-markets key and choice instead of a key and a name, the title is the
        // bare key, and the star reports that the coin is already a favourite.
        assertEquals("ETH", text(R.id.tv_title));
        assertEquals("2", text(R.id.tv_ranking));
        tap(R.id.iv_add);
        assertEquals("已在自选中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sellOpensTradingWithoutALogin() {
        openCoin("BTC", "比特币", 1);
        tap(R.id.ll_sell);
        // Sell pushes the trading page without any login check.
        assertTrue(top() instanceof SimulationYingkuiFragment);
    }

    @Test
    public void simulationTabAsksForALoginThenOpensTrading() {
        openCoin("BTC", "比特币", 1);
        tap(R.id.SimulationTab);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the prompt starts the login screen. After login, the same tab pushes the
        // trading page with BTC filled in.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiter.settle();
        Intent next = started();
        assertEquals(NewLoginFragment.class.getName(), next.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        login();
        tap(R.id.SimulationTab);
        assertTrue(top() instanceof SimulationYingkuiFragment);
        assertEquals("BTC", ((TextView) top().getView().findViewById(R.id.tv_search_coin_name)).getText().toString());
    }

    @Test
    public void briefAndNewsTabsShowTheCoinsIntroductionAndArticles() {
        openCoin("BTC", "比特币", 1);
        tap(R.id.BriefTab);
        RecyclerView list = (RecyclerView) top().getView().findViewById(R.id.mRVNews);
        assertEquals("比特币  Bitcoin", row(list, 0, R.id.tv_row_title));
        // The brief page has no comment input. Back removes it, so the news tab can be tapped on
        // the detail again.
        assertEquals(View.GONE, top().getView().findViewById(R.id.ll_inputComment).getVisibility());
        detail.getActivity().onBackPressed();
        Waiter.settle();
        tap(R.id.InformationTab);
        list = (RecyclerView) top().getView().findViewById(R.id.mRVNews);
        assertTrue(top() instanceof NewsTabFragment);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent next = started();
        // An article row starts the news detail with the article id as a String.
        assertEquals("101", next.getStringExtra(MarketNewsDetailFragment.ARTICLE_ID_KEY));
    }

    @Test
    public void chatTabListsTheCommentsAndPostsOne() {
        login();
        openCoin("ETH", "以太坊", 1);
        tap(R.id.CoinTab);
        View chat = top().getView();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_warm_prompt).getVisibility());
        ((EditText) chat.findViewById(R.id.et_newsComment)).setText("以太坊看涨");
        chat.findViewById(R.id.send_msg_btn).performClick();
        Waiter.settle();
        assertEquals("您已评论", ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.mRVNews);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The posted comment appears at row 1 of the chat list.
        assertEquals("以太坊看涨", row(list, 1, R.id.tv_row_text));
    }

    @Test
    public void newsTabOfACoinWithoutCommentsStillShowsItsArticles() {
        openCoin("ETH", "以太坊", 1);
        tap(R.id.InformationTab);
        // The news tab hides the prompt panel and still lists its two articles.
        assertEquals(View.GONE, top().getView().findViewById(R.id.ll_warm_prompt).getVisibility());
        assertEquals(2, ((RecyclerView) top().getView().findViewById(R.id.mRVNews)).getAdapter().getItemCount());
    }

    @Test
    public void pagesNothingOpensOpenEmptyAndTheListLoaderLoads() {
        // Both fragments open with no extras and still build a view. The list loader is then run
        // against the open detail, which must still be alive afterwards.
        assertNotNull(open(MarketKLineChartFragment.class, null).getView());
        assertNotNull(open(com.telralor.game.ui.marketdetailfragment.NewMarketFragment.class, null).getView());
        openCoin("BTC", "比特币", 1);
        new MarketListLoader(detail, detail.getView(), "BTC", "1").load();
        Waiter.settle();
        assertTrue(detail.isAlive());
    }
}
