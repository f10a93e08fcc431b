/*
 * Fragment that inflates the fragment_banner layout as its content view and keeps that view in
 * bannerView.
 */
package com.telralor.game.ui.banner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;

public class BannerFragment extends FragmentRoot{
    private View bannerView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bannerView = inflater.inflate(R.layout.fragment_banner, container, false);
        return bannerView;
    }

    /**
     * Selecting a page changes nothing in this fragment.
     */
    @Override
    public void onPageSelected(int position) {

    }
}
