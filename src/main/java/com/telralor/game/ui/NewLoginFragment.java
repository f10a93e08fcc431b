/*
 * A login screen with two modes in one layout: phone plus SMS code, which is the initial mode, and
 * phone plus password. A toggle swaps which of two LinearLayouts is visible. Both modes log in
 * through UserManager with a mode flag. On success the screen sets RESULT_OK, closes its activity
 * and opens MainActivity; on failure it toasts the message. Requesting a code posts to send_vcode
 * and starts a resend cooldown on the code button, driven by CountdownTimer ticks into onTick. The
 * remaining cooldown is saved to Prefs as an absolute deadline when the view is destroyed and
 * restored in initViews. The Prefs key is shared with the register and code-login screens, so the
 * cooldown carries across all three.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.Prefs;
import com.telralor.game.account.UserManager;
import com.telralor.game.ui.userdata.UserInfo;
import com.telralor.game.chongnengbase.HashUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.share.CountdownTimer;

import org.json.JSONObject;

public class NewLoginFragment extends FragmentRoot implements View.OnClickListener, CountdownTimer.OnTickListener{

    private LinearLayout passwordLoginLayout;
    private LinearLayout verificationLoginLayout;

    private TextView getCodeView;
    private TextView switchModeView;

    private EditText verificationPhoneEdit;
    private EditText verificationCodeEdit;

    private EditText phoneEdit;
    private EditText passwordEdit;

    /**
     * True while the SMS-code layout is the visible one. The tv_change branch keeps this flag and
     * the layout visibility in step. login() reads the flag to decide which pair of fields to
     * check and which credential to send.
     */
    private boolean isVerificationMode = true;

    private CountdownTimer countdownTimer = null;
    /**
     * Tag passed to every start and stop call on the timer. onTick ignores ticks carrying any
     * other tag.
     */
    private final int timerTickId = 2015;
    private final int countdownTotal = 60;
    /**
     * Prefs key holding the cooldown deadline in epoch milliseconds. The same string is used by
     * NewRegisterFragment and VerificationCodeLoginFragment, so one cooldown is shared by all
     * three screens.
     */
    private final String vCodeTimeKey = "RegisterVCode_Time";
    /**
     * Seconds left in the cooldown, where 0 means idle. It only becomes positive right before
     * startCountdown, which also creates countdownTimer. Because of that, onDestroyView can stop
     * the timer whenever this is above 0.
     */
    private int countdownSeconds = 0;
    /**
     * The button's text color captured just before the highlight color is applied, so onTick can
     * put it back when the cooldown ends.
     */
    private int originalTextColor = 0;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if( view == null ) {
            view = inflater.inflate(R.layout.fragment_new_login, null);
        }

        setupTitleBar();
        initViews(view);

        return view;
    }

    @Override
    public void onPageSelected(int position) {

    }

    private void initViews(View view) {
        passwordLoginLayout = (LinearLayout)view.findViewById(R.id.ll_passLoginView);
        verificationLoginLayout = (LinearLayout)view.findViewById(R.id.ll_veriLoginView);
        getCodeView = (TextView)view.findViewById(R.id.tv_gainVerificationCode);
        getCodeView.setOnClickListener(this);
        ImageView closeBtn = (ImageView)view.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(this);

        switchModeView = (TextView)view.findViewById(R.id.tv_change);
        switchModeView.setOnClickListener(this);

        TextView regist = (TextView)view.findViewById(R.id.tv_newUserRegiest);
        TextView phoneLogin = (TextView)view.findViewById(R.id.tv_phoneQuickLogin);
        regist.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);

        Button login = (Button)view.findViewById(R.id.btn_login);
        login.setOnClickListener(this);

        phoneEdit = (EditText)view.findViewById(R.id.et_loginPhoneNum);
        passwordEdit = (EditText)view.findViewById(R.id.et_loginPassword);
        verificationPhoneEdit = (EditText)view.findViewById(R.id.et_veriPhoneNum);
        verificationCodeEdit = (EditText)view.findViewById(R.id.et_verificationCode);

        // Resumes a cooldown left running by this or a sibling screen. Example: the deadline was
        // saved as T+25000 ms and the view is rebuilt at T+10400. Then (25000-10400)/1000
        // truncates to 14, and the countdown resumes from 14. A deadline already past gives 0 or
        // less, and the button stays idle.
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
        titleBar.setBackVisible(false);
        titleBar.setRightButtonVisible(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                getActivity().finish();
                break;
            case R.id.tv_gainVerificationCode:
                String phoneNum = verificationPhoneEdit.getText().toString().trim();
                // The sign is a hash of the trimmed phone plus a fixed suffix, sent with the code
                // request. It is computed before the empty check but only used in the else branch.
                String sign = HashUtil.hash(phoneNum + "3asldfls**&#(#)dl10");
                // Only emptiness is checked here. The number's format is not validated before the
                // request goes out.
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.show(getActivity(), "请输入正确的手机号！");
                } else {
                    sendVerificationCode(phoneNum, sign);
                    // The cooldown starts as soon as the request is issued, whatever the server
                    // later answers. The asynchronous result only produces a toast.
                    startCountdown();
                }
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_change:
                // The link's label always names the mode the user would switch to, not the current
                // one.
                if (!isVerificationMode) {
                    passwordLoginLayout.setVisibility(View.GONE);
                    verificationLoginLayout.setVisibility(View.VISIBLE);
                    switchModeView.setText("账号登录");
                    isVerificationMode = true;
                } else {
                    passwordLoginLayout.setVisibility(View.VISIBLE);
                    verificationLoginLayout.setVisibility(View.GONE);
                    switchModeView.setText("快捷登录");
                    isVerificationMode = false;
                }
                break;
            case R.id.tv_phoneQuickLogin:
                // Opens the dedicated code-only login screen in a CommonFragmentActivity. This
                // screen stays open underneath.
                CommonFragmentActivity.startFragment(getActivity(), VerificationCodeLoginFragment.class.getName());
                break;
            case R.id.tv_newUserRegiest:
                CommonFragmentActivity.startFragment(getActivity(), NewRegisterFragment.class.getName());
                break;
            default:
                break;
        }
    }

    private void sendVerificationCode(String phone, String sign) {
        final String url = String.format("%s/currencyMarket/user/send_vcode", ApiRequest.BASE_URL);
        ApiRequest api = new ApiRequest(url, 0);
        api.addParam("phone", phone);
        api.addParam("type", "3");
        api.addParam("sign", sign);
        // Ties the callback's validity to isAlive(), so the result is bound to whether this
        // fragment still exists.
        api.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tagString, String response, JSONObject json_resp, boolean is_ok) {
                if (is_ok) {
                    // The success path also takes its text from getErrorMessage, with "成功" as the
                    // default, so any message the server returns is what gets toasted.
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
     * Reads all four fields whatever the mode, but only the pair for the active mode is validated
     * and sent.
     */
    private void login() {
        final String verificationPhoneNum = verificationPhoneEdit.getText().toString().trim();
        final String verificationCode = verificationCodeEdit.getText().toString().trim();
        final String phoneNum = phoneEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        final String userName = HashUtil.hash(phoneNum);
        // The password is wrapped in a fixed prefix and suffix before hashing. NewRegisterFragment
        // hashes the same way and logs in with that result, so a registered password produces the
        // identical value here.
        final String passwordHash = HashUtil.hash("!@#$%(" + password + ")%$#@!");
        if (!isVerificationMode) {
            if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(password)) {
                ToastUtil.show(getContext(), "用户名或密码不能为空");
            } else {
                // The loading indicator is shown before the async call and hidden only inside the
                // callback. If the fragment is no longer alive when the result arrives, nothing is
                // touched.
                showLoading(true, false);
                // false is passed as the mode flag here, with the hashed password as the
                // credential.
                UserManager.getInstance().login(isVerificationMode, phoneNum, passwordHash, new com.telralor.game.account.login.callback.LoginCallback() {
                    @Override
                    public void onLoginResult(boolean isOk, @Nullable UserInfo userInfo, @Nullable String errmsg) {
                        if (isAlive()) {
                            if (isOk) {
                                handleLoginResult(true, null);
                                showLoading(false, false);
                            } else {
                                handleLoginResult(false, errmsg);
                                showLoading(false, false);
                            }
                        }
                    }
                });
            }
        } else {
            if (TextUtils.isEmpty(verificationPhoneNum) || TextUtils.isEmpty(verificationCode)) {
                ToastUtil.show(getContext(), "用户名或验证码不能为空");
            } else {
                showLoading(true, false);
                // In code mode the SMS code is sent as typed, without hashing. The mode flag is
                // true.
                UserManager.getInstance().login(isVerificationMode, verificationPhoneNum, verificationCode, new com.telralor.game.account.login.callback.LoginCallback() {
                    @Override
                    public void onLoginResult(boolean isOk, @Nullable UserInfo userInfo, @Nullable String errmsg) {
                        if (isAlive()) {
                            if (isOk) {
                                handleLoginResult(true, null);
                                showLoading(false, false);
                            } else {
                                handleLoginResult(false, errmsg);
                                showLoading(false, false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * RESULT_OK lets whichever activity launched this screen learn that login succeeded. Failure
     * only shows the message and leaves all fields as they are.
     */
    private void handleLoginResult(boolean isOK, String errmsg) {
        if (isOK) {
            getActivity().setResult(Activity.RESULT_OK);
            goToMain();

        } else {
            ToastUtil.show(getActivity(), errmsg);
        }
    }

    /**
     * finish() only requests that the activity close, so getActivity() is still usable for
     * building the Intent and starting MainActivity afterwards.
     */
    private void goToMain() {
        getActivity().finish();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Disables the code button, highlights it and (re)starts the tick sequence. Example: from
     * idle, countdownSeconds is 0, so it becomes 60. When resuming with 14 restored from Prefs,
     * the 14 is kept.
     */
    private void startCountdown() {
        getCodeView.setEnabled(false);
        originalTextColor = getCodeView.getCurrentTextColor();
        getCodeView.setTextColor(Color.parseColor("#3c9efa"));
        if (countdownSeconds == 0) {
            countdownSeconds = countdownTotal;
        }
        // An existing timer is stopped before start, so only one sequence runs under timerTickId.
        if (this.countdownTimer != null) {
            this.countdownTimer.stop(timerTickId);
        } else {
            this.countdownTimer = new CountdownTimer(this);
        }
        this.countdownTimer.start(timerTickId, 0, 1000);
    }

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
            // Resetting to 0 marks the cooldown idle. That is what makes startCountdown pick the
            // full 60 again next time.
            if (countdownSeconds < 0) {
                countdownSeconds = 0;
                countdownTimer.stop(tagId);
                getCodeView.setEnabled(true);
                getCodeView.setTextColor(originalTextColor);
            }
        }
    }

    /**
     * Saves an absolute deadline rather than the seconds left, so the time spent while no screen
     * is showing still counts down. The remainder is recomputed in initViews.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countdownSeconds > 0) {
            countdownTimer.stop(timerTickId);
            // Multiplying by 1000L makes the product a long before it is added to
            // currentTimeMillis.
            Prefs.put(vCodeTimeKey, String.valueOf(System.currentTimeMillis() + countdownSeconds * 1000L), -1L);
        } else {
            // Clearing the key means the next screen built starts with an idle button.
            Prefs.remove(vCodeTimeKey);
        }
    }
}
