/*
 * Builds the fragment's content in code instead of from a layout: a RecyclerView with
 * BannerAdapter, whose listener shows a toast naming the tapped position. Through AppHost that
 * toast appears in the next printed screen, so a tap can be checked from the command line.
 */
package com.telralor.game.host;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.adapter.BannerAdapter;

/**
 * The launcher's window on BannerAdapter, which no screen of the app shows: its rows in a
 * horizontal list; a tap tells the row ("open com.telralor.game.host.BannerListHost").
 */
public class BannerListHost extends FragmentRoot {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new BannerAdapter(getActivity(), position -> ToastUtil.show(getActivity(), "banner " + position)));
        return list;
    }
}
