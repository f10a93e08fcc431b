package com.telralor.game.ui.simulation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.NewLoginFragment;

/**
 * Shows a confirm page for a user who is not logged in. Cancel finishes the host activity, and
 * confirm opens NewLoginFragment through CommonFragmentActivity. Both buttons share this fragment
 * as their click listener, and onClick tells them apart by view id.
 */
public class SimulationIsLoginFragment extends FragmentRoot implements View.OnClickListener {
    //定义根节点
    private View rootView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载模拟未登录状态的布局
        rootView = inflater.inflate(R.layout.fragment_simulation_is_login, container, false);

        //导航条
        initTitleBar();

        //按钮绑定
        bindButtons();

        return rootView;
    }

    //导航条
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        // The back button is hidden, so the page is left only through its two buttons.
        titleBar.setBackVisible(false);
        titleBar.setRightButtonVisible(false);
    }

    //确定按钮和取消按钮
    private void bindButtons() {
        Button btnCancel = (Button) rootView.findViewById(R.id.confirm_cancel);
        Button btnOk = (Button) rootView.findViewById(R.id.confirm_ok);

        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onPageSelected(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_cancel:  //取消按钮
                // Cancel finishes the whole host activity, not just this page.
                getActivity().finish();
                break;
            case R.id.confirm_ok:    //确定按钮
                // Confirm starts the login page but does not finish this activity.
                CommonFragmentActivity.startFragment(getActivity(), NewLoginFragment.class.getName());
                break;
            default:
                break;
        }
    }
}
