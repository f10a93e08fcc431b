/*
 * Shows a share popup that draws qrCodeContent as a QR image, with the launcher icon passed in,
 * and offers four share rows plus two ways to close. Each share row sends the image at
 * sharePicPath through ShareHelper2. Its listener reports the start and the outcome to the server
 * through reportShareEvent, shows a toast and closes the popup. The reports carry an event code, a
 * status code, a share_type code fixed per row, and the source string given to the constructor.
 * The context must be an Activity, because every share row casts it to one.
 */
package com.telralor.game.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.component.BasePopup;
import com.telralor.game.ui.component.PopupListeners.PopupCallback;
import com.telralor.game.ui.component.QrCodeUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 带二维码逻辑的分享POPUP
 */

public class SharePopupWithQr extends BasePopup implements View.OnClickListener {
    private PopupCallback callback;
    /**
     * qrCodeContent is what gets drawn into the QR image. sharePicPath is what the share targets
     * receive, so the two can differ.
     */
    private final String qrCodeContent;//二维码内容
    /**
     * Read in every share case and passed to ShareImageSource.fromPath.
     */
    private final String sharePicPath;
    /**
     * Sent unchanged as the "source" parameter of every report this popup makes.
     */
    private final String source;

    /**
     * The context parameter is also stored in the inherited context field, which onClick casts to
     * Activity and gives to ToastUtil.
     */
    public SharePopupWithQr(Context context, String sharePicPath, String qrCodeContent, String source, PopupCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.sharePicPath = sharePicPath;
        this.qrCodeContent = qrCodeContent;
        this.source = source;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // The share rows and the cancel button use the same ids as the other share popup, but come
        // from a different layout.
        View root = inflater.inflate(R.layout.share_four_popwnd, null, false);
        LinearLayout llWxFriend = (LinearLayout) root.findViewById(R.id.ll_share_wx);
        LinearLayout llWxFriendCircle = (LinearLayout) root.findViewById(R.id.ll_share_wxcircle);
        LinearLayout llQQFriend = (LinearLayout) root.findViewById(R.id.ll_share_qq);
        LinearLayout llQZone = (LinearLayout) root.findViewById(R.id.ll_share_qzone);

        TextView cancel = (TextView) root.findViewById(R.id.tv_cancelShare);

        llWxFriend.setOnClickListener(this);
        llWxFriendCircle.setOnClickListener(this);
        llQQFriend.setOnClickListener(this);
        llQZone.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ImageView wxShowImg = (ImageView) root.findViewById(R.id.iv_two_code_shwo);
        // The icon is decoded and the QR image is built each time createView runs, on the calling
        // thread, with 500 and the icon passed to createQrCode as given.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        wxShowImg.setImageBitmap(QrCodeUtils.createQrCode(qrCodeContent, 500, bitmap));
        ((ImageView) root.findViewById(R.id.img_close)).setOnClickListener(this);

        return root;
    }

