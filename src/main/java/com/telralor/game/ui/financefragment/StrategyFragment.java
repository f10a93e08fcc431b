/*
 * Inflates the fragment_strategy layout as a plain support Fragment, overriding onCreateView
 * directly rather than going through FragmentRoot's onCreateContentView as the other fragments
 * here do.
 */
package com.telralor.game.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;

public class StrategyFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_strategy, container, false);
    }
}
