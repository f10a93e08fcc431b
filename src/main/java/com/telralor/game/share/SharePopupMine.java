/*
 * Shows a popup with fixed date, title and tip texts, four share rows and a cancel button.
 * createView inflates the layout, fills in the texts and registers this object as the click
 * listener for all five controls. onClick then calls ShareHelper2 with the image path held in
 * shareContent. For every share row, the returned listener shows a success, failure or cancel
 * toast and closes the popup. The context given to the constructor must be an Activity, because
 * each share row casts it to one.
 */
package com.telralor.game.share;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.ui.component.BasePopup;
import com.telralor.game.ui.component.PopupListeners.PopupCallback;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Because the popup is its own OnClickListener, every button is told apart only by its view id in
 * onClick.
 */
public class SharePopupMine extends BasePopup implements View.OnClickListener{

    private PopupCallback callback;
    /**
     * These three strings are copied into the TextViews once, in createView. Changing them
     * afterwards does not update views that already exist.
     */
    private String dateText;
    private String tipText;
    private String titleText;
    /**
     * Final, so every row shares the same image for the whole life of the popup.
     */
    private final String shareContent;//分享内容

    /**
     * date, title and tip are only displayed. content is the single value passed to ShareHelper2
     * for every target.
     */
    public SharePopupMine(Context context,String date,String title,String tip,String content,PopupCallback callback) {
        super(context);
        this.dateText = date;
        this.tipText = tip;
        // Sets the inherited context field, which onClick passes to ShareHelper2 and ToastUtil.
        this.context = context;
        this.titleText = title;
        this.callback = callback;
        this.shareContent = content;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Inflating with a null parent and attachToRoot false returns the layout's own top view,
        // detached from any parent.
        View root = inflater.inflate(R.layout.share_new_pop_mine, null, false);
        // Each lookup is cast directly. A missing id makes the later setOnClickListener call
        // throw, and a different view type makes the cast throw.
        LinearLayout llWxFriend = (LinearLayout) root.findViewById(R.id.ll_share_wx);
        LinearLayout llWxFriendCircle = (LinearLayout) root.findViewById(R.id.ll_share_wxcircle);
        LinearLayout llQQFriend = (LinearLayout) root.findViewById(R.id.ll_share_qq);
        LinearLayout llQZone = (LinearLayout) root.findViewById(R.id.ll_share_qzone);

        // All five controls send clicks back to onClick in this class. A new button needs both its
        // listener set here and a matching case there.
        llWxFriend.setOnClickListener(this);
        llWxFriendCircle.setOnClickListener(this);
        llQQFriend.setOnClickListener(this);
        llQZone.setOnClickListener(this);

        TextView dateTXT = (TextView) root.findViewById(R.id.confirm_date);
        TextView titleTXT = (TextView) root.findViewById(R.id.confirm_title);
        TextView tipTXT = (TextView) root.findViewById(R.id.confirm_tip);

        TextView cancel = (TextView) root.findViewById(R.id.tv_cancelShare);
        cancel.setOnClickListener(this);

        // The texts are set after the buttons are wired, but before the view is returned to the
        // caller.
        dateTXT.setText(dateText);
        titleTXT.setText(titleText);
        tipTXT.setText(tipText);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The four share cases make the same share; the chooser picks the app. Their listeners are
        // identical, so any change to the toasts or closing must be made in all four.
        switch (v.getId()) {
            // The cast to Activity throws if the popup was built with a non-Activity context such
            // as an application context.
            case R.id.ll_share_wx:
                // The picture is the file at shareContent. The three empty strings are passed the
                // same way for every target.
                ShareHelper2.share((Activity) context, "", "", "",
                        ShareHelper2.ShareImageSource.fromPath(shareContent), new UMShareListener() {
                            // Nothing happens on start, so the popup stays open until one of the
                            // three outcome callbacks runs.
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                // Every outcome toasts first and then closes, so the popup is
                                // dismissed whether the share succeeds, fails or is cancelled.
                                ToastUtil.show(context, "分享成功");
                                close();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtil.show(context, "分享失败");
                                close();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtil.show(context, "分享取消");
                                close();
                            }
                        });
                break;
            // Same call and listener as the row above, including the same image path.
            case R.id.ll_share_wxcircle:
                ShareHelper2.share((Activity) context, "", "", "",
                        ShareHelper2.ShareImageSource.fromPath(shareContent), new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtil.show(context, "分享成功");
                                close();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtil.show(context, "分享失败");
                                close();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtil.show(context, "分享取消");
                                close();
                            }
                        });
                break;
            // Same call and listener again; this row differs only in its view id.
            case R.id.ll_share_qq:
                ShareHelper2.share((Activity) context, "", "", "",
                        ShareHelper2.ShareImageSource.fromPath(shareContent), new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtil.show(context, "分享成功");
                                close();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtil.show(context, "分享失败");
                                close();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtil.show(context, "分享取消");
                                close();
                            }
                        });
                break;
            // Last share row; same call and listener as the other three.
            case R.id.ll_share_qzone:
                ShareHelper2.share((Activity) context, "", "", "",
                        ShareHelper2.ShareImageSource.fromPath(shareContent), new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastUtil.show(context, "分享成功");
                                close();
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                ToastUtil.show(context, "分享失败");
                                close();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastUtil.show(context, "分享取消");
                                close();
                            }
                        });
                break;
            // Cancel only closes the popup, with no share call and no toast.
            case R.id.tv_cancelShare:
                close();
                break;
        }
    }

    /**
     * Declares two no-argument hooks. The constructor takes a PopupCallback, not this type.
     */
    public interface ShareCallback{
        void onPrimaryAction();
        void onSecondaryAction();
    }
}
