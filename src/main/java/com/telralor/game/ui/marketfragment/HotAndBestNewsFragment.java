/*
 * Shows a news list for one article group and a single-picture banner at the top. The group id and
 * banner image URL come from the hosting activity's Intent. onCreateContentView builds the tabs,
 * banner and list, then asks the server for the newest articles. Each tab tap sends a new request
 * with a different sort key. The reply refills the shared newsItems list, and NewsAdapter then
 * redraws it. Tapping a row opens MarketNewsDetailFragment with that row's article id.
 */
package com.telralor.game.ui.marketfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.ImageLoader;
import com.youth.banner.Banner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotAndBestNewsFragment extends FragmentRoot implements View.OnClickListener, com.youth.banner.a.b {

    /**
     * These are Intent extra keys. The first carries the value sent as the "bid" request
     * parameter, and the second carries the URL of the banner picture.
     */
    public static String BID_EXTRA_KEY = "HotAndBestNewsFragment_Key";
    public static String PIC_EXTRA_KEY = "HotAndBestNewsFragment_Pic_Key";

    /**
     * Read once per view creation from the activity's Intent. Either one is null if its extra is
     * absent.
     */
    private String bid;
    private String picUrl;
    private View rootView;
    private TextView bestTab, hotTab;
    private ArrayList<String> bannerImages = new ArrayList<>();
    /**
     * loadNews's callback writes this list and NewsAdapter reads it. The callback changes it in
     * place, so a notifyDataSetChanged call is enough to redraw.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<>();
    private NewsAdapter adapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hot_and_best_news, container, false);

        // The values come from the hosting activity's Intent, not from fragment arguments.
        bid = getActivity().getIntent().getStringExtra(BID_EXTRA_KEY);
        picUrl = getActivity().getIntent().getStringExtra(PIC_EXTRA_KEY);

        // initViews must run before loadNews, because the request callback calls
        // adapter.notifyDataSetChanged and the adapter is only created in initRecyclerView.
        initToolbar();
        initViews();
        //默认加载最新的资讯
        loadNews("createdate");

        return rootView;
    }

    /**
     * Sends one request for the current bid, sorted by the given key ("createdate" or "reading").
     * The reply rebuilds newsItems and refreshes the list.
     */
    private void loadNews(final String sort) {
        // The loading indicator is hidden again at the end of onResult on every path, including
        // failure and parse errors.
        showLoading(true, false);

        String sUrl = String.format("%s/currencyMarket/News/get_article_by_bid", ApiRequest.BASE_URL);
        ApiRequest requester = new ApiRequest(sUrl, 1);
        requester.addParam("bid", bid);
        // start is fixed at "0", so only the first batch the server returns is ever shown.
        requester.addParam("start", "0");
        requester.addParam("sort", sort);
        requester.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Validity of the response is tied to this fragment's isAlive().
                return HotAndBestNewsFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String errcode, JSONObject jsonObject, boolean bSuccess) {
                // Emptied when the reply arrives, so a new sort replaces the old rows instead of
                // appending to them, even when two requests overlap.
                newsItems.clear();
                if (bSuccess) {
                    try {
                        // If "items" is missing, get throws before any row is added, so the list
                        // ends up empty.
                        JSONArray jsonArray = (JSONArray) jsonObject.get("items");
                        // A null or empty array adds no rows, and the list is redrawn empty.
                        if (null != jsonArray && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NewsItem item = new NewsItem();
                                JSONObject jo = jsonArray.getJSONObject(i);
                                item.articleId = JsonUtil.getString(jo, "article_id");
                                item.title = JsonUtil.getString(jo, "title");
                                item.source = JsonUtil.getString(jo, "source");
                                item.publishDate = JsonUtil.getString(jo, "hdate");
                                item.readingCount = JsonUtil.getString(jo, "reading");
                                item.imageUrl = JsonUtil.getString(jo, "image");
                                item.bannerJson = JsonUtil.getString(jo,"bannerJson");
                                item.top = JsonUtil.getString(jo, "top");
                                newsItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        // A failure partway through the loop keeps the rows parsed before it and
                        // drops the rest. The refresh below still runs.
                        e.printStackTrace();
                    }
                }

                // This runs on failure too, and since the list was cleared above, a failed request
                // leaves the list empty.
                adapter.notifyDataSetChanged();
                showLoading(false, false);
            }
        });
    }

    private void initViews() {
        initTabs();
        initBanner();
        initRecyclerView();
    }

    private void initTabs() {
        ImageView ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        bestTab = (TextView) rootView.findViewById(R.id.tv_newsBest);
        hotTab = (TextView) rootView.findViewById(R.id.tv_newsHot);

        bestTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * The shared title bar is hidden. This page uses its own back image (iv_back), which onClick
     * handles by finishing the activity.
     */
    private void initToolbar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.hideTitleBar();
        titleBar.setBackVisible(false);
        titleBar.setRightButtonVisible(false);
    }

    private void initBanner() {
        Banner banner = (Banner) rootView.findViewById(R.id.banner);
        banner.a(new BannerImageLoader());

        // 顶部banner图片
        bannerImages.add(picUrl);

        // 随机选择banner背景
        int[] resArr = {R.drawable.infomation_hot_one_bg, R.drawable.information_hot_two_bg,
                R.drawable.information_hot_three_bg, R.drawable.information_hot_four_bg};
        // Math.random() is in [0, 1), so idx is 0 to 3. For example, 0.8 * 4 = 3.2 truncates to 3,
        // which picks the fourth background.
        int idx = (int) (Math.random() * resArr.length);
        int resId = resArr[idx];
        banner.setBackgroundResource(resId);

        banner.b(bannerImages);
        banner.d(1);
        banner.b(6);
        banner.a(com.youth.banner.e.g);
        banner.a(3000);
        banner.a(true);
        banner.a(this);
        banner.a();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewHotBest);
        // Vertical scrolling is turned off in the RecyclerView itself, so the list never scrolls
        // on its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        adapter = new NewsAdapter();
        // The list is kept from taking focus.
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void a(int position) {

    }

    @Override
    public void onClick(View v) {
        // Each tab tap reloads, even when that tab is already selected. Each tab then turns white
        // and sets the other to 0x807F7F7F.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_newsBest:
                loadNews("createdate");

                // 颜色变白色
                bestTab.setTextColor(Color.WHITE);
                hotTab.setTextColor(0x807F7F7F);
                break;
            case R.id.tv_newsHot:
                // #807F7F7F
                loadNews("reading");

                hotTab.setTextColor(Color.WHITE);
                bestTab.setTextColor(0x807F7F7F);
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    class BannerImageLoader extends com.telralor.game.share.ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Every entry in bannerImages is a String (picUrl), so this cast matches what
            // initBanner supplies.
            String url = (String) path;
            ImageLoader.load(url, imageView, true);
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets their content.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTop, tvTitle, tvSource, tvReading;
        private final ImageView ivPic;

        public NewsViewHolder(View itemView) {
            super(itemView);

            tvTop = (TextView) itemView.findViewById(R.id.tv_top);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            tvReading = (TextView) itemView.findViewById(R.id.tv_reading);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }

    /**
     * This is a raw Adapter with a single view type. All rows use list_item_information_hot_best.
     */
    class NewsAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns NewsViewHolder.
            bindNewsItem((NewsViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createNewsViewHolder(parent, viewType);
        }

        public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R
                    .layout.list_item_information_hot_best, parent, false);
            return new NewsViewHolder(v);
        }

        public void bindNewsItem(NewsViewHolder holder, int position) {
            // position indexes newsItems directly, and getItemCount keeps it within the list's
            // size.
            final NewsItem item = newsItems.get(position);
            holder.tvTop.setText(item.top);
            holder.tvTitle.setText(item.title);
            // Source and publish date are joined with no separator. For example, "Feed" and
            // "12:30" show as "Feed12:30".
            holder.tvSource.setText(item.source + item.publishDate);
            holder.tvReading.setText(item.readingCount);
            ImageLoader.load(item.imageUrl, holder.ivPic, false);
            // A new listener is set on each bind, so a recycled row opens the article it currently
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MarketNewsDetailFragment
                            .class.getName());
                    // MarketNewsDetailFragment reads this extra from its activity's Intent to pick
                    // the article to load.
                    intent.putExtra(MarketNewsDetailFragment.ARTICLE_ID_KEY, item.articleId);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The null check cannot trigger, because newsItems is set at construction and never
            // reassigned.
            return newsItems == null ? 0 : newsItems.size();
        }
    }

    /**
     * 资讯Model
     */
    class NewsItem {

        /**
         * loadNews fills these fields from each JSON item: article_id, title, source, hdate,
         * reading, image, bannerJson and top. The adapter shows the text fields and loads
         * imageUrl.
         */
        private String articleId;
        private String title;
        private String source;
        private String publishDate;
        private String readingCount;
        private String imageUrl;
        private String bannerJson;
        private String extraText;
        private String top;
    }
}
