/*
 * Shows one exchange announcement in a WebView, looked up by the article id passed in the
 * launching activity's Intent. onCreateContentView reads the id and the entry flag, sets up the
 * title bar, configures the WebView and starts the loading indicator, then requests the article.
 * buildHtml wraps the reply's title, date and body into an HTML page, which is handed to the
 * WebView. The indicator is hidden when the page reports full progress, or right away if the
 * request fails.
 */
package com.telralor.game.ui.infomationfragment;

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

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;

import org.json.JSONObject;

public class ExChangeDetailFragment extends FragmentRoot {

    /**
     * Intent extra keys; EXChangeNoticeFragment writes the article id and the flag under these
     * names.
     */
    public static String KEY_ARTICLE_ID = "ExChangeDetailFragment_Key";
    public static String KEY_FLAG = "ExChangeDetailFragment_Flag_Key";
    private View rootView;
    private int articleId;//文章id
    private WebView webView;
    private int flag;//标记进入详情页的渠道
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ex_change_detail, container, false);
        // Read from the activity's Intent, not from fragment arguments; a missing id gives 0 and a
        // missing flag gives 1.
        articleId = getActivity().getIntent().getIntExtra(KEY_ARTICLE_ID, 0);
        flag=getActivity().getIntent().getIntExtra(KEY_FLAG,1);
        setupTitleBar();
        // Must come before loadDetail, because the reply handler writes into webView and relies on
        // the loader started here.
        setupWebView();
        loadDetail();
        return rootView;
    }

    @Override
    public void onPageSelected(int position) {

    }
    private void setupTitleBar() {
        TitleBar t=new TitleBar(getActivity());
        if (flag==100){
            t.setTitle("资讯详情");
            t.showBackButton();
            t.setRightButtonVisible(false);
        }else {
            t.setTitle("资讯详情");
            t.showBackButton();
            t.setRightButtonVisible(false);
        }

    }
    private void loadDetail(){
        String url = String.format("%s/currencyMarket/News/get_exchange_notice_info", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 0);
        // An Intent without the id extra requests article 0.
        req.addParam("article_id", ""+articleId);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject jo, boolean success) {
                if (success) {
                    String content = JsonUtil.getString(jo, "content");
                    String title = JsonUtil.getString(jo, "title");
                    String date = JsonUtil.getString(jo, "hdate");
                    String reading = JsonUtil.getString(jo, "reading");
                    String commentNo = JsonUtil.getString(jo, "comment_no");

                    // 在webview中显示详情
                    String html = buildHtml(content, title, date);
                    // The loader stays visible until the WebChromeClient sees progress 100 for
                    // this page.
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } else {
                    // On failure no page is loaded, so the progress callback never reaches 100;
                    // the loader is hidden here instead.
                    showLoading(false, false);
                }
            }
        });
    }
    /**
     * Title and time are HTML-escaped, so a title like A<B shows as text, while info is inserted
     * as markup; a null title or time shows as the word null through String.valueOf.
     */
    private String buildHtml(String info, String title, String time) {
        // The viewport meta tag fixes the page to the device width without user scaling, and the
        // style rule keeps images from overflowing that width.
        String content = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"><style>img{max-width:100%;width:auto;height:auto;}</style></head><body>";
        content += "<div style='font-weight:600;font-size:18px;' >" + TextUtils.htmlEncode(String.valueOf(title)) + "</div>";
        content += "<div>" + TextUtils.htmlEncode(String.valueOf(time)) + "</div>";
        content += info + "</body></html>";
        return content;
    }
    private void setupWebView() {
        webView= (WebView) rootView.findViewById(R.id.webViewExChangeDetail);
        showLoading(true, false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return false;
            }
        });
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);    // 设置支持JavaScript
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true); // 设定支持viewport
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDisplayZoomControls(true);
        ws.setDefaultFontSize(16);

        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Intermediate progress values are ignored; only a finished load hides the
                // indicator.
                if (newProgress == 100) {
                    ExChangeDetailFragment.this.showLoading(false, false);

                }
            }
        });
    }
}
