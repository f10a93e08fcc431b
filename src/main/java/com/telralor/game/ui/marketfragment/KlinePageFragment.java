/*
 * Holds a chart page that renders only when it has both a view and a load request. startLoading
 * sets loadPending, and onCreateContentView checks it. Whichever of the two happens second calls
 * renderChart. setContainer and setSymbolAndPeriod must be called first, because renderChart hands
 * their values to a new CoinMarketController. Each call to renderChart builds a fresh controller,
 * so calling startLoading again on a created view loads the market again.
 */
package com.telralor.game.ui.marketfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;

/**
 * Page fragment for the chart of coin market.
 */
public class KlinePageFragment extends FragmentRoot {
    FragmentRoot parentFragment;
    private View rootView;

    private String symbol;
    private String period;

    private View chartContainer;

    /**
     * Once set, this flag is never cleared. A later view recreation renders the chart again.
     */
    boolean loadPending = false;

    public void setContainer(FragmentRoot parent, View chartContainer) {
        this.parentFragment = parent;
        this.chartContainer = chartContainer;
    }

    public void setSymbolAndPeriod(String s, String p) {
        this.symbol = s;
        this.period = p;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_day_kline, container, false);
        if (loadPending)
            renderChart();
        return rootView;
    }

    private void renderChart() {
        CoinMarketController controller = new CoinMarketController(parentFragment, rootView, symbol, period, chartContainer);
        controller.loadMarket();
    }

    @Override
    public void onPageSelected(int position) {

    }

    public void startLoading() {
        loadPending = true;
        // If the view isn't created yet, onCreateContentView renders the chart after inflating,
        // because loadPending is now true.
        if (rootView != null)
            // already created
            renderChart();

    }
}
