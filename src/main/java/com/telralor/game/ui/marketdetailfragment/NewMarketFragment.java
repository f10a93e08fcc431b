package com.telralor.game.ui.marketdetailfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;

/**
 * Shows only the fragment_new_market layout. onPageSelected does nothing, so any refresh request sent
 * to this fragment has no effect.
 */
public class NewMarketFragment extends FragmentRoot {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_new_market , container, false);
        return parentView;
    }

    @Override
    public void onPageSelected(int position) {

    }
}
