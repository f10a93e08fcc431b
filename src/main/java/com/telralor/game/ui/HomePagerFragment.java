/*
 * Runs the home screen: a banner of top articles, a row of market tabs, a coin-type selector, a
 * sortable coin list with swipe actions, and an inline coin search. onCreateContentView binds the
 * views first and then starts several ApiRequest loads. Each reply writes into one of the list
 * fields below and redraws the matching adapter or widget, but only while isValid reports the
 * fragment alive. The selector and the tab adapter store their picks in Prefs ("CoinType",
 * "CoinTitle", "CoinChhoseType") and CoinPrefs. Every later reload, whether from load-more, a sort
 * button, a swipe action or a page switch, reads those stored values back, so the latest pick
 * steers all further market requests. Views must be bound before any reply arrives, because every
 * callback touches them.
 */
package com.telralor.game.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.Prefs;
import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabTextView;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.ui.component.CustomEditText;
import com.telralor.game.ui.component.LoginPromptDialog;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.infomationfragment.TopDetailFragment;
import com.telralor.game.ui.marketfragment.MarketDetailFragment;
import com.telralor.game.ui.minefragment.MyMessageFragment;
import com.telralor.game.ui.simulationofcoin.PriceFormatter;
import com.telralor.game.ui.simulationofcoin.SearchCoinFragment;
import com.telralor.game.ui.userdata.CoinPrefs;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own header and sort-button clicks through onClick. refreshBanner passes the fragment
 * itself to the banner, and the a(int) override below opens the tapped article.
 */
public class HomePagerFragment extends FragmentRoot implements View.OnClickListener, com.youth.banner.a.b {

    // 搜索币种;
    private RecyclerView searchRecycler;

    /**
     * Sent as the value of SearchCoinFragment.SELECT_MONITOR_TYPES_KEY when the search header is
     * tapped, so the opened search screen gets this fixed string.
     */
    public static final String KEY_SELECT_MONITOR_TYPES = "Search_SelectMonitorTypes_Key";

    /**
     * These three sort icons show the sort state. A sort click sets its own icon to up or down and
     * resets the other two to the normal icon.
     */
    private ImageView imagenewPrice;// 最新价图标;
    private ImageView imageriseUpPrice;// 涨幅图标;
    private ImageView imagerin;// 成交额图标;

    /**
     * Message badge. loadUserTips shows msg_count in it, but decides visibility from
     * misc_msg_count.
     */
    private TextView tv_message_tips;

    /**
     * Coin-type selector. Its item titles come from listCoinTypes, and item i corresponds to
     * listCoinType entry i.
     */
    private SuperAutoComplete sWCoinType;
    private TabIndicatorView tabIndicator;
    /**
     * Main market list. Only loadMarketList's reply changes its adapter and visibility.
     */
    private com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView swipeRecyclerViewMarket;
    /**
     * Shown only to a logged-in user when a market reply yields no rows.
     */
    private LinearLayout 	ll_noData;			//无数据时显示
    /**
     * Shown instead of the list when a logged-out user gets no rows. It is hidden whenever the
     * list has rows.
     */
    private LinearLayout ll_warmPrompt;

    /**
     * Replaced by a fresh instance on every market reply. Any reference kept elsewhere goes stale
     * after the next load.
     */
    private MarketAdapter marketAdapter = new MarketAdapter();
    /**
     * Created in initTabs. loadMarketNavs' callback calls notifyDataSetChanged on it, so initTabs
     * must run before that reply arrives.
     */
    private NavTabAdapter navTabAdapter;


    /**
     * Tab data from get_market_navs. Entries are only appended, and loadMarketNavs is called once,
     * from onCreateContentView.
     */
    private ArrayList<MarketNavItem> listNavItems = new ArrayList<MarketNavItem>();
    /**
     * Parsed coin types, kept index-aligned with listCoinTypes. Both are cleared and refilled
     * together in one reply, so selector position i picks listCoinType.get(i).
     */
    private ArrayList<CoinTypeItem> listCoinType = new ArrayList<CoinTypeItem>();
    /**
     * Starts at 1, so initTabs selects the second tab before any nav items exist. selectTab keeps
     * it updated afterwards.
     */
    private int currentTab = 1;
    /**
     * Row count requested from the server. Each load-more pull adds 20 and nothing resets it,
     * while start stays 0. For example, after two pulls the limit is 60, and every later sort or
     * reload asks for the first 60 rows.
     */
    private int limit = 20;
    /**
     * Rows behind MarketAdapter. Swipe-menu positions and row clicks index into this list, and
     * only loadMarketList's reply fills it.
     */
    private ArrayList<MarketCoinItem> listMarketCoins = new ArrayList<MarketCoinItem>();
    /**
     * Rows behind SearchAdapter, replaced by each searchCoins reply.
     */
    private ArrayList<SearchCoinItem> listSearchCoins = new ArrayList<SearchCoinItem>();
    /**
     * Filled by loadBanners. refreshBanner builds its images from listArticles, not from this
     * list.
     */
    private ArrayList<BannerItem> listBannerItem = new ArrayList<BannerItem>();
    /**
     * Top articles. refreshBanner turns entry i into banner image i, and a banner tap at position
     * i opens entry i. The two orders therefore have to match.
     */
    private ArrayList<NewsArticle> listArticles = new ArrayList<NewsArticle>();

    /**
     * Set only when NavTabAdapter binds the selected tab, so it is null until a tab has been
     * bound. It is sent as classify_name on most reloads.
     */
    private String classifyName;
    /**
     * Titles given to the selector, in the same order as listCoinType.
     */
    private ArrayList<String> listCoinTypes = new ArrayList<String>();
    /**
     * Type of the selected tab. It is also stored in Prefs under "CoinChhoseType", and row clicks
     * pass this field as the market type.
     */
    private String chooseType = "";
    /**
     * Cached market style. It picks the rise and fall backgrounds in bindMarketHolder, and
     * refreshOnCoinChange compares it with Prefs to decide whether rows need redrawing.
     */
    private int marketStyle;
    /**
     * Inflated layout root. Every findViewById in this fragment goes through it.
     */
    private View rootView;


    /**
     * Order matters here. initViews assigns the views and adapters that the load callbacks use,
     * and only then are the tips, articles, tabs, coin types and a default market list (page type
     * and type "0", empty filters, volume DESC) requested.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the container is not used to build the root's layout
        // params.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_pager, null);

        // Read once here so that refreshOnCoinChange can later detect a style change by comparing
        // against it.
        marketStyle = Prefs.getMarketStyle();
        showLoadingDialog();

        initViews();
        loadUserTips();

        loadTopArticles();

        loadMarketNavs();
        loadContrastNavs();
        // 默认刷新列表;
        loadMarketList("0", "0", "", "volume", limit, "DESC", "", "");
        return rootView;

    }
    /**
     * Copied from Prefs.getCoinChangedFlag on each page selection. A value of 1 triggers a full
     * reload of the coin types and market list.
     */
    private int coinChangedFlag;

