/*
 * Builds the personal center page: the current user's name and avatar, a version label, an
 * auto-login switch, an online-mode switch in internal test builds, the cache size and a list of
 * assistant contact entries loaded from the server. onCreateContentView inflates the layout and
 * binds views in initViews. It then fills in the user data and starts the assistant request, whose
 * callback fills mInfos and refreshes AssistantAdapter. Row taps all go through onClick, which
 * opens other fragments, clears the cache or asks the user to confirm logout. Several paths read
 * the static rootFragment, which setRootFragment must have set first; logout also casts it to
 * MainFragment.
 */
package com.telralor.game.ui.minenewfragment;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.share.CountdownTimer;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.chongnengbase.CacheUtil;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.VersionUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.account.UserManager;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.MainFragment;
import com.telralor.game.ui.NewLoginActivity;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.ui.component.LineLinearLayout;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.ui.component.LoginPromptDialog;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.minefragment.UserInfoFragment;
import com.telralor.game.ui.userdata.CoinPrefs;
import com.telralor.game.ui.userdata.UserInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends FragmentRoot implements View.OnClickListener{

    /**
     * Kept in a field so the tick callback built in switchOnlineMode can reach and stop the same
     * timer; it is replaced each time the online mode is switched.
     */
    CountdownTimer countdownTimer = null;
    private RoundImageView headImage;
    /**
     * Static, so every instance shares it. showLoginPrompt, the relogin row and logout all read
     * it, so it must be set through setRootFragment before any of those run.
     */
    private static FragmentRoot rootFragment;
    private TextView nameText;
    private TextView sexText;
    private TextView cacheSizeText;

    private View rootView ;
    private AssistantAdapter assistantAdapter;
    private ArrayList<ProfileInfo> profileItems = new ArrayList<>();
    /**
     * Assistant entries that back AssistantAdapter; emptied when a load starts and filled by the
     * request callback.
     */
    private ArrayList<AssistantInfo> mInfos = new ArrayList<>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = null;
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_personal_center, null);
            }
            // initViews must run before refreshUserInfo and loadAssistantInfo, because they use
            // nameText, headImage and assistantAdapter, which are only assigned there.
            initViews(rootView);
        setupTitleBar();
        refreshUserInfo();
        loadAssistantInfo();
        return rootView;
    }

    public static void setRootFragment(FragmentRoot rootFragment) {
        PersonalCenterFragment.rootFragment = rootFragment;
    }

    private void refreshUserInfo(){
        updateUserInfo();
    }

    /**
     * Offers login through a confirm dialog: confirming opens NewLoginFragment in the root
     * fragment's activity, and cancelling does nothing. The dialog is shown against rootView, so
     * the content view must already exist.
     */
    private void showLoginPrompt() {
        new LoginPromptDialog(rootFragment.getActivity(), "您还没有登录哦！请登录~",
                new LoginPromptDialog.LoginPromptListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {

                        CommonFragmentActivity.startFragment(rootFragment.getActivity(), NewLoginFragment.class.getName());
                    }
                }).show(rootView);
    }

    private void updateUserInfo(){
        // Reads the user from UserManager on every call, so reselecting the page picks up logins
        // and profile edits made elsewhere; sexText is not filled here.
        UserInfo userInfo = UserManager.getInstance().getUser();
        nameText.setText(userInfo.getName());
        ImageLoader.load(userInfo.getImageUrl(), headImage, true);
    }

    private void initViews(View rootView){
        TextView changeInfoView = (TextView)rootView.findViewById(R.id.tv_change_personal_info);
        changeInfoView.setOnClickListener(this);
        headImage = (RoundImageView)rootView.findViewById(R.id.img_head);
        nameText = (TextView)rootView.findViewById(R.id.tv_name);
        sexText = (TextView)rootView.findViewById(R.id.tv_sex);
        ListViewVScrollView assistantListView = (ListViewVScrollView) rootView.findViewById(R.id.listv_customer);
        assistantAdapter = new AssistantAdapter();
        assistantListView.setAdapter(assistantAdapter);

        LinearLayout officialAccountLayout = (LinearLayout)rootView.findViewById(R.id.ll_gongzhongaho);
        officialAccountLayout.setOnClickListener(this);

        TextView versionView = (TextView)rootView.findViewById(R.id.tv_show_banben);
        String baseTxt = versionView.getText().toString();
        String versionName = VersionUtil.getVersionName(getActivity());
        // The layout's own text is used as a format pattern with the version name filled in; for a
        // pattern of "v%s" and version name 1.2.0 the label becomes "v1.2.0", with the
        // internal-test suffix appended in such builds.
        String versionLabel = String.format(baseTxt, versionName);
        versionLabel = GameApp.isInternalTest() ? (versionLabel + "(内测版)") : versionLabel;
        versionView.setText(versionLabel);
        final SwitchView auto_login_switch_btn = (SwitchView) rootView.findViewById(R.id.auto_login_switch_btn);
        // The switch starts on every time the view is built, and its listener only mirrors the new
        // state onto the switch; nothing else is stored or sent.
        auto_login_switch_btn.setState(true);
        auto_login_switch_btn.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                auto_login_switch_btn.setState(true);
            }

            @Override
            public void toggleToOff(View v) {
                auto_login_switch_btn.setState(false);
            }
        });

        if (GameApp.isInternalTest()) {
            // 开启线上模式开关
            rootView.findViewById(R.id.switch_online_mode_ll).setVisibility(View.VISIBLE);
            final TextView onlineModeDes = (TextView) rootView.findViewById(R.id.online_mode_des);
            final SwitchView onlineModeSwitch = (SwitchView) rootView.findViewById(R.id.online_mode_switch_btn);

            // The switch shows online mode, the inverse of the stored offline flag: an offline
            // flag of true gives a switch that is off and the closed label.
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

                    // 开启线上模式
                    switchOnlineMode(v, true);
                }

                @Override
                public void toggleToOff(View v) {
                    onlineModeDes.setText("线上模式[已关闭]");
                    onlineModeSwitch.setState(false);

                    // 关闭线上模式
                    switchOnlineMode(v, false);
                }
            });
        }

        LinearLayout clearCache = (LinearLayout)rootView.findViewById(R.id.ll_clear_cache);
        clearCache.setOnClickListener(this);
        cacheSizeText = (TextView)rootView.findViewById(R.id.tv_cacheSize);
        // Measuring the cache can throw. The exception is only printed, so the rest of the page
        // still binds and the label keeps its layout text.
        try {
            String cacheSize = CacheUtil.getCacheSize(getActivity());
            cacheSizeText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout modifyPassword = (LinearLayout)rootView.findViewById(R.id.ll_modify_password);
        modifyPassword.setOnClickListener(this);
        TextView logoutView = (TextView)rootView.findViewById(R.id.tv_quit_register);
        logoutView.setOnClickListener(this);

        LineLinearLayout loginWays = (LineLinearLayout) rootView.findViewById(R.id.ll_loginWays);
        loginWays.setOnClickListener(this);
    }

    /**
     * open means online, so the stored value is its inverse. The toast announces a restart in
     * 3s, which the timer below carries out.
     */
    private void switchOnlineMode(View v, boolean open) {
        GameApp.setOfflineMode(!open);

        if (open) {
            ToastUtil.show(getActivity(), "已切换成线上模式, 应用3s后将自动重启生效");
        } else {
            ToastUtil.show(getActivity(), "已切换成线下模式, 应用3s后将自动重启生效");
        }

        countdownTimer = new CountdownTimer(new CountdownTimer.OnTickListener() {

            @Override
            public void onTick(int number) {
                // The first tick stops the timer, passing the tick number, then logs the user out
                // and restarts the app. onResult ignores the error code, so the restart happens
                // whatever the logout outcome.
                countdownTimer.stop(number);
                // 3s后重启应用使生效
                UserManager.getInstance().logout(new com.telralor.game.account.request.listener.ResultListener() {

                    @Override
                    public void onResult(int error) {
                        GameApp.restartApp(getActivity());
                    }
                });
            }
        });

        countdownTimer.start(1000, 3000, 1000);
    }

    private void setupTitleBar() {

        // A new TitleBar is built on every call and given this page's title with the back button
        // hidden; onPageSelected calls this again so the title is restored when the user returns
        // to the page.
        TitleBar titleBar = new TitleBar(getActivity());

        titleBar.setTitle("个人中心");
        titleBar.show();
        titleBar.setBackVisible(false);
    }

    @Override
    public void onPageSelected(int messageId) {

        refreshUserInfo();
        setupTitleBar();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_quit_register://退出登录
                // Only onConfirm calls logout(); cancelling leaves the session unchanged. The
                // dialog sits in a one-element array, and only element 0 is used.
                final LoginPromptDialog[] dialog = {new LoginPromptDialog(getActivity(), "是否退出登录？",
                        new LoginPromptDialog.LoginPromptListener() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                logout();

                            }
                        })};
                dialog[0].show(rootView);

                break;
            case R.id.tv_change_personal_info://跳转到个人资料界面
                CommonFragmentActivity.startFragment(getActivity(), UserInfoFragment.class.getName());
                break;
            case R.id.ll_gongzhongaho://微信公众号
                CommonFragmentActivity.startFragment(getActivity(), PersonalShowZxingFragment.class.getName());
                break;
            case R.id.ll_loginWays://重新登录
                // Opens login only when no user is logged in; for a logged-in user the tap does
                // nothing.
                if(!UserManager.getInstance().isLoggedIn()) {
                    CommonFragmentActivity.startFragment(rootFragment.getActivity(), NewLoginFragment.class.getName());
            }
                break;
            case R.id.ll_clear_cache://缓存删除
                CacheUtil.clearCache(getActivity());
                // The label is set to "(0KB)" directly rather than measured again after clearing.
                cacheSizeText.setText("(0KB)");
                ToastUtil.show(getActivity(), "缓存清除成功!");
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        String s_url = ApiRequest.BASE_URL + "/currencyMarket/user/logout";
        // Asks the server to end the session, sending the platform code, the app id and the device
        // id.
        ApiRequest request = new ApiRequest(s_url, 1);
        request.addParam("os", "2");
        request.addParam("app_id", "com.telralor.game.coinmarket");
        request.addParam("device_id", GameApp.deviceId);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object taskObj, String error, JSONObject info, boolean bIsRespSuc) {
                // Local state is cleared only after the server accepts the logout: first the
                // stored group choice and name, then the user in UserManager. The host activity
                // then finishes with result 1, and the root fragment, which must be a
                // MainFragment, switches to tab 0. On failure the server's message, or the
                // fallback text, is shown and the user stays logged in.
                if (true == bIsRespSuc) {
                    CoinPrefs.clearChooseGroup();
                    CoinPrefs.clearChooseGroupName();
                    UserManager.getInstance().logout(null);
                    getActivity().setResult(1);
                    getActivity().finish();
                    ((MainFragment) rootFragment).selectTab(0);
                } else {
                    String hint = ApiRequest.getErrorMessage(info, error, "未知错误");
                    ToastUtil.show(getActivity(), hint);
                }
            }

            @Override
            public boolean isValid() {
                // Ties the callback's validity to this fragment's life by reporting isAlive().
                return isAlive();
            }
        });
    }
    /**
     * Ends the session on the mining endpoint with the same parameters as logout. On success it
     * clears the user, sets result 1 and opens NewLoginActivity before finishing the host
     * activity, but it leaves the stored group choice alone.
     */
    private void logoutMining(){
        String s_url = ApiRequest.BASE_URL + "/mining/logout";
        ApiRequest request = new ApiRequest(s_url, 1);
        request.addParam("os", "2");
        request.addParam("app_id", "com.telralor.game.coinmarket");
        request.addParam("device_id", GameApp.deviceId);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object taskObj, String error, JSONObject info, boolean bIsRespSuc) {
                if (true == bIsRespSuc) {
                    UserManager.getInstance().logout(null);
                    getActivity().setResult(1);
                    Intent intent = new Intent(getActivity(), NewLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    String hint = ApiRequest.getErrorMessage(info, error, "未知错误");
                    ToastUtil.show(getActivity(), hint);
                }
            }

            @Override
            public boolean isValid() {
                return isAlive();
            }
        });
    }

    /**
     * 递归删除文件或文件夹
     *
     * @param file 要删除的文件或文件夹
     * @param deleteSelfFlag 非空文件夹清空后是否删除其本身
     */
    public void deleteRecursive(File file, boolean deleteSelfFlag) {
        // A path that is neither a file nor a directory, such as one that does not exist, is left
        // as is. The results of delete are not checked.
        if (file.isFile()) {
            // 文件
            file.delete();
        } else if (file.isDirectory()) {
            // 文件夹
            File[] listFiles = file.listFiles();
            // An empty or unlistable directory is deleted at once, even at the top level when
            // deleteSelfFlag is false; the flag only spares a directory that had children.
            if (listFiles == null || listFiles.length == 0) {
                file.delete();
            } else {
                // Children are always removed with deleteSelfFlag true, so only the top directory
                // can be kept.
                for (File childFile : listFiles) {
                    // 递规的方式删除文件夹的所有文件
                    deleteRecursive(childFile, true);
                }
                if (deleteSelfFlag == false)
                    return;
                file.delete();// 目录此时为空，可以删除
            }
        }
    }

    /**
     * Fetches assistant entries and appends one AssistantInfo per element of the "items" array,
     * keeping its type, title and text strings. A missing key or a non-object element throws
     * JSONException, which is printed, and entries added before it stay. notifyDataSetChanged runs
     * on success and on failure alike, so the list shows either the cleared state or the new
     * entries.
     */
    private void loadAssistantInfo() {
        //清空
        mInfos.clear();
        String s_url = String.format("%s/Mining/get_assistant_info", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(s_url, 1);
        request.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object taskObj, String error, JSONObject info, boolean bIsRespSuc) {
                if (true == bIsRespSuc) {
                    try {
                        JSONArray itemArray = (JSONArray) info.get("items");
                        if (itemArray != null && itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject item = itemArray.getJSONObject(i);
                                AssistantInfo assistantInfo = new AssistantInfo();
                                assistantInfo.type = JsonUtil.getString(item, "type");
                                assistantInfo.title = JsonUtil.getString(item, "title");
                                assistantInfo.text = JsonUtil.getString(item, "text");
                                mInfos.add(assistantInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String hint = ApiRequest.getErrorMessage(info, error, "未知错误");
                    ToastUtil.show(getActivity(), hint);
                }
                assistantAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Draws one row per entry of mInfos. getItem and getItemId return placeholders, so rows are
     * addressed only by position.
     */
    class AssistantAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssistantViewHolder assistantViewHolder;
            // Rows are recycled: a view is inflated only when none is passed in, and its child
            // views are cached in an AssistantViewHolder tag so reused rows skip the lookups.
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_customer_show_info, null);
                assistantViewHolder = new AssistantViewHolder();
                assistantViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_customer_title);
                assistantViewHolder.textView = (TextView) convertView.findViewById(R.id.tv_customer_text);
                assistantViewHolder.iconView = (ImageView) convertView.findViewById(R.id.img_customer_pic);
                convertView.setTag(assistantViewHolder);
            }else{
                assistantViewHolder = (AssistantViewHolder)convertView.getTag();
            }
            if(mInfos.size() > 0){
                final AssistantInfo assistantInfo = mInfos.get(position);
                assistantViewHolder.titleView.setText(assistantInfo.title +"：");
                assistantViewHolder.textView.setText(assistantInfo.text);
                // Type "0" marks text to copy and type "1" a phone number; any other type sets no
                // icon, and its icon click does nothing.
                if(assistantInfo.type.equals("0")){
                    assistantViewHolder.iconView.setImageResource(R.drawable.ic_wk_fuzhi);
                }else if(assistantInfo.type.equals("1")){
                    assistantViewHolder.iconView.setImageResource(R.drawable.calling_detail);
                }
                final AssistantViewHolder finalAssistantViewHolder = assistantViewHolder;
                assistantViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(assistantInfo.type.equals("0")) {
                            // Copies the text shown in the row, which is the entry's text.
                            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cm.setText(finalAssistantViewHolder.textView.getText());
                            ToastUtil.show(getContext(), "已复制到剪切板");
                        }else if(assistantInfo.type.equals("1")){
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call; for example, the text 12345 gives the URI tel:12345.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + finalAssistantViewHolder.textView.getText().toString());
                            intent.setData(data);
                            startActivity(intent);
                        }

                    }
                });
            }
            return convertView;
        }
    }

    /**
     * One assistant row as parsed from the server. type chooses the icon and click action, title
     * is shown with a colon appended, and text is the value that is copied or dialed.
     */
    public class AssistantInfo {
        public String type;
        public String title;
        public String text;
    }
    public class ProfileInfo {
        public String id;
        public String name;
        public String phone;
        public String avatar;
        public String address;
        public String email;
    }

    /**
     * Holds a row's child views so getView looks them up once per inflated row.
     */
    public class AssistantViewHolder{
        public TextView titleView;
        public TextView textView;
        public ImageView iconView;
    }
}
