/*
 * Drives a simulated coin-trading screen. It checks whether the user has the simulation activated,
 * shows the user's groups as tabs after a leading overall tab, and for the chosen group shows a
 * summary header and a swipeable coin list. Server replies arrive through ApiRequest callbacks
 * that write to view fields found in initViews, so lazyLoad runs initViews before any request and
 * before initMonitor. The groups and coinItems lists, selectedGroupIndex and the group id saved in
 * CoinPrefs are shared by the tabs, the dialogs, the add-coin button, the coin rows and the swipe
 * delete. Adding or deleting a group re-requests the group list with flags set so that its reply
 * rebuilds the tabs.
 */
package com.telralor.game.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.MoneyUtils;
import com.telralor.game.ui.simulation.SimulationMonitorController;
import com.telralor.game.ui.simulation.VirtualAnalyzeFragment;
import com.telralor.game.ui.simulationofcoin.CoinItemDetailFragment;
import com.telralor.game.ui.simulationofcoin.DensityUtils;
import com.telralor.game.ui.simulationofcoin.PriceFormatter;
import com.telralor.game.ui.simulationofcoin.SearchCoinFragment;
import com.telralor.game.ui.userdata.CoinPrefs;
import com.telralor.game.account.UserManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulationOfCoinFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Groups from the last group-list reply, in reply order. Tab position n (n ≥ 1) stands for
     * groups[n - 1], while choose-dialog row p stands for groups[p].
     */
    private ArrayList<GroupInfo> groups = new ArrayList<>();
    /**
     * Rows of the coin list for the group last requested. requestCoinList's callback clears and
     * refills it, and CoinAdapter and the swipe-delete handler index it by row position.
     */
    private ArrayList<CoinItem> coinItems = new ArrayList<>();
    /**
     * Inflated once by createView and reused; every findViewById on the screen's own views
     * searches it.
     */
    View rootView = null;
    private TextView balanceView;
    private TextView nowPriceView;
    private TextView cysPriceView;
    private TextView floatAccumulativePriceView;
    private TextView floatAccumulativePercentView;
    private TextView accumulativePriceView;
    private TextView accumulativePercentView;
    private LinearLayout headLayout;
    private TextView groupNameView;
    private LinearLayout noGroupLayout;
    private LinearLayout hasGroupLayout;
    private TextView addCoinView;
    private LinearLayout chooseGroupLayout;
    private CoinAdapter coinAdapter;
    /**
     * Set by deleteGroup so that the next group-list reply selects and loads the first remaining
     * group; that reply resets it.
     */
    private boolean selectFirstGroupPending = false;
    /**
     * Index into groups of the group shown, or -1 when there is none. It is set by a tab, a dialog
     * choice or a group-list reply. The choose dialog reads it to highlight a row, and the coin
     * actions read it only when no id is saved in CoinPrefs.
     */
    private int selectedGroupIndex = -1;
    private boolean unusedFlagA = false;
    private boolean unusedFlagB = false;
    private Dialog addGroupDialog;
    private EditText groupNameInput;
    private Dialog chooseGroupDialog;
    /**
     * Copy of the group id saved in CoinPrefs. Handlers reload it before use, because tabs and
     * dialogs save a new id to CoinPrefs without touching this field.
     */
    private String groupId;
    private String groupName;
    private Dialog deleteGroupDialog;
    private SwipeMenuRecyclerView swipeCoinList;
    private SwipeMenuRecyclerView monitorRecycler;
    private SimulationMonitorController monitorController;
    /**
     * Position of the last selected tab: 0 is the overall monitor tab, and n ≥ 1 stands for
     * groups[n - 1].
     */
    private int selectedTab;
    private LinearLayout notOpenLayout;
    private LinearLayout openLayout;
    private LinearLayout titleLayout;
    private LinearLayout addAllLayout;
    private LinearLayout bgLayout;
    /**
     * Stays 0 until the first group-list reply builds the tabs, then becomes 1; refreshData
     * re-requests the group list only once it is 1.
     */
    private int tabsReady;
    /**
     * Guards lazyLoad so the views, the monitor and the first requests are set up only once.
     */
    boolean initialized = false;
    /**
     * Set after a group is added or deleted so the next group-list response rebuilds the tabs.
     */
    private boolean needRefreshTabs = false;
    /**
     * Whenever the coin list builds a row menu, this puts one item, labelled with the delete text,
     * on the right-hand side. Clicks on it go to the listener set in initViews, which deletes that
     * row's coin.
     */
    private final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(root.getActivity()).a("删除")
                    .g(Color.WHITE).h(24).j(360)
                    .a(R.drawable.circle_shape3).k(-1);
            rightMenu.a(deleteItem);
        }
    };

    /**
     * Inflates the view at construction so rootView exists from the start; finding the child views
     * waits for the first lazyLoad.
     */
    public SimulationOfCoinFragment(FragmentRoot root) {
        super(root);
        createView();
    }

    /**
     * Later calls return the cached rootView. The layout is inflated with a null parent, so its
     * root's layout_ attributes are not applied here.
     */
    @Override
    public View createView() {
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(root.getActivity());
            rootView = inflater.inflate(R.layout.simulation_of_coin_fragment, null);
        }
        return rootView;
    }

    /**
     * The first call reads the saved group, finds the views, then starts the activation, monitor
     * and group-list work. Later calls only refresh through refreshData(0).
     */
    @Override
    public void lazyLoad() {
        if (!initialized) {
            groupId = CoinPrefs.getChooseGroup();
            groupName = CoinPrefs.getChooseGroupName();
            initialized = true;
            // Must come first: it finds the views every callback writes to, and the
            // monitorRecycler that initMonitor hands to the controller.
            initViews();
            requestSimulateInfo();
            initMonitor();
            requestGroupList();
        } else {
            // Relies on monitorController, which only the first call creates.
            refreshData(0);
        }

    }

    /**
     * Asks the server whether the simulation is activated, sending the current user's token as
     * sid. Only activate_state is passed on, to updateActivationState. A malformed reply shows the
     * message ApiRequest.getErrorMessage builds, with the fixed fallback text passed in.
     */
    private void requestSimulateInfo() {
        String url = String.format("%s/currencyMarket/simulate/simulate_info", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("sid", UserManager.getInstance().getUser().getToken());
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Ties the reply to root's lifetime: the callback reports itself valid only while
                // root is alive.
                return root.isAlive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject data, boolean isFormatRight) {
                if (!isFormatRight) {
                    String message = ApiRequest.getErrorMessage(data, response, "未知错误");
                    ToastUtil.show(root.getActivity(), message);
                    return;
                }
                String balance = JsonUtil.getString(data, "balance");
                int state = JsonUtil.getInt(data, "activate_state");
                updateActivationState(state);
            }
        });
    }

    /**
     * Asks the server to activate the simulation for the current user's token. Only the success
     * branch changes the screen.
     */
    private void activateSimulate() {
        String url = String.format("%s/currencyMarket/simulate/activate", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 0);
        req.addParam("sid", UserManager.getInstance().getUser().getToken());
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return root.isAlive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject data, boolean isFormatRight) {
                // A failed activation shows the reason and keeps the not-opened layout.
                if (!isFormatRight) {
                    ToastUtil.show(root.getActivity(), ApiRequest.getErrorMessage(data, response, "未知错误"));
                    return;
                }
                String balance = JsonUtil.getString(data, "balance");
                int status = JsonUtil.getInt(data, "status");
                // Success switches straight to the opened layouts without asking for
                // activate_state again.
                notOpenLayout.setVisibility(View.GONE);
                openLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The login check comes before the state, so a logged-out user gets the not-opened layout with
     * a login button whatever state says; for example, state 1 while logged out still shows the
     * login prompt. Both prompts use the same confirm_ok button in rootView, so each call sets its
     * text and replaces its click listener, and the latest call decides what it does.
     */
    private void updateActivationState(int state) {
        //state 1:已开通，其他:未开通
        boolean loginFlag = UserManager.getInstance().isLoggedIn();
        if (!loginFlag) {
            notOpenLayout.setVisibility(View.VISIBLE);
            openLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            Button confirmButton = (Button) rootView.findViewById(R.id.confirm_ok);
            confirmButton.setText("立即登录");
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFragmentActivity.startFragment(root.getActivity(), NewLoginFragment.class.getName());
                }
            });
            return;
        }
        // When logged in with state 1, the opened layout shows and the button is left as it was.
        // Any other value, for example 0, makes the button call activateSimulate.
        if (state == 1) {
            notOpenLayout.setVisibility(View.GONE);
            openLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            notOpenLayout.setVisibility(View.VISIBLE);
            openLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            Button confirmButton = (Button) rootView.findViewById(R.id.confirm_ok);
            confirmButton.setText("立即开通");
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activateSimulate();
                }
            });
        }
    }

    /**
     * The controller takes monitorRecycler, which stays null until initViews has run. refreshData
     * and the tab handler use this controller, so neither may run before lazyLoad's first pass.
     */
    private void initMonitor() {
        monitorController = new SimulationMonitorController(root, rootView, monitorRecycler);
    }

    /**
     * Rebuilds the tab strip from groups: position 0 is the overall tab, and group i sits at
     * position i + 1.
     */
    private void setupTabs() {
        final TabLayout tabLayouts = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        tabLayouts.setTabMode(TabLayout.MODE_SCROLLABLE); //设置tab模式
        tabLayouts.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Clearing first lets this run again after a group is added or deleted without duplicating
        // tabs.
        tabLayouts.removeAllTabs();
        // "全部" is added unselected and the tab of the group shown (the saved one, else the first)
        // is added selected. The listener is attached only after all tabs are added.
        tabLayouts.addTab(tabLayouts.newTab().setText("全部"), false);
        for (int i = 0; i < groups.size(); i++) {
            String tabName = groups.get(i).groupName;
            // With no saved id the first group is selected; otherwise the group whose id equals
            // the saved one is. For example, groups A (id 7) and B (id 9) with 9 saved give the
            // tabs overall, A, B with B selected. groupId must be non-null here.
            if (groupId.isEmpty() ? i == 0 : groups.get(i).groupId.equals(groupId)) {
                tabLayouts.addTab(tabLayouts.newTab().setText(tabName), true);
            } else {
                tabLayouts.addTab(tabLayouts.newTab().setText(tabName), false);
            }
        }
        // The selections above happen before this listener exists, so they load nothing. The group
        // shown at build time is loaded by initViews, refreshData or the group-list reply instead.
        tabLayouts.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                // The overall tab reloads the monitor list and summary and hides every group view.
                if (selectedTab == 0) {
                    monitorController.loadMonitorList();
                    monitorController.loadSimulationInfo();
                    monitorRecycler.setVisibility(View.VISIBLE);
                    addAllLayout.setVisibility(View.VISIBLE);
                    bgLayout.setVisibility(View.GONE);
                    addCoinView.setVisibility(View.GONE);
                    swipeCoinList.setVisibility(View.GONE);
                    headLayout.setVisibility(View.GONE);
                    balanceView.setVisibility(View.GONE);
                } else if (selectedTab >= 1) {
                    // A plain refresh can empty groups while the old tabs remain, since tabs are
                    // rebuilt only after an add or a delete; this guard then skips the load.
                    if (groups != null && groups.size() > 0) {
                        // Tab positions run one ahead of group indexes, so tab 2 shows groups[1].
                        GroupInfo groupInfo = groups.get(selectedTab - 1);
                        // Saving the choice makes refreshData and pull-to-refresh reload this
                        // group.
                        selectedGroupIndex = selectedTab - 1;
                        groupNameView.setText(groupInfo.groupName);
                        // Saving the id and name also makes the add-coin button, the coin rows and
                        // the swipe delete act on this group.
                        CoinPrefs.saveChooseGroup(groupInfo.groupId);
                        CoinPrefs.saveChooseGroupName(groupInfo.groupName);
                        // The header and the coin list are separate requests, and their replies
                        // may arrive in either order.
                        requestGroupInfo(groupInfo.groupId);
                        requestCoinList(groupInfo.groupId);
                        addAllLayout.setVisibility(View.GONE);
                        bgLayout.setVisibility(View.VISIBLE);
                        addCoinView.setVisibility(View.VISIBLE);
                        swipeCoinList.setVisibility(View.VISIBLE);
                        monitorRecycler.setVisibility(View.GONE);
                        headLayout.setVisibility(View.VISIBLE);
                        balanceView.setVisibility(View.VISIBLE);
                        // The balance is the string from the group-list reply, shown as received.
                        balanceView.setText("我的总资产: ¥ " + groupInfo.balance);
                    }
                }
            }

            // Only a change of tab loads data; tapping the tab that is already selected does
            // nothing.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void refreshData(int whatmsg) {
        // With no saved group the list is re-requested once the tabs exist; before that the
        // first request, still on its way, builds them.
        groupId = CoinPrefs.getChooseGroup();
        groupName = CoinPrefs.getChooseGroupName();
        // The saved id alone decides here; selectedGroupIndex is not consulted. The activation
        // state and the monitor data below are reloaded on every call.
        if (!TextUtils.isEmpty(groupId)) {
            requestGroupInfo(groupId);
            requestCoinList(groupId);
        } else if (tabsReady == 1) {
            requestGroupList();
        }
        requestSimulateInfo();
        monitorController.loadMonitorList();
        monitorController.loadSimulationInfo();
    }

    private void requestGroupList() {
        // The list is emptied when the response arrives, so until then the tab handler, the dialog
        // adapter, the add-coin button and the coin rows still see the groups shown. A malformed
        // response leaves it empty.
        String url = String.format("%s/currencyMarket/Simulate/get_group_name_list", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);

        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return root.isAlive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject data, boolean isFormatRight) {
                groups.clear();
                if (isFormatRight) {
                    try {
                        // A missing items key throws JSONException, so groups stays empty and the
                        // no-group layout shows. Items parsed before a bad entry stay in the list.
                        JSONArray itemsArray = (JSONArray) data.get("items");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                JSONObject itemObject = itemsArray.getJSONObject(i);
                                GroupInfo groupInfo = new GroupInfo();
                                groupInfo.groupId = JsonUtil.getString(itemObject, "group_id");
                                groupInfo.uuid = JsonUtil.getString(itemObject, "uuid");
                                groupInfo.groupName = JsonUtil.getString(itemObject, "name");
                                groupInfo.createDate = JsonUtil.getString(itemObject, "createdate");
                                groupInfo.balance = JsonUtil.getString(itemObject, "balance");
                                groups.add(groupInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (groups.size() > 0) {
                    noGroupLayout.setVisibility(View.GONE);
                    hasGroupLayout.setVisibility(View.VISIBLE);
                    chooseGroupLayout.setVisibility(View.VISIBLE);
                    swipeCoinList.setVisibility(View.VISIBLE);
                    // After a delete, this loads the first remaining group. Neither this branch
                    // nor the next saves the id, so CoinPrefs stays empty until a tab or dialog
                    // choice saves one. Until then, the coin actions resolve the group through
                    // selectedGroupIndex 0.
                    if (selectFirstGroupPending) {
                        selectFirstGroupPending = false;
                        selectedGroupIndex = 0;
                        GroupInfo firstGroup = groups.get(0);
                        groupNameView.setText(firstGroup.groupName);
                        requestGroupInfo(firstGroup.groupId);
                        requestCoinList(firstGroup.groupId);
                    }
                    groupId = CoinPrefs.getChooseGroup();
                    groupName = CoinPrefs.getChooseGroupName();
                    // Without a saved choice the first group is shown, matching setupTabs, which
                    // selects the first group's tab for an empty id.
                    if (TextUtils.isEmpty(groupId)) {
                        selectedGroupIndex = 0;
                        GroupInfo firstGroup = groups.get(0);
                        groupNameView.setText(firstGroup.groupName);
                        requestGroupInfo(firstGroup.groupId);
                        requestCoinList(firstGroup.groupId);
                    }
                } else {
                    //没有组合时
                    noGroupLayout.setVisibility(View.VISIBLE);
                    hasGroupLayout.setVisibility(View.GONE);
                    chooseGroupLayout.setVisibility(View.GONE);
                    swipeCoinList.setVisibility(View.GONE);
                    groupNameView.setText("请选择组合");
                    // Setting -1 leaves no dialog row highlighted and no index pointing into the
                    // emptied list.
                    selectedGroupIndex = -1;
                }
                // Tabs are built once, on the first group-list response after load, and rebuilt
                // only after a group is added or deleted. A plain refresh leaves the existing
                // tabs in place.
                if (tabsReady == 0) {
                    tabsReady = 1;
                    setupTabs();
                }
                // This check runs after the first-build check, so a flag set by an add or a delete
                // is consumed by the next group-list reply, whichever call sent it.
                if (needRefreshTabs) {
                    setupTabs();
                    needRefreshTabs = false;
                }
            }
        });
    }

    /**
     * Creates a group with the entered name. A malformed reply returns early and leaves the dialog
     * open with its text.
     */
    private void addGroup(String groupName) {
        String url = String.format("%s/currencyMarket/Simulate/add_group", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("name", groupName);

        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return root.isAlive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject data, boolean isFormatRight) {
                if (!isFormatRight) {
                    return;
                }
                // Set before the list is requested so that its reply rebuilds the tabs with the
                // new group.
                needRefreshTabs = true;
                addGroupDialog.dismiss();
                requestGroupList();
            }
        });
    }

    /**
     * Deletes the group whose row was tapped in the choose dialog. A malformed reply returns early
     * and leaves both dialogs open.
     */
    private void deleteGroup(String groupId) {
        String url = String.format("%s/currencyMarket/Simulate/del_group", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("group_id", groupId);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return root.isAlive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject data, boolean isFormatRight) {
                if (!isFormatRight) {
                    return;
                }
                // The saved id may name the deleted group, so it is cleared, and the pending flag
                // makes the list reply show the first remaining group. Both flags are set before
                // the request so its reply sees them.
                selectFirstGroupPending = true;
                needRefreshTabs = true;
                CoinPrefs.clearChooseGroup();
                CoinPrefs.clearChooseGroupName();
                requestGroupList();
                deleteGroupDialog.dismiss();
                // The delete dialog opens only from a row of the choose dialog, so that dialog
                // exists here.
                chooseGroupDialog.dismiss();
            }
        });
    }

    /**
     * Fills the summary header for one group. A malformed reply changes nothing, so the header
     * keeps what it last showed.
     */
    private void requestGroupInfo(final String groupId) {
        String url = String.format("%s/currencyMarket/Simulate/get_group_info", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("group_id", groupId);

        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return root.isAlive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject data, boolean isFormatRight) {
                if (isFormatRight) {
                    JsonUtil.getString(data, "float_cost_price");
                    JsonUtil.getString(data, "float_now_price");
                    JsonUtil.getString(data, "cost_price");
                    String nowPrice = JsonUtil.getString(data, "now_price");
                    String cysPrice = JsonUtil.getString(data, "cys_price");
                    String accumulativePrice = JsonUtil.getString(data, "accumulative_price");
                    String accumulativePercent = JsonUtil.getString(data, "accumulative_percent");
                    String floatAccumulativePrice = JsonUtil.getString(data, "float_accumulative_price");
                    String floatAccumulativePercent = JsonUtil.getString(data, "float_accumulative_percent");
                    nowPriceView.setText(PriceFormatter.formatPrice2(nowPrice));
                    cysPriceView.setText(PriceFormatter.formatPrice4(cysPrice));
                    floatAccumulativePriceView.setText(PriceFormatter.formatPrice2(floatAccumulativePrice));//浮动累计盈亏
                    // Percentages are shown as received, while the price fields go through
                    // PriceFormatter.
                    floatAccumulativePercentView.setText(floatAccumulativePercent);//浮动累计盈亏率
                    accumulativePriceView.setText(PriceFormatter.formatPrice2(accumulativePrice));//累计盈亏
                    accumulativePercentView.setText(accumulativePercent);//累计盈亏率
                }
            }
        });
    }

    /**
     * Loads one group's coins into coinItems and rebuilds the list. root's loading state is turned
     * on before the request and off in the callback.
     */
    private void requestCoinList(String groupId) {
        root.showLoading(true, false);
        // Cleared when the reply arrives, so two requests in flight never add up. The adapter
        // is replaced and notified only in the callback.
        String url = String.format("%s/currencyMarket/Simulate/get_group_list", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("group_id", groupId);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return root.isAlive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject data, boolean isFormatRight) {
                coinItems.clear();
                if (isFormatRight) {
                    try {
                        JSONArray itemsArray = (JSONArray) data.get("items");
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                JSONObject itemObject = itemsArray.getJSONObject(i);
                                CoinItem coinItem = new CoinItem();
                                // rose and accumulative_price are read as floats, and bindItem
                                // compares accumulativePrice with zero to pick its color. The
                                // other fields stay strings and are formatted when bound.
                                coinItem.rose = JsonUtil.getFloat(itemObject, "rose");
                                coinItem.name = JsonUtil.getString(itemObject, "name");
                                coinItem.bid = JsonUtil.getString(itemObject, "bid");
                                coinItem.newPrice = JsonUtil.getString(itemObject, "new_price");
                                coinItem.costPrice = JsonUtil.getString(itemObject, "cost_price");
                                coinItem.nowPrice = JsonUtil.getString(itemObject, "now_price");
                                coinItem.floatCostPrice = JsonUtil.getString(itemObject, "float_cost_price");
                                coinItem.floatNowPrice = JsonUtil.getString(itemObject, "float_now_price");
                                coinItem.cysPrice = JsonUtil.getString(itemObject, "cys_price");
                                coinItem.useQty = JsonUtil.getString(itemObject, "use_qty");
                                coinItem.qty = JsonUtil.getString(itemObject, "qty");
                                coinItem.accumulativePrice = JsonUtil.getFloat(itemObject, "accumulative_price");
                                coinItem.accumulativePercent = JsonUtil.getString(itemObject, "accumulative_percent");
                                coinItem.floatAccumulativePrice = JsonUtil.getString(itemObject, "float_accumulative_price");
                                coinItem.floatAccumulativePercent = JsonUtil.getString(itemObject, "float_accumulative_percent");
                                coinItem.cost = JsonUtil.getString(itemObject, "cost");
                                coinItems.add(coinItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter is set on each reply, and it reads coinItems directly.
                coinAdapter = new CoinAdapter();
                swipeCoinList.setAdapter(coinAdapter);
                coinAdapter.notifyDataSetChanged();
                // An empty coin list reuses the no-group layout and adds a toast, even though the
                // group exists.
                if (coinItems.size() > 0) {
                    hasGroupLayout.setVisibility(View.VISIBLE);
                    noGroupLayout.setVisibility(View.GONE);
                } else {
                    hasGroupLayout.setVisibility(View.GONE);
                    noGroupLayout.setVisibility(View.VISIBLE);
                    ToastUtil.show(root.getContext(), "请添加虚拟币!");
                }
                root.showLoading(false, false);
            }
        });

    }

    /**
     * Removes one coin, named by bid, from a group; a malformed reply does nothing. Success
     * reloads both the list and the header of that same group, so both reflect the removal.
     */
    private void deleteCoin(final String groupIdValue, String bid) {
        String url = String.format("%s/currencyMarket/Simulate/del_group_by_id", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("group_id", groupIdValue);
        req.addParam("bid", bid);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return root.isAlive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject data, boolean isFormatRight) {
                if (!isFormatRight) {
                    return;
                }
                requestCoinList(groupIdValue);
                requestGroupInfo(groupIdValue);
            }
        });
    }

    /**
     * Handles clicks for every view that registered this fragment: the analysis entry and the
     * group chooser in the layout, the add-group and add-coin buttons, and the close and confirm
     * controls inside the add-group dialog.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cll_virtualAnalyze:
                intent = CommonFragmentActivity.createIntent(root.getActivity(), VirtualAnalyzeFragment.class.getName());
                root.startActivity(intent);
                break;
            case R.id.ll_choose_addgroup:
                showChooseGroupDialog();
                break;
            case R.id.img_close_add:
                // The close icon lives inside addGroupDialog, so the dialog exists whenever this
                // runs.
                addGroupDialog.dismiss();
                break;
            case R.id.tv_add_group_sure:
                // Only a name that passes the check is sent. The dialog closes in addGroup's
                // success callback, not here.
                if (validateGroupName()) {
                    addGroup(groupNameInput.getText().toString());
                }
                break;
            case R.id.tv_add_group:
                showAddGroupDialog();
                break;
            case R.id.tv_add_xunibi:
                // Resolution order: with no groups, a toast asks for a group; a saved id is used
                // next, then selectedGroupIndex; with neither, a toast asks to pick one. For
                // example, after a fresh list reply with nothing saved, selectedGroupIndex is 0,
                // so groups[0]'s id goes to the search screen.
                groupId = CoinPrefs.getChooseGroup();
                groupName = CoinPrefs.getChooseGroupName();
                if (groups.size() > 0) {
                    if (groupId.length() > 0) {
                        Intent searchIntent = CommonFragmentActivity.createIntent(root.getActivity(), SearchCoinFragment.class.getName());
                        searchIntent.putExtra(SearchCoinFragment.CHOOSE_GROUP_ID_KEY, groupId);
                        root.startActivity(searchIntent);
                    } else if (selectedGroupIndex != -1) {
                        GroupInfo groupInfo = groups.get(selectedGroupIndex);
                        Intent searchIntent = CommonFragmentActivity.createIntent(root.getActivity(), SearchCoinFragment.class.getName());
                        searchIntent.putExtra(SearchCoinFragment.CHOOSE_GROUP_ID_KEY, groupInfo.groupId);
                        root.startActivity(searchIntent);
                    } else {
                        ToastUtil.show(root.getContext(), "请选择一个组合！");
                    }
                } else {
                    ToastUtil.show(root.getContext(), "请先添加组合！");
                }
                break;
        }
    }

    /**
     * Only the empty string fails; a name made of spaces has a length above zero and passes.
     */
    private boolean validateGroupName() {
        boolean result = true;
        String groupName = groupNameInput.getText().toString();
        if (groupName.length() == 0) {
            ToastUtil.show(root.getContext(), "组合名称不能为空!");
            result = false;
        }
        return result;
    }

    /**
     * Builds a new dialog on each call, so addGroupDialog and groupNameInput refer to the latest
     * one and the name field starts empty.
     */
    private void showAddGroupDialog() {
        addGroupDialog = new Dialog(root.getContext(), R.style.BottomDialog);
        View content = LayoutInflater.from(root.getContext()).inflate(R.layout.fragment_add_group_popwnd, null);
        ImageView closeAdd = (ImageView) content.findViewById(R.id.img_close_add);
        closeAdd.setOnClickListener(this);
        groupNameInput = (EditText) content.findViewById(R.id.edt_add_group_name);
        TextView addGroupSure = (TextView) content.findViewById(R.id.tv_add_group_sure);
        addGroupSure.setOnClickListener(this);
        addGroupDialog.setContentView(content);
        // The window's own attributes are copied first so that only width and height change when
        // they are set back after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window dialogWindow = addGroupDialog.getWindow();
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        addGroupDialog.show();
        dialogWindow.setAttributes(lp);
    }

    /**
     * Lists the groups through an adapter that reads groups directly. Tapping a row saves that
     * group as the choice, shows its name, loads its header and coins, and closes the dialog.
     */
    private void showChooseGroupDialog() {
        chooseGroupDialog = new Dialog(root.getContext(), R.style.BottomDialog);
        View content = LayoutInflater.from(root.getContext()).inflate(R.layout.dialog_choose_add_group, null);
        ListView listViewGroups = (ListView) content.findViewById(R.id.listv_choose_addgroup);
        listViewGroups.setAdapter(new ChooseGroupAdapter());
        listViewGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions here equal group indexes, unlike tab positions, which run one
                // ahead.
                selectedGroupIndex = position;
                GroupInfo groupInfo = groups.get(position);
                CoinPrefs.saveChooseGroup(groupInfo.groupId);
                CoinPrefs.saveChooseGroupName(groupInfo.groupName);
                groupNameView.setText(groupInfo.groupName);
                requestGroupInfo(groups.get(position).groupId);
                requestCoinList(groups.get(position).groupId);
                chooseGroupDialog.dismiss();
            }
        });
        LinearLayout llCancel = (LinearLayout) content.findViewById(R.id.ll_choose_addgroup_cancel);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGroupDialog.dismiss();
            }
        });
        chooseGroupDialog.setContentView(content);
        // Read after setContentView because the view was inflated without a parent and has layout
        // params only once the dialog's content container adds it. The width becomes the full
        // screen width in pixels, and 50 dp is converted to pixels for the bottom margin.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        lp.width = root.getResources().getDisplayMetrics().widthPixels;
        lp.bottomMargin = DensityUtils.dpToPx(root.getContext(), 50.0F);
        content.setLayoutParams(lp);
        chooseGroupDialog.getWindow().setGravity(Gravity.BOTTOM);
        chooseGroupDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        chooseGroupDialog.show();
    }

    /**
     * Asks to confirm deleting one group. The parameter shadows the groupId field, and confirm
     * passes this parameter to deleteGroup, which dismisses the dialog only on success.
     */
    private void showDeleteGroupDialog(final String groupId) {
        deleteGroupDialog = new Dialog(root.getContext(), R.style.BottomDialog);
        // This layout has its own confirm_ok button, separate from the one updateActivationState
        // rewires in rootView.
        View dcontent = LayoutInflater.from(root.getContext()).inflate(R.layout.coin_confirm_popwnd, null);
        TextView tip = (TextView) dcontent.findViewById(R.id.confirm_tip);
        tip.setText("是否删除该组合？");
        Button okButton = (Button) dcontent.findViewById(R.id.confirm_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroup(groupId);
            }
        });
        Button cancelButton = (Button) dcontent.findViewById(R.id.confirm_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroupDialog.dismiss();
            }
        });
        deleteGroupDialog.setContentView(dcontent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window dialogWindow = deleteGroupDialog.getWindow();
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        deleteGroupDialog.show();
        dialogWindow.setAttributes(lp);
    }

    /**
     * Finds all views, wires the click handlers and the coin list, and starts loading the saved
     * group if there is one. lazyLoad calls it once, before any request.
     */
    private void initViews() {
        // Both refresh handlers below reload the same way: the saved group's header and coins, or
        // the group list when nothing is saved. Unlike refreshData, they leave the activation
        // state and the monitor data alone.
        com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout =
                (com.scwang.smartrefresh.layout.api.RefreshLayout) rootView.findViewById(R.id.refreshLayout_simulation);
        refreshLayout.B(false);
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.d() {
            @Override
            public void a_(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                groupId = CoinPrefs.getChooseGroup();
                groupName = CoinPrefs.getChooseGroupName();
                if (!TextUtils.isEmpty(groupId)) {
                    requestGroupInfo(groupId);
                    requestCoinList(groupId);
                } else {
                    requestGroupList();
                }
                refreshLayout.l(2000);
            }
        });
        refreshLayout.C(false);
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                groupId = CoinPrefs.getChooseGroup();
                groupName = CoinPrefs.getChooseGroupName();
                if (!TextUtils.isEmpty(groupId)) {
                    requestGroupInfo(groupId);
                    requestCoinList(groupId);
                } else {
                    requestGroupList();
                }
                refreshLayout.k(2000);
            }
        });

        notOpenLayout = (LinearLayout) rootView.findViewById(R.id.ll_isOpenSimulation);
        openLayout = (LinearLayout) rootView.findViewById(R.id.ll_openSimulation);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_simulationTitle);
        addAllLayout = (LinearLayout) rootView.findViewById(R.id.ll_addAllSimulation);
        bgLayout = (LinearLayout) rootView.findViewById(R.id.ll_bgOne);
        headLayout = (LinearLayout) rootView.findViewById(R.id.headLayout);
        LinearLayout cllVirtualAnalyze = (LinearLayout) rootView.findViewById(R.id.cll_virtualAnalyze);
        cllVirtualAnalyze.setOnClickListener(this);

        noGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_nohave_group);
        hasGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_have_group);
        balanceView = (TextView) rootView.findViewById(R.id.tv_mineBlance);
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_sim_now_price);
        cysPriceView = (TextView) rootView.findViewById(R.id.tv_sim_cys_price);
        floatAccumulativePriceView = (TextView) rootView.findViewById(R.id.tv_sim_float_accumulative_price);
        floatAccumulativePercentView = (TextView) rootView.findViewById(R.id.tv_sim_float_accumulative_percent);
        accumulativePriceView = (TextView) rootView.findViewById(R.id.tv_sim_accumulative_price);
        accumulativePercentView = (TextView) rootView.findViewById(R.id.tv_sim_accumulative_percent);

        groupNameView = (TextView) rootView.findViewById(R.id.tv_show_group);
        // A saved group is loaded at once, without waiting for the group list. CoinPrefs must
        // return non-null here, since length() is called on the result.
        groupId = CoinPrefs.getChooseGroup();
        groupName = CoinPrefs.getChooseGroupName();
        if (groupId.length() > 0) {
            groupNameView.setText(groupName);
            requestGroupInfo(groupId);
            requestCoinList(groupId);
        }
        chooseGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_choose_addgroup);
        chooseGroupLayout.setOnClickListener(this);
        TextView addGroupView = (TextView) rootView.findViewById(R.id.tv_add_group);
        addGroupView.setOnClickListener(this);
        addCoinView = (TextView) rootView.findViewById(R.id.tv_add_xunibi);
        addCoinView.setOnClickListener(this);
        monitorRecycler = (SwipeMenuRecyclerView) rootView.findViewById(R.id.swMonitor);
        swipeCoinList = (SwipeMenuRecyclerView) rootView.findViewById(R.id.swip_simulation);
        swipeCoinList.setLayoutManager(new LinearLayoutManager(root.getActivity(), LinearLayoutManager.VERTICAL, false));
        // Row menus come from swipeMenuCreator, and the listener below acts on their single item.
        swipeCoinList.setSwipeMenuCreator(swipeMenuCreator);
        swipeCoinList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The row position indexes coinItems, which CoinAdapter binds in the same order.
                int position = menuBridge.c();
                menuBridge.d();
                if (menuBridge.b() == 0) {
                    // The group whose coins are listed: the saved id first, otherwise the group
                    // at selectedGroupIndex, as the add-coin button and the row tap do.
                    String listedGroupId = CoinPrefs.getChooseGroup().length() > 0 ? CoinPrefs.getChooseGroup() : groups.get(selectedGroupIndex).groupId;
                    CoinItem coinItem = coinItems.get(position);
                    deleteCoin(listedGroupId, coinItem.bid);
                    // The toast shows as soon as the request is sent, before the server answers.
                    ToastUtil.show(root.getContext(), "删除");
                }
            }
        });
        swipeCoinList.addItemDecoration(new android.support.v7.widget.DividerItemDecoration(root.getActivity(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Holds the views of one choose-dialog row and is kept as the row's tag, so a recycled row
     * skips findViewById.
     */
    public class ChooseGroupHolder {
        public TextView groupNameView;
        public LinearLayout groupLayout;
        public LinearLayout closeLayout;
        public ImageView deleteIcon;
    }

    /**
     * Builds the choose-dialog rows straight from groups. getItem and getItemId return fixed
     * values; the click handler indexes groups by position instead.
     */
    class ChooseGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChooseGroupHolder holder = null;
            View view = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(root.getActivity());
                view = inflater.inflate(R.layout.item_addgroup_choose, null);
                holder = new ChooseGroupHolder();
                holder.closeLayout = (LinearLayout) view.findViewById(R.id.ll_item_close);
                holder.groupNameView = (TextView) view.findViewById(R.id.tv_choose_group);
                holder.groupLayout = (LinearLayout) view.findViewById(R.id.ll_choose_group);
                holder.deleteIcon = (ImageView) view.findViewById(R.id.img_delete_group);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ChooseGroupHolder) view.getTag();
            }
            if (groups.size() > 0) {
                final GroupInfo groupInfo = groups.get(position);
                holder.groupNameView.setText(groupInfo.groupName);
                // The listener is set on every bind, so a recycled row deletes the group it
                // currently shows.
                holder.closeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteGroupDialog(groupInfo.groupId);
                    }
                });
            }
            // Highlights the row at selectedGroupIndex and clears the background of any other row,
            // which a recycled row needs.
            if (selectedGroupIndex == position) {
                holder.groupLayout.setBackgroundResource(R.drawable.shape_coin_add);
            } else {
                holder.groupLayout.setBackground(null);
            }
            return view;
        }
    }

    /**
     * Binds coinItems rows to item views; a new instance is set on each coin-list reply.
     */
    class CoinAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CoinViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public CoinViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_coin_listview_jiaoyi, parent, false);
            return new CoinViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return coinItems == null ? 0 : coinItems.size();
        }

        public void bindItem(CoinViewHolder holder, int position) {
            final CoinItem item = coinItems.get(position);
            holder.bidView.setText(item.bid);
            holder.nameView.setText(item.name);
            holder.nowPriceView.setText(PriceFormatter.formatPrice2(item.nowPrice));

            float qtyNumber = MoneyUtils.parseFloat(item.useQty);
            // The quantity is formatted in the default locale; for example, a parsed 1.5 is shown
            // as 1.50.
            String qtyString = String.format("%.2f", qtyNumber);
            holder.useQtyView.setText(qtyString);

            holder.newPriceView.setText(PriceFormatter.formatPrice2(item.newPrice));
            holder.costView.setText(PriceFormatter.formatPrice2(item.cost));
            // Only a positive value is red; zero or a negative value is the green #008B00.
            if (item.accumulativePrice > 0) {
                holder.accumulativePriceView.setTextColor(Color.RED);
            } else {
                holder.accumulativePriceView.setTextColor(Color.parseColor("#008B00"));
            }
            //处理 累计盈亏率的显示
            NumberFormat nf = NumberFormat.getPercentInstance();
            try {
                double percentValue = nf.parse(item.accumulativePercent).doubleValue();
                if (percentValue > 0) {
                    holder.accumulativePercentView.setTextColor(Color.RED);
                } else {
                    holder.accumulativePercentView.setTextColor(Color.parseColor("#008B00"));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.accumulativePriceView.setText(PriceFormatter.formatPrice2(MoneyUtils.formatTwoDecimals(item.accumulativePrice)));
            holder.accumulativePercentView.setText(item.accumulativePercent + "");
            // Opens the detail screen for this coin, choosing the group as the add-coin button
            // does: the saved id, else groups[selectedGroupIndex].
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupId = CoinPrefs.getChooseGroup();
                    groupName = CoinPrefs.getChooseGroupName();
                    if (groupId.length() > 0) {
                        Intent intent = (CommonFragmentActivity.createIntent(root.getActivity(), CoinItemDetailFragment.class.getName()));
                        intent.putExtra(CoinItemDetailFragment.groupIdExtra, groupId);
                        intent.putExtra(CoinItemDetailFragment.posBidExtra, item.bid);
                        root.startActivity(intent);
                    } else {
                        GroupInfo groupInfo = groups.get(selectedGroupIndex);
                        Intent intent = (CommonFragmentActivity.createIntent(root.getActivity(), CoinItemDetailFragment.class.getName()));
                        intent.putExtra(CoinItemDetailFragment.groupIdExtra, groupInfo.groupId);
                        intent.putExtra(CoinItemDetailFragment.posBidExtra, item.bid);
                        root.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Finds the row's text views once, when the row is created.
     */
    class CoinViewHolder extends RecyclerView.ViewHolder {

        private TextView bidView;
        private TextView nameView;
        private TextView nowPriceView;
        private TextView useQtyView;
        private TextView newPriceView;
        private TextView costView;
        private TextView accumulativePriceView;
        private TextView accumulativePercentView;

        public CoinViewHolder(View itemView) {
            super(itemView);
            bidView = (TextView) itemView.findViewById(R.id.tv_item_bid);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            nowPriceView = (TextView) itemView.findViewById(R.id.tv_item_now_price);
            useQtyView = (TextView) itemView.findViewById(R.id.tv_item_use_qty);
            newPriceView = (TextView) itemView.findViewById(R.id.tv_item_new_price);
            costView = (TextView) itemView.findViewById(R.id.tv_item_cost);
            accumulativePriceView = (TextView) itemView.findViewById(R.id.tv_item_accumulative_price);
            accumulativePercentView = (TextView) itemView.findViewById(R.id.tv_item_accumulative_percent);
        }
    }

    /**
     * One group from the group-list reply; every field starts as an empty string before parsing
     * fills it.
     */
    public class GroupInfo {
        public String groupId;
        public String uuid;
        public String groupName;
        public String createDate;
        public String balance;

        public GroupInfo() {
            groupId = "";
            uuid = "";
            groupName = "";
            createDate = "";
            balance = "";
        }
    }

    /**
     * One coin row of a group: rose and accumulativePrice are floats, and the rest are strings as
     * received.
     */
    public class CoinItem {

        public float rose;
        public String name;
        public String bid;
        public String newPrice;
        public String costPrice;
        public String nowPrice;
        public String floatCostPrice;
        public String floatNowPrice;
        public String cysPrice;
        public String useQty;
        public String qty;
        public float accumulativePrice;
        public String accumulativePercent;
        public String floatAccumulativePrice;
        public String floatAccumulativePercent;
        public String cost;

    }
}
