/*
 * Builds the about-us screen in three steps: it inflates the content view, sets up the title bar
 * and starts the text request. The reply callback fills the text view and clears the loading
 * indicator.
 */
package com.telralor.game.ui.minefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.HttpCallback;

/**
 * Shows the about-us text, fetched as plain text from BASE_URL, under a title bar.
 */
public class MyAboutUSFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ){
        rootView = inflater.inflate(R.layout.fragment_my_about_u, container, false);
        setupToolbar();

        loadContent();

        return rootView;
    }

    @Override
    public void onPageSelected(int id) {

    }

    private void loadContent() {
        showLoading(true, false);

        // Looked up before sending and captured as final, so the callback writes into this view.
        final TextView content = (TextView) rootView.findViewById(R.id.tv_usContent);
        String urlStr;
        ApiRequest apiReq;
        String url = "%s/coin/json/v101/txt/about_us.txt";
        urlStr = String.format(url, ApiRequest.BASE_URL);
        apiReq = new ApiRequest(urlStr, 0);
        apiReq.send(new HttpCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object requestTag, String rlt, boolean success) {
                // An empty successful body leaves the view's current text untouched; on failure,
                // rlt itself becomes the toast text.
                if (success) {

                    if (!rlt.equals("")) {
                        content.setText(rlt);
                    }
                } else {
                    ToastUtil.show(getActivity(), rlt);
                }
                // Reached on both paths, so the loading indicator does not stay up after a reply.
                showLoading(false, false);
            }
        });
    }

    private void setupToolbar() {
        // The title reads "关于我们" (about us), and the right-hand button is hidden.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("关于我们");
        titleBar.show();
        titleBar.setRightButtonVisible(false);
    }


}
