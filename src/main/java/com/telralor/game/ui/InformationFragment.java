/*
 * Builds an information screen with a two-column grid of hot channels, a non-scrolling list of top
 * articles and two shortcut buttons. The first lazyLoad builds the views and sends two requests;
 * their JSON items are parsed into HotChannel and Article objects and appended to the lists the
 * adapters read. pendingLoads counts the open requests so the shared loading indicator stays up
 * until both have answered. Tapping a channel or an article opens a detail screen through
 * CommonFragmentActivity, passing the item's id as an intent extra. Later lazyLoad calls reach
 * refreshData, which does nothing, so each list is filled once.
 */
package com.telralor.game.ui;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.infomationfragment.DailyStrategyFragment;
import com.telralor.game.ui.infomationfragment.NewsFlashFragment;
import com.telralor.game.ui.infomationfragment.TopDetailFragment;
import com.telralor.game.ui.marketfragment.HotAndBestNewsFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Article list view; its layout manager cannot scroll vertically.
     */
    private RecyclerView articleList;

    /**
     * Appended to only by loadArticles and never cleared; loading runs once per instance, so
     * entries are not duplicated.
     */
    private ArrayList<Article> articles = new ArrayList<>();
    private ArticleAdapter articleAdapter;
    private HotChannelAdapter hotChannelAdapter;
    /**
     * Appended to only by loadHotChannels; like articles, it is filled once and never cleared.
     */
    private ArrayList<HotChannel> hotChannels = new ArrayList<>();
    // Requests still to answer; the loading indicator stays until the last one has.
    private int pendingLoads;

    /**
     * Inflating in the constructor lets lazyLoad find the child views straight away.
     */
    public InformationFragment(FragmentRoot root) {
        super(root);
        createView();
    }

    @Override
    public View createView() {
        // Inflates once with a null parent; repeated calls return the same view.
        if (rootView == null) {
            rootView = LayoutInflater.from(root.getActivity()).inflate(R.layout.fragment_information, null);
        }
        return rootView;
    }

    @Override
    public void lazyLoad() {

        // The initialized flag limits view setup and both requests to the first call.
        if (!initialized) {
            initialized = true;
            initViews();
            // Both requests turn the loading indicator on; it is hidden when the second of their
            // responses arrives.
            loadHotChannels();
            loadArticles();

        } else {
            refreshData(0);
        }
    }

    /**
     * Makes no request, so repeated lazyLoad calls leave the screen as it is.
     */
    @Override
    public void refreshData(int nFlag) {
    }

    /**
     * Requests the hot channel list, adds one HotChannel per item and redraws the grid.
     */
    private void loadHotChannels() {
        // The indicator is switched on and the counter raised before the request goes out, so the
        // decrement in the callback always has an increment to match.
        root.showLoading(true, false);
        pendingLoads++;
        String strUrl = String.format("%s/currencyMarket/News/get_news_hot_channel", ApiRequest.BASE_URL);
        new ApiRequest(strUrl, 0).send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                return root.isAlive();
            }

            @Override
            public void onResult(Object refer, String errmsg, JSONObject rsp_json, boolean bNetRet) {
                if (bNetRet) {
                    try {
                        // get throws JSONException when items is missing, and the catch below
                        // absorbs it, leaving the list unchanged; an empty array adds nothing.
                        JSONArray itemArray = (JSONArray) rsp_json.get("items");
                        if (itemArray != null && itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                HotChannel hotChannel = new HotChannel();
                                JSONObject item = itemArray.getJSONObject(i);
                                // The channel id is kept as a string and later sent to
                                // HotAndBestNewsFragment as is.
                                hotChannel.channelId = JsonUtil.getString(item, "bid");
                                hotChannel.name = JsonUtil.getString(item, "name");
                                hotChannel.completeName = JsonUtil.getString(item, "complete_name");
                                hotChannel.imageUrl = JsonUtil.getString(item, "image");
                                hotChannels.add(hotChannel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This runs on success and on failure alike. The indicator is hidden unless the
                // articles are still pending, and the grid redraws with whatever the list holds.
                root.showLoading(--pendingLoads > 0, false);
                // Redraws the grid from the full list whether or not this response added items.
                hotChannelAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Creates both adapters before any request is sent, so the callbacks can always notify them.
     */
    private void initViews() {
        //热门频道RecycleView
        initHotChannelList();
        //article
        initArticleList();
        //每日一策&最新快讯
        initStrategyButtons();
    }

    private void initHotChannelList() {
        RecyclerView recyclerViewHot = (RecyclerView) rootView.findViewById(R.id.recyclerViewPic);
        // Two columns, so channels fill the grid row by row, two at a time.
        recyclerViewHot.setLayoutManager(new GridLayoutManager(root.getActivity(), 2));
        hotChannelAdapter = new HotChannelAdapter();
        recyclerViewHot.setAdapter(hotChannelAdapter);
    }

    private void initStrategyButtons() {
        //每日一策
        LinearLayout llDailyStrategy = (LinearLayout) rootView.findViewById(R.id.ll_dailyStrategy);
        //最新快讯
        LinearLayout llNewFlash = (LinearLayout) rootView.findViewById(R.id.ll_newsFlash);
        llDailyStrategy.setOnClickListener(this);
        llNewFlash.setOnClickListener(this);
    }

    /**
     * Requests the top articles, adds one Article per item and redraws the list.
     */
    private void loadArticles() {
        root.showLoading(true, false);
        pendingLoads++;
        String strUrl = String.format("%s/currencyMarket/News/get_article_top_10", ApiRequest.BASE_URL);
        new ApiRequest(strUrl, 0).send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return root.isAlive();
            }

            @Override
            public void onResult(Object refer, String errmsg, JSONObject rsp_json, boolean bNetRet) {
                if (bNetRet) {
                    try {
                        // A missing items field throws JSONException and is caught, so the
                        // callback still reaches the redraw and the counter decrement below.
                        JSONArray itemArray = (JSONArray) rsp_json.get("items");
                        if (itemArray != null && itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                Article article = new Article();
                                JSONObject item = itemArray.getJSONObject(i);
                                //id
                                article.articleId = JsonUtil.getInt(item, "article_id");
                                //时间
                                article.date = JsonUtil.getString(item, "hdate");
                                //标题
                                article.title = JsonUtil.getString(item, "title");
                                //来源
                                article.source = JsonUtil.getString(item, "source");
                                //阅读量
                                article.readingCount = JsonUtil.getString(item, "reading");
                                //内容
                                article.content = JsonUtil.getString(item, "content");
                                //置顶
                                article.topLabel = JsonUtil.getString(item, "top");
                                //路径
                                article.imageUrl = JsonUtil.getString(item, "image");

                                // Items keep the order of the response array, appended after any
                                // earlier entries.
                                articles.add(article);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Also reached when the request fails, so the list redraws with its current
                // contents and the indicator is cleared unless the channels are still pending.
                articleAdapter.notifyDataSetChanged();
                // Starting from 2, the first callback leaves 1 and passes true, keeping the
                // indicator; the second leaves 0 and passes false, hiding it, whichever request
                // answers first.
                root.showLoading(--pendingLoads > 0, false);
            }
        });
    }

    private void initArticleList() {
        articleList = (RecyclerView) rootView.findViewById(R.id.recyclerViewInformation);
        // Vertical scrolling is turned off in the layout manager, so the list never scrolls on its
        // own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(root.getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        articleList.setLayoutManager(linearLayoutManager);
        articleAdapter = new ArticleAdapter();
        // Keeps the list from taking focus.
        articleList.setFocusable(false);
        articleList.setAdapter(articleAdapter);
        // Adds a vertical divider between rows using the activity's context.
        articleList.addItemDecoration(new DividerItemDecoration(root.getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onClick(View v) {
        // Both shortcuts open their screen in a CommonFragmentActivity with no extras.
        switch (v.getId()) {
            case R.id.ll_dailyStrategy:
                //每日一策
                CommonFragmentActivity.startFragment(root.getActivity(), DailyStrategyFragment.class.getName());
                break;
            case R.id.ll_newsFlash:
                //最新快讯
                CommonFragmentActivity.startFragment(root.getActivity(), NewsFlashFragment.class.getName());
                break;
        }
    }

    /**
     * Holds the views of one article row, looked up once when the row is inflated.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView topView;
        private TextView titleView;
        private TextView sourceView;
        private TextView readingView;
        private ImageView picView;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            topView = (TextView) itemView.findViewById(R.id.tv_top);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            sourceView = (TextView) itemView.findViewById(R.id.tv_source);
            readingView = (TextView) itemView.findViewById(R.id.tv_reading);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }

    /**
     * Raw adapter type, so holders come in as RecyclerView.ViewHolder and are cast on bind.
     */
    class ArticleAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because every holder this adapter receives was made by inflateHolder.
            bindHolder((ArticleViewHolder) holder, position);
        }

        /**
         * The second argument is the view type from onCreateViewHolder, not a position.
         */
        public ArticleViewHolder inflateHolder(ViewGroup parent, int pos) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_information, parent, false);

            ArticleViewHolder holder = new ArticleViewHolder(itemView);
            return holder;
        }

        /**
         * Fills one row from articles at that position; the source text is the source and the date
         * joined with no separator, and the picture goes through ImageLoader with false as its
         * third argument.
         */
        public void bindHolder(ArticleViewHolder holder, int position) {
            // Final so the click listener captures this row's article.
            final Article article = articles.get(position);
            //置顶
            holder.topView.setText(article.topLabel);
            //title
            holder.titleView.setText(article.title);
            //resource
            holder.sourceView.setText(article.source + article.date);
            //阅读量
            holder.readingView.setText(article.readingCount);
            //IMG

            ImageLoader.load(article.imageUrl, holder.picView, false);
            // A new listener is set on every bind, so a recycled row opens the article it is
            // showing now; the int article id goes to TopDetailFragment under EXTRA_ARTICLE_ID.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), TopDetailFragment.class.getName());
                    intent.putExtra(TopDetailFragment.EXTRA_ARTICLE_ID, article.articleId);
                    root.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero for a null list instead of failing, and the current size otherwise.
            return articles == null ? 0 : articles.size();
        }
    }

    class HotChannelViewHolder extends RecyclerView.ViewHolder {
        private final ImageView picView;
        private final LinearLayout backgroundLayout;
        private final TextView nameView;


        public HotChannelViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            backgroundLayout = (LinearLayout) itemView.findViewById(R.id.ll_hotBg);
            nameView = (TextView) itemView.findViewById(R.id.tv_coinName);
        }
    }

    /**
     * Same structure as ArticleAdapter, but for the channel grid.
     */
    class HotChannelAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((HotChannelViewHolder) holder, position);
        }

        public HotChannelViewHolder inflateHolder(ViewGroup parent, int pos) {
            // Inflates with the root's activity as context, while ArticleAdapter uses the parent's
            // context.
            View itemView = LayoutInflater.from(root.getActivity()).inflate
                    (R.layout.list_item_hotreading_pic, parent, false);
            HotChannelViewHolder holder = new HotChannelViewHolder(itemView);
            return holder;
        }

        /**
         * Loads the channel image with true as ImageLoader's third argument, shows the name, and
         * sets a click listener that opens the channel.
         */
        public void bindHolder(HotChannelViewHolder holder, int position) {
            final HotChannel hotChannel = hotChannels.get(position);
            ImageLoader.load(hotChannel.imageUrl, holder.picView, true);
            holder.nameView.setText(hotChannel.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), HotAndBestNewsFragment.class.getName());
                    // Both the channel id and its image URL travel as extras to
                    // HotAndBestNewsFragment.
                    intent.putExtra(HotAndBestNewsFragment.BID_EXTRA_KEY, hotChannel.channelId);
                    intent.putExtra(HotAndBestNewsFragment.PIC_EXTRA_KEY, hotChannel.imageUrl);
                    root.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero for a null list, otherwise the number of channels parsed so far.
            return hotChannels == null ? 0 : hotChannels.size();
        }
    }

    /**
     * Its fields are private yet set and read by the outer class, which Java allows within one
     * top-level class.
     */
    public static class Article {
        private int articleId;
        private String date;
        private String title;
        private String topLabel;//置顶
        private String source;//来源
        private String readingCount;//阅读数
        private String content;
        private String imageUrl;
        private String summary;
        private ArrayList<String> imageList;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing fragment.
     */
    class HotChannel {
        private String channelId;
        private String name;
        private String completeName;
        private String imageUrl;
    }
}
