/*
 * Runs the profile edit screen: it shows the current user's nickname, phone and avatar from
 * UserManager, lets the user pick a new avatar, and saves. A save runs as a chain: updateUserInfo
 * sends the trimmed nickname, and only when that succeeds does uploadAvatar run. uploadAvatar
 * either uploads the picked picture or just keeps the nickname, then updates the cached UserInfo
 * and goes back. avatarPath is the shared state between the picker result in onActivityResult and
 * uploadAvatar.
 */
package com.telralor.game.ui.minefragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.coinmarket.R;
import com.telralor.game.account.UserManager;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.UploadRequest;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.ui.userdata.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class UserInfoFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Sent with the picker launch and checked in onActivityResult to recognise its result.
     */
    public final static int REQUEST_PICK_PICTURE = 0x1001;

    private View rootView;
    private RoundImageView avatarView;
    private EditText nickNameInput;
    private EditText phoneInput;
    /**
     * Stays null until a picture is picked; uploadAvatar uses it to choose between uploading and a
     * name-only update.
     */
    private String avatarPath = null;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        initToolbar();
        initViews();
        // Runs after initViews because it writes into the views found there.
        loadUserInfo();
        return rootView;
    }

    private void loadUserInfo() {
        UserInfo userInfo = UserManager.getInstance().getUser();
        nickNameInput.setText(userInfo.getName());
        phoneInput.setText(userInfo.getPhone());
        ImageLoader.load(userInfo.getImageUrl(), avatarView, true);
    }

    private void initViews() {
        LinearLayout selectHeadPicLl = rootView.findViewById(R.id.ll_selectHeadPic);
        selectHeadPicLl.setOnClickListener(this);
        avatarView = rootView.findViewById(R.id.iv_headPic);
        nickNameInput = rootView.findViewById(R.id.et_nickName);
        phoneInput = rootView.findViewById(R.id.et_phoneNum);
        TextView mTextView = rootView.findViewById(R.id.tv_saveInfo);
        mTextView.setOnClickListener(this);
    }

    /**
     * 初始化toolbar样式
     * */
    private void initToolbar() {
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setTitle("编辑资料");
        mTitleBar.showBackButton();
        mTitleBar.setRightButtonVisible(false);
    }

    private void saveInfo() {
        // Trimmed, so " Tom " is sent as "Tom".
        String nickName = nickNameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        updateUserInfo(nickName, phone);
    }

    private void uploadAvatar(final String nickName) {
        // The indicator shown here is hidden on every path through this method: success, failure
        // and no picture.
        showLoading(true, false);
        if (avatarPath != null) {
            UploadRequest upload = new UploadRequest();
            upload.setUrl(String.format("%s/currencyMarket/user/update_user_avatar", ApiRequest.BASE_URL));
            upload.setMultipart(true);
            // The picked file is sent as the multipart part "userfile".
            upload.addFile(avatarPath, "userfile");
            upload.execute(new UploadRequest.UploadCallback() {
                @Override
                public void onResponse(Object tag, boolean bSuccess, String response) {
                    if (bSuccess) {
                        try {
                            UserInfo userInfo = UserManager.getInstance().getUser();
                            JSONObject json = new JSONObject(response);
                            // Both the avatar URL and the name are set inside the try, so a parse
                            // error leaves both unchanged yet still goes back.
                            userInfo.setImageUrl(JsonUtil.getString(json, "head_url"));
                            userInfo.setName(nickName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getActivity().onBackPressed();
                        // Shows the server's message if it has one, falling back to "修改成功".
                        String msg = ApiRequest.getErrorMessage(null, response, "修改成功");
                        ToastUtil.show(getContext(), msg);
                        showLoading(false, false);
                    } else {
                        String msg = ApiRequest.getErrorMessage(null, response, "修改失败");
                        ToastUtil.show(getContext(), msg);
                        showLoading(false, false);
                    }
                }

                @Override
                public boolean isActive() {
                    return isAlive();
                }
            });
        } else {
            // No new picture: only the nickname was saved.
            UserManager.getInstance().getUser().setName(nickName);
            getActivity().onBackPressed();
            ToastUtil.show(getContext(), "修改成功");
            showLoading(false, false);
        }
    }

    private void updateUserInfo(final String nickName, String phone) {
        String url = String.format("%s/currencyMarket/user/update_user_info", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        // The nickname travels as one JSON object in the json_user parameter, built from the name
        // pairs.
        NamePairsList np = new NamePairsList();
        np.add("nickname", nickName);
        req.addParam("json_user", JsonUtil.toJson(np));
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject jsonRoot, boolean bSuccess) {
                if (bSuccess) {
                    // The avatar step runs only after the profile update succeeds, so a failure
                    // here uploads nothing.
                    uploadAvatar(nickName);
                } else {
                    // No loading indicator is shown yet at this point, so a failure only needs the
                    // toast.
                    String errMsg = ApiRequest.getErrorMessage(jsonRoot, response, "wrong");
                    ToastUtil.show(getActivity(), errMsg);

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
        // Rebuilds the title bar whenever this page is selected.
        initToolbar();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_selectHeadPic: // 图片选择
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // Asks the picker for a single picture.
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_PICK_PICTURE);
                break;
            case R.id.tv_saveInfo:
                saveInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores cancels, results for other requests, and results that carry no data.
        if (data == null || requestCode != REQUEST_PICK_PICTURE || resultCode != Activity.RESULT_OK) {
            return;
        }

        // Can still be null if the picker returns no path, in which case the avatar is left
        // unchanged.
        avatarPath = data.getStringExtra("SelectPicKey");

        if (avatarPath != null) {
            ImageLoader.load(avatarPath, avatarView, false);
        }
    }
}
