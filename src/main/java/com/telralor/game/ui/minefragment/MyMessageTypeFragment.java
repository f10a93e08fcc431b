/*
 * Shows a fixed message-type screen: it only inflates its layout and keeps the root view, loading
 * no data.
 */
package com.telralor.game.ui.minefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;

/**
 * 消息类型界面
 */
public class MyMessageTypeFragment extends FragmentRoot {
    private View rootView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_message_type, container, false);
        return rootView;
    }

    /**
     * Page selection needs no work on this screen.
     */
    @Override
    public void onPageSelected(int position) {

    }
}
