/*
 * Shows an activity detail page whose text and banner come from the launching Intent's extras,
 * then runs two chained requests to prepare a share image. loadRegisterUrl fetches a URL, and its
 * success calls addFriend, which posts that URL and gets back a share url, title and content.
 * addFriend renders a QR code of that url into an offscreen layout, lays it out at screen size,
 * and saves a snapshot to a file on a background thread. The invite button shares that file with
 * the stored title and content only once shareImagePath is set. The share listener sends an
 * analytics report for each start, result, error and cancel on the four handled platforms. Both
 * request callbacks return isAlive() from isValid, so responses that arrive after the screen is
 * gone are skipped.
 */
package com.telralor.game.ui.candy;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.share.HttpCallback;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.share.RequestTask;
import com.telralor.game.share.ShareHelper2;
import com.telralor.game.ui.component.PopupHelper;
import com.telralor.game.ui.component.QrCodeUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.json.JSONObject;

public class CandyDetailFragment extends FragmentRoot implements View.OnClickListener{
    private RequestTask requestTask;
    /**
     * Keys of the Intent extras the launching activity sets. An absent activityContent shows no
     * text.
     */
    public static String activityUrlKey="activityUrl";
    public static String activityContentKey="ActivityContent";
    /**
     * Set from the get_register_url response and sent as the "url" param of add_friend.
     */
    private String shareUrl;
    private String activityUrl;
    private TextView contentText;
    private String activityContent;
    /**
     * Null until the snapshot thread assigns it; while it is null, tapping the invite button does
     * nothing.
     */
    private String shareImagePath;
    /**
     * Both are filled from the add_friend response and passed to the share call.
     */
    private String shareTitle,shareContent;
    private View rootView;
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=null;
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_candy_detail, null);
        }
        // Either extra may be null; initViews handles a null or empty value for each.
        activityUrl=  getActivity().getIntent().getStringExtra(activityUrlKey);
        activityContent=getActivity().getIntent().getStringExtra(activityContentKey);
        setupTitleBar();
        initViews(rootView);
        loadRegisterUrl();
        return rootView;
    }

    private void loadRegisterUrl() {
       String loadUrl=String.format( "%s/Mining/get_register_url", ApiRequest.BASE_URL);
        ApiRequest apiRequest = new ApiRequest(loadUrl, 1);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                // Reports whether the fragment is still alive, so the callback is skipped once
                // the screen is gone.
                return isAlive();
            }

            @Override
            public void onResult(Object what, String msg, JSONObject jobRoot, boolean bJsonResult) {
                if (bJsonResult) {
                    // addFriend is called only from here, so add_friend always runs after a
                    // successful get_register_url and with its url.
                    shareUrl= JsonUtil.getString(jobRoot,"url");
                    addFriend();
                } else {
                    // The error text is taken from the response when it has one, with msg and then
                    // a fixed string as fallbacks.
                    String strMsg = ApiRequest.getErrorMessage(jobRoot, msg, "未知错误");
                    ToastUtil.show(getActivity(), strMsg);
                }
            }
        });
    }

    private void initViews(View rootView) {
        TextView inviteFriendBtn= (TextView) rootView.findViewById(R.id.tv_btn_invite_friend);
        inviteFriendBtn.setOnClickListener(this);
        contentText= (TextView) rootView.findViewById(R.id.tv_show_candy_detail_context);
        // A literal backslash followed by n in the extra becomes a real line break, so the text
        // a\nb is shown on two lines.
        contentText.setText(activityContent == null ? "" : activityContent.replace("\\n","\n"));
        ImageView imageView= (ImageView) rootView.findViewById(R.id.img_show_candy_share);
        // A null or empty URL shows the bundled banner image instead of loading one.
        if(activityUrl!=null&& activityUrl.length()>0){
            ImageLoader.load(activityUrl,imageView,false);
        }else {
            imageView.setImageResource(R.drawable.ic_wk_banner);
        }

    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("活动详情");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
    }

    @Override
    public void onPageSelected(int msgWhat) {
        setupTitleBar();
        // Each reselection reruns both requests, so the share image is rebuilt and shareImagePath
        // is replaced when the new file is saved.
        loadRegisterUrl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_btn_invite_friend:
                if(shareImagePath!=null){
                    // The link argument is empty, so the share carries the image, title and
                    // content; the link reaches users through the QR code in the image.
                    shareToPlatform("",shareTitle,shareContent,shareImagePath);
                }
                break;
        }
    }

    private void addFriend() {
        String addFriendUrl = String.format("%s/mining/add_friend", ApiRequest.BASE_URL);
        ApiRequest apiRequest = new ApiRequest(addFriendUrl, 1);
        apiRequest.addParam( "url", shareUrl);
        apiRequest.addParam("type","2");
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object what, String msg, JSONObject jobRoot, boolean bJsonResult) {
                if (bJsonResult) {
                    // This local shadows the field: the QR code encodes the url from this
                    // response, while the field keeps the value from get_register_url.
                    String shareUrl = JsonUtil.getString(jobRoot, "url");
                    shareTitle = JsonUtil.getString(jobRoot, "title");
                    shareContent=JsonUtil.getString(jobRoot, "content");
                    JsonUtil.getString(jobRoot, "image");

                     /* 获取截屏*/
                    LayoutInflater inflater=LayoutInflater.from(getActivity());
                    View rootView=inflater.inflate(R.layout.share_news_popwnd,null,false);
                    ImageView imgTwoCode= (ImageView) rootView.findViewById(R.id.iv_two_code);
                    // The QR code is built with size 500 and the launcher icon bitmap passed in as
                    // its third argument.
                    imgTwoCode.setImageBitmap(QrCodeUtils.createQrCode(shareUrl,500, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)));
                    DisplayMetrics d = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(d); // 获取尺寸
                    final LinearLayout sharePic = (LinearLayout) rootView.findViewById(R.id.ll_sharePic);
                    // The view is laid out at full screen size so that sharePic is laid out before
                    // it is captured.
                    PopupHelper.layoutView(rootView,d.widthPixels,d.heightPixels);
                    // The file write runs off the callback's thread; the path lands in the field
                    // when the save finishes, which may come after the user first taps the button.
                    Thread th = new Thread() {
                        @Override
                        public void run() {
                            shareImagePath=PopupHelper.saveViewToFile(sharePic, "wkb");
                        }
                    };
                    th.start();

                } else {
                    String strMsg = ApiRequest.getErrorMessage(jobRoot, msg, "未知错误");
                    ToastUtil.show(getActivity(), strMsg);
                }
            }
        });
    }
    /**
     * Sends one analytics report and ignores the reply, because the callback is null. Every call
     * in this file passes "3" as the source.
     */
    private void reportInviteClick(String eventType, String status, String shareType, String shareEntrance) {
        String url = String.format("%s/mining/invite_entrance_click", ApiRequest.BASE_URL);
        ApiRequest apiRequest = new ApiRequest(url, 1);
        apiRequest.addParam("event", eventType);				// 1:点击发起 2:结果
        apiRequest.addParam("status", status);					// 1:发起成功， 2:失败 3:取消
        apiRequest.addParam("share_type", shareType);			// 1:微信 2:朋友圈 3:qq 4:qq空间 -1:取消分享
        apiRequest.addParam("source", shareEntrance);
        apiRequest.send((HttpCallback) null);
    }

    private void shareToPlatform(String shareUrl,String title,String content,String shareImagePath) {
        // The listener maps each platform to share_type 1 to 4; platforms other than those four
        // send no report from any callback, though the result, error and cancel toasts still
        // appear.
        ShareHelper2.share(getActivity(), title, content, shareUrl,
                ShareHelper2.ShareImageSource.fromPath(shareImagePath),
                new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        if (null != platform) {
                            if (platform == SHARE_MEDIA.WEIXIN) { //微信
                                reportInviteClick("1", "-1", "1","3");
                            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) { //微信朋友圈
                                reportInviteClick("1", "-1", "2", "3");
                            } else if (platform == SHARE_MEDIA.QQ) { //QQ
                                reportInviteClick("1", "-1", "3", "3");
                            } else if (platform == SHARE_MEDIA.QZONE) { //qq空间
                                reportInviteClick("1", "-1", "4", "3");
                            }
                        }
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        if (null != platform) {
                            if (platform == SHARE_MEDIA.WEIXIN) { //微信
                                reportInviteClick("2", "1", "1", "3");
                            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) { //微信朋友圈
                                reportInviteClick("2", "1", "2", "3");
                            } else if (platform == SHARE_MEDIA.QQ) { //QQ
                                reportInviteClick("2", "1", "3", "3");
                            } else if (platform == SHARE_MEDIA.QZONE) { //qq空间
                                reportInviteClick("2", "1", "4", "3");
                            }
                        }
                        // The success toast is shown for every platform, including a null one,
                        // after any report is sent.
                        ToastUtil.show(getActivity(), "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable throwable) {
                        if (null != platform) {
                            if (platform == SHARE_MEDIA.WEIXIN) { //微信
                                reportInviteClick("2", "2", "1", "3");
                            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) { //微信朋友圈
                                reportInviteClick("2", "2", "2", "3");
                            } else if (platform == SHARE_MEDIA.QQ) { //QQ
                                reportInviteClick("2", "2", "3", "3");
                            } else if (platform == SHARE_MEDIA.QZONE) { //qq空间
                                reportInviteClick("2", "2", "4", "3");
                            }
                        }
                        // The failure toast likewise does not depend on whether a report was sent.
                        ToastUtil.show(getActivity(), "分享失败！");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        if (null == platform) {
                            // A null platform on cancel is reported as event 1 with share_type -1,
                            // which matches the cancel code in the share_type comment above.
                            reportInviteClick("1", "-1", "-1", "3");
                        } else if (platform == SHARE_MEDIA.WEIXIN) { //微信
                            reportInviteClick("2", "3", "1", "3");
                        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) { //微信朋友圈
                            reportInviteClick("2", "3", "2", "3");
                        } else if (platform == SHARE_MEDIA.QQ) { //QQ
                            reportInviteClick("2", "3", "3", "3");
                        } else if (platform == SHARE_MEDIA.QZONE) { //qq空间
                            reportInviteClick("2", "3", "4", "3");
                        }

                        if (null != platform && (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE)) {
                            // QQ和QQ空间取消时不提示
                        } else {
                            ToastUtil.show(getActivity(), "分享取消！");
                        }
                    }
                });
    }
    /**
     * A plain holder of share fields. It is a non-static inner class, so each instance needs an
     * enclosing fragment.
     */
    public class ShareInfo {
        public String url;
        public String title;
        public String content;
        public String image;
        public String extra;
    }

    private ArrayList<ShareInfo> items = new ArrayList();
}
