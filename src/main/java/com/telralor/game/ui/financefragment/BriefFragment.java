/*
 * Lists the top ten articles from the get_article_top_10 endpoint in a vertical RecyclerView and
 * opens a detail screen for a tapped row. initViews builds the refresh layout, the list and the
 * adapter before loadArticles runs, because the reply handler calls adapter.notifyDataSetChanged.
 * Each successful reply clears the shared articles list and refills it from the items array, and
 * ArticleAdapter reads that same list by position when it binds rows. Both listeners registered on
 * the refresh layout call loadArticles again, so a refresh repeats the whole fetch.
 */
package com.telralor.game.ui.financefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.telralor.game.share.ImageLoader;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.infomationfragment.TopDetailFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.d.d;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快报
 */

public class BriefFragment extends FragmentRoot {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Shared between the reply handler, which replaces its contents, and the adapter, which reads
     * it; the list object itself is never reassigned.
     */
    private ArrayList<Article> articles = new ArrayList<>();
    private ArticleAdapter adapter;

    /**
     * One parsed row, filled field by field in loadArticles and read in bindArticle; it is static
     * so an instance holds no reference to the fragment.
     */
    public static class Article {
        private int articleId;
        private String topTag;
        private String title;
        private String content;
        private String source;
        private ArrayList<String> tags;
        private String date;
        private String readCount;
        private String summary;
        private String imageUrl;

    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_brief, container, false);

        initViews();
        loadArticles();
        return rootView;
    }

    private void loadArticles() {
        showLoading(true, false);
        String requestUrl = String.format("%s/currencyMarket/News/get_article_top_10", ApiRequest.BASE_URL);
        ApiRequest apiRequest = new ApiRequest(requestUrl, 0);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String error, JSONObject joResult, boolean success) {
                if (success) {
                    try {
                        // get throws JSONException when items is absent, and this happens before
                        // the clear below, so a reply without items keeps the previous list on
                        // screen.
                        JSONArray array = (JSONArray) joResult.get("items");
                        articles.clear();
                        // An empty array leaves the list cleared, so the adapter then shows no
                        // rows.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                BriefFragment.Article article = new BriefFragment.Article();
                                JSONObject obj = array.getJSONObject(i);
                                // Reply keys do not match field names: hdate becomes date, reading
                                // becomes readCount and top becomes topTag.
                                article.articleId = JsonUtil.getInt(obj, "article_id");
                                article.date = JsonUtil.getString(obj, "hdate");
                                article.title = JsonUtil.getString(obj, "title");
                                article.source = JsonUtil.getString(obj, "source");
                                article.readCount = JsonUtil.getString(obj, "reading");
                                article.content = JsonUtil.getString(obj, "content");
                                article.topTag = JsonUtil.getString(obj, "top");
                                article.imageUrl = JsonUtil.getString(obj, "image");
                                articles.add(article);
                            }
                        }

                    } catch (JSONException e) {
                        // If getJSONObject fails partway through, the articles added before that
                        // entry stay in the list and are shown.
                        e.printStackTrace();
                    }
                }
                // Runs after success, after failure and after a caught parse error alike, so the
                // list redraws from whatever articles now holds.
                adapter.notifyDataSetChanged();
                showLoading(false, false);
            }

        });
    }

    private void initViews() {
        final RefreshLayout refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.w(false);
        // Each of the two listeners passed to b calls loadArticles after its own call on the
        // layout; the first makes that call through the captured refreshLayout, the second through
        // the parameter it receives.
        refreshLayout.b(new d() {
            @Override
            public void a_(RefreshLayout refreshlayout) {
                refreshLayout.l(2000);
                loadArticles();
            }
        });
        refreshLayout.w(false);

        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(RefreshLayout refreshlayout) {
                refreshlayout.k(2000);
                loadArticles();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewInformation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ArticleAdapter();
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPageSelected(int position) {

    }

    class ArticleAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ArticleViewHolder articleViewholder = (ArticleViewHolder) holder;
            bindArticle(articleViewholder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public ArticleViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_information, parent, false);
            return new ArticleViewHolder(v);
        }

        public void bindArticle(ArticleViewHolder holder, int position) {
            final Article article = articles.get(position);
            holder.topView.setText(article.topTag);
            holder.titleView.setText(article.title);
            // Source and date are joined with no separator, so source "Daily" and date "10:30"
            // show as "Daily10:30".
            holder.sourceView.setText(article.source + article.date);
            holder.readingView.setText(article.readCount);
            ImageLoader.load(article.imageUrl, holder.picView, false);
            // The listener is set on every bind, replacing the one left from the row's previous
            // use, and it captures this position's article so a recycled view opens the right
            // detail.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a CommonFragmentActivity hosting TopDetailFragment and passes the
                    // integer article id under EXTRA_ARTICLE_ID.
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), TopDetailFragment.class.getName());
                    intent.putExtra(TopDetailFragment.EXTRA_ARTICLE_ID, article.articleId);
                    BriefFragment.this.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return articles == null ? 0 : articles.size();
        }
    }

    class ArticleViewHolder extends RecyclerView.ViewHolder {

        private TextView topView;
        private TextView titleView;
        private TextView sourceView;
        private TextView readingView;
        private ImageView picView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            // The five views are looked up once per holder, so binding does no findViewById.
            topView = ((TextView) itemView.findViewById(R.id.tv_top));
            titleView = ((TextView) itemView.findViewById(R.id.tv_title));
            sourceView = ((TextView) itemView.findViewById(R.id.tv_source));
            readingView = ((TextView) itemView.findViewById(R.id.tv_reading));
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
