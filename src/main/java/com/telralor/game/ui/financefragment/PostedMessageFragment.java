/*
 * Shows a posting screen with cancel and confirm buttons under a title bar with an empty title.
 * Both buttons send their clicks to this fragment's onClick, which picks the action by view id.
 */
package com.telralor.game.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;

public class PostedMessageFragment extends FragmentRoot implements View.OnClickListener {
    private View rootView;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_posted_message, container, false);

        showTitleBar();
        initViews();
        return rootView;
    }

    private void showTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.show();

    }

    private void initViews() {
        TextView cancelPosted = (TextView) rootView.findViewById(R.id.tv_cancelPosted);
        TextView confirmPosted = (TextView) rootView.findViewById(R.id.tv_confirmPosted);

        // The fragment itself listens to both buttons, so onClick must tell them apart by id.
        cancelPosted.setOnClickListener(this);
        confirmPosted.setOnClickListener(this);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onClick(View v) {
        // Cancel finishes the host activity, which closes the whole screen rather than only this
        // fragment; confirm shows a fixed toast text; any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_cancelPosted:
                getActivity().finish();
                break;
            case R.id.tv_confirmPosted:
                ToastUtil.show(getActivity(), "4545");
                break;
        }

    }
}
