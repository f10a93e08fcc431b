package com.telralor.game.ui.simulationofcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.marketfragment.MarketDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CoinSimulationTest extends AppTestCase {

    private FragmentRoot screen;

    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) top().getView().findViewById(id)).setText(text);
    }

    private void tap(int id) {
        top().getView().findViewById(id).performClick();
        Waiter.settle();
    }

    /** The screen on top in the activity (a page pushed over the opened one). */
    private FragmentRoot top() {
        return (FragmentRoot) screen.getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Activity activity() {
        return screen.getActivity();
    }

    private ListView search(String mode, String group, String match) {
        Intent extras = new Intent();
        extras.putExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY, mode);
        extras.putExtra(SearchCoinFragment.CHOOSE_GROUP_ID_KEY, group);
        screen = open(SearchCoinFragment.class, extras);
        type(R.id.search_view_input, match);
        tap(R.id.search_view_button);
        return (ListView) screen.getView().findViewById(R.id.listV_search_coin);
    }

    private void pick(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
        Waiter.settle();
    }

    private void openPosition(String group, String bid) {
        Intent extras = new Intent();
        extras.putExtra(CoinItemDetailFragment.groupIdExtra, group);
        extras.putExtra(CoinItemDetailFragment.posBidExtra, bid);
        screen = open(CoinItemDetailFragment.class, extras);
    }

    @Test
    public void homeSearchListsTheCoinAndOpensItsDetail() {
        ListView list = search("Search_SelectMonitorTypes_Key", null, "bt");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getCount());
        assertEquals("¥ 484200.0000", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nowprice_show)).getText().toString());
        // A row tapped while a new search is on its way opens its coin. The reply drops the old
        // rows; one without a match leaves the list empty.
        type(R.id.search_view_input, "zzz");
        top().getView().findViewById(R.id.search_view_button).performClick();
        pick(list, 0);
        Intent next = shadowOf(activity()).getNextStartedActivity();
        assertEquals("BTC", next.getStringExtra(MarketDetailFragment.EXTRA_MARKET_KEY));
        assertEquals("比特币", next.getStringExtra(MarketDetailFragment.EXTRA_MARKET_NAME));
        assertEquals(0, list.getCount());
    }

    @Test
    public void monitorSearchHandsTheCoinBack() {
        pick(search("SelectMonitorTypes_Key", null, "eth"), 0);
        assertTrue(activity().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity()).getResultCode());
        Intent result = shadowOf(activity()).getResultIntent();
        assertEquals("ETH", result.getStringExtra(SearchCoinFragment.MONITOR_BID_KEY));
        assertEquals("以太坊", result.getStringExtra(SearchCoinFragment.MONITOR_NAME_KEY));
    }

    @Test
    public void groupSearchBuysTheCoinIntoTheGroup() {
        login();
        pick(search(null, "2", "doge"), 0);
        assertTrue(top() instanceof SimulationYingkuiFragment);
        assertEquals("¥ 1.0800", text(R.id.tv_yingkui_now_price));
        type(R.id.edt_yingkui_write_num, "100");
        assertTrue(text(R.id.edt_totalPrice).startsWith("108.0"));
        type(R.id.edt_yingkui_write_brokerage, "1");
        type(R.id.edt_yingkui_write_tax, "0");
        tap(R.id.tv_yingkui_sure);
        assertTrue(activity().isFinishing());
        openPosition("2", "DOGE");
        assertEquals(2, ((ListView) screen.getView().findViewById(R.id.listv_coin_detail)).getCount());
    }

    @Test
    public void orderNeedsEveryFieldAndEnoughCoinsToSell() {
        login();
        pick(search(null, "1", "eth"), 0);
        type(R.id.edt_yingkui_write_brokerage, "1");
        tap(R.id.tv_yingkui_sure);
        assertEquals("请正确填写数量!", ShadowToast.getTextOfLatestToast());
        ((SuperAutoComplete) top().getView().findViewById(R.id.super_saletype)).selectItem(1);
        type(R.id.edt_yingkui_write_num, "100");
        type(R.id.edt_yingkui_write_tax, "0");
        tap(R.id.tv_yingkui_sure);
        assertEquals("可卖数量不足", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity().isFinishing());
    }

    @Test
    public void orderWithoutAQuoteIsRefused() {
        ListView found = search(null, "1", "eth");
        ApiRequest.BASE_URL = "http://localhost:1"; // the quote cannot be had
        pick(found, 0);
        type(R.id.edt_yingkui_write_price, "25000");
        type(R.id.edt_yingkui_write_num, "1");
        type(R.id.edt_yingkui_write_brokerage, "0");
        type(R.id.edt_yingkui_write_tax, "0");
        tap(R.id.tv_yingkui_sure);
        assertEquals("请正确填写价格!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionShowsItsFiguresAndDealsAndSellsFromThere() {
        login();
        openPosition("1", "ETH");
        assertEquals("ETH", text(R.id.tv_detail_bid));
        ListView deals = (ListView) screen.getView().findViewById(R.id.listv_coin_detail);
        assertEquals(2, deals.getCount());
        assertEquals("卖出", ((TextView) deals.getChildAt(0).findViewById(R.id.tv_detail_deal_type)).getText().toString());
        assertEquals("买入", ((TextView) deals.getChildAt(1).findViewById(R.id.tv_detail_deal_type)).getText().toString());
        activity().findViewById(R.id.title_right).performClick();
        Waiter.settle();
        assertEquals("ETH", text(R.id.tv_search_coin_name));
        ((SuperAutoComplete) top().getView().findViewById(R.id.super_saletype)).selectItem(1);
        type(R.id.edt_yingkui_write_num, "0.5");
        type(R.id.edt_yingkui_write_brokerage, "0");
        type(R.id.edt_yingkui_write_tax, "0");
        // Confirmed while a pull-down reloads the quote, the order goes at the quote shown.
        ((SmartRefreshLayout) top().getView().findViewById(R.id.refreshLayout)).pullDown();
        tap(R.id.tv_yingkui_sure);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(activity().isFinishing());
    }

    @Test
    public void positionThatDidNotLoadShowsNothingAndAddDoesNothing() {
        openPosition(null, null);
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.scroll_showlayout).getVisibility());
        assertEquals("", text(R.id.tv_detail_bid));
        activity().findViewById(R.id.title_right).performClick();
        Waiter.settle();
        assertTrue(top() instanceof CoinItemDetailFragment);
    }
}
