/*
 * A registration screen that checks phone, SMS code, password and confirmation locally, then posts
 * them to the regist endpoint. On server success it immediately logs in through UserManager in
 * password mode, using the same hashed password it registered. It then sets RESULT_OK and opens
 * MainActivity. Code requests and the resend cooldown work as on the login screen. The same type
 * value and sign suffix are used, and the cooldown deadline is shared through the same Prefs key,
 * saved in onDestroyView and restored in initViews.
 */
package com.telralor.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.Prefs;
import com.telralor.game.account.UserManager;
import com.telralor.game.ui.userdata.UserInfo;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.share.CountdownTimer;

import org.json.JSONObject;

public class NewRegisterFragment extends FragmentRoot implements View.OnClickListener, CountdownTimer.OnTickListener{

    private EditText phoneEdit;
    private EditText verificationCodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    private TextView getCodeView;

    private CountdownTimer countdownTimer;
    /**
     * Same Prefs key as the two login screens, so a cooldown started here still holds when they
     * open.
     */
    private final String vCodeTimeKey = "RegisterVCode_Time";
    private final int timerTickId = 2015;
    private final int countdownTotal = 60;
    private int countdownSeconds = 0;
    private int originalTextColor = 0;

    public NewRegisterFragment() {
        countdownTimer = null;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_new_register, null);
        }
        setupTitleBar();
        initViews(view);
        return view;
    }

    @Override
    public void onPageSelected(int position) {

    }

    private void initViews(View view) {
        ImageView closeBtn = (ImageView)view.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(this);
        phoneEdit = (EditText)view.findViewById(R.id.et_registPhoneNum);
        passwordEdit = (EditText)view.findViewById(R.id.et_registPassword);
        confirmPasswordEdit = (EditText)view.findViewById(R.id.et_registConfirmPassword);
        verificationCodeEdit = (EditText)view.findViewById(R.id.et_verificationCode);
        getCodeView = (TextView)view.findViewById(R.id.tv_gainVerificationCode);
        getCodeView.setOnClickListener(this);
        Button regist = (Button)view.findViewById(R.id.btn_regist);
        regist.setOnClickListener(this);
        TextView commonLoginTv = (TextView)view.findViewById(R.id.tv_commonLogin);
        TextView quickLogin = (TextView)view.findViewById(R.id.tv_quickLogin);
        commonLoginTv.setOnClickListener(this);
        quickLogin.setOnClickListener(this);

        // Restores a cooldown whose deadline is still in the future. Integer division drops
        // partial seconds, so 3900 ms left resumes at 3.
        String timeStr = Prefs.get(vCodeTimeKey);
        if (timeStr != null) {
            int remainingSeconds = (int) ((Long.parseLong(timeStr) - System.currentTimeMillis()) / 1000);
            if (remainingSeconds > 0) {
                countdownSeconds = remainingSeconds;
                startCountdown();
            }
        }
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setRightButtonVisible(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                getActivity().finish();
                break;
            case R.id.tv_gainVerificationCode: {
                String phoneNum = phoneEdit.getText().toString().trim();
                // The sign is built exactly as in NewLoginFragment: a hash of the trimmed phone
                // plus the same fixed suffix. It goes out with type "3".
                String sign = HashUtil.hash(phoneNum + "3asldfls**&#(#)dl10");
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.show(getActivity(), "请输入正确的手机号！");
                } else {
                    sendVerificationCode(phoneNum, sign);
                    // The cooldown starts without waiting for the server's answer.
                    startCountdown();
                }
                break;
            }
            case R.id.btn_regist: {
                final String userid = phoneEdit.getText().toString().trim();
                final String password = passwordEdit.getText().toString().trim();
                final String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                final String verificationCode = verificationCodeEdit.getText().toString().trim();
                // accid is the hash of the trimmed phone and is sent alongside the raw phone as
                // userid.
                final String accid = HashUtil.hash(userid);
                // Same prefix/suffix wrapping as NewLoginFragment's password branch. This is what
                // lets the automatic login after registration, and later password logins, send a
                // matching value.
                final String enpassword = HashUtil.hash("!@#$%(" + password + ")%$#@!");
                // All four fields must be non-empty after trimming before the passwords are
                // compared.
                if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)
                        && !TextUtils.isEmpty(verificationCode)) {
                    // The comparison uses the trimmed values. On a mismatch both password fields
                    // are cleared while the phone and code are kept, so only the passwords need
                    // retyping.
                    if (!password.equals(confirmPassword)) {
                        ToastUtil.show(getActivity(), "两次填写的密码不一致！");
                        passwordEdit.setText("");
                        confirmPasswordEdit.setText("");
                    } else {
                        // The hashed password is what travels on, in the last parameter slot. The
                        // plain text never leaves this method.
                        register(userid, accid, verificationCode, enpassword);
                    }
                } else {
                    ToastUtil.show(getActivity(), "填写的信息不能为空！");
                }
                break;
            }
            case R.id.tv_commonLogin:
                // Closes the hosting activity, just like the close icon.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void startCountdown() {
        getCodeView.setEnabled(false);
        originalTextColor = getCodeView.getCurrentTextColor();
        getCodeView.setTextColor(Color.parseColor("#3c9efa"));
        if (countdownSeconds == 0) {
            countdownSeconds = countdownTotal;
        }
        if (this.countdownTimer != null) {
            this.countdownTimer.stop(timerTickId);
        } else {
            this.countdownTimer = new CountdownTimer(this);
        }
        this.countdownTimer.start(timerTickId, 0, 1000);
    }

    /**
     * Posts the registration. On success, the same userid and hashed password are reused for an
     * immediate login, so the user never sees the login screen.
     */
    private void register(final String userid, final String accid, final String vcode, final String password) {
        final String url = String.format("%s/currencyMarket/user/regist", ApiRequest.BASE_URL);
        ApiRequest api = new ApiRequest(url, 0);
        api.addParam("userid", userid);
        api.addParam("accid", accid);
        api.addParam("vcode", vcode);
        api.addParam("password", password);
        // Fixed values sent with every registration: an os code of "2" and the app_id string.
        api.addParam("os", "2");
        api.addParam("app_id", "com.telralor.game.coinmarket");
        api.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tagString, String response, JSONObject json_resp, boolean is_ok) {
                if (is_ok) {
                    // This toast appears as soon as registration succeeds, before the follow-up
                    // login answers. No loading indicator is shown during that login.
                    ToastUtil.show(getActivity(), "注册成功！");
                    // false selects password mode in UserManager.login, matching the credential
                    // being the hashed password.
                    UserManager.getInstance().login(false, userid, password, new com.telralor.game.account.login.callback.LoginCallback() {
                        @Override
                        public void onLoginResult(boolean isOk, @Nullable UserInfo userInfo, @Nullable String errmsg) {
                            // The login result is dropped if the fragment is gone by the time it
                            // arrives.
                            if (isAlive()) {
                                if (isOk) {
                                    handleRegisterResult(true, null);
                                } else {
                                    handleRegisterResult(false, errmsg);
                                }
                            }
                        }
                    });
                } else {
                    // Registration failure shows the server's message, or "未知错误" if none is found.
                    // No login is attempted.
                    String errmsg = ApiRequest.getErrorMessage(json_resp, response, "未知错误");
                    ToastUtil.show(getActivity(), errmsg);
                }
            }
        });
    }

    /**
     * Same outcome as a successful login: RESULT_OK for the launching activity, then MainActivity.
     * A failed follow-up login only toasts; the account is already registered at that point.
     */
    private void handleRegisterResult(boolean isOK, String errmsg) {
        if (isOK) {
            getActivity().setResult(Activity.RESULT_OK);
            goToMain();
        } else {
            ToastUtil.show(getActivity(), errmsg);
        }
    }

    private void goToMain() {
        getActivity().finish();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Identical request to NewLoginFragment's: the send_vcode endpoint with type "3".
     */
    private void sendVerificationCode(String phone, String sign) {
        final String url = String.format("%s/currencyMarket/user/send_vcode", ApiRequest.BASE_URL);
        ApiRequest api = new ApiRequest(url, 0);
        api.addParam("phone", phone);
        api.addParam("type", "3");
        api.addParam("sign", sign);
        api.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tagString, String response, JSONObject json_resp, boolean is_ok) {
                if (is_ok) {
                    String msg = ApiRequest.getErrorMessage(json_resp, response, "成功");
                    ToastUtil.show(getActivity(), msg);
                } else {
                    String errmsg = ApiRequest.getErrorMessage(json_resp, response, "未知错误");
                    ToastUtil.show(getActivity(), errmsg);
                }
            }
        });
    }

    /**
     * Trace from 60: the ticks show 60 down to 1, then the default label on the 61st tick. At that
     * point the count clamps to 0, the timer stops, and the button is re-enabled with its saved
     * color.
     */
    @Override
    public void onTick(int tagId) {
        if (tagId == timerTickId) {
            String seconds;
            if ((countdownSeconds - 1) >= 0) {
                seconds = String.format("%s秒后重新获取", countdownSeconds);
            } else {
                seconds = "获取短信验证码";
            }

            getCodeView.setText(seconds);
            countdownSeconds--;
            if (countdownSeconds < 0) {
                countdownSeconds = 0;
                countdownTimer.stop(tagId);
                getCodeView.setEnabled(true);
                getCodeView.setTextColor(originalTextColor);
            }
        }
    }

    /**
     * When countdownSeconds is positive, startCountdown has created countdownTimer, so the stop
     * call has a timer to act on. The deadline written here is what any of the three screens reads
     * next.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countdownSeconds > 0) {
            countdownTimer.stop(timerTickId);
            Prefs.put(vCodeTimeKey, String.valueOf(System.currentTimeMillis() + countdownSeconds * 1000L), -1L);
        } else {
            Prefs.remove(vCodeTimeKey);
        }
    }
}
