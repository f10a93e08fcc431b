/*
 * Drives the simulation tab of MainActivity under Robolectric as a user who logs in, switches
 * groups, adds and deletes coins and groups, and manages price monitors. showTab logs in when
 * given a phone, builds a fresh MainActivity, selects the tab and points screen at the page root,
 * which every lookup helper then searches. Rows of the RecyclerViews exist only after laidOut
 * measures and lays the list out, so rows, tapRow and menuButton all go through it. Every action
 * is followed by Waiter.settle before anything is read. serverCall changes data on the server
 * only, so the page shows the change after a reload.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.game.ScreenTestCase;
import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.simulation.UpDateMonitorFragment;
import com.telralor.game.ui.simulation.VirtualAnalyzeFragment;
import com.telralor.game.ui.simulationofcoin.CoinItemDetailFragment;
import com.telralor.game.ui.userdata.CoinPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Backend;

public class SimulationOfCoinTest extends ScreenTestCase {

    /**
     * Controller of the activity built by the latest showTab; a second showTab in the same test
     * replaces it, and the add-coin test pauses and resumes it to bring the tab back after the
     * search screen closes.
     */
    private ActivityController<MainActivity> main;

    /** Starts the app (logged in as phone, or logged out when null) and shows the Simulation tab. */
    private void showTab(String phone) {
        // With a null phone nobody logs in and the tab shows its logged-out offer. The login
        // callback is ignored; settling before the activity is built means the activity starts
        // after the login has been processed.
        if (phone != null) {
            UserManager.getInstance().login(false, phone, HashUtil.hash("!@#$%(123456)%$#@!"), (ok, user, msg) -> { });
            Waiter.settle();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        select((TabLayout) main.get().findViewById(R.id.main_tabs), "模拟");
        // The page root is taken as the parent of the title bar, so later lookups search only this
        // page's views.
        screen = (View) main.get().findViewById(R.id.ll_simulationTitle).getParent();
    }

    /**
     * Selects every tab whose label equals name; with no match nothing is selected and the call
     * still settles. contentEquals compares by characters against the CharSequence the tab
     * returns.
     */
    private void select(TabLayout tabs, String name) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        Waiter.settle();
    }

    private TabLayout groupTabs() {
        return (TabLayout) screen.findViewById(R.id.tabLayouts);
    }

    /**
     * Returns the visibility constant, which the tests compare with View.VISIBLE or View.GONE.
     */
    private int shown(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private void tap(View v) {
        v.performClick();
        Waiter.settle();
    }

    /** The list with its rows laid out; each row holds the item view, then its menu buttons. */
    private RecyclerView laidOut(int id) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        // Exact 320-pixel width; the height spec 0 is MeasureSpec.UNSPECIFIED, so the list
        // measures to the height its rows need rather than being cut to a fixed size.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        // Layout uses the measured height, after which getChildAt reaches the rows the tests
        // index.
        list.layout(0, 0, 320, list.getMeasuredHeight());
        return list;
    }

    /** The texts of the view id in each row. */
    private String rows(int listId, int id) {
        RecyclerView list = laidOut(listId);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every laid-out row must hold a TextView with that id; the joined list prints like
            // [BTC, ETH], and an empty list prints [] as the reload test expects.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts.toString();
    }

    private String coins() {
        return rows(R.id.swip_simulation, R.id.tv_item_bid);
    }

    private void tapRow(int listId, int row) {
        // Child 0 is the row's item view, so this opens the item rather than a menu action.
        tap(((ViewGroup) laidOut(listId).getChildAt(row)).getChildAt(0));
    }

    /** The swipe-menu button with that label in the row. */
    private View menuButton(int listId, int row, String label) {
        // Returning the view instead of tapping it lets a test keep the button and tap it later,
        // as the monitor test does while the list reloads.
        ArrayList<View> buttons = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case; the
        // first match is used, and no match makes get(0) throw IndexOutOfBoundsException.
        laidOut(listId).getChildAt(row).findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
        return buttons.get(0);
    }

    private void menu(int listId, int row, String label) {
        tap(menuButton(listId, row, label));
    }

    private String screenOf(Intent intent) {
        // CommonFragmentActivity carries the hosted fragment's class name in this extra, so the
        // tests compare it with Class.getName().
        return intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS);
    }

    /** The choose-group sheet's list. */
    private ListView groupSheet() {
        // The sheet is opened anew on each call and its list is read from the latest dialog, so a
        // call made after another dialog has opened finds the new sheet.
        tap(R.id.ll_choose_addgroup);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listv_choose_addgroup);
    }

    /** A change made elsewhere (another device), straight to the server. */
    private void serverCall(String path, String... params) {
        // Goes straight through ApiRequest, bypassing the page, so the tab shows the change only
        // after it reloads.
        ApiRequest request = new ApiRequest(ApiRequest.BASE_URL + path, 1);
        // params are read as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        // No callback is given, so the reply is not handled here; settling afterwards lets the
        // call finish before the test pulls to reload.
        request.send((ApiRequest.ApiCallback) null);
        Waiter.settle();
    }

    @Test
    public void loggedOutTabOffersTheLogin() {
        showTab(null);
        // Logged out, the offer panel shows with its login button, and the tap must start
        // NewLoginFragment.
        assertEquals(View.VISIBLE, shown(R.id.ll_isOpenSimulation));
        assertEquals("立即登录", text(R.id.confirm_ok));
        tap(R.id.confirm_ok);
        assertEquals(NewLoginFragment.class.getName(), screenOf(started()));
    }

    @Test
    public void activationOpensTheAccountAndAFailedOneKeepsTheOffer() {
        showTab("13900139001");
        assertEquals("立即开通", text(R.id.confirm_ok));
        // After Backend.reset() the activation request is expected to be refused as not logged in:
        // the test checks for the login toast, for the offer panel still showing and for the
        // opened panel staying hidden.
        Backend.reset();
        tap(R.id.confirm_ok);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(R.id.ll_isOpenSimulation));
        assertEquals(View.GONE, shown(R.id.ll_openSimulation));

        // Logging in again on a fresh activity makes the same tap succeed, swapping the offer
        // panel for the opened one.
        showTab("13900139001");
        tap(R.id.confirm_ok);
        assertEquals(View.GONE, shown(R.id.ll_isOpenSimulation));
        assertEquals(View.VISIBLE, shown(R.id.ll_openSimulation));
    }

    @Test
    public void groupTabsShowEachGroupsCoinsAndTotals() {
        showTab("13800138000");
        // Three tabs: the all tab and the account's two groups. The first group is shown at start,
        // with its coins in row order and its price and percentage totals.
        assertEquals(3, groupTabs().getTabCount());
        assertEquals("稳健组合", text(R.id.tv_show_group));
        assertEquals("[BTC, ETH]", coins());
        assertEquals("28.01万", text(R.id.tv_sim_now_price));
        assertEquals("2.75%", text(R.id.tv_sim_accumulative_percent));

        // Switching groups updates the group name, the coin list and the price total together.
        select(groupTabs(), "激进组合");
        assertEquals("激进组合", text(R.id.tv_show_group));
        assertEquals("[DOGE]", coins());
        assertEquals("我的总资产: ¥ 740675.00", text(R.id.tv_mineBlance));
        assertEquals("10800.00", text(R.id.tv_sim_now_price));
    }

    @Test
    public void addGroupRefusesAnEmptyNameAndAddsATab() {
        showTab("13800138000");
        select(groupTabs(), "全部"); // hides the group row but not 添加组合
        assertTrue(screen.findViewById(R.id.tv_add_group).isShown());
        tap(R.id.tv_add_group);
        // The sheet's root is reached through its name field, because the dialog is available only
        // through ShadowDialog.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.edt_add_group_name).getRootView();
        // Confirming with an empty name only toasts and adds no tab, as the count of four after
        // the single successful add shows.
        tap(sheet.findViewById(R.id.tv_add_group_sure));
        assertEquals("组合名称不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.edt_add_group_name)).setText("长线组合");
        tap(sheet.findViewById(R.id.tv_add_group_sure));
        // The new group is appended after the existing three, at index 3.
        assertEquals(4, groupTabs().getTabCount());
        assertEquals("长线组合", groupTabs().getTabAt(3).getText().toString());
    }

    @Test
    public void chooseThenDeleteAGroupKeepsTheLoginAndListsEachCoinOnce() {
        showTab("13800138000");
        ListView groups = groupSheet();
        // Picks position 1 in the sheet, which the checks below show is the second group.
        groups.performItemClick(null, 1, 0);
        Waiter.settle();
        assertEquals("激进组合", text(R.id.tv_show_group));
        assertEquals("[DOGE]", coins());

        groups = groupSheet();
        // The close control is taken from a row view that the adapter builds on request, and the
        // confirmation dialog must then be accepted before the group is removed.
        tap(groups.getAdapter().getView(1, null, groups).findViewById(R.id.ll_item_close));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok));
        // Removing the shown group leaves two tabs and falls back to the first group, with each
        // coin listed once; the session and the stored token must survive.
        assertEquals(2, groupTabs().getTabCount());
        assertEquals("稳健组合", text(R.id.tv_show_group));
        assertEquals("[BTC, ETH]", coins());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertFalse(CoinPrefs.loadUserInfo().getToken().isEmpty());
    }

    @Test
    public void addCoinBuysThroughTheSearchIntoTheGroupShown() {
        showTab("13800138000");
        tap(R.id.tv_add_xunibi);
        // follow() leaves screen on the search page the tap started, which the search field
        // lookups below rely on.
        follow();
        ((EditText) screen.findViewById(R.id.search_view_input)).setText("bnb");
        tap(R.id.search_view_button);
        ListView found = (ListView) screen.findViewById(R.id.listV_search_coin);
        // Chooses the first result; the trade form is then read from the current activity's
        // content fragment.
        found.performItemClick(found.getChildAt(0), 0, 0);
        Waiter.settle();
        AppCompatActivity search = (AppCompatActivity) activity();
        screen = search.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        ((EditText) screen.findViewById(R.id.edt_yingkui_write_num)).setText("1");
        ((EditText) screen.findViewById(R.id.edt_yingkui_write_brokerage)).setText("0");
        ((EditText) screen.findViewById(R.id.edt_yingkui_write_tax)).setText("0");
        // Amount 1 with zero brokerage and zero tax; confirming must close the search activity.
        tap(R.id.tv_yingkui_sure);
        assertTrue(search.isFinishing());

        // Pausing and resuming main makes the tab load again; screen is looked up afresh because
        // it still points at the trade form.
        main.pause().resume();
        Waiter.settle();
        screen = (View) main.get().findViewById(R.id.ll_simulationTitle).getParent();
        // The bought coin is appended to the group that was shown when adding began.
        assertEquals("[BTC, ETH, BNB]", coins());
    }

    @Test
    public void swipeDeleteRemovesTheCoinFromTheGroupShown() {
        showTab("13800138000");
        select(groupTabs(), "激进组合");
        // Deleting the second group's only coin must leave it empty, with the add-coin toast and
        // the empty panel.
        menu(R.id.swip_simulation, 0, "删除");
        assertEquals("请添加虚拟币!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(R.id.ll_nohave_group));
        // The first group keeps both coins, so the delete touched only the shown group.
        select(groupTabs(), "稳健组合");
        assertEquals("[BTC, ETH]", coins());
        // Started again on the saved group, the swipe deletes from it.
        showTab(null);
        // No group is selected after the restart, so row 0 is the first coin of the saved group
        // and only that coin is removed.
        menu(R.id.swip_simulation, 0, "删除");
        assertEquals("[ETH]", coins());
    }

    @Test
    public void coinRowOpensItsPositionInTheGroup() {
        showTab("13800138000");
        tapRow(R.id.swip_simulation, 0);
        Intent detail = started();
        assertEquals(CoinItemDetailFragment.class.getName(), screenOf(detail));
        // Group 1 is the first group, the same id that serverCall uses for it, and BTC is its row
        // 0.
        assertEquals("1", detail.getStringExtra(CoinItemDetailFragment.groupIdExtra));
        assertEquals("BTC", detail.getStringExtra(CoinItemDetailFragment.posBidExtra));
        // Tapped while a pull-down reloads the groups, the row opens the same.
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout_simulation)).pullDown();
        // There is no settle after the pull, so the tap may land while the groups reload.
        tapRow(R.id.swip_simulation, 0);
        assertEquals("1", started().getStringExtra(CoinItemDetailFragment.groupIdExtra));
    }

    @Test
    public void pullDownAndPullUpReloadTheGroup() {
        showTab("13800138000");
        SmartRefreshLayout refresh = (SmartRefreshLayout) screen.findViewById(R.id.refreshLayout_simulation);
        // ETH is removed on the server only; the list keeps showing it until the pull-down
        // reloads.
        serverCall("/currencyMarket/Simulate/del_group_by_id", "group_id", "1", "bid", "ETH");
        refresh.pullDown();
        Waiter.settle();
        assertEquals("[BTC]", coins());
        serverCall("/currencyMarket/Simulate/del_group_by_id", "group_id", "1", "bid", "BTC");
        // Pull-up reloads the same group too, so with BTC gone the list is empty and the empty
        // panel shows.
        refresh.pullUp();
        Waiter.settle();
        assertEquals("[]", coins());
        assertEquals(View.VISIBLE, shown(R.id.ll_nohave_group));
    }

    @Test
    public void allTabListsTheMonitorsToPauseResumeAndOpenAndOffersANewOne() {
        showTab("13800138000");
        select(groupTabs(), "全部");
        // The all tab hides the head layout and shows the account figure together with the monitor
        // list.
        assertEquals(View.GONE, shown(R.id.headLayout));
        assertEquals("729875.00", text(R.id.tv_simulationAccount));
        assertEquals("[当前参考价格 > 500000, 当前参考价格 < 24000]", rows(R.id.swMonitor, R.id.tv_monitorPrice));
        assertEquals("[监控中, 已暂停监控]", rows(R.id.swMonitor, R.id.tv_monitorState));
        // Row 0 is running, so its menu offers pause; row 1 is paused and offers resume.
        menu(R.id.swMonitor, 0, "暂停监控");
        menu(R.id.swMonitor, 1, "恢复监控");
        // Leaving the tab and coming back reads the monitors again, so the swapped states must
        // have been stored.
        select(groupTabs(), "稳健组合");
        select(groupTabs(), "全部");
        assertEquals("[已暂停监控, 监控中]", rows(R.id.swMonitor, R.id.tv_monitorState));
        // A row's menu used while the list reloads acts on that row.
        View pause = menuButton(R.id.swMonitor, 1, "暂停监控");
        // The button was taken before this reload, and tab 0 is selected without settling, so the
        // tap lands during the reload and must still pause row 1.
        select(groupTabs(), "稳健组合");
        groupTabs().getTabAt(0).select();
        tap(pause);
        select(groupTabs(), "稳健组合");
        select(groupTabs(), "全部");
        assertEquals("[已暂停监控, 已暂停监控]", rows(R.id.swMonitor, R.id.tv_monitorState));

        // Row 0 opens UpDateMonitorFragment with monitor id 1, and the analysis entry opens
        // VirtualAnalyzeFragment.
        tapRow(R.id.swMonitor, 0);
        Intent edit = started();
        assertEquals(UpDateMonitorFragment.class.getName(), screenOf(edit));
        assertEquals("1", edit.getStringExtra(UpDateMonitorFragment.EXTRA_MONITOR_ID_KEY));
        tap(R.id.cll_virtualAnalyze);
        assertEquals(VirtualAnalyzeFragment.class.getName(), screenOf(started()));
    }
}
