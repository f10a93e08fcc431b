/*
 * Inflates the fragment_wealth layout through FragmentRoot's onCreateContentView and keeps it in
 * rootView. It sends no request, and its page-selected hook does nothing.
 */
package com.telralor.game.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;

public class WealthFragment extends FragmentRoot {
    private  View rootView;
    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wealth,container,false);
        return rootView;
    }

    @Override
    public void onPageSelected(int position) {

    }
}
