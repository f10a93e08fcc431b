/*
 * Shows the invite-friends page: on creation it chains two requests, first fetching a register URL
 * and then posting it to add_friend for the share link, title, text and image, while a separate
 * request fills the earned-gold and first/second-level counters. When add_friend succeeds, a
 * detached share card carrying a QR code of the share link is laid out at screen size and saved to
 * a file on a background thread. The saved path in sharePicPath gates the click handler, which
 * opens a QR share popup only once that path is set. shareInvite shares through ShareHelper2 and
 * reports each start, result, error and cancel to a logging endpoint through logInviteEvent.
 */
package com.telralor.game.ui.minenewfragment;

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

import com.telralor.game.share.ShareHelper2;
import com.telralor.game.share.SharePopupWithQr;
import com.telralor.game.share.HttpCallback;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.account.UserManager;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.PopupListeners;
import com.telralor.game.ui.component.PopupHelper;
import com.telralor.game.ui.component.QrCodeUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public class InviteFriendFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    private TextView receiveGoldView;
    private TextView firstLevelCountView;
    private TextView secondLevelCountView;

    /**
     * Filled by requestRegisterUrl's success callback and sent as the "url" parameter of the
     * add_friend request, so it is null until that first request succeeds.
     */
    private String registerUrl;

    /**
     * Null until the background thread in requestAddFriend finishes saving the share card; it is
     * written on that thread and read on click.
     */
    private String sharePicPath;
    /**
     * The share fields come from the add_friend response; shareUrl is both the QR code content and
     * the link handed to the popup.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite_friend, null);
        }
        // bindViews has to run before loadInviteLog's callback writes to the three counter views,
        // which it reads from fields that bindViews sets.
        requestRegisterUrl();
        bindViews(rootView);
        initTitle();
        loadInviteLog();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quit_register:
                // A click before both requests have succeeded and the card file is saved does
                // nothing, because the path is still null.
                if (sharePicPath != null) {
                    new SharePopupWithQr(getActivity(), sharePicPath, shareUrl, "1", new PopupListeners.PopupCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(rootView);
                }
                break;
        }
    }

    private void logInviteEvent(String event, String status, String shareType, String source) {
        // The request is sent with a null callback, so the server's reply is ignored. Example: a
        // completed share to WEIXIN_CIRCLE sends event=2, status=1, share_type=2, source=1.
        String url = String.format("%s/currencyMarket/produce/invite_entrance_click", ApiRequest.BASE_URL);
        ApiRequest api = new ApiRequest(url, 1);
        api.addParam("event", event);
        api.addParam("status", status);
        api.addParam("share_type", shareType);
        api.addParam("source", source);
        api.addParam("sid", UserManager.getInstance().getUser().getToken());
        api.send((HttpCallback) null);
    }

    private void shareInvite(String content, String title, String url, String imageUrl) {
        ShareHelper2.share(getActivity(), title, content, url,
                ShareHelper2.ShareImageSource.fromUrl(imageUrl),
                new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA md) {
                        // Platforms map to share_type WEIXIN→1, WEIXIN_CIRCLE→2, QQ→3, QZONE→4; a
                        // null or any other platform logs nothing here. The start event is event=1
                        // with status -1.
                        if (md != null) {
                            if (md == SHARE_MEDIA.WEIXIN) {
                                logInviteEvent("1", "-1", "1", "1");
                            } else if (md == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                logInviteEvent("1", "-1", "2", "1");
                            } else if (md == SHARE_MEDIA.QQ) {
                                logInviteEvent("1", "-1", "3", "1");
                            } else if (md == SHARE_MEDIA.QZONE) {
                                logInviteEvent("1", "-1", "4", "1");
                            }
                        }
                    }

                    @Override
                    public void onResult(SHARE_MEDIA md) {
                        if (md != null) {
                            if (md == SHARE_MEDIA.WEIXIN) {
                                // After a result, event=2 with status=1; errors below use status=2
                                // and cancels status=3, with the same share_type mapping.
                                logInviteEvent("2", "1", "1", "1");
                            } else if (md == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                logInviteEvent("2", "1", "2", "1");
                            } else if (md == SHARE_MEDIA.QQ) {
                                logInviteEvent("2", "1", "3", "1");
                            } else if (md == SHARE_MEDIA.QZONE) {
                                logInviteEvent("2", "1", "4", "1");
                            }
                        }
                        // The success toast is shown for every platform, including ones that
                        // logged nothing above.
                        ToastUtil.show(getActivity(), "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA md, Throwable t) {
                        if (md != null) {
                            if (md == SHARE_MEDIA.WEIXIN) {
                                logInviteEvent("2", "2", "1", "1");
                            } else if (md == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                logInviteEvent("2", "2", "2", "1");
                            } else if (md == SHARE_MEDIA.QQ) {
                                logInviteEvent("2", "2", "3", "1");
                            } else if (md == SHARE_MEDIA.QZONE) {
                                logInviteEvent("2", "2", "4", "1");
                            }
                        }
                        ToastUtil.show(getActivity(), "分享失败！");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA md) {
                        // Unlike the other callbacks, a null platform on cancel is still logged,
                        // as event=1 with share_type -1.
                        if (md == null) {
                            logInviteEvent("1", "-1", "-1", "1");
                        } else if (md == SHARE_MEDIA.WEIXIN) {
                            logInviteEvent("2", "3", "1", "1");
                        } else if (md == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            logInviteEvent("2", "3", "2", "1");
                        } else if (md == SHARE_MEDIA.QQ) {
                            logInviteEvent("2", "3", "3", "1");
                        } else if (md == SHARE_MEDIA.QZONE) {
                            logInviteEvent("2", "3", "4", "1");
                        }

                        // The cancel toast is suppressed only for QQ and QZONE; a null platform
                        // and every other platform get it.
                        if (md != null && (md == SHARE_MEDIA.QQ || md == SHARE_MEDIA.QZONE)) {
                        } else {
                            ToastUtil.show(getActivity(), "分享取消！");
                        }
                    }
                }
        );
    }

    // 获取邀请链接url
    private void requestRegisterUrl() {
        String url = String.format("%s/currencyMarket/produce/get_register_url", ApiRequest.BASE_URL);
        ApiRequest api = new ApiRequest(url, 1);
        api.addParam("sid", UserManager.getInstance().getUser().getToken());
        api.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object obj, String value, JSONObject json, boolean bOk) {
                // Only a successful reply chains into requestAddFriend, so add_friend is never
                // requested and no share card is built unless this step succeeds. On failure, the
                // server's message is shown, or the fallback text if it has none.
                if (bOk == true) {
                    registerUrl = JsonUtil.getString(json, "url");
                    // 分享邀请
                    requestAddFriend();
                } else {
                    String msg = ApiRequest.getErrorMessage(json, value, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    // 请求邀请链接和标题
    private void requestAddFriend() {
        String url = String.format("%s/currencyMarket/produce/add_friend", ApiRequest.BASE_URL);
        ApiRequest api = new ApiRequest(url, 1);
        api.addParam("url", registerUrl);
        api.addParam("type", "1");
        api.addParam("sid", UserManager.getInstance().getUser().getToken());
        api.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object obj, String value, JSONObject json, boolean bOk) {
                if (bOk == true) {
                    shareUrl = JsonUtil.getString(json, "url");
                    shareTitle = JsonUtil.getString(json, "title");
                    shareContent = JsonUtil.getString(json, "content");
                    shareImageUrl = JsonUtil.getString(json, "image");

                    // The card is inflated with no parent and never attached, so it is sized by
                    // hand below before being rendered.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_news_popwnd_mine_share, null, false);
                    ImageView ivTwoCode = (ImageView) view.findViewById(R.id.iv_two_code);
                    // Encodes shareUrl into a 500-pixel QR bitmap, passing the decoded launcher
                    // icon as the third argument.
                    ivTwoCode.setImageBitmap(QrCodeUtils.createQrCode(
                            shareUrl,
                            500,
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_launcher))
                    );

                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // A detached view gets no layout pass from a window, so it is laid out here
                    // against the full screen width and height before saveViewToFile draws it.
                    PopupHelper.layoutView(view, dm.widthPixels, dm.heightPixels);

                    final LinearLayout sharePicLayout = (LinearLayout) view.findViewById(R.id.ll_sharePic);

                    // The file is written off the main thread; sharePicPath only becomes non-null
                    // when the save returns, which enables the share button.
                    new Thread() {
                        @Override
                        public void run() {
                            sharePicPath = PopupHelper.saveViewToFile(sharePicLayout, "wkb");
                        }
                    }.start();
                } else {
                    String msg = ApiRequest.getErrorMessage(json, value, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }
        });
    }

    // 邀请获利记录
    private void loadInviteLog() {
        String url = String.format("%s/currencyMarket/produce/invite_friend_log", ApiRequest.BASE_URL);
        ApiRequest api = new ApiRequest(url, 1);
        api.addParam("sid", UserManager.getInstance().getUser().getToken());
        api.send(new ApiRequest.ApiCallback() {
            // These start as null for each request; on failure they stay null, so the checks below
            // leave the counters' current text in place.
            private String receiveTotalGold;
            private String firstLevelCount;
            private String secondLevelCount;

            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object obj, String value, JSONObject json, boolean bOk) {
                if (bOk == true) {
                    receiveTotalGold = JsonUtil.getString(json, "receive_total_gold");
                    firstLevelCount = JsonUtil.getString(json, "first_level_count");
                    secondLevelCount = JsonUtil.getString(json, "second_level_count");
                } else {
                    String msg = ApiRequest.getErrorMessage(json, value, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }

                // Only non-empty strings overwrite a view; for example, a first_level_count of ""
                // keeps whatever the view already shows.
                if (receiveTotalGold != null && receiveTotalGold.length() > 0) {
                    receiveGoldView.setText(receiveTotalGold);
                }
                if (firstLevelCount != null && firstLevelCount.length() > 0) {
                    firstLevelCountView.setText(firstLevelCount);
                }
                if (secondLevelCount != null && secondLevelCount.length() > 0) {
                    secondLevelCountView.setText(secondLevelCount);
                }
            }
        });
    }

    private void initTitle() {
        // A new TitleBar is built and shown on every call, so the title is set again when the page
        // comes back into view.
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("邀请好友获利");
        title.showBackButton();
        title.setRightButtonVisible(false);
        title.show();
    }

    private void bindViews(View rootView) {
        TextView tvQuitRegister = (TextView) rootView.findViewById(R.id.tv_quit_register);
        tvQuitRegister.setOnClickListener(this);

        receiveGoldView = (TextView) rootView.findViewById(R.id.tv_receive_total_gold);
        firstLevelCountView = (TextView) rootView.findViewById(R.id.tv_first_level_count);
        secondLevelCountView = (TextView) rootView.findViewById(R.id.tv_second_level_count);
    }

    /**
     * The int parameter is not used; selecting the page only rebuilds the title bar.
     */
    @Override
    public void onPageSelected(int error_code) {
        initTitle();
    }


}
