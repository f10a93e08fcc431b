/*
 * Shows one coin's detail page, chosen by bid, in one of three modes: coin intro, chat or news.
 * setTrendType, setCoinType and setInfoType pick the mode before the view is created. Creating the
 * view sends three requests (coin info, articles, comments) and builds a DetailAdapter over the
 * same three lists, so each reply fills its list in place and calls notifyDataSetChanged. In chat
 * mode the comment box is shown; sending posts the text and then reloads the comments. Each
 * callback's isValid returns isAlive(), which ties every reply to the fragment's lifetime.
 */
package com.telralor.game.ui.marketdetailfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.adapter.DetailAdapter;
import com.telralor.game.ui.marketfragment.MarketNewsDetailFragment;
import com.telralor.game.ui.model.CommentItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTabFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * TYPE_PRIMARY is compared only with trendType, TYPE_CHAT only with coinType and TYPE_NEWS
     * only with infoType, in both setupViews and showTitleBar.
     */
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_NEWS = 2;
    public static final int TYPE_CHAT = 3;

    private View rootView;
    /**
     * The adapter receives these three list objects. Callbacks must add to or clear them, never
     * replace them, or the adapter would keep showing the old lists.
     */
    private ArrayList<CommentItem> comments = new ArrayList<>();
    private ArrayList<CoinInfo> coinInfos = new ArrayList<>();
    private ArrayList<Article> articles = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Sent as "bid" or "relevance_id" in every request and built into the title, so it must be set
     * before the view is created.
     */
    private String bid;
    private ImageView trendTab, informationTab, coinTab, briefTab;
    /**
     * All three start at 0, which matches no TYPE constant. With none of them set, no mode branch
     * in setupViews runs.
     */
    private int infoType;
    private int coinType;
    private int trendType;
    private DetailAdapter adapter;
    private LinearLayout warmPromptLayout, inputCommentLayout;
    private EditText commentEdit;
    /**
     * Page size for the first comment load and for the reload after posting; refreshComments
     * passes its own literal 20 instead.
     */
    private int commentLimit = 20;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three loads read bid at call time. Their callbacks use adapter, recyclerView and
        // warmPromptLayout, which setupViews assigns right after.
        rootView = inflater.inflate(R.layout.fragment_news_tab, container, false);
        loadCoinInfo();
        loadArticles();
        loadComments(commentLimit);
        setupViews();
        showTitleBar();
        return rootView;
    }

    /**
     * Does nothing; comments are reloaded from outside through refreshComments instead.
     */
    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Builds the title from the mode, checked in the same order as setupViews. For example, bid
     * "BTC" in chat mode gives "聊BTC币". If no mode matches, the bar is still shown, just without a
     * title set here.
     */
    private void showTitleBar() {

        TitleBar titleBar = new TitleBar(getActivity());
        if (trendType == TYPE_PRIMARY) {
            titleBar.setTitle(bid + "百科");
        }else if (coinType == TYPE_CHAT) {
            titleBar.setTitle("聊" + bid + "币");
        } else if (infoType == TYPE_NEWS) {
            titleBar.setTitle(bid + "新闻");
        }
        titleBar.show();
        titleBar.setRightButtonVisible(false);

    }

    private void loadArticles() {

        // The request URL is BASE_URL with the endpoint path appended.
        String strUrl = String.format("%s%s", ApiRequest.BASE_URL, "/currencyMarket/News/get_article_by_bid");

        ApiRequest apiRequest = new ApiRequest(strUrl , 0);
        apiRequest.addParam("bid" , bid);
        // Always asks for the first page, from 0, sorted by createdate; nothing here asks for
        // later pages.
        apiRequest.addParam("start" , "0");
        apiRequest.addParam("sort" , "createdate");
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return NewsTabFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject retData, boolean bJsonResult) {
                // A failed reply adds nothing, but the adapter is still notified and the loading
                // state is still turned off.
                if (bJsonResult) {
                    try {
                        // org.json's get throws JSONException when "items" is absent. It is caught
                        // below, so the list stays as it was.
                        JSONArray items = (JSONArray) retData.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i=0; i < items.length(); i++) {
                                Article article = new Article();
                                JSONObject jsonObject = items.getJSONObject(i);
                                article.articleId = JsonUtil.getString(jsonObject, "article_id");
                                article.title = JsonUtil.getString(jsonObject, "title");
                                article.source = JsonUtil.getString(jsonObject, "source");
                                article.hdate = JsonUtil.getString(jsonObject, "hdate");
                                article.reading = JsonUtil.getString(jsonObject, "reading");
                                article.bannerJson = JsonUtil.getString(jsonObject, "bannerJson");
                                article.image = JsonUtil.getString(jsonObject, "image");
                                // Articles are only appended and never cleared, which is safe here
                                // because onCreateContentView is the only caller.
                                articles.add(article);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                adapter.notifyDataSetChanged();
                showLoading(false, false);
            }
        });
    }

    private void loadCoinInfo() {

        // Only loadCoinInfo and loadComments turn loading on, but all three callbacks turn it off.
        // The indicator is therefore hidden after whichever reply is handled first.
        showLoading(true, false);

        String strUrl = String.format("%s%s", ApiRequest.BASE_URL, "/currencyMarket/market/get_coin_market_info");

        ApiRequest apiRequest = new ApiRequest(strUrl , 0);
        apiRequest.addParam("bid", bid);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return NewsTabFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject retData, boolean bJsonResult) {
                if (bJsonResult) {
                    // The coin data sits under the key "0" of the reply object, so each call adds
                    // at most one CoinInfo.
                    JSONObject coinJson = retData.optJSONObject("0");
                    if (coinJson != null) {
                        CoinInfo coinInfo = new CoinInfo();
                        coinInfo.bid = JsonUtil.getString(coinJson, "bid");
                        coinInfo.name = JsonUtil.getString(coinJson, "name");
                        coinInfo.completeName = JsonUtil.getString(coinJson, "complete_name");
                        coinInfo.intro = JsonUtil.getString(coinJson, "intro");
                        coinInfo.officialWebsite = JsonUtil.getString(coinJson, "official_website");
                        coinInfo.image = JsonUtil.getString(coinJson, "image");

                        coinInfos.add(coinInfo);
                    }
                }

                // Runs whether or not the reply parsed, so the list is redrawn either way.
                adapter.notifyDataSetChanged();
                showLoading(false, false);
            }
        });
    }

    private void setupViews( ) {

        warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        inputCommentLayout = (LinearLayout) rootView.findViewById(R.id.ll_inputComment);
        commentEdit = (EditText) rootView.findViewById(R.id.et_newsComment);
        // The click is handled in onClick by its view id.
        Button sendComment = (Button) rootView.findViewById(R.id.send_msg_btn);
        sendComment.setOnClickListener(this);

        // Must run before the mode branch below, which calls setSelected on all four tab views.
        findTabViews();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRVNews);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The checks run in a fixed order: trendType, then coinType, then infoType. If more than
        // one is set, the first match picks the mode. showTitleBar uses the same order with
        // TYPE_PRIMARY, TYPE_CHAT and TYPE_NEWS. Keep the two in step.
        if (trendType == TYPE_PRIMARY) {
            inputCommentLayout.setVisibility(View.GONE);
            trendTab.setSelected(false);
            informationTab.setSelected(false);
            coinTab.setSelected(false);
            briefTab.setSelected(true);
            // briefTab is highlighted for the intro mode, coinTab for chat and informationTab for
            // news; trendTab is never selected in any branch.
            adapter = new DetailAdapter(this, rootView, getActivity(), TYPE_PRIMARY, comments, coinInfos, articles, bid);
        }else if (coinType == TYPE_CHAT) {
            // Chat is the only mode that shows the comment input row.
            inputCommentLayout.setVisibility(View.VISIBLE);
            trendTab.setSelected(false);
            informationTab.setSelected(false);
            coinTab.setSelected(true);
            briefTab.setSelected(false);
            adapter = new DetailAdapter(this, rootView, getActivity(), TYPE_CHAT, comments, coinInfos, articles, bid);
        } else  if (infoType == TYPE_NEWS){
            inputCommentLayout.setVisibility(View.GONE);
            trendTab.setSelected(false);
            informationTab.setSelected(true);
            coinTab.setSelected(false);
            briefTab.setSelected(false);
            adapter = new DetailAdapter(this, rootView, getActivity(), TYPE_NEWS, comments, coinInfos, articles, bid);
            // Only news mode gets a click listener. The position indexes articles directly, so
            // adapter rows must line up one to one with that list.
            adapter.setNewsClickListener(new DetailAdapter.OnNewsClickListener() {
                @Override
                public void onNewsClick(int position) {
                    Article article = articles.get(position);

                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MarketNewsDetailFragment.class.getName());
                    // Only the article id is passed on; the detail screen gets nothing else from
                    // this list.
                    intent.putExtra(MarketNewsDetailFragment.ARTICLE_ID_KEY, article.articleId);
                    startActivity(intent);
                }
            });

        }
        recyclerView.setAdapter(adapter);

    }

    private void findTabViews() {

        trendTab = (ImageView) rootView.findViewById(R.id.TrendTab);
        informationTab = (ImageView) rootView.findViewById(R.id.InformationTab);
        coinTab = (ImageView) rootView.findViewById(R.id.CoinTab);
        briefTab = (ImageView) rootView.findViewById(R.id.BriefTab);
    }

    /**
     * Stores the coin id only. Requests made later, such as comment loads and posts, use the
     * current value.
     */
    public void setBid(String bid) {
        this.bid = bid;
    }

    /**
     * Public entry point for reloading comments from outside this class. It always uses a limit of
     * 20, whatever commentLimit holds.
     */
    public void refreshComments() {
        loadComments(20);
    }

    private void loadComments(int limit) {

        showLoading(true, false);

        String strUrl = String.format("%s%s", ApiRequest.BASE_URL, "/currencyMarket/comment/get_comment");

        ApiRequest apiRequest = new ApiRequest(strUrl , 0);
        // The limit is sent as a string and start is fixed at 0, so a reload fetches the first
        // limit comments again rather than a next page.
        apiRequest.addParam("limit", ""+limit);
        apiRequest.addParam("start", "0");
        apiRequest.addParam("relevance_id", bid);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return NewsTabFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject retData, boolean bJsonResult) {
                // The list is cleared when the reply arrives, not when the request is sent. Each
                // reload therefore replaces the comments instead of appending to them, even when
                // two reloads overlap.
                comments.clear();
                if (bJsonResult) {
                    try {
                        JSONArray items = (JSONArray) retData.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i=0; i < items.length(); i++) {
                                CommentItem comment = new CommentItem();
                                JSONObject jsonObject = items.getJSONObject(i);
                                comment.comment = JsonUtil.getString(jsonObject, "comment");
                                comment.type = JsonUtil.getString(jsonObject, "type");
                                comment.title = JsonUtil.getString(jsonObject, "title");
                                comment.relevanceId = JsonUtil.getString(jsonObject, "relevance_id");
                                comment.phone = JsonUtil.getString(jsonObject, "phone");
                                // likeno is the only comment field read as an int; all the others
                                // stay strings.
                                comment.likeNo = JsonUtil.getInt(jsonObject, "likeno");
                                comment.hotNo = JsonUtil.getString(jsonObject, "hotno");
                                comment.createDate = JsonUtil.getString(jsonObject, "createdate");
                                comment.hdate = JsonUtil.getString(jsonObject, "hdate");
                                comment.isHot = JsonUtil.getString(jsonObject, "is_hot");
                                // Each comment's own bid comes from the reply, not from this
                                // fragment's bid field.
                                comment.bid = JsonUtil.getString(jsonObject, "bid");
                                comment.pjno = JsonUtil.getString(jsonObject, "pjno");
                                comment.avatarUrl = JsonUtil.getString(jsonObject, "avatarUrl");
                                // When "replys" is absent or not an array (JSON null), replies is
                                // left unset rather than set to an empty list. Readers of
                                // comment.replies must allow for that.
                                JSONArray array = jsonObject.optJSONArray("replys");
                                if (array != null) {
                                    comment.replies = new ArrayList<>();
                                    if (array != null && array.length() > 0) {
                                        for (int j=0; j < array.length(); j++) {
                                            // Each reply element is cast straight to JSONObject.
                                            JSONObject replyJson = (JSONObject) array.get(j);
                                            CommentItem.ReplyItem replyItem = new CommentItem.ReplyItem();
                                            replyItem.content = JsonUtil.getString(replyJson, "content");
                                            replyItem.receiveName = JsonUtil.getString(replyJson, "receive_name");
                                            replyItem.pjno = JsonUtil.getString(replyJson, "pjno");
                                            replyItem.type = JsonUtil.getString(replyJson, "type");
                                            replyItem.avatarUrl = JsonUtil.getString(replyJson, "avatarUrl");
                                            replyItem.id = JsonUtil.getString(replyJson, "id");
                                            comment.replies.add(replyItem);
                                        }
                                    }
                                }
                                comments.add(comment);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only the comment count decides whether the list or the warm prompt is shown,
                // and only in the chat mode; the article and coin-info modes always show the list.
                if (comments.size() == 0 && trendType != TYPE_PRIMARY && coinType == TYPE_CHAT) {
                    recyclerView.setVisibility(View.GONE);
                    warmPromptLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    warmPromptLayout.setVisibility(View.GONE);
                }
                // The adapter is notified after the visibility switch, whether or not anything
                // parsed.
                adapter.notifyDataSetChanged();
                showLoading(false, false);

            }
        });
    }

    /**
     * These setters only store the value. The mode is read when the view is built, so calling them
     * afterwards does not change the layout or title already shown.
     */
    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public void setTrendType(int trendType) {
        this.trendType = trendType;
    }

    @Override
    public void onClick(View view) {
        // The send button is the only view that registers this listener.
        switch (view.getId()) {
            case R.id.send_msg_btn:

                // The text is trimmed first, so whitespace-only input counts as empty: it shows
                // the "请输入内容" toast and sends no request.
                String content = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(getActivity(), "请输入内容");
                } else {
                    postComment(content);
                }

                break;

        }
    }

    private void postComment(String content) {

        String strUrl = String.format("%s%s", ApiRequest.BASE_URL, "/currencyMarket/comment/write_comment");
        // The second argument is 1 here, while every load request passes 0.
        ApiRequest apiRequest = new ApiRequest(strUrl, 1);
        apiRequest.addParam("content", content);
        apiRequest.addParam("relevance_id", bid);
        apiRequest.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                return NewsTabFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String errMsg, JSONObject retData, boolean bJsonResult) {

                // After a successful post, the input is cleared and the whole comment list is
                // reloaded from the server with commentLimit, rather than the new comment being
                // added locally.
                if (bJsonResult) {
                    ToastUtil.show(getActivity(), "您已评论");
                    commentEdit.getText().clear();
                    loadComments(commentLimit);
                } else {
                    // getErrorMessage is given errMsg and the fixed string "评论失败", and whatever it
                    // returns is shown as a toast; the input text is kept.
                    String strErr = ApiRequest.getErrorMessage(null, errMsg, "评论失败");
                    ToastUtil.show(getActivity(), strErr);
                }
            }
        });
    }

    /**
     * A non-static inner class filled from the coin-info reply. Each field holds the raw string of
     * the JSON key with the matching name.
     */
    public class CoinInfo {

        public String bid;
        public String name;
        public String completeName;
        public String intro;
        public String officialWebsite;
        public String image;

    }

    /**
     * A non-static inner class filled from the article reply. loadArticles never assigns extra.
     */
    public class Article {
        public String articleId;
        public String hdate;
        public String title;
        public String source;
        public String reading;
        public String bannerJson;
        public String image;
        public String extra;
    }
}
