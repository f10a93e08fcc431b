/*
 * Shows the market detail screen for one coin: a K-line chart pager, a two-tab list of exchange
 * rates, a favorite toggle, comment posting, screenshot sharing and a bottom bar that opens news,
 * chat, brief and simulation screens. onCreateContentView reads the coin identifiers from the
 * launching Intent, builds the title bar and all views, then starts the first exchange-rate
 * request. Each server call goes through ApiRequest, and its callback fills one of the shared
 * lists (exchangeItems, comments, coinInfos, newsItems) that the adapters and other code read.
 * marketKey is the identifier sent with every request, and it is replaced by allMarketKey before
 * any view or request is set up when sourceType is 5. The K-line RadioGroup and ViewPager keep
 * each other in step through klineTabIds, and every selection goes through selectKline.
 */
package com.telralor.game.ui.marketfragment;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.ShareHelper2;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.ui.adapter.DetailAdapter;
import com.telralor.game.ui.component.LoginPromptDialog;
import com.telralor.game.ui.marketdetailfragment.NewsTabFragment;
import com.telralor.game.ui.model.CommentItem;
import com.telralor.game.ui.simulationofcoin.SimulationYingkuiFragment;
import com.telralor.game.ui.userdata.CoinPrefs;
import com.telralor.game.account.UserManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 定义 市场中各种数据的切换 界面
public class MarketDetailFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Intent extra names read in onCreateContentView. The launching code must use these exact
     * keys; a missing string extra leaves its field null and a missing int extra gives 0.
     */
    public static String EXTRA_ALL_MARKET_KEY = "AllMarketDetailFragment_Key_A";
    public static String EXTRA_MARKET_KEY = "MarketDetailFragment_Key";
    public static String EXTRA_MARKET_TYPE = "MarketDetailFragment_Type_Key";

    public static String EXTRA_MARKET_NAME = "MarketDetailFragment_Key_Name";
    /**
     * Carries the favorite state as an int: 1 shows the filled icon and makes the favorite button
     * remove the coin, and any other value, including the default 0, shows the hollow icon and
     * makes it add the coin.
     */
    public static String EXTRA_OPTIONAL = "MarketDetailFragment_Key_OPtional";

    /**
     * Becomes sourceType. The only value tested in this class is 5, which switches the title, the
     * K-line symbol and the request identifier over to the all-market key.
     */
    public static String EXTRA_ALL_MARKET_CHOOSE = "AllMarketDetailFragment_Key_A_Choose";

    /**
     * marketKey is sent as bid or relevance_id in every request and names the K-line symbol;
     * marketName is used only in the title text.
     */
    private String marketKey, marketName, marketType;
    private int sourceType;
    private String allMarketKey;
    /**
     * Changes to 1 or 0 only after the add or remove request succeeds, so a failed request leaves
     * both the state and the icon as they were.
     */
    private int optionalState;  // 0代表不在自选

    /**
     * The index of each id in this array is the pager position and the TAB_*_INDEX value.
     * onPageSelected maps a position to an id and onCheckedChanged maps an id back to a position,
     * so the array must have exactly as many entries as klineFragments, which is three.
     */
    int[] klineTabIds = new int[]{R.id.rbDayK, R.id.rbWeekK, R.id.rbMonthK};

    private boolean isLoaded;

    private ArrayList<CommentItem> comments = new ArrayList<>();
    private DetailAdapter commentAdapter;
    private RecyclerView commentList;

    private static final int TAB_DAY_INDEX = 0;
    private static final int TAB_WEEK_INDEX = 1;
    private static final int TAB_MONTH_INDEX = 2;

    private RadioGroup klineRadioGroup;
    private RadioButton dayKButton;

    private RadioButton weekKButton;
    private RadioButton monthKButton;

    private ViewPager klineViewPager;

    private RecyclerView dealRecyclerView;

    /**
     * Set by the tab listener before each reload. 0 (the first tab) loads get_all_exchange_rates
     * with bid_a; any other value loads get_designated_markets with bid_b. It starts at 0, so the
     * first load uses the first tab.
     */
    private int tabPosition;

    /**
     * The layout captured to a PNG when sharing. The title and bottom strips below are made
     * visible only for a share and are hidden again by the share listener.
     */
    private LinearLayout screenKLineLayout;

    private LinearLayout screenKlineBottomLayout;

    private LinearLayout screenTitleLayout;

    //底部
    private TextView tvBrief;
    private TextView tvNews;
    private TextView tvCoinComment;
    private LinearLayout inputCommentLayout;
    private EditText commentEditText;

    //导航栏
    private ImageView trendTab;
    private ImageView informationTab;
    private ImageView simulationTab;
    private ImageView coinTab;
    private ImageView briefTab;
    private ImageView favoriteButton;

    private View rootView;
    /**
     * Used as the limit for both the exchange list and the comment list. Both requests fix the
     * starting offset, so only the first 20 rows are ever fetched.
     */
    private int pageSize = 20;


    // 简介
    private ArrayList<CoinInfo> coinInfos = new ArrayList<CoinInfo>();
    /**
     * newsItems is filled by loadNews and coinInfos by loadCoinInfo. Both callbacks append to
     * their list and do not clear it first.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
    // 仅支持交易所利率
    private ArrayList<ExchangeRateItem> exchangeItems = new ArrayList<ExchangeRateItem>();

    /**
     * The order of these titles fixes tabPosition: index 0 is the quote tab, index 1 the market
     * tab.
     */
    private static final String[] TAB_TITLES = new String[] {"报价", "市场"};

    private LinearLayout shareLayout;

    /**
     * Built once in setupKlinePager. MarketPagerAdapter returns its entries as pages, and
     * selectKline casts them back to KlinePageFragment, so every entry must be one.
     */
    private ArrayList<FragmentRoot> klineFragments;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_market_detail, container, false);
        // The extras are read before setupTitleBar and initViews because both use marketKey,
        // marketName, sourceType and optionalState to build the title and the K-line pages.
        allMarketKey = getActivity().getIntent().getStringExtra(EXTRA_ALL_MARKET_KEY);
        marketKey = getActivity().getIntent().getStringExtra(EXTRA_MARKET_KEY);
        marketName = getActivity().getIntent().getStringExtra(EXTRA_MARKET_NAME);
        marketType = getActivity().getIntent().getStringExtra(EXTRA_MARKET_TYPE);
        optionalState = getActivity().getIntent().getIntExtra(EXTRA_OPTIONAL, 0);
        sourceType = getActivity().getIntent().getIntExtra(EXTRA_ALL_MARKET_CHOOSE, 0);
        // The all-market list puts only allMarketKey; the coin's other requests use marketKey.
        if (sourceType == 5) marketKey = allMarketKey;
        setupTitleBar();
        initViews();
        // Runs after initViews so that dealRecyclerView already exists when the response arrives;
        // without it, the callback would skip the adapter update and leave the loading indicator
        // shown.
        loadExchangeRates(pageSize);
        return rootView;
    }

