/*
 * Runs the system settings screen: currency choice via a popup menu, cache size and clearing, app
 * version, logout, and an online/offline mode switch that restarts the app when the app allows
 * switching. onCreateContentView runs initToolbar and then initViews, which routes clicks to this
 * fragment's onClick and fills the labels from CoinPrefs, CacheUtil and VersionUtil. A chosen
 * currency updates its label at once and goes to the server, and CoinPrefs keeps it only on
 * success. Logout asks for confirmation, calls the server, then clears local choices and the
 * session, finishes the activity and switches the statically held main fragment to tab 0, so
 * setMainFragment must be called beforehand.
 */
package com.telralor.game.ui.minefragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.CacheUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.VersionUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.coinmarket.R;
import com.telralor.game.account.UserManager;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.CountdownTimer;
import com.telralor.game.ui.MainFragment;
import com.telralor.game.ui.component.LoginPromptDialog;
import com.telralor.game.ui.userdata.CoinPrefs;

import org.json.JSONObject;

/**
 * 系统设置
 */
public class MySettingFragment extends FragmentRoot implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private View rootView;
    private String cacheSize;
    private TextView cacheSizeView;
    private TextView versionView;
    private TextView logoutView;
    private TextView coinTypeView;
    private String[] currencyNames = {"人民币", "美元"};
    /**
     * Static, so it is shared by every instance; set through setMainFragment and read only in the
     * logout callback.
     */
    private static FragmentRoot mainFragment;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_setting, container, false);
        initToolbar();
        initViews();
        return rootView;
    }

    /**
     * The caller has already shown the new name; this call only keeps it locally when the server
     * accepts it.
     */
    private void setRateName(final String rateName) {
        String url = String.format("%s/currencyMarket/user/set_rate_name", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("rate_name", rateName);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject jsonRoot, boolean bSuccess) {
                if (bSuccess) {
                    // rateName is the chosen menu item's title text, e.g. "美元", saved as is; on
                    // failure CoinPrefs keeps its previous value.
                    CoinPrefs.saveCoinType(rateName);
                }
            }

            @Override
            public boolean isValid() {
                return isAlive();
            }
        });
    }

    @Override
    public void onPageSelected(int position) {

    }


    /**
     * 初始化toolbar样式
     **/
    private void initToolbar() {
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle("系统设置");
        mTitleBar.showBackButton();
        mTitleBar.setRightButtonVisible(false);
    }

    /**
     * Kept in a field so the tick callback can reach the same timer and stop it.
     */
    CountdownTimer countdownTimer = null;

    private void initViews() {

        LinearLayout currencyLayout = rootView.findViewById(R.id.ll_coinType);
        LinearLayout cacheLayout = rootView.findViewById(R.id.ll_clearCache);
        currencyLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        coinTypeView = rootView.findViewById(R.id.et_coinTypes);
        // The label starts from the currency saved in CoinPrefs.
        coinTypeView.setText(CoinPrefs.getCoinType());
        cacheSizeView = rootView.findViewById(R.id.tv_cacheSize);
        versionView = rootView.findViewById(R.id.tv_currentVersion);
        logoutView = rootView.findViewById(R.id.tv_quitLogin);
        logoutView.setOnClickListener(this);

        // The mode row is made visible only when GameApp allows switching; otherwise it keeps its
        // layout default.
        if (GameApp.isModeSwitchable()) {
            rootView.findViewById(R.id.switch_online_mode_ll).setVisibility(View.VISIBLE);
            final TextView onlineModeDes = rootView.findViewById(R.id.online_mode_des);
            final SwitchView onlineModeSwitch = rootView.findViewById(R.id.online_mode_switch_btn);
            // The initial label and switch state mirror the current mode: offline means the switch
            // is off.
            if (GameApp.isOfflineMode()) {
                onlineModeDes.setText("线上模式[已关闭]");
                onlineModeSwitch.setState(false);
            } else {
                onlineModeDes.setText("线上模式[已开启]");
                onlineModeSwitch.setState(true);
            }

            onlineModeSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View v) {
                    onlineModeDes.setText("线上模式[已开启]");
                    onlineModeSwitch.setState(true);
                    // The new state is passed on as open, so toggling on requests online mode.
                    switchOnlineMode(v, true);
                }

                @Override
                public void toggleToOff(View v) {
                    onlineModeDes.setText("线上模式[已关闭]");
                    onlineModeSwitch.setState(false);
                    // Toggling off passes open as false, which turns offline mode on.
                    switchOnlineMode(v, false);
                }
            });
        }

        // 判断是否登录
        if (!UserManager.getInstance().isLoggedIn()) {
            // Logout is hidden for a guest because there is no session to end.
            logoutView.setVisibility(View.GONE);
        } else {
            logoutView.setVisibility(View.VISIBLE);
        }


        showCacheSize();
        showVersion();
    }

    private void switchOnlineMode(View v, boolean open) {
        // 重启
        GameApp.setOfflineMode(!open);
        if (open) {
            ToastUtil.show(getActivity(), "已切换成线上模式, 应用3s后将自动重启生效");
        } else {
            ToastUtil.show(getActivity(), "已切换成线下模式, 应用3s后将自动重启生效");
        }

        countdownTimer = new CountdownTimer(new CountdownTimer.OnTickListener() {
            @Override
            public void onTick(int seconds) {
                // Stops on the first tick, so the app restarts once.
                countdownTimer.stop(seconds);

                // The app restarts from the logout callback, after UserManager has logged out.
                UserManager.getInstance().logout(new com.telralor.game.account.request.listener.ResultListener() {
                    @Override
                    public void onResult(int state) {
                        GameApp.restartApp(getActivity());
                    }
                });

            }
        });
        countdownTimer.start(1000, 3000, 1000);
    }


    /**
     * 获取版本名称
     */
    private void showVersion() {
        // Shows the version name as VersionUtil returns it.
        String version = VersionUtil.getVersionName(getActivity());
        versionView.setText(version);
    }

    /**
     * 获取缓存大小
     */
    private void showCacheSize() {
        try {
            // A failure to size the cache is caught and printed, leaving the label unchanged.
            cacheSize = CacheUtil.getCacheSize(getActivity());
            cacheSizeView.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_quitLogin:
                // Logout runs only after the user confirms; cancel does nothing.
                new LoginPromptDialog(getActivity(), "是否退出登录？", new LoginPromptDialog.LoginPromptListener() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show(rootView);

                break;
            case R.id.ll_coinType:
                PopupMenu popupMenu = new PopupMenu(getContext(), view);
                // The menu resource supplies the two currency items handled in onMenuItemClick.
                popupMenu.getMenuInflater().inflate(R.menu.seeting, popupMenu.getMenu());
                // 绑定菜单项的点击事件
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.setGravity(Gravity.RIGHT);
                popupMenu.show();
                break;
            case R.id.ll_clearCache:
                // The label is set to a fixed "(0KB)" after clearing instead of being measured
                // again.
                CacheUtil.clearCache(getActivity()); // 清除缓存
                cacheSizeView.setText("(0KB)");
                ToastUtil.show(getActivity(), "缓存清除成功!");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.rmb:
                // Both currency items are handled the same way: the item's title text becomes both
                // the label and the rate name sent to the server.
                String currencyType = menuItem.getTitle().toString();
                coinTypeView.setText(currencyType);
                setRateName(currencyType);
                break;
            case R.id.dollor:
                currencyType = menuItem.getTitle().toString();
                coinTypeView.setText(currencyType);
                setRateName(currencyType);
                break;
        }

        // Returns false, reporting the click as not consumed.
        return false;
    }

    private void logout() {
        String url = ApiRequest.BASE_URL + "/currencyMarket/user/logout";
        ApiRequest req = new ApiRequest(url, 1);
        // Identifies the device whose session ends, by OS code, app id and GameApp.deviceId.
        req.addParam("os", "2");
        req.addParam("app_id", "com.telralor.game.coinmarket");
        req.addParam("device_id", GameApp.deviceId);

        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject jsonRoot, boolean bSuccess) {
                if (bSuccess) {
                    // On success, the saved group choices are cleared before the local session
                    // ends.
                    CoinPrefs.clearChooseGroup();
                    CoinPrefs.clearChooseGroupName();
                    UserManager.getInstance().logout(null);
                    // Result code 1 tells the opening screen that logout completed.
                    getActivity().setResult(1);
                    // After finishing, the static main fragment switches to tab 0; it must be a
                    // MainFragment already passed to setMainFragment, or the cast fails.
                    getActivity().finish();

                    ((MainFragment) mainFragment).selectTab(0);
                } else {
                    // Shows the server's error text, falling back to "未知错误".
                    String errMsg = ApiRequest.getErrorMessage(jsonRoot, response, "未知错误");
                    ToastUtil.show(getActivity(), errMsg);
                }
            }

            @Override
            public boolean isValid() {
                return isAlive();
            }
        });
    }

    /**
     * Must be called before a logout completes, because the logout callback casts and uses this
     * value.
     */
    public static void setMainFragment(FragmentRoot mainFragment) {
        MySettingFragment.mainFragment = mainFragment;
    }
}
