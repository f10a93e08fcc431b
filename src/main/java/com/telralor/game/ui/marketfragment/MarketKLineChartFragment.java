/*
 * Inflates fragment_market_kline_chart and returns it. initChart and initViews have empty bodies,
 * so the page is the layout exactly as inflated. onPageSelected does nothing either.
 */
package com.telralor.game.ui.marketfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;

public class MarketKLineChartFragment extends FragmentRoot {

    private View rootView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_kline_chart, container, false);

        initChart();
        initViews();

        return rootView;
    }

    private void initViews() {
    }

    private void initChart() {
    }

    @Override
    public void onPageSelected(int position) {

    }
}
