package com.telralor.game.ui.dealorganizationdetailfragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.Waiter;

import org.junit.Test;

public class ExchangePagesTest extends AppTestCase {

    @Test
    public void allPricesOfACoinRefreshAndLoadMoreWithoutRepeats() {
        Intent extras = new Intent().putExtra(AllMarketDetailFragment.EXTRA_BID, "ETH");
        AllMarketDetailFragment page = open(AllMarketDetailFragment.class, extras);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.mRVAllPrice);
        assertEquals("ETH所有价格", page.getActivity().getTitle().toString());
        assertEquals(7, list.getAdapter().getItemCount());
        SmartRefreshLayout refresh = (SmartRefreshLayout) page.getView().findViewById(R.id.refreshLayout);
        refresh.pullDown();
        Waiter.settle();
        refresh.pullUp();
        Waiter.settle();
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("币安,ETH|USDT", ((TextView) list.getChildAt(0).findViewById(R.id.tv_dealCoinName)).getText().toString());
    }
}