//    根据币种ID（bid）获取文章相关信息
    private void loadNews() {
        // Fetches the articles for marketKey sorted by createdate, starting at offset 0. Each
        // element of "items" becomes a NewsItem appended to newsItems.
        String apiUrl = String.format("%s/currencyMarket/News/get_article_by_bid", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(apiUrl, 0);
        request.addParam("bid",marketKey);
        request.addParam("start",  "0");
        request.addParam("sort",  "createdate");
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Ties the callback to isAlive(), the same check every request in this class uses.
                return MarketDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object reqContext, String error, JSONObject json, boolean success) {
                if (success) {
                    try {
                        // JSONObject.get throws JSONException when "items" is absent. The catch
                        // below then logs it, and newsItems keeps whatever it held before.
                        JSONArray jsonArray = (JSONArray) json.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NewsItem newsItem = new NewsItem();
                                JSONObject subJson = jsonArray.getJSONObject(i);
                                newsItem.articleId = JsonUtil.getString(subJson,"article_id");
                                newsItem.title = JsonUtil.getString(subJson, "title");
                                newsItem.source = JsonUtil.getString(subJson, "source");
                                newsItem.date = JsonUtil.getString(subJson, "hdate");
                                newsItem.readingCount = JsonUtil.getString(subJson, "reading");
                                newsItem.bannerJson = JsonUtil.getString(subJson, "bannerJson");
                                newsItem.imageUrl = JsonUtil.getString(subJson, "image");
                                newsItems.add(newsItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //    根据币种ID（bid）获取评论相关信息
    private void loadComments(int size) {
        // The list is cleared when the response arrives, so overlapping loads do not add up. It
        // stays empty if the request fails. The adapter is still notified afterwards, so the UI
        // shows the cleared list.
        showLoading(true, false);
        // Asks for the first size comments of this coin (start 0, limit size), keyed by
        // relevance_id rather than bid.
        String apiUrl = String.format("%s/currencyMarket/comment/get_comment", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(apiUrl, 0);
        request.addParam("limit", size + "");
        request.addParam("start",  "0");
        request.addParam("relevance_id", marketKey);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object reqContext, String error, JSONObject json, boolean success) {
                comments.clear();
                if (success) {
                    try {
                        JSONArray jsonArray = (JSONArray) json.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CommentItem commentItem = new CommentItem();
                                JSONObject subJson = jsonArray.getJSONObject(i);
                                commentItem.comment = JsonUtil.getString(subJson,"comment");
                                commentItem.type = JsonUtil.getString(subJson, "type");
                                commentItem.title = JsonUtil.getString(subJson, "title");
                                commentItem.relevanceId = JsonUtil.getString(subJson, "relevance_id");
                                commentItem.phone = JsonUtil.getString(subJson, "phone");
                                // likeno is read as an int; every other comment field is read as a
                                // string.
                                commentItem.likeNo = JsonUtil.getInt(subJson, "likeno");
                                commentItem.hotNo = JsonUtil.getString(subJson, "hotno");
                                commentItem.createDate = JsonUtil.getString(subJson, "createdate");
                                commentItem.hdate = JsonUtil.getString(subJson, "hdate");
                                commentItem.isHot  = JsonUtil.getString(subJson, "is_hot");
                                commentItem.bid = JsonUtil.getString(subJson, "bid");
                                commentItem.pjno = JsonUtil.getString(subJson, "pjno");
                                commentItem.avatarUrl = JsonUtil.getString(subJson,"avatarUrl");

                                // replies is left null when "replys" is missing or not an array
                                // (JSON null). Anything reading replies must allow for null.
                                JSONArray jsonArray1 = subJson.optJSONArray("replys");
                                if (jsonArray1 != null) {
                                    commentItem.replies = new ArrayList<>();
                                    // An empty "replys" array still yields an empty, non-null
                                    // replies list; only a missing or non-array value leaves it
                                    // null.
                                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                                        for (int j = 0; j < jsonArray1.length(); j++) {
                                            // Each reply is cast straight to JSONObject. A JSON
                                            // value that is not an object throws
                                            // ClassCastException, which the JSONException catch
                                            // does not handle.
                                            JSONObject jsonObject1 = (JSONObject) jsonArray1.get(j);
                                            CommentItem.ReplyItem replyItem = new CommentItem.ReplyItem();
                                            replyItem.content = JsonUtil.getString(jsonObject1,"content");
                                            replyItem.receiveName = JsonUtil.getString(jsonObject1, "receive_name");
                                            replyItem.pjno = JsonUtil.getString(jsonObject1, "pjno");
                                            replyItem.type = JsonUtil.getString(jsonObject1, "type");
                                            replyItem.avatarUrl = JsonUtil.getString(jsonObject1, "avatarUrl");
                                            replyItem.id = JsonUtil.getString(jsonObject1, "id");
                                            commentItem.replies.add(replyItem);
                                        }
                                    }
                                }
                                comments.add(commentItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Guards against the adapter not yet existing, so a response that arrives first
                // still fills comments without touching the UI.
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
                // The loading indicator is turned off whether or not the request succeeded, which
                // balances the showLoading(true) at the start.
                showLoading(false, false);
            }
        });
    }

    /**
     * Hides the framework TitleBar's own title, back and right buttons and wires the layout's
     * back, favorite and share icons to onClick instead. onPageSelected calls this again, so the
     * favorite icon is redrawn from optionalState each time the page comes back.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setBackVisible(false);
        titleBar.setRightButtonVisible(false);
        titleBar.show();
        ImageView backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        favoriteButton = (ImageView) rootView.findViewById(R.id.iv_add);
        ImageView shareButton = (ImageView)rootView.findViewById(R.id.iv_share);
        TextView titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // For example, with marketKey "abc" and marketName "Abc Coin" the title reads "abc - Abc
        // Coin". From the all-market list only allMarketKey is shown, since no name extra is used
        // there.
        if (sourceType == 5) {
            titleText.setText(allMarketKey);
        }else {
            titleText.setText(marketKey + " - " + marketName);
        }
        if (this.optionalState == 1) {
            favoriteButton.setImageResource(R.drawable.collect_detail_icon_yellow);
        } else {
            favoriteButton.setImageResource(R.drawable.collect_detail_white_icon);
        }

    }

    /**
     * Sends this coin's bid to add_optional. On success it shows a toast and sets state and icon
     * to favorite; on failure it shows the server's message, or a default when there is none.
     */
    private void addToOptional() {
        String apiUrl = String.format("%s/currencyMarket/market/add_optional", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(apiUrl, 1);
        request.addParam("bid", this.marketKey);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object reqContext, String error, JSONObject json, boolean success) {
                if (success) {
                    ToastUtil.show(getActivity(), "添加成功");
                    optionalState = 1;
                    favoriteButton.setImageResource(R.drawable.collect_detail_icon_yellow);
                } else {
                    String msg = ApiRequest.getErrorMessage(json, error, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Mirror of addToOptional against del_optional. On success it shows no toast and resets
     * optionalState to 0 with the hollow icon.
     */
    private void removeFromOptional() {
        String apiUrl = String.format("%s/currencyMarket/market/del_optional", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(apiUrl, 1);
        request.addParam("bid", this.marketKey);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object reqContext, String error, JSONObject json, boolean success) {
                if (success) {
                    optionalState = 0;
                    favoriteButton.setImageResource(R.drawable.collect_detail_white_icon);
                } else {
                    String msg = ApiRequest.getErrorMessage(json, error, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

//    根据币种ID（bid）获取币种相关简要信息
    private void loadCoinInfo() {
        // Fetches the summary for marketKey. The response holds the coin as an object under the
        // key "0"; if that object is missing, nothing is added to coinInfos.
        showLoading(true, false);
        String apiUrl = String.format("%s/currencyMarket/market/get_coin_market_info", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(apiUrl, 0);
        request.addParam("bid", this.marketKey);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object reqContext, String error, JSONObject json, boolean success) {
                if (success) {
                    JSONObject jsonObject1 = json.optJSONObject("0");
                    if (jsonObject1 != null) {
                        CoinInfo item = new CoinInfo();
                        item.bid = JsonUtil.getString(jsonObject1, "bid");
                        item.name = JsonUtil.getString(jsonObject1, "name");
                        item.completeName = JsonUtil.getString(jsonObject1, "complete_name");
                        item.intro = JsonUtil.getString(jsonObject1, "intro");
                        item.officialWebsite = JsonUtil.getString(jsonObject1, "official_website");
                        item.imageUrl = JsonUtil.getString(jsonObject1, "image");
                        coinInfos.add(item);
                    }
                }
                commentAdapter.notifyDataSetChanged();
                showLoading(false, false);
            }
        });
    }

    /**
     * The order matters: setupDealList and bindViews must run before setupListeners and
     * selectKline, because those use klineRadioGroup and the buttons; setupKlinePager must run
     * before setupListeners (klineViewPager) and selectKline (klineFragments).
     */
    private void initViews() {
        setupDealList();
        bindViews();
        setupTabIcons();
        setupKlinePager();
        setupRefreshLayout();
        setupListeners();
        // Starts with the day page, so its data begins loading and its button is colored as
        // selected.
        selectKline(TAB_DAY_INDEX);
    }

    /**
     * Loads the exchange list for the tab in tabPosition. The two outer branches choose the same
     * URL for each tab; only the parameter name differs between tabs.
     */
    private void loadExchangeRates(int size) {
        showLoading(true, false);
        String apiUrl = "";
        if (sourceType == 5 /*全部 中跳转*/) {
            if (tabPosition == 0) {
                apiUrl = String.format("%s/currencyMarket/exchange/get_all_exchange_rates", ApiRequest.BASE_URL);
            } else {
                apiUrl = String.format("%s/currencyMarket/exchange/get_designated_markets", ApiRequest.BASE_URL);
            }
        } else {
            if (tabPosition == 0) {
                apiUrl = String.format("%s/currencyMarket/exchange/get_all_exchange_rates", ApiRequest.BASE_URL);
            } else {
                apiUrl = String.format("%s/currencyMarket/exchange/get_designated_markets", ApiRequest.BASE_URL);
            }
        }

        ApiRequest request = new ApiRequest(apiUrl, 0);

        // The current user's token is sent as sid with every exchange-list request.
        request.addParam("sid", UserManager.getInstance().getUser().getToken());

        request.addParam("limit", size + "");

        request.addParam("start",  "");

        request.addParam("orderByType", "ranking");

        // Both branches send the same value when sourceType is 5, because onCreateContentView has
        // already copied allMarketKey into marketKey. The tab decides whether the coin is sent as
        // bid_a or bid_b.
        if (sourceType == 5) {
            if (tabPosition == 0) {
                request.addParam("bid_a", allMarketKey);
            } else {
                request.addParam("bid_b", allMarketKey);
            }
        } else {
            if (tabPosition == 0) {
                request.addParam("bid_a", marketKey);
            } else {
                request.addParam("bid_b", marketKey);
            }
        }

        request.addParam("orderBy", "ASC");

        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object reqContext, String error, JSONObject json, boolean success) {
                // Emptied when the response arrives, so a tab switched before the last reply
                // shows one tab's rows.
                exchangeItems.clear();
                if (success) {
                    String lastTime = JsonUtil.getString(json, "last_start");
                    try {
                        JSONArray jsonArray = (JSONArray) json.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ExchangeRateItem item = new ExchangeRateItem();
                                item.bid = JsonUtil.getString(jsonObject, "bid");
                                item.coinName = JsonUtil.getString(jsonObject, "coin_name");
                                item.bidA = JsonUtil.getString(jsonObject, "bid_a");
                                item.bidB = JsonUtil.getString(jsonObject, "bid_b");
                                item.bidADealCount = JsonUtil.getString(jsonObject, "bid_a_deal_count");
                                item.bidBDealCount = JsonUtil.getString(jsonObject, "bid_b_deal_count");
                                // rose is parsed as a float and kept on the item, but DealAdapter
                                // does not display it.
                                item.rose = JsonUtil.getFloat(jsonObject, "rose");
                                item.logoUrl = JsonUtil.getString(jsonObject, "coin_logo_url");
                                item.nowPrice = JsonUtil.getString(jsonObject, "now_price");
                                item.subPrice = JsonUtil.getString(jsonObject, "sub_price");
                                item.exchangeName = JsonUtil.getString(jsonObject, "exchange_name");
                                exchangeItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new DealAdapter is set on each response. It reads the shared exchangeItems, so
                // it shows the rows just parsed, or none after a failure. The loading indicator is
                // turned off only inside this guard.
                if (dealRecyclerView != null) {
                    DealAdapter dealAdapter = new DealAdapter();
                    dealRecyclerView.setAdapter(dealAdapter);
                    dealAdapter.notifyDataSetChanged();
                    showLoading(false, false);
                }
            }
        });
    }

    /**
     * Sets up the vertical deal list with divider lines and an empty adapter, so the list can draw
     * before the first response arrives, then adds one tab for each TAB_TITLES entry.
     */
    private void setupDealList() {
        dealRecyclerView = (RecyclerView) rootView.findViewById(R.id.mRvDealDetail);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dealRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dealRecyclerView.addItemDecoration(dividerItemDecoration);
        DealAdapter dealAdapter = new DealAdapter();
        dealRecyclerView.setAdapter(dealAdapter);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayouts);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[i]));
        }
        // The listener is attached after the tabs are added, so adding them does not trigger a
        // load; the first load comes from onCreateContentView.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // tabPosition must be stored before the reload because loadExchangeRates reads it
                // to pick the endpoint and parameter. Both branches make the same call.
                // Reselecting the current tab does not reload.
                tabPosition = tab.getPosition();
                if (tabPosition == 0) {
                    loadExchangeRates(pageSize);
                } else {
                    loadExchangeRates(pageSize);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 向导航栏填充元素
     */
    private void setupTabIcons() {
        // Looks up the five bottom-bar icons and routes their clicks to onClick, which swaps their
        // selected states. These lookups must run before onPageSelected, which uses trendTab.
        trendTab = (ImageView)rootView. findViewById(R.id.TrendTab);
        informationTab = (ImageView)rootView. findViewById(R.id.InformationTab);
        simulationTab = (ImageView)rootView. findViewById(R.id.SimulationTab);
        coinTab =(ImageView)rootView. findViewById(R.id.CoinTab);
        briefTab = (ImageView)rootView. findViewById(R.id.BriefTab);

        trendTab.setOnClickListener(this);
        informationTab.setOnClickListener(this);
        simulationTab.setOnClickListener(this);
        coinTab.setOnClickListener(this);
        briefTab.setOnClickListener(this);


        // The trend tab starts selected. onPageSelected and the TrendTab click restore this state.
        trendTab.setSelected(true);
    }

    private void setupListeners() {
        klineViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking the radio button fires onCheckedChanged, which calls selectKline. A
                // swipe therefore also starts loading the new page and recolors the buttons; the
                // setCurrentItem call there targets the page already shown.
                RadioButton radioButton = (RadioButton) klineRadioGroup.findViewById(klineTabIds[position]);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        klineRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the position of the checked id; an id not in klineTabIds selects nothing.
                for (int i = 0; i < klineTabIds.length; i++) {
                    if (klineTabIds[i] == checkedId) {
                        selectKline(i);
                        break;
                    }
                }
            }
        });
    }

    private void selectKline(int position) {
        // Out-of-range positions are ignored, so a stray index cannot reach klineFragments.get.
        if (position < 0 || position >= klineFragments.size()) {
            return;
        }
        KlinePageFragment klinePageFragment = (KlinePageFragment) klineFragments.get(position);
        // startLoading is called on every selection, including when the page is already showing,
        // before the pager moves to it.
        klinePageFragment.startLoading();
        klineViewPager.setCurrentItem(position);
        updateTabColors(position);
    }

    private void updateTabColors(int position) {
        if (position == TAB_DAY_INDEX) {
            // Opaque ARGB colors: the selected period's button gets the first value and the other
            // two the second. A position other than 0, 1 or 2 leaves every color as it was.
            dayKButton.setTextColor(0xff4284fe);
            weekKButton.setTextColor(0xff979797);
            monthKButton.setTextColor(0xff979797);
        } else if (position == TAB_WEEK_INDEX) {
            weekKButton.setTextColor(0xff4284fe);
            dayKButton.setTextColor(0xff979797);
            monthKButton.setTextColor(0xff979797);
        } else if (position == TAB_MONTH_INDEX) {
            monthKButton.setTextColor(0xff4284fe);
            dayKButton.setTextColor(0xff979797);
            weekKButton.setTextColor(0xff979797);
        }
    }

    private void setupKlinePager() {
        // Builds one KlinePageFragment per period before the adapter is set, so getCount is 3 from
        // the first layout pass.
        klineViewPager = (ViewPager) rootView.findViewById(R.id.viewpage_kline);
        klineFragments = new ArrayList<>();
        // day, week, month
        String[] periods = new String[]{"1", "7", "30"};
        for (int i = 0; i < periods.length; i++) {
            KlinePageFragment klinePageFragment = new KlinePageFragment();
            // Each page gets this fragment and the root view through setContainer, so it can reach
            // the screen's shared layouts.
            klinePageFragment.setContainer(this, rootView);
            if (sourceType == 5) {
                klinePageFragment.setSymbolAndPeriod(allMarketKey, periods[i]);
            } else {
                klinePageFragment.setSymbolAndPeriod(marketKey, periods[i]);
            }
            klineFragments.add(klinePageFragment);
        }
        // Uses the child fragment manager so the page fragments are nested in this fragment's
        // lifecycle rather than the activity's.
        MarketPagerAdapter marketPagerAdapter = new MarketPagerAdapter(getChildFragmentManager());
        klineViewPager.setAdapter(marketPagerAdapter);
    }

    private void setupRefreshLayout() {
        RefreshLayout refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.B(false);
        refreshLayout.C(false);
    }

    /**
     * 绑定界面控件
     */
    private void bindViews() {
        // Binds the share layouts, the K-line period buttons, the bottom text tabs, the comment
        // input and the buy and sell rows, routing most clicks to onClick.
        screenKLineLayout = (LinearLayout)rootView.findViewById(R.id.ll_screenKLine);
        screenKlineBottomLayout = (LinearLayout)rootView.findViewById(R.id.ll_screenKlineBottom);
        screenTitleLayout = (LinearLayout)rootView.findViewById(R.id.ll_screenTitle);
        shareLayout = (LinearLayout)rootView.findViewById(R.id.ll_share);
        klineRadioGroup = (RadioGroup) rootView.findViewById(R.id.rgKLine);
        dayKButton = (RadioButton) rootView.findViewById(R.id.rbDayK);
        weekKButton = (RadioButton) rootView.findViewById(R.id.rbWeekK);
        monthKButton = (RadioButton) rootView.findViewById(R.id.rbMonthK);


        RadioButton switchView = (RadioButton) rootView.findViewById(R.id.rbSwitchWindow);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles orientation: a portrait request switches to landscape, and any other
                // request, including unspecified, switches to portrait.
                int orientation = getActivity().getRequestedOrientation();
                getActivity().setRequestedOrientation(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        tvBrief =(TextView)rootView. findViewById(R.id.tv_brief);
        tvNews =(TextView)rootView. findViewById(R.id.tv_news);
        tvCoinComment =(TextView)rootView. findViewById(R.id.tv_coinComment);

        // The brief tab starts with the circle_shape2 background and the other two with
        // circle_shape1.
        tvBrief.setBackgroundResource(R.drawable.circle_shape2);
        tvNews.setBackgroundResource(R.drawable.circle_shape1);
        tvCoinComment.setBackgroundResource(R.drawable.circle_shape1);

        tvBrief.setOnClickListener(this);
        tvNews.setOnClickListener(this);
        tvCoinComment.setOnClickListener(this);

        inputCommentLayout = (LinearLayout)rootView. findViewById(R.id.ll_inputComment);
        Button sendCommentButton = (Button)rootView. findViewById(R.id.send_msg_btn);
        commentEditText = (EditText) rootView.findViewById(R.id.et_newsComment);
        sendCommentButton.setOnClickListener(this);

        LinearLayout buyLayout = (LinearLayout) rootView.findViewById(R.id.ll_buy);
        LinearLayout sellLayout = (LinearLayout) rootView.findViewById(R.id.ll_sell);
        buyLayout.setOnClickListener(this);
        sellLayout.setOnClickListener(this);
    }

    @Override
    public void onPageSelected(int onReloadType) {
        setupTitleBar();
        trendTab.setSelected(true);
        informationTab.setSelected(false);
        coinTab.setSelected(false);
        briefTab.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        // A fresh NewsTabFragment is built on every click; only the information, coin and brief
        // cases use it.
        NewsTabFragment newsTabFragment = new NewsTabFragment();
        switch (view.getId()) {
            case R.id.send_msg_btn:
                // The text is trimmed first, so input made only of spaces counts as empty and gets
                // the prompt toast instead of a request.
                String comment = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    ToastUtil.show(getActivity(), "请输入内容");
                } else {
                    postComment(comment);
                }
                break;
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.iv_add:
                // Toggles on the current optionalState; the state itself changes only in the
                // request callbacks.
                if (optionalState == 1) {
                    removeFromOptional();
                } else {
                    addToOptional();
                }
                break;
            case R.id.iv_share:
                // Shows the title and bottom strips so they are part of the captured image. The
                // share listener hides them again on success, error or cancel.
                screenTitleLayout.setVisibility(View.VISIBLE);
                screenKlineBottomLayout.setVisibility(View.VISIBLE);
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        String path = saveViewAsImage(screenKLineLayout);
                        shareImage(path);
                    }
                };
                // A Handler created here uses the main thread's looper, so the capture and share
                // run in a later message rather than inside the click handler.
                Handler handler = new Handler();
                handler.post(task);
                break;
            case R.id.ll_sell:
                // Opens the simulation screen with source type 3, this coin's key and the group
                // saved in CoinPrefs.
                SimulationYingkuiFragment simulationYingkuiFragment = new SimulationYingkuiFragment();
                simulationYingkuiFragment.setSourceType(3);
                simulationYingkuiFragment.setBidKey(marketKey);
                simulationYingkuiFragment.setGroupId(CoinPrefs.getChooseGroup());
                FragmentNavigator.navigateTo(this, simulationYingkuiFragment, 0, false);
                break;
            case R.id.TrendTab:
                trendTab.setSelected(true);
                informationTab.setSelected(false);
                simulationTab.setSelected(false);
                coinTab.setSelected(false);
                briefTab.setSelected(false);
                break;
            case R.id.SimulationTab:
                // When no user is logged in, only the login prompt is shown and no tab state
                // changes.
                if (!UserManager.getInstance().isLoggedIn()) {
                    showLoginPrompt();
                } else {
                    trendTab.setSelected(false);
                    informationTab.setSelected(false);
                    simulationTab.setSelected(false);
                    coinTab.setSelected(false);
                    briefTab.setSelected(false);
                    SimulationYingkuiFragment simulationYingkuiFragment1 = new SimulationYingkuiFragment();
                    simulationYingkuiFragment1.setSourceType(3);
                    simulationYingkuiFragment1.setBidKey(marketKey);
                    simulationYingkuiFragment1.setGroupId(CoinPrefs.getChooseGroup());
                    FragmentNavigator.navigateTo(this, simulationYingkuiFragment1, 0, false);
                }
                break;
            case R.id.InformationTab:
                trendTab.setSelected(false);
                informationTab.setSelected(true);
                simulationTab.setSelected(false);
                coinTab.setSelected(false);
                briefTab.setSelected(false);
                // The information, coin and brief cases each pass the same bid but call a
                // different setter (info, coin or trend type) to choose what NewsTabFragment
                // shows.
                newsTabFragment.setBid(marketKey);
                newsTabFragment.setInfoType(NewsTabFragment.TYPE_NEWS);
                FragmentNavigator.navigateTo(this, newsTabFragment, 0, false);
                break;
            case R.id.CoinTab:
                trendTab.setSelected(false);
                informationTab.setSelected(false);
                simulationTab.setSelected(false);
                coinTab.setSelected(true);
                briefTab.setSelected(false);
                newsTabFragment.setBid(marketKey);
                newsTabFragment.setCoinType(NewsTabFragment.TYPE_CHAT);
                FragmentNavigator.navigateTo(this, newsTabFragment, 0, false);
                break;
            case R.id.BriefTab:
                trendTab.setSelected(false);
                informationTab.setSelected(false);
                simulationTab.setSelected(false);
                coinTab.setSelected(false);
                briefTab.setSelected(true);
                newsTabFragment.setBid(marketKey);
                newsTabFragment.setTrendType(NewsTabFragment.TYPE_PRIMARY);
                FragmentNavigator.navigateTo(this, newsTabFragment, 0, false);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a dialog anchored to rootView; confirming opens NewLoginFragment in a
     * CommonFragmentActivity, and cancelling does nothing.
     */
    private void showLoginPrompt() {
        LoginPromptDialog dialog = new LoginPromptDialog(getActivity(), "您还没有登录哦！请登录~",
                new LoginPromptDialog.LoginPromptListener() {
                    @Override
                    public void onConfirm() {
                        CommonFragmentActivity.startFragment(getActivity(), NewLoginFragment.class.getName());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show(rootView);
    }

    /**
     * Posts the trimmed comment for this coin under relevance_id, the same key loadComments reads
     * with.
     */
    private void postComment(String comment) {
        String apiUrl = String.format("%s/currencyMarket/comment/write_comment", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(apiUrl, 1);
        request.addParam("content", comment);
        request.addParam("relevance_id", marketKey);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object reqContext, String error, JSONObject json, boolean success) {
                if (success) {
                    ToastUtil.show(getActivity(), "您已评论");
                    // A successful post reloads the first pageSize comments, so the new comment
                    // appears once the server returns it.
                    loadComments(pageSize);
                } else {
                    // Passes null for the JSON, so the message comes from error, or "评论失败" when
                    // that gives nothing.
                    String msg = ApiRequest.getErrorMessage(null, error, "评论失败");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Serves the pre-built K-line fragments by position; the pages are never created here, only
     * returned from klineFragments.
     */
    class MarketPagerAdapter extends FragmentStatePagerAdapter {

        public MarketPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return klineFragments.get(position);
        }

        @Override
        public int getCount() {
            return klineFragments.size();
        }
    }


    /**
     * Draws one row per ExchangeRateItem from the shared exchangeItems, so the row count always
     * follows that list.
     */
    class DealAdapter extends RecyclerView.Adapter {


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((DealViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           return createHolder(parent,viewType);
        }

        public DealViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_deal_organization_detail, parent, false);
            return new DealViewHolder(view);
        }

        public void bindHolder(DealViewHolder dealViewHolder, int position) {
            ExchangeRateItem item = exchangeItems.get(position);
            // For example, exchangeName "Ex", bidA "abc" and bidB "usd" produce "Ex,abc|usd".
            dealViewHolder.dealCoinNameView.setText(item.exchangeName + "," + item.bidA + "|" + item.bidB);
            dealViewHolder.dealCoinPriceView.setText(item.nowPrice);
            // The two deal counts are split over two views: the bid_a count followed by "|", then
            // the bid_b count.
            dealViewHolder.dealCoinValueView.setText(item.bidADealCount+"|");
            dealViewHolder.pidView.setText(item.bidBDealCount );
            dealViewHolder.dealCoinPriceDollarsView.setText(item.subPrice);
        }

        @Override
        public int getItemCount() {
            return exchangeItems == null ? 0 : exchangeItems.size();
        }
    }

    class DealViewHolder extends RecyclerView.ViewHolder {

        private final TextView dealCoinNameView;
        private final TextView dealCoinValueView;
        private final TextView pidView;
        private final TextView dealCoinPriceView;
        private final TextView dealCoinPriceDollarsView;

        public DealViewHolder(View v) {
            super(v);
            dealCoinNameView = (TextView) v.findViewById(R.id.tv_dealCoinName);
            dealCoinValueView = (TextView)v. findViewById(R.id.tv_dealCoinValue);
            pidView = (TextView)v. findViewById(R.id.tv_pid);
            dealCoinPriceView = (TextView)v. findViewById(R.id.tv_dealCoinPrice);
            dealCoinPriceDollarsView = (TextView)v. findViewById(R.id.tv_dealCoinPriceDollors);
        }
    }

    /**
     * Public entry point for reloading the first pageSize comments from outside this class.
     */
    public void refreshComments() {
        loadComments(pageSize);
    }

    /**
     * The view is drawn into its drawing cache and written as a PNG at quality 100 to a fixed
     * file in the app's pictures folder. The path is returned only when the write happened.
     */
    public String saveViewAsImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // Always writes to the same test.png in the app's external pictures folder, so each share
        // overwrites the previous image.
        String path = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "test.png").getPath();
        if (bitmap != null) {
            // try-with-resources closes the stream even when compress throws; a failure falls
            // through to returning null.
            try (FileOutputStream fos = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                return path;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void shareImage(String path) {
        // Shares the image at path with a fixed title and text. All three completion callbacks
        // show a toast and hide the strips that onClick made visible for the capture.
        ShareHelper2.share(getActivity(), "币鱼", "虚拟货币平台...", "", ShareHelper2.ShareImageSource.fromPath(path),new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platForm) {
            }

            @Override
            public void onResult(SHARE_MEDIA platForm) {
                ToastUtil.show(getActivity(), "分享成功");
                screenTitleLayout.setVisibility(View.GONE);
                screenKlineBottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(SHARE_MEDIA platForm, Throwable t) {
                ToastUtil.show(getActivity(), "分享失败！");
                screenTitleLayout.setVisibility(View.GONE);
                screenKlineBottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancel(SHARE_MEDIA platForm) {
                ToastUtil.show(getActivity(), "分享取消！");
                screenTitleLayout.setVisibility(View.GONE);
                screenKlineBottomLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * One exchange-list row parsed in loadExchangeRates. The strings start empty so an item always
     * has a value for every field DealAdapter reads.
     */
    class ExchangeRateItem{
        private float rose;
        private String bid = "";
        private String bidA = "";
        private String bidB = "";
        private String coinName = "";
        private String logoUrl = "";
        private String bidADealCount = "";
        private String bidBDealCount = "";
        private String subPrice = "";
        private String nowPrice = "";
        private String exchangeName = "";
    }

    /**
     * A coin summary built by loadCoinInfo from the response object under "0".
     */
    public class CoinInfo{
        public String bid;
        public String name;
        public String completeName;
        public String intro;
        public String officialWebsite;
        public String imageUrl;
    }

    /**
     * One article built by loadNews from an element of the "items" array.
     */
    public class NewsItem{
        public String articleId;
        public String title;
        public String source;
        public String date;
        public String readingCount;
        public String bannerJson;
        public String imageUrl;
        public String remark;
    }
}