    /**
     * 邀请入口点击上报
     *
     * @param event      事件
     * @param status     状态
     * @param share_type 分享类型
     * @param source     来源
     */
    private void reportShareEvent(String event, String status, String share_type, String source) {

        // Report endpoint built from ApiRequest.BASE_URL. send gets null, so nothing in this
        // popup reacts to the report's outcome.
        String url = String.format("%s/currencyMarket/produce/invite_entrance_click", ApiRequest.BASE_URL);
        // The 1 is passed to ApiRequest as it stands; its meaning is not shown here.
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("event", event);
        request.addParam("status", status);
        request.addParam("share_type", share_type);
        request.addParam("source", source);
        // The token is read when each report is made, so every report carries the user's current
        // token as "sid".
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        // The cast gives the null argument a fixed parameter type, which chooses the send
        // signature that takes an ApiCallback.
        request.send((ApiRequest.ApiCallback) null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                close();
                break;
            // This row reports share_type "1". The other rows use "2", "3" and "4", in the order
            // WeChat circle, QQ, QZone.
            case R.id.ll_share_wx:
                ShareHelper2.share((Activity) context, "", "", "",
                        ShareHelper2.ShareImageSource.fromPath(sharePicPath), new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                // The start report is event "1" with status "-1". Every end report
                                // is event "2", with status "1", "2" or "3" for success, error or
                                // cancel.
                                reportShareEvent("1", "-1", "1", source);
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                // Report first, then toast, then close. This order holds for
                                // success and for error.
                                reportShareEvent("2", "1", "1", source);
                                ToastUtil.show(context, "分享成功");
                                close();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                reportShareEvent("2", "2", "1", source);
                                ToastUtil.show(context, "分享失败");
                                close();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                // A null share_media is reported as event "1", status "-1", with
                                // share_type "-1" instead of this row's code. Otherwise it is a
                                // normal cancel report: "2", "3", "1".
                                if (null == share_media) {
                                    reportShareEvent("1", "-1", "-1", source);
                                } else {
                                    reportShareEvent("2", "3", "1", source);
                                }
                                // The cancel toast is skipped only when share_media is QQ or
                                // QZONE. For example, null shows the toast, SHARE_MEDIA.QQ shows
                                // nothing, and the popup closes either way.
                                if (null != share_media) {
                                    if (share_media != SHARE_MEDIA.QQ && share_media != SHARE_MEDIA.QZONE) {
                                        ToastUtil.show(context, "分享取消！");
                                    }
                                } else {
                                    ToastUtil.show(context, "分享取消！");
                                }

                                close();
                            }
                        });
                break;
            // Same flow as the first row, with share_type "2" in every report except the
            // null-media cancel.
            case R.id.ll_share_wxcircle:
                ShareHelper2.share((Activity) context, "", "", "",
                        ShareHelper2.ShareImageSource.fromPath(sharePicPath), new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                reportShareEvent("1", "-1", "2", source);
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                reportShareEvent("2", "1", "2", source);
                                ToastUtil.show(context, "分享成功");
                                close();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                reportShareEvent("2", "2", "2", source);
                                ToastUtil.show(context, "分享失败");
                                close();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                if (null == share_media) {
                                    reportShareEvent("1", "-1", "-1", source);
                                } else {
                                    reportShareEvent("2", "3", "2", source);
                                }
                                if (null != share_media) {
                                    if (share_media != SHARE_MEDIA.QQ && share_media != SHARE_MEDIA.QZONE) {
                                        ToastUtil.show(context, "分享取消！");
                                    }
                                } else {
                                    ToastUtil.show(context, "分享取消！");
                                }

                                close();
                            }
                        });
                break;
            // Same flow, with share_type "3". The QQ cancel toast rule still looks only at the
            // share_media the callback passes in.
            case R.id.ll_share_qq:
                ShareHelper2.share((Activity) context, "", "", "",
                        ShareHelper2.ShareImageSource.fromPath(sharePicPath), new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                reportShareEvent("1", "-1", "3", source);
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                reportShareEvent("2", "1", "3", source);
                                ToastUtil.show(context, "分享成功");
                                close();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                reportShareEvent("2", "2", "3", source);
                                ToastUtil.show(context, "分享失败");
                                close();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                if (null == share_media) {
                                    reportShareEvent("1", "-1", "-1", source);
                                } else {
                                    reportShareEvent("2", "3", "3", source);
                                }
                                if (null != share_media) {
                                    if (share_media != SHARE_MEDIA.QQ && share_media != SHARE_MEDIA.QZONE) {
                                        ToastUtil.show(context, "分享取消！");
                                    }
                                } else {
                                    ToastUtil.show(context, "分享取消！");
                                }

                                close();
                            }
                        });
                break;
            // Same flow, with share_type "4".
            case R.id.ll_share_qzone:
                ShareHelper2.share((Activity) context, "", "", "",
                        ShareHelper2.ShareImageSource.fromPath(sharePicPath), new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                reportShareEvent("1", "-1", "4", source);
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                reportShareEvent("2", "1", "4", source);
                                ToastUtil.show(context, "分享成功");
                                close();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                reportShareEvent("2", "2", "4", source);
                                ToastUtil.show(context, "分享失败");
                                close();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                if (null == share_media) {
                                    reportShareEvent("1", "-1", "-1", source);
                                } else {
                                    reportShareEvent("2", "3", "4", source);
                                }
                                if (null != share_media) {
                                    if (share_media != SHARE_MEDIA.QQ && share_media != SHARE_MEDIA.QZONE) {
                                        ToastUtil.show(context, "分享取消！");
                                    }
                                } else {
                                    ToastUtil.show(context, "分享取消！");
                                }

                                close();
                            }
                        });

                break;
            // Closes without a report, like img_close.
            case R.id.tv_cancelShare:
                close();
                break;
        }
    }

    /**
     * Two no-argument hooks. The constructor takes a PopupCallback instead of this type.
     */
    public interface SharePopupCallback {
        void onPrimaryAction();

        void onSecondaryAction();
    }
}