    /**
     * Fetches the coin-type options, sending the user token as sid, and rebuilds the selector from
     * the reply. The default option is the one whose checked field is 1.
     */
    private void loadContrastNavs () {

        //加载币种导航栏目;
        String url = String.format("%s/currencyMarket/market/get_market_contrast_navs", ApiRequest.BASE_URL);

        ApiRequest req = new ApiRequest(url, 0);
        req.addParam("sid", UserManager.getInstance().getUser().getToken()); //sid 需要
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Ties the callback to isAlive(), the same check every request in this fragment
                // uses.
                return isAlive();
            }@Override
            public void onResult(Object param1, String statusInfo, JSONObject dataJ, boolean bNet) {
                // Emptied when the reply arrives, so overlapping loads do not add up.
                listCoinTypes.clear();
                listCoinType.clear();
                // A failed request leaves both lists empty, because they were cleared just above.
                if (bNet) {
                    try {
                        // JSONObject.get throws JSONException when "items" is absent. The catch
                        // then keeps whatever entries were added before the failure.
                        JSONArray dataJArray = (JSONArray) dataJ.get("items");
                        if (dataJArray != null && dataJArray.length()  > 0) {
                            for (int i = 0; i < dataJArray.length(); i++) {
                                CoinTypeItem model = new CoinTypeItem();
                                JSONObject modelJ = dataJArray.getJSONObject(i);

                                String title = JsonUtil.getString(modelJ, "title");
                                model.title =  JsonUtil.getString(modelJ, "title");
                                model.pageType =  JsonUtil.getString(modelJ, "page_type");
                                model.bid =  JsonUtil.getString(modelJ, "bid");

                                model.code =  JsonUtil.getString(modelJ, "code");
                                // 1 marks the option the server wants selected by default.
                                model.checked =  JsonUtil.getInt(modelJ, "checked");

                                listCoinTypes.add(title);
                                listCoinType.add(model);
                                // Items are set and refreshed inside the loop, so by the time
                                // selectItem(i) runs, item i already exists in the selector.
                                sWCoinType.setItems(listCoinTypes, null);
                                sWCoinType.refresh();
                                // 选中接口返回的默认选项;
                                if (listCoinType.get(i).checked == 1) {
                                    // The lists were cleared before the loop, so listCoinType
                                    // index i equals loop index i here. If more than one entry has
                                    // checked 1, selectItem is called for each of them in order.
                                    sWCoinType.selectItem(i);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Runs when this page becomes the visible page. It rebuilds the title bar and applies any coin
     * or style change made elsewhere.
     */
    @Override
    public void onPageSelected(int position) {

        showLoadingDialog();
        refreshOnCoinChange();
    }

    /**
     * Reloads only when the stored coin-changed flag is 1, then refreshes the tips and the style.
     * The market reload uses the stored CoinType and CoinChhoseType together with CoinPrefs'
     * classify info and type code.
     */
    private void refreshOnCoinChange() {
        int style = Prefs.getMarketStyle();
        coinChangedFlag = Prefs.getCoinChangedFlag();
        if (coinChangedFlag == 1) {
            coinChangedFlag = 0;
            // Writes "0" under the "riseDrawRateName" key after seeing the flag set.
            Prefs.put("riseDrawRateName", "" + coinChangedFlag, -1L);
            // Looks up the views again and attaches fresh listeners, including a new selector
            // listener, before the selector is refilled.
            bindViews();
            loadContrastNavs();
            String code = CoinPrefs.getCoinTypeCode();
            String coinClassifyInfo = CoinPrefs.getCoinRateClassfyInfo();
            loadMarketList(Prefs.get("CoinType"), Prefs.get("CoinChhoseType"), coinClassifyInfo, "volume", limit, "DESC", classifyName, code);

        }

        // For example, if the style cached at creation is HomeMarketFragment.RISE_TYPE_FIRST and
        // Prefs now returns another value, the adapter redraws and the rise and fall backgrounds
        // swap. The cached value is then updated so the same change is not applied twice.
        boolean bIsStyleChanged = (marketStyle != style);
        marketStyle = style;
        loadUserTips();
        // Search results are hidden on every page selection, whether or not the coin type changed.
        searchRecycler.setVisibility(View.GONE);
        if (bIsStyleChanged) {
            marketAdapter.notifyDataSetChanged();
        }
    }

    // 加载轮播图使用的置顶文章;
    private void loadTopArticles () {

        // Turns the loading state on. The callback turns it off on success and on failure alike.
        showLoading(true, false);
        String url = String.format("%s/currencyMarket/News/get_article_top_10", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 0);
        req.send(new ApiRequest.ApiCallback() {
             @Override
             public boolean isValid() {
                 return isAlive();
             }

             @Override
             public void onResult(Object tag, String msg, JSONObject dataJ, boolean bNet) {
                 if (bNet) {
                     try {
                         JSONArray dataJArray = (JSONArray) dataJ.get("items");
                         if (dataJArray != null && dataJArray.length() > 0) {
                             for (int i = 0; i < dataJArray.length(); i++) {
                                 NewsArticle model = new NewsArticle();
                                 JSONObject modelJ = dataJArray.getJSONObject(i);
                                 model.articleId = JsonUtil.getInt(modelJ, "article_id");
                                 model.hdate = JsonUtil.getString(modelJ, "hdate");
                                 model.title = JsonUtil.getString(modelJ, "title");
                                 model.source = JsonUtil.getString(modelJ, "source");
                                 model.reading = JsonUtil.getString(modelJ, "reading");
                                 model.content = JsonUtil.getString(modelJ, "content");
                                 model.top = JsonUtil.getString(modelJ, "top");
                                 model.image = JsonUtil.getString(modelJ, "image");

                                 // Articles are appended. A second call would add its items after
                                 // those already in listArticles.
                                 listArticles.add(model);
                             }
                         }
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                 }
                 showLoading(false, false);
                 // Runs even when the request failed, so the banner is rebuilt from whatever
                 // listArticles holds.
                 refreshBanner();
             }
         });
    }

    /**
     * Fetches unread counts with the user token and updates the message badge. A missing "tips"
     * object leaves the badge untouched.
     */
    private void loadUserTips() {
        String url = String.format("%s/currencyMarket/user/user_tips", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("sid", UserManager.getInstance().getUser().getToken());
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject dataJ, boolean bNet) {
                if (bNet) {
                    // optJSONObject returns null when "tips" is absent or not an object, and the
                    // null check below skips the update in that case.
                    JSONObject tips = dataJ.optJSONObject("tips");

                    if (tips != null) {
                        int msg_count = JsonUtil.getInt(tips, "msg_count");
                        int systemMsgCount = JsonUtil.getInt(tips, "misc_msg_count");
                        int userMsgCount = JsonUtil.getInt(tips, "chat_msg_count");// 私信;
                        // Visibility follows misc_msg_count while the text shows msg_count. For
                        // example, misc_msg_count 0 with msg_count 5 hides the badge. INVISIBLE
                        // keeps its layout space.
                        if (systemMsgCount == 0) {
                            tv_message_tips.setVisibility(View.INVISIBLE);
                        } else {
                            tv_message_tips.setText("" + msg_count);
                            tv_message_tips.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new TitleBar on the host activity, with an empty title and the back and right
     * buttons hidden, each time it is called.
     */
    private void showLoadingDialog(){

        if(getActivity() == null) {
        }

        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.show();
        titleBar.setBackVisible(false);
        titleBar.setRightButtonVisible(false);
    }

    /**
     * Clears listBannerItem before sending rather than in the reply, parses the banner items into
     * it, and then calls refreshBanner. refreshBanner draws from listArticles.
     */
    private void loadBanners() {
        listBannerItem.clear();
        String url = String.format("%s/currencyMarket/market/market_banner", ApiRequest.BASE_URL);

        ApiRequest req = new ApiRequest(url, 0);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject dataJ, boolean bNet) {

                if (bNet) {
                    try {
                        JSONArray dataJArray = (JSONArray) dataJ.get("items");
                        if (dataJArray != null && dataJArray.length() > 0) {
                            for (int i = 0; i < dataJArray.length(); i++) {
                                JSONObject bannerJ = dataJArray.getJSONObject(i);
                                BannerItem item = new BannerItem();
                                item.price = JsonUtil.getString(bannerJ, "price");
                                item.bid = JsonUtil.getString(bannerJ, "bid");
                                item.name = JsonUtil.getString(bannerJ, "name");
                                item.marketImage = JsonUtil.getString(bannerJ, "market_img");
                                item.image = JsonUtil.getString(bannerJ, "image");
                                listBannerItem.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //refresh banner
                refreshBanner();
            }
        });
    }

    /**
     * Requests the market rows and rebuilds the list from the reply. start is always 0, so a
     * larger limit re-fetches from the first row instead of appending. The second ApiRequest
     * argument is chosen from the stored "CoinChhoseType", not from the type parameter. For
     * example, a stored "2" gives 1 and anything else gives 0.
     */
    private void loadMarketList(String page_type, String type, String bid, String orderByType, int limit,  String orderBy, String classify_name, String code) {
        showLoading(true, false);
        String chooseType = Prefs.get("CoinChhoseType");
        // Every load replaces the rows and never appends to them. The list is emptied in the
        // callback below, so overlapping loads do not add up.
        String url = String.format("%s/currencyMarket/market/get_market_list", ApiRequest.BASE_URL);
        ApiRequest req = null;

        // The null check comes first, so a missing preference falls through to the 0 request.
        if (null != chooseType && chooseType.equals("2")) {
            req = new ApiRequest(url, 1);
        } else {
            req = new ApiRequest(url, 0);
        }

        // Every parameter is sent as given. Empty strings, as the refresh button passes, are sent
        // as empty values.
        req.addParam("type", type);
        req.addParam("bid", bid);
        req.addParam("limit", "" + limit);
        req.addParam("start", "" + 0);
        req.addParam("orderByType", orderByType);
        req.addParam("orderBy", orderBy);
        req.addParam("classify_name", classify_name);
        req.addParam("code", code);
        req.addParam("page_type", page_type);
        req.addParam("sid", UserManager.getInstance().getUser().getToken()); //sid 需要

        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject dataJ, boolean bNet) {
                listMarketCoins.clear();
                if (bNet) {

                    String page_type =  JsonUtil.getString(dataJ, "page_type");

                    try {
                        JSONArray dataJArray = (JSONArray) dataJ.get("items");
                        if (dataJArray != null && dataJArray.length() > 0) {
                            for (int i = 0; i < dataJArray.length(); i++) {
                                JSONObject modelJ = dataJArray.getJSONObject(i);
                                MarketCoinItem model = new MarketCoinItem();
                                model.bid = JsonUtil.getString(modelJ, "bid");
                                model.name = JsonUtil.getString(modelJ, "name");
                                model.contrast = JsonUtil.getString(modelJ, "contrast");
                                model.contrast1 = JsonUtil.getString(modelJ, "contrast1");
                                model.maxPrice = JsonUtil.getString(modelJ, "max_price");
                                model.minPrice = JsonUtil.getString(modelJ, "min_price");
                                model.completeName = JsonUtil.getString(modelJ, "complete_name");
                                model.image = JsonUtil.getString(modelJ, "image");
                                // rose, roseprice and sub_price are parsed as floats, and
                                // bindMarketHolder formats rose and sub_price to two decimals.
                                model.rose = JsonUtil.getFloat(modelJ, "rose");
                                model.rosePrice = JsonUtil.getFloat(modelJ, "roseprice");
                                model.ranking = JsonUtil.getInt(modelJ, "ranking");
                                model.createDate = JsonUtil.getString(modelJ, "createdate");
                                model.newPrice = JsonUtil.getString(modelJ, "new_price");
                                model.subPrice = JsonUtil.getFloat(modelJ, "sub_price");
                                model.newVolume = JsonUtil.getString(modelJ, "new_volume");
                                model.newEssence = JsonUtil.getString(modelJ, "new_essence");

                                // is_optional travels with the row into the detail screen when the
                                // row is tapped.
                                model.isOptional = JsonUtil.getInt(modelJ, "is_optional");
                                model.isNotification = JsonUtil.getInt(modelJ, "is_notification");
                                listMarketCoins.add(model);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A fresh adapter is attached on every response, failed ones included, so the list
                // always redraws from listMarketCoins. After a failed response that list is empty,
                // because it was cleared when the response arrived.
                marketAdapter = new MarketAdapter();
                swipeRecyclerViewMarket.setAdapter(marketAdapter);
                marketAdapter.notifyDataSetChanged();

                // Logged out with no rows shows the prompt panel. Logged in with no rows shows the
                // no-data panel. The logged-out branch does not touch ll_noData, so that panel
                // keeps whatever visibility it had before.
                if (!UserManager.getInstance().isLoggedIn()) {
                    if (listMarketCoins.size() == 0) {
                        swipeRecyclerViewMarket.setVisibility(View.GONE);
                        ll_warmPrompt.setVisibility(View.VISIBLE);
                    } else {
                        swipeRecyclerViewMarket.setVisibility(View.VISIBLE);
                        ll_warmPrompt.setVisibility(View.GONE);
                    }
                } else {
                    if (listMarketCoins.size() == 0) {
                        swipeRecyclerViewMarket.setVisibility(View.GONE);
                        ll_warmPrompt.setVisibility(View.GONE);
                        ll_noData.setVisibility(View.VISIBLE);
                    } else {
                        swipeRecyclerViewMarket.setVisibility(View.VISIBLE);
                        ll_warmPrompt.setVisibility(View.GONE);
                        ll_noData.setVisibility(View.GONE);
                    }
                }
                // Ends the loading state started at the top of this method, after the list and
                // panels are updated.
                showLoading(false, false);
            }
        });
    }

    /**
     * Fetches the tab definitions and appends them to listNavItems. notifyDataSetChanged runs even
     * after a failure, and rebinding the selected tab starts a market load through
     * NavTabAdapter.bindTabView.
     */
    private void loadMarketNavs() {
        String url = String.format("%s/currencyMarket/market/get_market_navs", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 0);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject dataJ, boolean bNet) {

                if (bNet) {
                    try {
                        JSONArray dataJArray = (JSONArray) dataJ.get("items");
                        if (dataJArray != null && dataJArray.length() > 0) {
                            for (int i = 0; i < dataJArray.length(); i++) {
                                MarketNavItem item = new MarketNavItem();
                                JSONObject modelJ = dataJArray.getJSONObject(i);
                                item.title = JsonUtil.getString(modelJ, "title");
                                item.type = JsonUtil.getString(modelJ, "type");
                                item.classifyName = JsonUtil.getString(modelJ, "classify_name");
                                item.checked = JsonUtil.getInt(modelJ, "checked");
                                item.bid = JsonUtil.getString(modelJ, "bid");

                                listNavItems.add(item);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The notify is what makes the tabs appear, and binding the current tab then saves
                // its type and classifyName and reloads the list.
                navTabAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * bindViews has to come first, because the selector and sort listeners it sets up read fields
     * that the loads fill. initTabs creates navTabAdapter, initMarketList assigns
     * swipeRecyclerViewMarket, and initSearchList assigns searchRecycler. Each of these is used
     * later by a reply or by refreshOnCoinChange.
     */
    private void initViews() {

        bindViews();
        initSearchInput();
        initTabs();
        initMarketList();
        initSearchList();
    }

    private void bindViews(){
        imagenewPrice = (ImageView)rootView.findViewById(R.id.iv_newPrice);
        imageriseUpPrice = (ImageView)rootView.findViewById(R.id.iv_riseUPPrice);
        imagerin = (ImageView)rootView.findViewById(R.id.iv_riseUPValue);

        TextView tv_quitLogin;// 搜索，退出登录;

       // One local is reused for two views. The search header and the login entry both get this
       // fragment as their listener, and onClick tells them apart by id.
       tv_quitLogin = (TextView)rootView.findViewById(R.id.tv_homeSearch);
       tv_quitLogin.setOnClickListener(this);
       tv_quitLogin = (TextView)rootView.findViewById(R.id.tv_quitLogin);
       tv_quitLogin.setOnClickListener(this);
       TextView tv_refresh = (TextView)rootView.findViewById(R.id.tv_refresh);
       TextView tv_message = (TextView)rootView.findViewById(R.id.tv_message);
       tv_message_tips = (TextView)rootView.findViewById(R.id.tv_message_tips);
       tv_message.setOnClickListener(this);
       tv_refresh.setOnClickListener(this);

       // Of the four sort buttons, the value, price and rise buttons reload in a toggled order.
       // The volume button only resets the icons.
       TextView tv_volumeChoosed,tv_valueChoosed,tv_newPriceChoosed,tv_riseChoosed;// 排序按钮;
       tv_volumeChoosed = (TextView)rootView.findViewById(R.id.tv_volumeChoosed);
       tv_valueChoosed = (TextView)rootView.findViewById(R.id.tv_valueChoosed);
       tv_newPriceChoosed= (TextView)rootView.findViewById(R.id.tv_newPriceChoosed);
       tv_riseChoosed= (TextView)rootView.findViewById(R.id.tv_riseChoosed);
       tv_volumeChoosed.setOnClickListener(this);
       tv_valueChoosed.setOnClickListener(this);
       tv_newPriceChoosed.setOnClickListener(this);
       tv_riseChoosed.setOnClickListener(this);
       //表格中无数据提示;
       ll_noData = (LinearLayout) rootView.findViewById(R.id.ll_noData);
       ll_warmPrompt = (LinearLayout) rootView.findViewById(R.id.ll_warmPrompt);
       ll_warmPrompt.setOnClickListener(this);


        //现货、合约币种;
        sWCoinType = (SuperAutoComplete)rootView.findViewById(R.id.sWCoinType);
        String coinTitle = Prefs.get("CoinTitle");
        sWCoinType.refresh();
        sWCoinType.setFocusable(false);
        sWCoinType.setShowAllListAlways(true);
    // 币种选择
        sWCoinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // Guards against picks made before the coin types have arrived. The position is
                // used directly as an index, because selector items and listCoinType share the
                // same order.
                if (null != listCoinType && listCoinType.size() > 0) {

                    CoinTypeItem model = listCoinType.get(position);
                    sWCoinType.selectItem(position);

                    String code = model.code;
                    String page_type = model.pageType;
                    String bid = model.bid;
                    String title = model.title;

                    CoinPrefs.saveCoinRateInfo(code);
                    CoinPrefs.saveCoinRateClassfyInfo(bid);

                    Prefs.put("CoinType", page_type, -1L);
                    Prefs.put("CoinTitle", title, -1L);
                    String type = Prefs.get("CoinChhoseType");
                    // Passes the option's bid as the bid filter and its code as code, sorted by
                    // volume DESC with the current limit.
                    loadMarketList(page_type, type, bid, "volume", limit, "DESC", classifyName, code);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The adapter is held only by the view. searchCoins gets it back through getAdapter() to
     * refresh the results.
     */
    private void initSearchList() {

        searchRecycler = (RecyclerView) rootView.findViewById(R.id.rvSearch);
        //设置布局管理器
        searchRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        //设置adapter
        SearchAdapter searchAdapter = new SearchAdapter();
        searchRecycler.setAdapter(searchAdapter);
        searchRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
            }
        }
    };
    /**
     * A search request is sent only from an editor action. Typing alone never queries the server.
     */
    private void initSearchInput() {

        final CustomEditText searchInput = (CustomEditText) rootView.findViewById(R.id.et_search_home);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String currencyText = searchInput.getText().toString().trim();
                // Clearing the input only hides the results. listSearchCoins keeps its entries
                // until the next search's reply replaces them.
                if (s.length() == 0) {
                    searchRecycler.setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // A search runs for the SEARCH action (the soft keyboard sends it without a
                // KeyEvent) and for UNSPECIFIED actions that arrive with a KeyEvent. The action is
                // consumed in that case even when the trimmed text is blank and nothing is sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if (event != null || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        handled = true;
                        String currencyText = searchInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(currencyText)) {
                            searchCoins(currencyText);
                        }
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Sends the text as the "match" parameter and shows the matching coins under the input. A
     * failed request shows the server's error message, or the default text, as a toast and hides
     * the results.
     */
    private void searchCoins(String currencyText) {
        String URL_SEARCHCOINS = String.format("%s/currencyMarket/market/seo_coin_reglist", ApiRequest.BASE_URL);

        ApiRequest req = new ApiRequest(URL_SEARCHCOINS, 0);
        req.addParam("match", currencyText);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String error, JSONObject dataJ, boolean bNet) {
                String msg = "";
                // Emptied when the reply arrives, so a row still shown can be tapped while the
                // search is on its way.
                listSearchCoins.clear();
                if (bNet) {
                    try {
                        JSONArray dataJArray = (JSONArray) dataJ.get("items");
                        if (dataJArray != null && dataJArray.length() > 0) {
                            for (int i = 0; i < dataJArray.length(); i++) {
                                SearchCoinItem item = new SearchCoinItem();
                                JSONObject modelJ = dataJArray.getJSONObject(i);
                                item.completeName = JsonUtil.getString(modelJ, "complete_name");
                                item.name = JsonUtil.getString(modelJ, "name");
                                item.bid = JsonUtil.getString(modelJ, "bid");
                                listSearchCoins.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The results become visible after any successful reply, even one with zero
                    // items or one cut short by a JSONException. The list then shows only the
                    // items parsed so far.
                    searchRecycler.setVisibility(View.VISIBLE);
                    searchRecycler.getAdapter().notifyDataSetChanged();
                } else {
                    // getErrorMessage is given the reply, the error string and a fallback text.
                    // That fallback is what the toast shows when neither of the first two yields a
                    // message.
                    msg = ApiRequest.getErrorMessage(dataJ, error, "未知错误");   //默认错误
                    ToastUtil.show(getActivity(), msg);
                    searchRecycler.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Sets up the pull-to-load-more behaviour and the market list with its swipe menu.
     */
    private void initMarketList() {
        com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout = (com.scwang.smartrefresh.layout.api.RefreshLayout)rootView.findViewById(R.id.refreshLayout);
        refreshLayout.B(false);
        refreshLayout.w(false);
        // 上拉时多加载20条;
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Each pull re-reads the stored coin type, code, classify info and tab type, so
                // the reload matches the latest selector and tab picks.
                String currentCoinType = Prefs.get("CoinType");
                String code = CoinPrefs.getCoinRateInfo();
                String coinClassifyInfo = CoinPrefs.getCoinRateClassfyInfo();// 币市值参数;
                String chooseType = Prefs.get("CoinChhoseType");
                // Grows the window rather than paging. For example, a limit of 20 becomes 40, and
                // the request asks for rows 0 to 39 again sorted by volume DESC, which discards
                // any other sort the user picked.
                limit += 20;
                loadMarketList(currentCoinType, chooseType, coinClassifyInfo, "volume", limit, "DESC", classifyName, code);
                refreshlayout.k(2000);
            }
        });

        swipeRecyclerViewMarket = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recyclerViewMarket);
        // 列表本身不滚动;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        // This manager refuses vertical scrolling, so the list does not scroll on its own.
        swipeRecyclerViewMarket.setLayoutManager(linearLayoutManager);

        swipeRecyclerViewMarket.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Every row gets the two right-side items built by swipeMenuCreator.
        swipeRecyclerViewMarket.setSwipeMenuCreator(swipeMenuCreator);
        // 侧滑菜单点击：第一个按钮添加关注，其余取消关注;
        swipeRecyclerViewMarket.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // position is later used as an index into listMarketCoins by addOptional and
                // removeOptional.
                final int position = menuBridge.c();
                final int menuPosition = menuBridge.d();
                final int menuType = menuBridge.b();
                // The branch depends on menuType. A logged-out user on the add path gets the login
                // prompt and no request is sent, while the removal path sends its request without
                // checking login.
                if (menuType == 0) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        showLoginPrompt();
                        return;
                    } else {
                        addOptional(position, menuBridge);
                    }
                } else {
                    removeOptional(position, menuBridge);
                }

            }
        });
    }

    /**
     * Asks the user to log in. Confirm opens NewLoginFragment, cancel closes the dialog with no
     * action, and the dialog is shown against rootView.
     */
    private void showLoginPrompt (){
        new LoginPromptDialog(getActivity(), "您还没有登录哦！请登录~", new LoginPromptDialog.LoginPromptListener() {
            @Override
            public void onConfirm() { // 去登录;
                CommonFragmentActivity.startFragment(getActivity(), NewLoginFragment.class.getName());
            }

            @Override
            public void onCancel() {
            }
        }).show(rootView);
    }

    /**
     * 菜单创建器，在Item要创建菜单的时候调用。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // The same two items are added for every viewType: the add item first, then the remove
        // item.
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

            SwipeMenuItem addItem = new SwipeMenuItem(getActivity())
                    .a("添加关注")
                    .h(16)
                    .g(Color.WHITE)
                    .j(200)
                    .a(R.drawable.circle_shape3)
                    .k(-1);

            rightMenu.a(addItem);

            SwipeMenuItem removeItem = new SwipeMenuItem(getActivity())
                    .a("取消关注")
                    .g(Color.WHITE)
                    .h(16)
                    .j(200)
                    .a(R.drawable.circle_shape2)
                    .k(-1);
            rightMenu.a(removeItem);
        }
    };

    /**
     * Captures the tapped row before sending, so its bid is still the one used for
     * closeNotification after the reload replaces listMarketCoins. On failure the server's error
     * message, or the default text, is shown and nothing reloads.
     */
    private void removeOptional(final int position, final SwipeMenuBridge menuBridge) {
        if (listMarketCoins != null) {
            final MarketCoinItem item = listMarketCoins.get(position);
            String url = String.format("%s/currencyMarket/market/del_optional", ApiRequest.BASE_URL);
            ApiRequest req = new ApiRequest(url, 1);
            req.addParam("bid", item.bid);
            req.send(new ApiRequest.ApiCallback() {
                @Override
                public boolean isValid() {
                    return isAlive();
                }

                @Override
                public void onResult(Object tag, String error, JSONObject dataJ, boolean bNet) {
                    String msg = "";
                    if (bNet) {
                        msg = "已取消";
                        ToastUtil.show(getActivity(), msg);
                        // The reload values are read when the reply arrives, so a selector or tab
                        // change made during the request is picked up.
                        String currentCoin = CoinPrefs.getCoinRateInfo();
                        String coinClassifyInfo = CoinPrefs.getCoinRateClassfyInfo();
                        String currentCoinType = Prefs.get("CoinType");
                        String chooseType = Prefs.get("CoinChhoseType");
                        // After a removal the list reloads by volume, in the DESC order of the
                        // default loads. The notification is closed after the reload request is sent.
                        loadMarketList(currentCoinType, chooseType, coinClassifyInfo, "volume", limit, "DESC", classifyName, currentCoin);
                        closeNotification(item.bid, menuBridge);
                    } else {
                        msg = ApiRequest.getErrorMessage(dataJ, error, "未知错误");   //默认错误
                        ToastUtil.show(getActivity(), msg);
                    }
                }
            });
        }
    }

    /**
     * Sends add_optional for the tapped row's bid. The login check is done by the caller, the
     * swipe listener. The row object is captured before the request, for the same reason as in
     * removeOptional.
     */
    private void addOptional(final int position, final SwipeMenuBridge menuBridge) {
        if (listMarketCoins != null) {
            final MarketCoinItem item = listMarketCoins.get(position);
            String url = String.format("%s/currencyMarket/market/add_optional", ApiRequest.BASE_URL);
            ApiRequest req = new ApiRequest(url, 1);
            req.addParam("bid", item.bid);
            req.send(new ApiRequest.ApiCallback() {
                @Override
                public boolean isValid() {
                    return isAlive();
                }

                @Override
                public void onResult(Object tag, String error, JSONObject dataJ, boolean bNet) {

                    String msg = "";
                    if (bNet) {
                        msg = "添加成功";
                        ToastUtil.show(getActivity(), msg);
                        // The list reloads, so the rows' is_optional follows. A notification is
                        // opened only after the add succeeds; a failed add changes nothing.
                        loadMarketList(Prefs.get("CoinType"), Prefs.get("CoinChhoseType"), CoinPrefs.getCoinRateClassfyInfo(), "volume", limit, "DESC", classifyName, CoinPrefs.getCoinRateInfo());
                        openPriceNotification(item.bid, menuBridge);
                    } else {

                        msg = ApiRequest.getErrorMessage(dataJ, error, "未知错误");   //默认错误
                        ToastUtil.show(getActivity(), msg);
                    }
                }
            });
        }
    }

    /**
     * Sends open_optional_notification for the given bid. The reply does not change anything on
     * screen.
     */
    private void openPriceNotification(String bid, final SwipeMenuBridge menuBridge){
        String url = String.format("%s/currencyMarket/market/open_optional_notification", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("bid", bid);

        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String error, JSONObject dataJ, boolean bNet) {
                String msg = "";
                if (bNet) {
                    msg = JsonUtil.getString(dataJ, "msg");
                }
            }
        });

    }

    /**
     * Sends close_optional_notification for the given bid. The reply is not used.
     */
    private void closeNotification(String bid, final SwipeMenuBridge menuBridge){
        String url = String.format("%s/currencyMarket/market/close_optional_notification", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("bid", bid);

        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject dataJ, boolean bNet) {
            }
        });

    }


    /**
     * At this point the adapter reports zero tabs, because listNavItems is still empty. selectTab
     * records the starting index, and the tabs are bound once loadMarketNavs' reply notifies the
     * adapter.
     */
    private void initTabs() {

        tabIndicator = (TabIndicatorView) rootView.findViewById(R.id.tab_indicator);
        navTabAdapter = new NavTabAdapter();
        tabIndicator.setTabViewAdapter(navTabAdapter);
        selectTab(currentTab);
    }

    // 刷新轮播图;
    private void refreshBanner() {
        // Looks up the banner and reconfigures it on every call. The URL list is rebuilt from
        // listArticles in list order, so banner index i matches listArticles index i.
        Banner banner = (Banner) rootView.findViewById(R.id.banner);
        banner.a(new BannerImageLoader());
        // 图片路径取自置顶文章;
        ArrayList<String> imageUrls = new ArrayList<>();
        ArrayList<NewsArticle> listTests = new ArrayList<>();

        // With no articles, the banner is handed an empty URL list.
        if(listArticles != null && listArticles.size() > 0) {
            for (int i = 0; i < listArticles.size(); i++) {
                imageUrls.add(listArticles.get(i).image);
            }
        }

        banner.b(imageUrls);
        banner.b(6);
        banner.a(com.youth.banner.e.g);
        banner.a(3000);
        banner.a(true);
        // Passes this fragment to the banner, and its a(int) override opens the tapped article.
        banner.a(this);
        banner.a();
    }

    //轮播点击事件
    @Override
    public void a(int position) {
        // 跳转页面;
        NewsArticle model =  listArticles.get(position);
        // position indexes listArticles, which lines up with the image order built in
        // refreshBanner. The article's id is passed under TopDetailFragment.EXTRA_ARTICLE_ID.
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), TopDetailFragment.class.getName());

        intent.putExtra(TopDetailFragment.EXTRA_ARTICLE_ID, model.articleId);
        this.getActivity().startActivity(intent);
    }

    // image Util
    class BannerImageLoader extends com.youth.banner.b.a_2 {
        /**
         * The cast to String holds because refreshBanner only supplies String URLs.
         */
        @Override
        public void a(Context context, Object path, ImageView imageView) {
            // 加载网络图片;
            ImageLoader.load((String) path, imageView, false);
        }
    }

    /**
     * Besides moving the indicator, it records the index in currentTab.
     */
    private void selectTab(int index) {
        tabIndicator.setCurrentTab(index, false);
        currentTab = index;
    }

    /**
     * One toggle per sort button: false means the next click sorts ASC, true means DESC. For
     * example, a first click on price loads ASC with the up icon and sets the flag, and a second
     * click loads DESC with the down icon and clears it. The flags are independent, so switching
     * to another button and back continues the old toggle.
     */
    private boolean bpriceSort = false;
    private boolean briseUpSort = false;
    private boolean bvolumeSort = false;

    /**
     * The stored code, classify info, coin type and tab type are read once at the top and shared
     * by all the sort branches.
     */
    @Override
    public void onClick(View view) {
        String code = CoinPrefs.getCoinRateInfo();
        String coinClassifyInfo = CoinPrefs.getCoinRateClassfyInfo();
        String currentCoinType = Prefs.get("CoinType");
        String chooseType = Prefs.get("CoinChhoseType");

        switch (view.getId()) {
            case R.id.tv_message:
                CommonFragmentActivity.startFragment(
                        getActivity(), MyMessageFragment.class.getName());
                break;
            case R.id.tv_homeSearch:
                Intent intent2 = CommonFragmentActivity.createIntent(getActivity(), SearchCoinFragment.class.getName());
                intent2.putExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY, KEY_SELECT_MONITOR_TYPES);
                startActivity(intent2);
                break;
            case R.id.tv_quitLogin:
                CommonFragmentActivity.startFragment(getActivity(), NewLoginFragment.class.getName());
                break;
            case R.id.tv_refresh:
                // Reloads with every filter and sort field empty and ASC order, keeping the
                // current limit.
                loadMarketList("", "", "", "", limit, "ASC", "", "");
                break;

            case R.id.tv_volumeChoosed:
                // This branch only resets the icons. It sends no request and changes no toggle.
                imagenewPrice.setImageResource(R.drawable.rise_normal_icon);
                imageriseUpPrice.setImageResource(R.drawable.rise_normal_icon);
                imagerin.setImageResource(R.drawable.rise_normal_icon);
                break;
            case R.id.tv_valueChoosed:// 成交额;
                imagenewPrice.setImageResource(R.drawable.rise_normal_icon);
                imageriseUpPrice.setImageResource(R.drawable.rise_normal_icon);
                // The value button toggles bvolumeSort and sorts by "volume".
                if (!bvolumeSort) {
                    loadMarketList(currentCoinType, chooseType, coinClassifyInfo,  "volume", limit, "ASC", classifyName, code);
                    imagerin.setImageResource(R.drawable.rise_up_icon);
                    bvolumeSort = true;
                } else {
                    loadMarketList(currentCoinType, chooseType, coinClassifyInfo, "volume", limit, "DESC", classifyName, code);
                    imagerin.setImageResource(R.drawable.rise_down_icon);
                    bvolumeSort = false;
                }
                break;
            case R.id.tv_newPriceChoosed:// 最新价;

                imageriseUpPrice.setImageResource(R.drawable.rise_normal_icon);
                imagerin.setImageResource(R.drawable.rise_normal_icon);
                if (!bpriceSort) {
                    loadMarketList(currentCoinType, chooseType, coinClassifyInfo, "price", limit, "ASC", classifyName, code);
                    imagenewPrice.setImageResource(R.drawable.rise_up_icon);
                    bpriceSort = true;
                } else {
                    loadMarketList(currentCoinType, chooseType, coinClassifyInfo,  "price", limit, "DESC", classifyName, code);
                    imagenewPrice.setImageResource(R.drawable.rise_down_icon);
                    bpriceSort = false;
                }
                break;
            case R.id.tv_riseChoosed:
                imagenewPrice.setImageResource(R.drawable.rise_normal_icon);
                imagerin.setImageResource(R.drawable.rise_normal_icon);

                if (!briseUpSort) {
                    loadMarketList(currentCoinType, chooseType, coinClassifyInfo, "rose",limit, "ASC", classifyName, code);
                    imageriseUpPrice.setImageResource(R.drawable.rise_up_icon);
                    briseUpSort = true;
                } else {
                    loadMarketList(currentCoinType, chooseType, coinClassifyInfo, "rose", limit, "DESC", classifyName, code);
                    imageriseUpPrice.setImageResource(R.drawable.rise_down_icon);
                    briseUpSort = false;
                }
                break;

            default:
                break;
        }

    }
    /**
     * One market tab. Its type becomes "CoinChhoseType" and its classifyName becomes the classify
     * filter when the tab is bound as selected.
     */
    class MarketNavItem{
        private String title;
        private String type = "";
        private String classifyName;
        private int checked;
        private String bid;
    }

    /**
     * One top article. image feeds the banner, and articleId is what a banner tap passes to the
     * detail screen.
     */
    public static class NewsArticle{
        private int articleId;
        private String hdate;
        private String title;
        private String source;
        private String reading;
        private String summary;
        private String content;
        private String top;
        private String image;
        private ArrayList<String> tags;
    }

    /**
     * One coin-type option. code and bid go to CoinPrefs when it is picked, pageType is stored as
     * "CoinType" and title as "CoinTitle".
     */
    private class CoinTypeItem{
        private String title;
        private String pageType;
        private String code;
        private String bid;
        private int checked;
    }

    /**
     * One search hit. Its bid and name are passed to the detail screen when tapped.
     */
    class SearchCoinItem {
        private String bid;
        private String name;
        private String completeName;
    }

    /**
     * One banner entry parsed by loadBanners.
     */
    class BannerItem {
        private String price;
        private String bid;
        private String name;
        private String description;
        private String image;
        private String marketImage;
    }

    /**
     * One market row. The "" defaults on name and contrast1 apply only to an unfilled object,
     * because parsing assigns JsonUtil.getString results over them. bindMarketHolder calls equals
     * and length on these two fields.
     */
    class MarketCoinItem {
        private String code;
        private String bid;
        private String name = "";
        private String completeName;
        private String maxPrice;
        private String minPrice;
        private float rose;
        private int ranking;
        private String createDate;
        private String newPrice;
        private float subPrice;
        private String newVolume;
        private String newEssence;
        private String contrast;
        private String contrast1 = "";
        private String image;
        private float rosePrice;
        private int isOptional;
        private int isNotification;
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_searchBriefName;
        private final TextView tv_searchCNName;
        private final TextView tv_searchCompleteName;


        public SearchViewHolder(View itemView) {
            super(itemView);
            tv_searchBriefName = (TextView) itemView.findViewById(R.id.tv_searchBriefName);
            tv_searchCNName = (TextView) itemView.findViewById(R.id.tv_searchCNName);
            tv_searchCompleteName = (TextView) itemView.findViewById(R.id.tv_searchCompleteName);
        }
    }

    /**
     * tv_coinRiseOrUp is bound to the view with id tv_coinRiseOrDown.
     */
    class MarketViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_coinNameCN ;
        private TextView tv_coinNameEN ;
        private TextView tv_coinMarketValue ;
        private TextView tv_coinMarketCurrentValue ;
        private TextView tv_coinRiseOrUp ;
        private TextView tv_coinMarketCurrentValueDollors ;
        private TextView tv_pid;
        private final RoundImageView ivIcon;

        public MarketViewHolder(View itemView) {
            super(itemView);
            tv_coinNameCN = (TextView) itemView.findViewById(R.id.tv_coinNameCN);
            tv_coinNameEN = (TextView) itemView.findViewById(R.id.tv_coinNameEN);
            tv_coinMarketValue = (TextView) itemView.findViewById(R.id.tv_coinMarketValue);
            tv_coinMarketCurrentValue = (TextView) itemView.findViewById(R.id.tv_coinMarketCurrentValue);
            tv_coinRiseOrUp = (TextView) itemView.findViewById(R.id.tv_coinRiseOrDown);
            tv_coinMarketCurrentValueDollors = (TextView) itemView.findViewById(R.id.tv_coinMarketCurrentValueDollors);
            tv_pid = (TextView) itemView.findViewById(R.id.tv_pid);


            ivIcon = (RoundImageView)itemView.findViewById(R.id.iv_coinImage);
        }
    }




    /**
     * Binding has a side effect. Whenever the view at the current index is bound, the adapter
     * stores that tab's type and classifyName and starts a market load. So notifyDataSetChanged,
     * and any rebinding of the selected tab, reloads the list.
     */
    class NavTabAdapter extends TabIndicatorView.TabViewAdapter {

        @Override
        public View createTabView(LayoutInflater inflate, ViewGroup parent) {
            return inflate.inflate(R.layout.list_item__market_tab, parent, false);
        }

        @Override
        public void bindTabView(View itemView, int position) {
            TabTextView tab_title = (TabTextView)itemView.findViewById(R.id.tab_title);
            // 0xff4284fe and 0xff979797 are opaque ARGB colours. The selected tab's text and
            // indicator share the first one, and unselected tabs use the second.
            tab_title.setIndicatorColor(0xff4284fe);
            tab_title.setIndicatorHeight(2);
            // Each pass sets the same text, so the tab shows the title of listNavItems entry
            // position.
            for(int i =0; i< listNavItems.size(); i++) {
                tab_title.setText(listNavItems.get(position).title);
            }

            boolean bSelect = false;
            tab_title.setTextColor(0xff979797);
            // 选中的栏目刷新行情列表;
            if (position == getCurrentIndex()) {
                tab_title.setTextColor(0xff4284fe);
                bSelect = true;
                MarketNavItem item = listNavItems.get(position);
                chooseType = item.type;
                Prefs.put("CoinChhoseType", chooseType, -1L);
                classifyName = item.classifyName;
                int checked = item.checked;
                String code2 = CoinPrefs.getCoinRateInfo();
                String coinClassifyInfo = CoinPrefs.getCoinRateClassfyInfo();
                String currentCoin = Prefs.get("CoinType");
                // The page type, classify info and code come from storage, while the type and
                // classifyName come from the tab being bound.
                loadMarketList(currentCoin, chooseType, coinClassifyInfo, "volume", limit, "DESC", classifyName, code2);

            }
            tab_title.setSelect(bSelect);

        }


        @Override
        public void onTabClick(int position) {
            // Tab clicks go through selectTab, so currentTab stays in step with the indicator.
            selectTab(position);
        }

        @Override
        public int getItemCount() {
            return listNavItems == null ? 0 : listNavItems.size();
        }
    }

    /**
     * Reads listMarketCoins directly instead of holding its own copy. That is why attaching a new
     * instance after each reply shows the current rows.
     */
    class MarketAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMarketHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMarketHolder((MarketViewHolder) holder, position);
        }

        public MarketViewHolder createMarketHolder(ViewGroup parent, int viewType) {
            MarketViewHolder viewHolder = new MarketViewHolder(
                    LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.list_item_markrt, parent, false));
            return viewHolder;
        }

        public void bindMarketHolder(MarketViewHolder holder, final int position) {
            MarketCoinItem model = listMarketCoins.get(position);
            // Rows with an empty name show completeName instead.
            if (model.name.equals("")) {
                holder.tv_coinNameCN.setText(model.completeName);
            } else{
                holder.tv_coinNameCN.setText(model.name);
            }
            holder.tv_coinNameEN.setText(model.bid);
            ImageLoader.load(model.image,holder.ivIcon,true);
            String currentCoinType = Prefs.get("CoinType");
            // The extra rate text is hidden when the stored "CoinType" is "0" or the row's
            // contrast1 is empty. Otherwise it shows "|1:" followed by
            // PriceFormatter.formatPrice2(contrast1).
            if(null != currentCoinType && currentCoinType.equals("0")) {
                holder.tv_pid.setVisibility(View.GONE);
            } else {
                if (model.contrast1.length() == 0) {
                    holder.tv_pid.setVisibility(View.GONE);
                } else {
                    holder.tv_pid.setText("|1:" + PriceFormatter.formatPrice2(model.contrast1));
                    holder.tv_pid.setVisibility(View.VISIBLE);
                }
            }

            holder.tv_coinMarketCurrentValue.setText(model.newPrice);
            holder.tv_coinMarketValue.setText("成交量" + model.newVolume);

            float change_value_temp = model.subPrice;
            // Formatter uses the default locale, so the decimal separator follows the device
            // setting. For example, subPrice 1.234f gives "1.23".
            String change_value1 = new Formatter().format("%.2f", change_value_temp).toString();

            float change_value = model.rose;
            String change_value2 = new Formatter().format("%.2f", change_value).toString();
            // 涨跌颜色随行情样式互换;
            if (change_value > 0) {
                if (marketStyle == HomeMarketFragment.RISE_TYPE_FIRST) {
                    holder.tv_coinRiseOrUp.setBackgroundResource(R.drawable.circle_shape7);// 背景;
                } else {
                    holder.tv_coinRiseOrUp.setBackgroundResource(R.drawable.circle_shape8);
                }
                holder.tv_coinRiseOrUp.setText("+" + change_value2 + "%");
                holder.tv_coinMarketCurrentValueDollors.setText("+"+change_value1);
            } else {
                if (marketStyle == HomeMarketFragment.RISE_TYPE_FIRST) {
                    holder.tv_coinRiseOrUp.setBackgroundResource(R.drawable.circle_shape8);
                } else {
                    holder.tv_coinRiseOrUp.setBackgroundResource(R.drawable.circle_shape7);// 背景;
                }
                holder.tv_coinRiseOrUp.setText(change_value2 + "%");
                holder.tv_coinMarketCurrentValueDollors.setText(change_value1);
            }
            // The listener keeps the position from bind time and reads listMarketCoins at click
            // time. The market type it passes is the chooseType field.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mOrder_type = Prefs.get("CoinChhoseType");
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MarketDetailFragment.class.getName());
                    intent.putExtra(MarketDetailFragment.EXTRA_MARKET_KEY, listMarketCoins.get(position).bid);
                    intent.putExtra(MarketDetailFragment.EXTRA_MARKET_NAME, listMarketCoins.get(position).name);
                    intent.putExtra(MarketDetailFragment.EXTRA_OPTIONAL, listMarketCoins.get(position).isOptional);
                    intent.putExtra(MarketDetailFragment.EXTRA_MARKET_TYPE, chooseType);
                    startActivity(intent);
                }
            });
        }


        @Override
        public int getItemCount() {
            // A null list counts as zero rows. After a failed load the list is empty instead,
            // because the reply clears it.
            return listMarketCoins == null ? 0 : listMarketCoins.size();
        }
    }
    /**
     * Shows listSearchCoins under the search input. It is refreshed by searchCoins through the
     * RecyclerView's adapter reference.
     */
    class SearchAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSearchHolder((SearchViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSearchHolder(parent, viewType);
        }

        public SearchViewHolder createSearchHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_search_list, parent, false);
            return new SearchViewHolder(view);
        }

        /**
         * Each hit shows its bid, name and full name. A tap opens the market detail screen with
         * that hit's bid and name, read from listSearchCoins when the tap happens.
         */
        public void bindSearchHolder(SearchViewHolder holder, final int position) {
            if (listSearchCoins != null) {
                SearchCoinItem model = listSearchCoins.get(position);
                holder.tv_searchBriefName.setText(model.bid);
                holder.tv_searchCNName.setText(model.name);
                holder.tv_searchCompleteName.setText(model.completeName);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), MarketDetailFragment.class.getName());
                        intent.putExtra(MarketDetailFragment.EXTRA_MARKET_KEY, listSearchCoins.get(position).bid);
                        intent.putExtra(MarketDetailFragment.EXTRA_MARKET_NAME, listSearchCoins.get(position).name);
                        HomePagerFragment.this.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows. An empty reply gives a visible list with no rows.
            return listSearchCoins == null ? 0 : listSearchCoins.size();
        }
    }

}
