/*
 * Builds the "mine" page of the app: it shows the login state, opens the account sub-pages, keeps
 * a rise-display switch in Prefs and lets the user pick a currency rate from a list fetched from
 * the server. The view is inflated in the constructor, but widgets are only looked up and wired on
 * the first lazyLoad, which then loads the rate list; later lazyLoad calls only refresh the login
 * display. The rate list is kept in two parallel lists whose shared index links a picked row back
 * to its rate entry. A chosen rate is posted to the server first and written to CoinPrefs only if
 * that succeeds; logout clears the same CoinPrefs keys.
 */
package com.telralor.game.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.Prefs;
import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.share.MoneyUtils;
import com.telralor.game.share.ShareHelper2;
import com.telralor.game.ui.component.LoginPromptDialog;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.imageshare.ImageShareConfig;
import com.telralor.game.ui.minefragment.MyAboutUSFragment;
import com.telralor.game.ui.minefragment.MyCollectFragment;
import com.telralor.game.ui.minefragment.MyFeedBackFragment;
import com.telralor.game.ui.minefragment.MyMessageFragment;
import com.telralor.game.ui.minefragment.MySettingFragment;
import com.telralor.game.ui.minefragment.UserInfoFragment;
import com.telralor.game.ui.userdata.CoinPrefs;
import com.telralor.game.ui.userdata.UserInfo;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable row, the avatar and the quit button through one onClick that switches on
 * the view id.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener  {

    /**
     * Inflated once and reused, so every findViewById below searches the same view tree.
     */
    View rootView;

    private TextView phoneText;
    private RoundImageView headImage;
    private SuperAutoComplete coinTypeInput;

    /**
     * Separates the first lazyLoad (full setup plus the network load) from later ones, which only
     * redraw the login state.
     */
    boolean dataLoaded = false;

    /**
     * Filled in step with rates, one entry each per server item, so index i in coinNames is the
     * display text for rates.get(i).
     */
    private ArrayList<String> coinNames = new ArrayList<>();
    private ArrayList<RateItem> rates = new ArrayList<>();
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 2;
    /**
     * Stored in Prefs as the strings "1" and "2" under "riseDrawType" and "riseDrawRateName"; for
     * the rise switch, 1 means on and 2 means off.
     */
    public static final int RATE_MODE_FIRST = 1;
    public static final int RATE_MODE_SECOND = 2;

    /**
     * Calls createView at once so rootView exists before the framework calls lazyLoad.
     */
    public PersonalFragment(FragmentRoot root) {
        super(root);
        this.createView();
    }

    @Override
    public View createView() {
        // The null check keeps a second createView call from inflating a fresh layout and
        // orphaning the widgets already wired to the old one.
        if (rootView == null) {
            rootView = LayoutInflater.from(this.root.getActivity()).inflate(R.layout.personal_page, null);
        }
        setupTitleBar();
        return rootView;
    }

    /**
     * Sets up a title bar with an empty title and both side buttons hidden; it is rebuilt on
     * createView, on the first lazyLoad and on every refreshData.
     */
    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(root.getActivity());
        titleBar.setTitle("");
        titleBar.show();
        titleBar.setBackVisible(false);
        titleBar.setRightButtonVisible(false);
    }

    @Override
    public void lazyLoad() {
        if (!dataLoaded) {
            dataLoaded = true;
            this.setupTitleBar();
            // initViews must come first: it assigns phoneText, headImage and coinTypeInput, which
            // updateUserView and the loadRateList callback both use.
            this.initViews();
            this.updateUserView();

            this.loadRateList();
        } else {
            refreshData(0);
        }
    }

    // 货币汇率列表
    private void loadRateList() {
        // Runs only once per fragment, because lazyLoad guards it with dataLoaded. That keeps
        // coinNames and rates from filling up twice with duplicate entries.
        String sUrl = String.format("%s/currencyMarket/user/get_rate_list", ApiRequest.BASE_URL);
        ApiRequest apiRequest = new ApiRequest(sUrl, 0);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Once root is gone, the request is dropped, so the result callback does not
                // touch a closed screen.
                return root.isAlive();
            }

            @Override
            public void onResult(Object tag, String errorNo, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // A missing "items" key throws JSONException, which is caught below; the
                        // lists then keep whatever they held, and the picker is still refreshed.
                        JSONArray array = (JSONArray) result.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject subObj = array.getJSONObject(i);
                                RateItem rateItem =new RateItem();
                                String name = JsonUtil.getString(subObj, "name");
                                rateItem.name = JsonUtil.getString(subObj, "name");
                                rateItem.usdRate = JsonUtil.getString(subObj, "usd_rate");
                                JsonUtil.getString(subObj, "prefix");
                                String code = JsonUtil.getString(subObj, "code");
                                rateItem.code = JsonUtil.getString(subObj, "code");
                                // The display text is name and code joined with no separator, e.g.
                                // "Euro" + "EUR" gives "EuroEUR", the same form initViews uses to
                                // show a saved choice.
                                coinNames.add(name+code);
                                rates.add(rateItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Runs on failure too, so the picker is refreshed even when the list is left
                // empty.
                coinTypeInput.setItems(coinNames,null);
                coinTypeInput.refresh();
            }
        });
    }

    @Override
    public void refreshData(int userData) {
        this.setupTitleBar();
        this.updateUserView();
    }

    private void updateUserView() {
        if (UserManager.getInstance().isLoggedIn() == false) {
            this.showLoggedOut();
        } else {
            this.showLoggedIn();
        }
    }

    /**
     * Looks the quit button and avatar up by id each time, hides the quit button and restores the
     * default avatar.
     */
    private void showLoggedOut() {
        phoneText.setText("点击登录");
        TextView tvQuit = (TextView) rootView.findViewById(R.id.tv_quitLogin);
        tvQuit.setVisibility(View.GONE);
        RoundImageView headImage = (RoundImageView) rootView.findViewById(R.id.iv_head);
        headImage.setImageResource(R.drawable.mine_head_no_pic);
    }

    /**
     * Relies on UserManager returning a user whenever isLoggedIn is true, since phone and image
     * URL are read from it with no null check.
     */
    private void showLoggedIn() {
        TextView tvQuit = (TextView) rootView.findViewById(R.id.tv_quitLogin);
        tvQuit.setVisibility(View.VISIBLE);
        UserInfo userInfo = UserManager.getInstance().getUser();
        phoneText.setText(userInfo.getPhone());
        ImageLoader.load(userInfo.getImageUrl(), headImage,true);//设置头像
    }

    /**
     * Confirming opens the login screen; cancelling just closes the dialog.
     */
    private void showLoginPrompt() {
        String content = "您还没有登录哦！请登录~";
        LoginPromptDialog dialog = new LoginPromptDialog(root.getActivity(), content,
                new LoginPromptDialog.LoginPromptListener() {
                    @Override
                    public void onConfirm() {
                        // 登陆
                        CommonFragmentActivity.startFragment(root.getActivity(), NewLoginFragment.class.getName());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show(rootView);
    }

    /**
     * 获取涨跌绘制方式
     * @return 1 开启; 2 关闭
     */
    public static int getRiseDrawType() {
        // Any non-empty stored value is parsed with MoneyUtils.parseInt; a missing or empty value
        // gives 1, so a fresh install shows the switch as on.
        String value = Prefs.get("riseDrawType");
        if (value == null || value.length() == 0) {
            return RATE_MODE_FIRST; // 默认开启
        }

        return MoneyUtils.parseInt(value);
    }

    /**
     * 获取汇率设置，未保存时为1
     */
    public static int getRiseDrawRateType() {
        String value = Prefs.get("riseDrawRateName");
        if (value == null || value.length() == 0) {
            return RATE_MODE_FIRST;
        }

        return MoneyUtils.parseInt(value);
    }

    /**
     * 获取汇率设置，未保存时为2
     */
    public static int getRiseDrawRateTypeDefault2() {
        String value = Prefs.get("riseDrawRateName");
        if (value == null || value.length() == 0) {
            return RATE_MODE_SECOND;
        }

        return MoneyUtils.parseInt(value);
    }

    /**
     * Wires listeners, stores widget references in fields and sets up the rise switch and coin
     * picker; it must run once, before anything reads those fields.
     */
    private void initViews() {
        LinearLayout llCompileInfo = (LinearLayout)rootView.findViewById(R.id.ll_compileInfo);
        LinearLayout llMineMessage = (LinearLayout)rootView.findViewById(R.id.ll_mineMessage);
        LinearLayout llMineCollect = (LinearLayout)rootView.findViewById(R.id.ll_mineCollect);
        LinearLayout llMineSetting = (LinearLayout)rootView.findViewById(R.id.ll_mineSetting);
        LinearLayout llMyInvite = (LinearLayout)rootView.findViewById(R.id.ll_mineInvite);
        LinearLayout llFeedBack = (LinearLayout)rootView.findViewById(R.id.ll_mineFeedBack);
        LinearLayout llAboutUs = (LinearLayout)rootView.findViewById(R.id.ll_mineAboutUs);
        LinearLayout llSetCoinType = (LinearLayout)rootView.findViewById(R.id.ll_setCoinType);

        llCompileInfo.setOnClickListener(this);
        llMineMessage.setOnClickListener(this);
        llMineCollect.setOnClickListener(this);
        llMineSetting.setOnClickListener(this);
        llMyInvite.setOnClickListener(this);
        llFeedBack.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llSetCoinType.setOnClickListener(this);

        TextView tvQuit = (TextView) rootView.findViewById(R.id.tv_quitLogin);
        tvQuit.setOnClickListener(this);
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        headImage = (RoundImageView) rootView.findViewById(R.id.iv_head);
        headImage.setOnClickListener(this);

        final SwitchView switchRise = (SwitchView)rootView.findViewById(R.id.switch_rise);
        // Only 1 or 2 changes the switch; any other parsed value leaves it in its layout default.
        int stateRise = this.getRiseDrawType();
        if (stateRise == RATE_MODE_FIRST) {
            switchRise.setState(true);
        } else if (stateRise == RATE_MODE_SECOND) {
            switchRise.setState(false);
        }
        // Each toggle is written to Prefs at once, so later getRiseDrawType calls see it without
        // any save step.
        switchRise.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                switchRise.setState(true);
                Prefs.put("riseDrawType", RATE_MODE_FIRST+"", -1L);
            }

            @Override
            public void toggleToOff(View v) {
                switchRise.setState(false);
                Prefs.put("riseDrawType", RATE_MODE_SECOND+"", -1L);
            }
        });

        coinTypeInput =  (SuperAutoComplete)rootView.findViewById(R.id.sWCoinType);
        coinTypeInput.refresh();
        // Not focusable and always showing the full list, so the picker acts as a dropdown rather
        // than a text field.
        coinTypeInput.setFocusable(false);
        coinTypeInput.setShowAllListAlways(true);

        String coinName = CoinPrefs.getCoinType();
        String coinCode = CoinPrefs.getCoinTypeCode();
        // An empty name means no rate was saved or logout cleared it (logout stores "");
        // CoinPrefs.getCoinType must not return null here.
        if (coinName.isEmpty()) {
            // initViews runs before loadRateList in lazyLoad, so the item list may not be filled
            // yet at this point.
            coinTypeInput.selectItem(0);
        } else {
            coinTypeInput.setText(coinName+coinCode);
        }

        coinTypeInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rates directly because coinNames and rates were appended
                // together in loadRateList.
                coinTypeInput.selectItem(position);
                RateItem item = rates.get(position);
                saveCoinRate(item.name, item.code);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sends only the rate name and the session token; the code is kept locally, and only if the
     * server accepts the change. It needs a logged-in user, since the token comes from getUser().
     */
    private void saveCoinRate(final String coinName, final String coinCode) {
        // The loading indicator stays until the callback, which hides it whether or not the call
        // succeeded.
        this.root.showLoading(true,false);
        String sUrl = String.format("%s/currencyMarket/user/set_rate_name", ApiRequest.BASE_URL);
        ApiRequest apiRequest = new ApiRequest(sUrl, 1);
        apiRequest.addParam("rate_name", coinName);
        apiRequest.addParam("sid", UserManager.getInstance().getUser().getToken());
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String errorNo, JSONObject result, boolean success) {
                if (success) {
                    CoinPrefs.saveCoinType(coinName);
                    CoinPrefs.saveCoinTypeCode(coinCode);
                    // Marks the rate setting as explicitly saved, so both rate-type getters return
                    // 1 afterward.
                    Prefs.put("riseDrawRateName", RATE_MODE_FIRST+"", -1L);
                }
                root.showLoading(false,false);
            }

            @Override
            public boolean isValid() {
                return root.isAlive();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The avatar and profile row open login or user info; messages, collection and invite show
        // the login prompt when logged out; settings, feedback and about open in either state.
        switch (v.getId()) {
            case R.id.iv_head:
                if(UserManager.getInstance().isLoggedIn() == false) {
                    CommonFragmentActivity.startFragment(root.getActivity(), NewLoginFragment.class.getName());
                }
                else {
                    CommonFragmentActivity.startFragment(root.getActivity(), UserInfoFragment.class.getName());
                }
                break;
            case R.id.tv_quitLogin:
                // Logout happens only through the dialog's confirm button, which calls logout().
                String content = "是否退出登录？";
                LoginPromptDialog dialog = new LoginPromptDialog(root.getActivity(), content,
                        new LoginPromptDialog.LoginPromptListener() {
                            @Override
                            public void onConfirm() {
                                logout();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                dialog.show(rootView);
                break;
            case R.id.ll_compileInfo:
                if(UserManager.getInstance().isLoggedIn() == false) {
                    CommonFragmentActivity.startFragment(root.getActivity(), NewLoginFragment.class.getName());
                }
                else {
                    CommonFragmentActivity.startFragment(root.getActivity(), UserInfoFragment.class.getName());
                }
                break;
            case R.id.ll_mineMessage:
                if(UserManager.getInstance().isLoggedIn() == false) {
                    this.showLoginPrompt();
                }
                else {
                    CommonFragmentActivity.startFragment(root.getActivity(), MyMessageFragment.class.getName());
                }
                break;
            case R.id.ll_mineCollect:
                if(UserManager.getInstance().isLoggedIn() == false) {
                    this.showLoginPrompt();
                }
                else {
                    CommonFragmentActivity.startFragment(root.getActivity(), MyCollectFragment.class.getName());
                }
                break;
            case R.id.ll_mineInvite:
                if(UserManager.getInstance().isLoggedIn() == false) {
                    this.showLoginPrompt();
                }
                else {
                    shareInvite();
                }
                break;
            case R.id.ll_mineSetting:
                // Hands root to MySettingFragment before it starts, since the new screen is opened
                // only by class name.
                MySettingFragment.setMainFragment(root);
                CommonFragmentActivity.startFragment(root.getActivity(), MySettingFragment.class.getName());
                break;
            case R.id.ll_mineFeedBack:
                CommonFragmentActivity.startFragment(root.getActivity(), MyFeedBackFragment.class.getName());
                break;
            case R.id.ll_mineAboutUs:
                CommonFragmentActivity.startFragment(root.getActivity(), MyAboutUSFragment.class.getName());
                break;
            default:
                break;
        }
    }

    /**
     * Sends the platform, app id and device id; local state is cleared only after the server
     * confirms, so a failed call leaves the user logged in and shows an error toast.
     */
    private void logout() {
        String sUrl = ApiRequest.BASE_URL + "/currencyMarket/user/logout";
        ApiRequest apiRequest = new ApiRequest(sUrl, 1);
        apiRequest.addParam("os", "2");
        apiRequest.addParam("app_id", "com.telralor.game.coinmarket");
        apiRequest.addParam("device_id", GameApp.deviceId);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String errorNo, JSONObject result, boolean success) {
                if (success) {
                    // 清除本地登录及汇率数据后回到首个标签页
                    CoinPrefs.saveCoinType("");
                    CoinPrefs.saveCoinTypeCode("");
                    UserManager.getInstance().logout(null);
                    // The cast requires root to be a MainFragment; tab 0 is selected after the
                    // local logout has completed.
                    root.getActivity().setResult(1);
                    ((MainFragment) root).selectTab(0);
                } else {
                    // Uses the server's error message when one can be derived, or the fallback
                    // text otherwise.
                    String msg = ApiRequest.getErrorMessage(result, errorNo, "未知错误");
                    ToastUtil.show(root.getActivity(), msg);
                }

            }

            @Override
            public boolean isValid() {
                return root.isAlive();
            }
        });
    }

    /**
     * Shares a fixed title, text, link and the app logo; the listener only reports the result as a
     * toast and does nothing on start.
     */
    private void shareInvite() {
        String content = "虚拟货币平台...";
        ShareHelper2.share(root.getActivity(), "币鱼", content, ImageShareConfig.SHARE_URL,
                ShareHelper2.ShareImageSource.fromResource(R.drawable.coin_market_log1), new UMShareListener() {

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastUtil.show(root.getActivity(), "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        ToastUtil.show(root.getActivity(), "分享失败！");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastUtil.show(root.getActivity(), "分享取消！");
                    }
                });
    }

    /**
     * One entry of the server rate list; name and code are what saveCoinRate receives when the
     * matching row is picked.
     */
    class RateItem {
        private String name = "";
        private String usdRate = "";
        private String prefix = "";
        private String code = "";
        private int rateId;
    }
}
