/*
 * Shows one article, a strategy guide when flag is 100 and otherwise a news item, in a WebView
 * with back, comment, collect and share actions. onCreateContentView reads the article id and flag
 * from the hosting activity's intent, then sets the title bar, binds views and configures the
 * WebView before requesting the article, checking its collection state and marking it read. The
 * article response fills the read count and loads HTML built from title, date and content.
 * Collect, comment and share need a login and otherwise show a login prompt; the message entry
 * opens the comment list directly. A collect tap updates the UI and collected at once and sends an
 * add or delete request whose result is not read.
 */
package com.telralor.game.ui.infomationfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.telralor.game.ui.marketfragment.CommentListFragment;
import com.telralor.game.account.UserManager;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

/**
 * 头条页   -   详情
 */
public class TopDetailFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Intent extra key for the article id; when it is missing the id is 0.
     */
    public static String EXTRA_ARTICLE_ID = "TopDetailFragment_Key";
    /**
     * Intent extra key for the flag; it defaults to 1, so a missing extra means news.
     */
    public static String EXTRA_FLAG = "TopDetailFragment_Flag_Key";

    private int articleId;

    private int flag;  //100 是攻略，其他是资讯

    private View rootView;
    private WebView webView;
    private ImageView collectIcon;
    private TextView collectText;
    private TextView readCount;
    /**
     * Current collect state: set to true by loadCollected when the article is already collected,
     * and flipped on every collect tap, where it decides between addCollect and cancelCollect.
     */
    private boolean collected;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_top_detail, container, false);

        // Read from the activity's intent rather than the fragment arguments, so the hosting
        // activity must be started with these extras.
        articleId = getActivity().getIntent().getIntExtra(EXTRA_ARTICLE_ID, 0);
        flag = getActivity().getIntent().getIntExtra(EXTRA_FLAG, 1);     //100 是攻略，其他是资讯

        // setupWebView must come before loadArticle because the response uses webView and
        // readCount; loadCollected needs collectIcon and collectText, which bindViews sets inside
        // setupWebView.
        setupTitleBar();   //设置显示title(标题)
        setupWebView();
        loadArticle();
        loadCollected();
        recordView();

        return rootView;
    }

    private void recordView() {
        // The id is sent as its decimal string.
        ArticleReadingRequester.markArticleRead("" + articleId, this);
    }

    private void setupTitleBar() {    //设置显示title(标题)
        // Both branches hide the title bar's back button; going back is handled by iv_newsBack in
        // onClick.
        TitleBar titleBar = new TitleBar(getActivity());
        if (flag == 100) {
            titleBar.setTitle("攻略详情");
            titleBar.show();
            titleBar.setBackVisible(false);
        } else {
            titleBar.setTitle("资讯详情");
            titleBar.show();
            titleBar.setBackVisible(false);
        }


    }

    /**
     * Shares fixed text, ImageShareConfig.SHARE_URL and the app drawable; nothing about the
     * current article is included. Each outcome except start shows a toast.
     */
    private void showShareDialog() {   //分享弹框
        String content = "星帆";
        String title = "虚拟货币平台...";
        String url = ImageShareConfig.SHARE_URL;

        ShareHelper2.share(getActivity(),
                content, title, url,
                ShareHelper2.ShareImageSource.fromResource(R.drawable.coin_market_log1),
                new UMShareListener() {
                    /**
                     * 分享开始的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onStart(SHARE_MEDIA platform) {

                    }

                    /**
                     * 分享成功的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        ToastUtil.show(getActivity(), "分享成功");
                    }

                    /**
                     * 分享失败的回调
                     * @param platform 平台类型
                     * @param t 错误原因
                     */
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        ToastUtil.show(getActivity(), "分享失败！");
                    }

                    /**
                     * 分享取消的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        ToastUtil.show(getActivity(), "分享取消！");
                    }
                });
    }

    private void showLoginPrompt() {
        // Confirming opens the login screen through CommonFragmentActivity; cancelling only
        // dismisses the dialog.
        new LoginPromptDialog(getActivity(), "您还没有登录哦！请登录~", new LoginPromptDialog.LoginPromptListener() {
            @Override
            public void onConfirm() {
                CommonFragmentActivity.startFragment(getActivity(), NewLoginFragment.class.getName());
            }

            @Override
            public void onCancel() {
            }
        }).show(rootView);
    }

    /**
     * bindViews runs first so the view fields exist before the article response can arrive. The
     * loading indicator started here is hidden in onProgressChanged, or when the load fails.
     */
    private void setupWebView() {
        bindViews();

        webView = (WebView) rootView.findViewById(R.id.webViewHotDetail);
        showLoading(true, false);
        // Returning false lets the WebView load tapped links itself instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

        });
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);    //支持js
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        // Uses cached resources whenever they exist, even if expired, and goes to the network only
        // when there is no cache entry.
        s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        s.setSupportZoom(true);   //支持缩放
        // A wide viewport makes the WebView honour the viewport meta tag written by buildHtml.
        s.setUseWideViewPort(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局

        s.setDisplayZoomControls(true);   //显示缩放按键
        s.setDefaultFontSize(16);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides loading only at full progress; when the article request fails, loadArticle
                // hides it instead, because the WebView never starts loading.
                if (newProgress == 100) {
                    showLoading(false, false);
                }
            }

        });

    }

    private void bindViews() {     //绑定view
        LinearLayout llCollect = (LinearLayout) rootView.findViewById(R.id.ll_collect);
        LinearLayout llMessage = (LinearLayout) rootView.findViewById(R.id.ll_message);

        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.ll_share);

        // All three layouts, plus the back icon and comment box below, are dispatched by view id
        // in onClick.
        llCollect.setOnClickListener(this);
        llMessage.setOnClickListener(this);
        llShare.setOnClickListener(this);

        ImageView ivBack = (ImageView) rootView.findViewById(R.id.iv_newsBack);
        ImageView ivMessage = (ImageView) rootView.findViewById(R.id.iv_newsMessage);
        collectIcon = (ImageView) rootView.findViewById(R.id.iv_newsCollect);  //收藏按钮图标
        ImageView ivShare = (ImageView) rootView.findViewById(R.id.iv_newsShare);
        EditText etComment = (EditText) rootView.findViewById(R.id.et_newsComment);   //评论输入框

        ivBack.setOnClickListener(this);
        // A tap on the comment box is handled in onClick, where it opens the comment list or the
        // login prompt.
        etComment.setOnClickListener(this);

        collectText = (TextView) rootView.findViewById(R.id.tv_noCollect);    //收藏字体
        // Filled with the "reading" value from the article response.
        readCount = (TextView) rootView.findViewById(R.id.tv_readNum);
    }

    private void loadArticle() {
        String url;
        // Both endpoints take the same article_id parameter; only the path differs by flag.
        if (flag == 100) {
            url = String.format("%s/currencyMarket/News/get_strategy_info", ApiRequest.BASE_URL);   //攻略
        } else {
            url = String.format("%s/currencyMarket/News/get_article_info", ApiRequest.BASE_URL);     //资讯
        }

        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("article_id", "" + articleId);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return TopDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject response, boolean success) {
                if (success) {
                    String content = JsonUtil.getString(response, "content");
                    String title = JsonUtil.getString(response, "title");
                    String hDate = JsonUtil.getString(response, "hdate");
                    String reading = JsonUtil.getString(response, "reading");
                    String commentNo = JsonUtil.getString(response, "comment_no");

                    readCount.setText(reading);
                    // The page is loaded as data with no base URL; loading is hidden later by
                    // onProgressChanged.
                    webView.loadDataWithBaseURL(null, buildHtml(content, title, hDate), "text/html", "UTF-8", null);
                } else {
                    showLoading(false, false);
                }
            }

        });
    }

    @Override
    public void onPageSelected(int pageIndex) {

    }

    private String buildHtml(String content, String title, String hDate) {    //拼接 webView 加载的html代码
        // The viewport meta fixes the scale at 1.0 and turns off user scaling, and the img rule
        // shrinks wide images to the screen width.
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"><style>img{max-width:100%;width:auto;height:auto;}</style></head><body>" +
                "<div style='font-weight:600;font-size:18px;' >" + TextUtils.htmlEncode(String.valueOf(title)) + "</div>" +
                "<div>" + TextUtils.htmlEncode(String.valueOf(hDate)) + "</div>" +
                "" + content + "" +
                "</body></html>";

        return html;
    }

    @Override
    public void onClick(View v) {   //收藏   留言    分享
        switch (v.getId()) {
            case R.id.iv_newsBack:   //退出
                getActivity().finish();
                break;

            // Needs a login: logged in, the comment list opens for this article id; otherwise the
            // login prompt appears.
            case R.id.et_newsComment:   //评论，需要登录
                if (UserManager.getInstance().isLoggedIn()) {
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), CommentListFragment.class.getName());
                    intent.putExtra(CommentListFragment.extraKey, ("" + articleId));
                    startActivity(intent);
                } else {
                    showLoginPrompt();
                }
                break;

            case R.id.ll_message:    //留言   跳转到留言CommentListFragment页面
                // Unlike the comment box, this opens the comment list without checking the login.
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), CommentListFragment.class.getName());
                intent.putExtra(CommentListFragment.extraKey, ("" + articleId));
                startActivity(intent);
                break;

            case R.id.ll_collect:  //收藏
                if (UserManager.getInstance().isLoggedIn()) {
                    // collected starts from the user's collection (loadCollected). The icon, text
                    // and flag flip immediately, without waiting for the request.
                    if (!collected) {
                        collectIcon.setImageResource(R.drawable.market_news_collect_fous);
                        ToastUtil.show(getActivity(), "已收藏");

                        collectText.setText("已收藏");    //收藏字体
                        collectText.setTextColor(0xFFFB6165);

                        collected = true;
                        addCollect();   //添加收藏

                    } else {
                        collectIcon.setImageResource(R.drawable.market_news_collect_normal);
                        ToastUtil.show(getActivity(), "取消收藏");

                        collectText.setText("收藏");
                        collectText.setTextColor(Color.BLACK);

                        collected = false;
                        cancelCollect();   //取消收藏
                    }
                } else {
                    showLoginPrompt();
                }
                break;

            case R.id.ll_share:
                // Sharing needs a login; without one the login prompt appears instead.
                if (UserManager.getInstance().isLoggedIn()) {
                    showShareDialog();      //分享弹框
                } else {
                    showLoginPrompt();
                }
                break;
        }
    }


    /** Marks the page collected when the article is in the user's collection. */
    private void loadCollected() {
        // The callback applies the same collected look that a collect tap in onClick sets, so both
        // states appear the same.
        ArticleReadingRequester.loadCollected("" + articleId, this, new Runnable() {
            @Override
            public void run() {
                collectIcon.setImageResource(R.drawable.market_news_collect_fous);
                collectText.setText("已收藏");
                collectText.setTextColor(0xFFFB6165);
                collected = true;
            }
        });
    }

    private void cancelCollect() {  //请求取消收藏接口   传入文章ID
        String url = String.format("%s/currencyMarket/News/del_article_enshrine", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("article_id", "" + articleId);
        // The response is not inspected; onClick has already changed the icon, text and collected
        // before this request is sent.
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return TopDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject response, boolean success) {

            }

        });
    }

    private void addCollect() {  //请求添加收藏接口   传入文章ID
        String url = String.format("%s/currencyMarket/News/add_article_enshrine", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("article_id", "" + articleId);
        // As in cancelCollect, the result is ignored and the UI was already switched to collected
        // in onClick.
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return TopDetailFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject response, boolean success) {

            }

        });

    }

}
