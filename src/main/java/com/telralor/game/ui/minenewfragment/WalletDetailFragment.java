/*
 * Shows one wallet entry's coin name, amount and logo. It offers a withdraw row and, only for the
 * "BIYU" entry, a buyback section. The entry must be handed in through setWalletItem before the
 * view is created, because showTitleBar and initViews both read walletItem's title. That title
 * also picks the title bar text, and both action taps show the same toast.
 */
package com.telralor.game.ui.minenewfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.share.ImageLoader;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.user.ShadowLayout;

public class WalletDetailFragment extends FragmentRoot implements View.OnClickListener{

    private MyWalletFragment.WalletItem walletItem;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_wallet_detail, null);
        }
        // showTitleBar runs before initViews, and both dereference walletItem at once.
        showTitleBar();
        initViews(rootView);
        return rootView;
    }
    private void initViews(View rootView) {
        LinearLayout showHuigouLL = (LinearLayout) rootView.findViewById(R.id.ll_show_huigou);
        ShadowLayout shadowLayoutHuiGou = (ShadowLayout) rootView.findViewById(R.id.shadow_huigou);
        TextView huigouView = (TextView)rootView.findViewById(R.id.tv_coin_huigou);
        huigouView.setOnClickListener(this);
        // Only an entry titled exactly "BIYU" shows the buyback row and its shadow; any other
        // title hides both with GONE, so they take no space.
        if(walletItem.title.equals("BIYU")){
            showHuigouLL.setVisibility(View.VISIBLE);
            shadowLayoutHuiGou.setVisibility(View.VISIBLE);
        }else{
            showHuigouLL.setVisibility(View.GONE);
            shadowLayoutHuiGou.setVisibility(View.GONE);
        }
        LinearLayout tibiLL = (LinearLayout) rootView.findViewById(R.id.ll_tibi_show);
        tibiLL.setOnClickListener(this);
        ImageView coinImage = (ImageView) rootView.findViewById(R.id.img_show_coin_pic);
        TextView coinNameView = (TextView)rootView.findViewById(R.id.tv_show_coin_name);
        TextView coinGoldView = (TextView)rootView.findViewById(R.id.tv_show_coin_num);

        coinNameView.setText(walletItem.title);
        // gold is shown as the raw string held in the entry.
        coinGoldView.setText(walletItem.gold);
        // The logo loads only when it is non-empty; otherwise the image keeps what the layout
        // sets.
        if(walletItem.logo != null && walletItem.logo.length() > 0){
            ImageLoader.load(walletItem.logo, coinImage, false);
        }
    }
    private void showTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        // The same "BIYU" check picks the title: the buyback title for that entry and the withdraw
        // title for all others.
        if(walletItem.title.equals("BIYU")) {
            titleBar.setTitle("回购");
        }else {
            titleBar.setTitle("提币");
        }
        titleBar.show();
        titleBar.setBackVisible(false);
    }
    @Override
    public void onPageSelected(int messageId) {
        showTitleBar();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_coin_huigou://回购
                ToastUtil.show(getContext(), "此功能尚未开通，敬请期待!");
                break;
            case R.id.ll_tibi_show://提币
                ToastUtil.show(getContext(), "此功能尚未开通，敬请期待!");
                break;
            default:
                break;
        }

    }
    /**
     * Must be called before the fragment's view is created; nothing here guards against a null
     * item.
     */
    public void setWalletItem(MyWalletFragment.WalletItem walletItem){
        this.walletItem = walletItem;
    }

}
