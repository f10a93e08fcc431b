/*
 * Shows one market news article whose id comes from the hosting activity's Intent. The article's
 * text is fetched and wrapped in a small HTML page for a WebView. Collection state is loaded at
 * start, and each tap toggles it locally before sending an add or delete request. Commenting,
 * collecting and sharing require a logged-in user, otherwise a login prompt appears. Opening the
 * comment list does not require login. Opening the page also records the article as read.
 */
package com.telralor.game.ui.marketfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.ShareHelper2;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.ui.article.ArticleReadingRequester;
import com.telralor.game.ui.component.LoginPromptDialog;
import com.telralor.game.ui.imageshare.ImageShareConfig;
import com.telralor.game.account.UserManager;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public class MarketNewsDetailFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * These are Intent extra keys: the article id as a String, and an int that controls whether
     * the collect button shows.
     */
    public static String ARTICLE_ID_KEY = "MarketNewsDetailFragment_Key";
    public static String COLLECT_STATUS_KEY = "MarketNewsDetailFragment_Collect_Key";

    private View rootView;
    private ImageView collectIcon;
    private String articleId;
    /**
     * Defaults to 1 when the extra is absent.
     */
    private int collectStatus;

    private TextView collectText, readCountText,infoTitleText; //收藏,阅读数,标题
    private WebView webView;
    private boolean collected;//是否已收藏

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_news_detail, container, false);

        articleId = getActivity().getIntent().getStringExtra(ARTICLE_ID_KEY);
        collectStatus = getActivity().getIntent().getIntExtra(COLLECT_STATUS_KEY, 1);

        // initViews must run before the requests below, because their callbacks write to
        // readCountText, webView, collectIcon and collectText.
        initToolbar();
        initViews();
        loadArticle();
        loadCollected();
        recordRead();

        return rootView;
    }

    /**
     * 记录阅读文章
     */
    private void recordRead() {
        // Passes the article id and this fragment on. The request itself is made by
        // ArticleReadingRequester.
        ArticleReadingRequester.markArticleRead(articleId, this);
    }

    /**
     * 请求文章内容
     */
    private void loadArticle() {
        // On success, this sets the reading count and loads the built page into the WebView.
        String sUrl = String.format("%s/currencyMarket/News/get_article_info", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(sUrl, 0);
        request.addParam("article_id", articleId);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketNewsDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String errcode, JSONObject jsonObject, boolean bSuccess) {
                // 获取文章内容
                if (bSuccess) {
                    String content = JsonUtil.getString(jsonObject, "content");
                    String reading = JsonUtil.getString(jsonObject, "reading");
                    String title = JsonUtil.getString(jsonObject, "title");
                    String hdate = JsonUtil.getString(jsonObject, "hdate");
                    String commentNum = JsonUtil.getString(jsonObject, "comment_no");
                    // The reading count is shown exactly as the server sent it.
                    readCountText.setText(reading);

                    String data = buildHtml(content, title, hdate);
                    // A null base URL means relative links in the content have no page address to
                    // resolve against.
                    webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
                } else {
                    // On success, the indicator stays until the WebView reports progress 100.
                    showLoading(false, false);
                }
            }
        });
    }

    /**
     * 从html模板构建网页
     *
     * @param content 主体内容
     * @param title 标题
     * @param hdate 时间
     * @return 生成的网页内容
     */
    private String buildHtml(String content, String title, String hdate) {
        // Builds the page. A viewport meta tag fixes the scale to the device width, images are
        // capped at 100% of the page width, then come a bold 18px title, the date, and the content
        // markup.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0," +
                " minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"><style>img{max-width:100%;" +
                "width:auto;height:auto;}</style>" +
                "</head><body><div style='font-weight:600;font-size:18px;' >" + htmlText(title) + "</div>" +
                "<div>" + htmlText(hdate) + "</div>" +
                content + "</body></html>";
    }

    private static String htmlText(String text) {
        // null becomes "". Otherwise & < > " ' become entities; for example, "A<B" becomes
        // "A&lt;B".
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /**
     * 初始化页面控件，事件
     */
    private void initViews() {
        LinearLayout llCollect = (LinearLayout) rootView.findViewById(R.id.ll_collect);
        LinearLayout llMsg = (LinearLayout) rootView.findViewById(R.id.ll_message);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.ll_share);
        llCollect.setOnClickListener(this);
        llMsg.setOnClickListener(this);
        llShare.setOnClickListener(this);

        ImageView ivBack = (ImageView) rootView.findViewById(R.id.iv_newsBack);
        ImageView ivMsg = (ImageView) rootView.findViewById(R.id.iv_newsMessage);
        collectIcon = (ImageView) rootView.findViewById(R.id.iv_newsCollect);
        ImageView ivShare = (ImageView) rootView.findViewById(R.id.iv_newsShare);
        EditText etComment = (EditText) rootView.findViewById(R.id.et_newsComment);

        ivBack.setOnClickListener(this);
        etComment.setOnClickListener(this);


        collectText = (TextView) rootView.findViewById(R.id.tv_noCollect);//收藏标签
        readCountText = (TextView) rootView.findViewById(R.id.tv_readNum);//阅读数
        infoTitleText = (TextView) rootView.findViewById(R.id.tv_InfomationDetail);//资讯主题



        //是否显示收藏的控制
        if (collectStatus == 500) {
            // Only an extra of exactly 500 hides the collect button. A missing extra reads as 1,
            // so the button shows.
            llCollect.setVisibility(View.GONE);
        } else {
            llCollect.setVisibility(View.VISIBLE);
        }

        // The WebView is found and configured here, before loadArticle fills it.
        initWebView();
    }

    private void initWebView() {
        // The loading indicator is hidden when onProgressChanged reports 100, or when the load fails.
        showLoading(true, false);
        webView = (WebView) rootView.findViewById(R.id.webViewInfomationDetail);
        // Returning false lets this WebView open tapped links itself instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                return false;
            }
        });
        WebSettings webSettings = webView.getSettings();

        // JavaScript is on, and scripts may also open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Cached resources are used even when stale, and the network is used only if there is no
        // cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        // SINGLE_COLUMN lays text out to fit the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setDisplayZoomControls(true);
        // This 15px size applies only to text that has no font size of its own. The title div sets
        // 18px.
        webSettings.setDefaultFontSize(15);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (newProgress == 100) {
                    //去除进度框
                    showLoading(false, false);
                }
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        // Unlike the news list page, this page shows the shared title bar with a back button and a
        // fixed title.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("新闻详情");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_newsBack:
                getActivity().finish();
                break;
            case R.id.et_newsComment:
                //评论
                boolean isloged = UserManager.getInstance().isLoggedIn();
                if (isloged) {
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), CommentListFragment.class.getName());
                    intent.putExtra(CommentListFragment.extraKey, articleId);
                    startActivity(intent);
                } else {
                    showLoginPrompt();
                }
                break;
            case R.id.ll_message:
                //评论列表
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), CommentListFragment.class.getName());
                intent.putExtra(CommentListFragment.extraKey, articleId);
                startActivity(intent);
                break;
            case R.id.ll_collect:
                //收藏
                boolean isLogin = UserManager.getInstance().isLoggedIn();
                if (isLogin) {
                    // collected starts from the user's collection (loadCollected) and lives only here.
                    // Each tap flips the icon, text and flag first, then sends the add or delete
                    // request. Both request callbacks are empty.
                    if (!collected) {
                        collectIcon.setImageResource(R.drawable.market_news_collect_fous);
                        ToastUtil.show(getActivity(), "已收藏");
                        collectText.setText("已收藏");
                        collectText.setTextColor(0xFFFB6165);
                        collected = true;
                        addCollect();
                    } else {
                        collectIcon.setImageResource(R.drawable.market_news_collect_normal);
                        ToastUtil.show(getActivity(), "取消收藏");
                        collectText.setText("收藏");
                        collectText.setTextColor(0xFF000000);
                        collected = false;
                        cancelCollect();
                    }
                } else {
                    showLoginPrompt();
                }
                break;

            case R.id.ll_share:
                //分享
                boolean isloged1 = UserManager.getInstance().isLoggedIn();
                // Sharing requires login. shareArticle itself does not check.
                if (isloged1) {
                    shareArticle();
                } else {
                    showLoginPrompt();
                }
                break;
        }
    }

    /**
     * 无登录时的提示登录对话框
     */
    private void showLoginPrompt() {
        // Confirm opens NewLoginFragment through CommonFragmentActivity, and cancel has no action
        // here. The dialog is shown anchored to rootView.
        LoginPromptDialog dlg = new LoginPromptDialog(getActivity(), "您还没有登录哦！请登录~",
                new LoginPromptDialog.LoginPromptListener() {
                    @Override
                    public void onConfirm() {
                        CommonFragmentActivity.startFragment(getActivity(), NewLoginFragment.class.getName());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        dlg.show(rootView);
    }


    /** Marks the page collected when the article is in the user's collection. */
    private void loadCollected() {
        // The Runnable only ever sets collected to true. Nothing in this fragment sets it false
        // except a tap, so it starts false until the Runnable runs.
        ArticleReadingRequester.loadCollected(articleId, this, new Runnable() {
            @Override
            public void run() {
                collectIcon.setImageResource(R.drawable.market_news_collect_fous);
                collectText.setText("已收藏");
                collectText.setTextColor(0xFFFB6165);
                collected = true;
            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Sends the delete request for articleId. The reply isn't read, so the screen keeps
        // whatever state the tap set.
        String sUrl = String.format("%s/currencyMarket/News/del_article_enshrine", ApiRequest.BASE_URL);
        ApiRequest requester = new ApiRequest(sUrl, 1);
        requester.addParam("article_id", articleId);
        requester.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketNewsDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String errcode, JSONObject jsonObject, boolean bSuccess) {
            }
        });
    }

    /**
     * 添加收藏
     */
    private void addCollect() {
        // Sends the add request for articleId. As with cancelCollect, the reply isn't read.
        String sUrl = String.format("%s/currencyMarket/News/add_article_enshrine", ApiRequest.BASE_URL);
        ApiRequest requester = new ApiRequest(sUrl, 1);
        requester.addParam("article_id", articleId);
        requester.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketNewsDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String errcode, JSONObject jsonObject, boolean bSuccess) {
            }
        });
    }

    /**
     * Shares a fixed title, text, ImageShareConfig.SHARE_URL and the app logo image. The current
     * article id is not passed.
     */
    private void shareArticle() {
        //分享文章
        ShareHelper2.share(getActivity(), "币鱼", "虚拟货币平台...",
                ImageShareConfig.SHARE_URL,
                ShareHelper2.ShareImageSource.fromResource(R.drawable.coin_market_log1), new UMShareListener() {

                    //分享开始的回调

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    //分享成功的回调

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // The success, failure and cancel callbacks each show a toast on this
                        // fragment's activity. onStart does nothing.
                        ToastUtil.show(MarketNewsDetailFragment.this.getActivity(), "分享成功");
                    }

                    //分享失败的回调

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        ToastUtil.show(MarketNewsDetailFragment.this.getActivity(), "分享失败！");

                    }

                    //分享取消的回调

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        ToastUtil.show(MarketNewsDetailFragment.this.getActivity(), "分享取消！");

                    }
                });
    }
}
