/*
 * Inflates the news-flash detail layout as this fragment's content view and keeps it in
 * contentView; nothing is loaded into it here.
 */
package com.telralor.game.ui.infomationfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;

/**
 * 快讯详情
 */

public class NewsFlashDetailFragment extends FragmentRoot {
    private View contentView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_news_flash_detail, container, false);
        return contentView;
    }

    /**
     * Selecting this page triggers no reload or refresh.
     */
    @Override
    public void onPageSelected(int pageIndex) {

    }
}
