/*
 * Shows a candy-reward activity page whose three tabs (luck records, ranking, activity info) share
 * one list, and runs the invite and share flow. onCreateContentView reads the activity id from the
 * host Intent, binds views, then sends four asynchronous requests: the register-URL request chains
 * into addFriend, which fills the share fields and renders a QR-code image to a file on a
 * background thread, while the other three fill luckItems, rankItems and knowItems. The adapter
 * checks currentTab on every call to pick which list and row layout to use, so selectTab installs
 * a fresh adapter on each tab change. Copy, poster and row-share actions do nothing until
 * addFriend has set shareUrl and sharePicPath, and share outcomes are sent through
 * reportInviteClick.
 */
package com.telralor.game.ui.candy;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telralor.game.share.HttpCallback;
import com.telralor.game.share.ShareHelper2;
import com.telralor.game.share.SharePopupWithQr;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.ui.component.PopupListeners;
import com.telralor.game.ui.component.PopupHelper;
import com.telralor.game.ui.component.QrCodeUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 糖果活动页面
 */

public class CandyActivityFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Intent extra key read in onCreateContentView to get activityId. The launching Intent must
     * carry the activity id string under this key, or activityId is null and null is sent as the
     * "id" parameter.
     */
    public static String EXTRA_DETAIL_ID = "DetailId";
    private TextView myShouqiText;
    private RadioButton radioShouqi;
    private RadioButton radioRanking;
    private RadioButton radioKnow;
    private ListViewVScrollView listView;
    private TabIndicatorView tabIndicator;

    /**
     * Index into radioIds: 0 for luck records, 1 for ranking, 2 for activity info. The adapter
     * branches on it, and any other value gives an empty list.
     */
    int currentTab = 0;
    private View rootView;
    private String activityId;
    /**
     * Registration URL from loadRegisterUrl, sent as the "url" parameter of the add_friend
     * request.
     */
    private String inviteUrl;
    /**
     * URL returned by add_friend. It is copied to the clipboard, encoded in the QR code and passed
     * to the poster popup.
     */
    private String shareUrl;
    /**
     * File path of the rendered share image. It is assigned from the background thread in
     * addFriend and stays null until that save finishes, which is why the poster and row-share
     * handlers check it.
     */
    private String sharePicPath;
    private String shareTitle;
    private String shareContent;
    /**
     * Replaced on every selectTab call. The load callbacks call notifyDataSetChanged on whichever
     * instance is current at that moment.
     */
    private CandyListAdapter adapter;
    /**
     * These lists are shared between the load callbacks and the adapter. Each loader clears its
     * list before sending, so a tab shows nothing until its response arrives.
     */
    private ArrayList<LuckItem> luckItems = new ArrayList<>();
    private ArrayList<RankItem> rankItems = new ArrayList<>();
    private ArrayList<KnowItem> knowItems = new ArrayList<>();

    /**
     * Builds the page, then starts all loads. bindViews must run before the loads because their
     * callbacks use adapter and myShouqiText, which bindViews sets up through selectTab.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_candy_activity, null);
        }
        activityId = getActivity().getIntent().getStringExtra(EXTRA_DETAIL_ID);
        initTitleBar();
        bindViews(rootView);
        // Starts the share chain. This call and the three list loads are asynchronous and may
        // complete in any order.
        loadRegisterUrl();
        loadLuckItems();
        loadRankItems();
        loadKnowItems();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Handles the three clickable views registered in bindViews.
        switch (view.getId()){
            case R.id.tv_fuzhi://复制链接
                // Skips the copy when shareUrl is null or empty, which is the case until addFriend
                // succeeds.
                if (shareUrl != null && shareUrl.length() > 0) {
                    // Puts shareUrl on the system clipboard as plain text.
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
                    cmb.setText(shareUrl);
                    ToastUtil.show(getContext(),"已复制到剪切板");
                }
                break;
            case R.id.img_build_my_haibao://制作海报
                // A tap before the background image save has finished does nothing.
                if (sharePicPath != null){
                    // The popup receives the saved image path, shareUrl and the literal "3". Both
                    // callbacks are empty, so this fragment takes no action on confirm or cancel.
                    SharePopupWithQr sharePopup = new SharePopupWithQr(getActivity(), sharePicPath, shareUrl, "3", new PopupListeners.PopupCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    sharePopup.show(rootView);
                }
                break;
            case R.id.tv_show_ruler:
                // Opens the rules page through the fragment navigator.
                FragmentNavigator.navigateTo(this, new CandyActivityRulerFragment(), 0, false);
                break;
        }
    }

    //上报邀请行为
    private void reportInviteClick(String step, String result, String share_channel, String source){
        // Sends the four values as form parameters to invite_entrance_click. The null callback is
        // cast to HttpCallback to pick that send overload, and no response is read.
        String url = String.format("%s/mining/invite_entrance_click", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("event", step);
        req.addParam("status", result);
        req.addParam("share_type", share_channel);
        req.addParam("source", source);
        req.send((HttpCallback) null);
    }

    //去分享
    private void shareToPlatform(String title, final String shareTitle, final String shareContent, final String sharePicPath){
        // The popup's title argument goes in the third position, after shareTitle and
        // shareContent. The image is loaded from the saved file path, and each listener callback
        // reports its outcome per platform.
        ShareHelper2.share(getActivity(), shareTitle, shareContent, title,
                ShareHelper2.ShareImageSource.fromPath(sharePicPath), new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        // Maps the platform to the share_type code WEIXIN "1", WEIXIN_CIRCLE "2",
                        // QQ "3", QZONE "4", with event "1" and status "-1". Any other platform
                        // sends no report.
                        if (platform != null) {
                            if (platform == SHARE_MEDIA.WEIXIN) {
                                reportInviteClick("1", "-1", "1", "3");
                            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                reportInviteClick("1", "-1", "2", "3");
                            } else if (platform == SHARE_MEDIA.QQ) {
                                reportInviteClick("1", "-1", "3", "3");
                            } else if (platform == SHARE_MEDIA.QZONE) {
                                reportInviteClick("1", "-1", "4", "3");
                            }
                        }
                    }
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // On success this sends event "2" and status "1" with the same platform
                        // codes. The success toast is shown for every platform, including unlisted
                        // ones.
                        if (platform != null) {
                            if (platform == SHARE_MEDIA.WEIXIN) {
                                reportInviteClick("2", "1", "1", "3");
                            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                reportInviteClick("2", "1", "2", "3");
                            } else if (platform == SHARE_MEDIA.QQ) {
                                reportInviteClick("2", "1", "3", "3");
                            } else if (platform == SHARE_MEDIA.QZONE) {
                                reportInviteClick("2", "1", "4", "3");
                            }
                        }

                        ToastUtil.show(getActivity(), "分享成功");
                    }
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                        // On error this sends status "2" with the same platform codes, then always
                        // shows the failure toast.
                        if (platform != null) {
                            if (platform == SHARE_MEDIA.WEIXIN) {
                                reportInviteClick("2", "2", "1", "3");
                            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                reportInviteClick("2", "2", "2", "3");
                            } else if (platform == SHARE_MEDIA.QQ) {
                                reportInviteClick("2", "2", "3", "3");
                            } else if (platform == SHARE_MEDIA.QZONE) {
                                reportInviteClick("2", "2", "4", "3");
                            }
                        }
                        ToastUtil.show(getActivity(), "分享失败！");
                    }
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        // A cancel with a null platform sends event "1" and share_type "-1". A
                        // known platform sends event "2" and status "3".
                        if (platform == null) {
                            reportInviteClick("1", "-1", "-1", "3");
                        } else if (platform == SHARE_MEDIA.WEIXIN) {
                            reportInviteClick("2", "3", "1", "3");
                        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            reportInviteClick("2", "3", "2", "3");
                        } else if (platform == SHARE_MEDIA.QQ) {
                            reportInviteClick("2", "3", "3", "3");
                        } else if (platform == SHARE_MEDIA.QZONE) {
                            reportInviteClick("2", "3", "4", "3");
                        }
                        // The cancel toast is skipped only for QQ and QZONE. It is shown for a
                        // null platform and for every other platform.
                        if (platform != SHARE_MEDIA.QQ && platform != SHARE_MEDIA.QZONE) {
                            ToastUtil.show(getActivity(), "分享取消！");
                        }
                    }
                });
    }

    //获取注册链接
    private void loadRegisterUrl() {
        // On success this stores the URL and only then calls addFriend, so the add_friend request
        // always carries the fetched URL. On failure it shows the server message, or the fallback
        // text when there is none.
        String url = String.format("%s/Mining/get_register_url", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean bSuccess) {
                if (bSuccess) {
                    inviteUrl = JsonUtil.getString(jsonData, "url");
                    addFriend();
                } else {
                    String errMsg = ApiRequest.getErrorMessage(jsonData, msg, "未知错误");
                    ToastUtil.show(getActivity(),errMsg);
                }
            }

            @Override
            public boolean isValid() {
                // Each callback reports validity through isAlive(), because its result handler
                // touches views and getActivity().
                return isAlive();
            }
        });
    }

    //添加好友
    private void addFriend() {
        // Sends inviteUrl with type "2". On success it fills the share fields and renders the
        // share image used by the poster and row-share actions.
        String url = String.format("%s/mining/add_friend", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("url", inviteUrl);
        req.addParam("type","2");
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean bSuccess) {
                if (bSuccess) {
                    // The url, title and content from this response become the copy and share
                    // values used later.
                    shareUrl = JsonUtil.getString(jsonData, "url");
                    shareTitle = JsonUtil.getString(jsonData,"title");
                    shareContent = JsonUtil.getString(jsonData,"content");
                    JsonUtil.getString(jsonData, "image");


                    // The share layout is inflated without a parent and is never attached to a
                    // window.
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_news_popwnd_mine_share, null,false);
                    ImageView erWeiMaImg = (ImageView)view.findViewById(R.id.iv_two_code);//二维码图片
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    // The QR code is built from shareUrl, with the launcher icon decoded as its
                    // logo.
                    erWeiMaImg.setImageBitmap(QrCodeUtils.createQrCode(shareUrl, 500, logo));
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // A view that is not attached to a window has no size, so it is measured and
                    // laid out against the screen dimensions before it can be drawn to a file.
                    PopupHelper.layoutView(view, dm.widthPixels, dm.heightPixels);
                    final LinearLayout sharePic  = (LinearLayout) view.findViewById(R.id.ll_sharePic);//要保存的部分
                   // Saving runs on a new thread. sharePicPath is assigned when the save returns,
                   // and the click handlers read it on the main thread.
                   new Thread(){
                        @Override
                        public void run() {
                            sharePicPath = PopupHelper.saveViewToFile(sharePic, "wkb");
                        }
                    }.start();

                } else {
                    String errMsg = ApiRequest.getErrorMessage(jsonData, msg, "未知错误");
                    ToastUtil.show(getActivity(),errMsg);
                }
            }

            @Override
            public boolean isValid() {
                return isAlive();
            }
        });
    }

    //领糖果记录
    private void loadLuckItems() {
        // Clearing first means the list holds only this response's item.
        luckItems.clear();
        String url = String.format("%s/mining/receive_luck", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("id", activityId);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // In this response "items" is a single object rather than an array, so at
                        // most one LuckItem is created. A missing key throws JSONException, which
                        // is logged and leaves the list empty.
                        JSONObject items = (JSONObject) jsonData.get("items");
                        if (items != null && items.length() > 0){
                            LuckItem luckItem = new LuckItem();
                            luckItem.title =  JsonUtil.getString(items, "title");
                            luckItem.count =  JsonUtil.getString(items, "count");
                            luckItem.condition =  JsonUtil.getString(items, "condition");
                            luckItem.luck =  JsonUtil.getString(items, "luck");
                            luckItems.add(luckItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String errMsg = ApiRequest.getErrorMessage(jsonData, msg, "未知错误");
                    ToastUtil.show(getActivity(),errMsg);
                }

                // Runs after both success and failure, so the list redraws with whatever the lists
                // now hold.
                adapter.notifyDataSetChanged();
                if (luckItems.size() > 0) {
                    // Shows the first record's luck value with the suffix "点". If no record
                    // exists, the text is left unchanged.
                    myShouqiText.setText(luckItems.get(0).luck + "点");
                }
            }

            @Override
            public boolean isValid() {
                return isAlive();
            }
        });
    }

    //排行榜
    private void loadRankItems() {
        rankItems.clear();
        String url = String.format("%s/mining/luck_rank", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.addParam("id", activityId);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // Each array element becomes one RankItem, and array order becomes display
                        // order.
                        JSONArray jsonArray = (JSONArray) jsonData.get("items");
                        if (jsonArray != null && jsonArray.length() > 0){

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = jsonArray.getJSONObject(i);
                                RankItem item = new RankItem();
                                item.uuid =  JsonUtil.getString(temp, "uuid");
                                item.luck =  JsonUtil.getString(temp, "luck");
                                item.userId =  JsonUtil.getString(temp, "userid");
                                rankItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure partway through keeps the rows already added.
                        e.printStackTrace();
                    }
                } else {
                    String errMsg = ApiRequest.getErrorMessage(jsonData, msg, "未知错误");
                    ToastUtil.show(getActivity(),errMsg);
                }

                // Redraws the current adapter whichever tab is shown.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                return isAlive();
            }
        });
    }

    //了解活动
    private void loadKnowItems() {
        knowItems.clear();
        String url = String.format("%s/mining/understand_luck", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // Each element contributes a title and content pair, kept in array order.
                        JSONArray jsonArray = (JSONArray) jsonData.get("items");
                        if (jsonArray != null && jsonArray.length() > 0){

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = jsonArray.getJSONObject(i);
                                KnowItem item = new KnowItem();
                                item.title =  JsonUtil.getString(temp, "title");
                                item.content =  JsonUtil.getString(temp, "content");
                                knowItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String errMsg = ApiRequest.getErrorMessage(jsonData, msg, "未知错误");
                    ToastUtil.show(getActivity(),errMsg);
                }

                // Redraws the current adapter whichever tab is shown.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                return isAlive();
            }
        });
    }

    /**
     * Sets an empty title, shows the back button and hides the right button.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
        titleBar.show();
    }

    /**
     * Rebuilds the title bar each time this page becomes selected again.
     */
    @Override
    public void onPageSelected(int nPage) {
        initTitleBar();
    }

    /**
     * Wires the click targets and tab group, then shows the list for currentTab.
     */
    private void bindViews(View view){
        TextView tvCopy = (TextView)view.findViewById(R.id.tv_fuzhi);
        tvCopy.setOnClickListener(this);
        myShouqiText = (TextView) view.findViewById(R.id.tv_my_shouqi);
        ImageView imgHaibao =(ImageView)  view.findViewById(R.id.img_build_my_haibao);
        imgHaibao.setOnClickListener(this);
        //活动规则
        TextView tvRule =(TextView)view.findViewById(R.id.tv_show_ruler);
        tvRule.setOnClickListener(this);
        RadioGroup radGroup = (RadioGroup) view.findViewById(R.id.rad_group);

        // Checks the radio button for currentTab before the change listener is registered, so this
        // setup does not trigger selectTab from the listener.
        for (int i = 0; i < radioIds.length; i++) {
            RadioButton button = (RadioButton) radGroup.findViewById(radioIds[i]);
            button.setChecked(i == currentTab);
        }

        radioShouqi = (RadioButton) view.findViewById(R.id.rad_shouqi);
        radioRanking = (RadioButton) view.findViewById(R.id.rad_ranking);
        radioKnow = (RadioButton) view.findViewById(R.id.rad_liaojie);
        radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked view id back into its tab index. An id not in radioIds leaves
                // the tab unchanged.
                for (int i = 0; i < radioIds.length; i++) {
                    if (radioIds[i] ==  checkedId){
                        selectTab(i);
                        break;
                    }
                }

            }
        });
        listView = (ListViewVScrollView) view.findViewById(R.id.listv_candy_activity);
        listView.setFocusable(false);

        // Must come after the three radio fields are assigned, because updateTabBackground
        // dereferences them. This call also creates the first adapter.
        selectTab(currentTab);
    }

    /**
     * The order here fixes the tab indices used by currentTab and the adapter.
     */
    int[] radioIds = new int[]{R.id.rad_shouqi, R.id.rad_ranking, R.id.rad_liaojie};

    /**
     * Setting a new adapter makes the list rebuild its rows, so convertView reuse in getView only
     * sees rows inflated for the current tab's layout and tagged with the matching ViewHolder
     * fields.
     */
    private void selectTab(int tab) {
        currentTab = tab;

        updateTabBackground(tab);
        adapter = new CandyListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * The selected tab gets the highlight drawable and the other two get a transparent color. Any
     * index other than 0 to 2 leaves all backgrounds as they were.
     */
    private void updateTabBackground(int tab) {

        if (tab == 0) {
            radioShouqi.setBackgroundResource(R.drawable.btn_wk_shape_candy_activity);
            radioRanking.setBackgroundColor(Color.parseColor("#00000000"));
            radioKnow.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (tab == 1) {
            radioShouqi.setBackgroundColor(Color.parseColor("#00000000"));
            radioRanking.setBackgroundResource(R.drawable.btn_wk_shape_candy_activity);
            radioKnow.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (tab == 2) {
            radioShouqi.setBackgroundColor(Color.parseColor("#00000000"));
            radioRanking.setBackgroundColor(Color.parseColor("#00000000"));
            radioKnow.setBackgroundResource(R.drawable.btn_wk_shape_candy_activity);
        }
    }

    /**
     * One holder type serves all three row layouts. Only the fields for the layout being bound are
     * set, and the others stay null.
     */
    public class ViewHolder {
        public TextView title;
        public TextView condition;
        public TextView count;
        public ImageView icon;

        public TextView position;
        public TextView num;
        public TextView phone;

        public TextView knowTitle;
        public TextView knowContent;
    }

    public class KnowItem {
        public String title;
        public String content;
    }

    public class LuckItem {
        public String title;//领糖果的标题
        public String count;//已邀请人数
        public String condition;//领糖果的条件
        public String luck;//领糖果的糖果数

    }

    /**
     * userId is shown in the phone column of a ranking row. The adapter does not read uuid.
     */
    public class RankItem {
        public String uuid;
        public String luck;
        public String userId;

    }

    /**
     * Reads the list chosen by currentTab directly, not through getItem.
     */
    class CandyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Gives 0 for any tab value other than 0 to 2, so getView is not called for such
            // values.
            int count = 0;
            if (currentTab == 0) {
                count = luckItems.size();
            } else if (currentTab == 1) {
                count = rankItems.size();
            }else if (currentTab == 2) {
                count = knowItems.size();
            }


            return count;
        }

        @Override
        public Object getItem(int i) {
            // Both methods return fixed values, and nothing shown depends on item lookup or item
            // ids.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View rowView;
            if (currentTab == 0) {
                LuckItem item = null;
                rowView = convertView;
                if (convertView == null) {
                    rowView = LayoutInflater.from(getActivity()).inflate(R.layout.item_candy_get_shouqi_list, null);
                    viewHolder = new ViewHolder();
                    viewHolder.icon = (ImageView)rowView.findViewById(R.id.img_goto_invite);
                    viewHolder.title = (TextView) rowView.findViewById(R.id.tv_show_title_shouqi);
                    viewHolder.count = (TextView) rowView.findViewById(R.id.tv_show_count_shouqi);
                    viewHolder.condition = (TextView) rowView.findViewById(R.id.tv_show_condition_shouqi);
                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) rowView.getTag();
                }

                // The position is always below luckItems.size() because getCount returned that
                // size for this tab.
                if (luckItems.size() > 0) {
                    item = luckItems.get(position);
                    viewHolder.title.setText(item.title);
                    viewHolder.count.setText("已邀请" + item.count + "人");
                    viewHolder.condition.setText(item.condition);
                    // The listener is reassigned on every bind, so recycled rows share with the
                    // current share fields. It passes an empty popup title and only shares once
                    // the image file exists.
                    viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (sharePicPath != null){
                                shareToPlatform("",shareTitle,shareContent,sharePicPath);
                            }

                        }
                    });
                }
            } else if (currentTab == 1) {
                RankItem item = null;
                rowView = convertView;
                if (convertView == null) {
                    rowView = LayoutInflater.from(getActivity()).inflate(R.layout.item_candy_ranking_list, null);
                    viewHolder = new ViewHolder();
                    viewHolder.position = (TextView) rowView.findViewById(R.id.tv_show_postion);
                    viewHolder.phone = (TextView) rowView.findViewById(R.id.tv_show_phone);
                    viewHolder.num = (TextView) rowView.findViewById(R.id.tv_show_num);
                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) rowView.getTag();
                }

                if (rankItems.size() > 0) {
                    item = rankItems.get(position);
                    // The rank number is the position plus one, so position 0 shows "1、".
                    viewHolder.position.setText((position + 1) + "、");
                    viewHolder.phone.setText(item.userId);
                    viewHolder.num.setText(item.luck);
                }
            }else if (currentTab == 2) {
                KnowItem item = null;
                rowView = convertView;
                if (convertView == null) {
                    rowView = LayoutInflater.from(getActivity()).inflate(R.layout.item_candy_know_shouqi_list, null);
                    viewHolder = new ViewHolder();
                    viewHolder.knowTitle = (TextView) rowView.findViewById(R.id.tv_show_know_title);
                    viewHolder.knowContent = (TextView) rowView.findViewById(R.id.tv_show_know_content);
                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) rowView.getTag();
                }

                if (knowItems.size() > 0) {
                    item = knowItems.get(position);
                    viewHolder.knowTitle.setText(item.title);
                    viewHolder.knowContent.setText(item.content);
                }
            } else {
                // Not reached in practice, because getCount returns 0 for an unknown tab.
                rowView = null;
            }


            return rowView;
        }
    }
}
