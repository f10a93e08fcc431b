/*
 * Tests the login flows end to end against Backend: password login, SMS code login with its
 * countdown, registration, the quick-login screen, refused input and the stored session. The
 * screen field holds the root view being driven. type and tap act on that view, and follow
 * replaces it with the root view of the CommonFragmentActivity that a tapped link starts, so later
 * lookups happen in the new screen. assertWentToMain checks three signs of success together: the
 * login activity is finishing, MainActivity has been started and UserManager reports a login.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.AppTestCase;
import com.telralor.game.account.UserManager;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.userdata.CoinPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

public class LoginTest extends AppTestCase {

    /**
     * Each test must set this before calling type or tap. If an id is not in this view,
     * findViewById returns null and those helpers throw.
     */
    private View screen;

    /**
     * Sets the text without settling, since the value is only read when a later tap submits it.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        Waiter.settle();
    }

    /** Taps a link that opens another screen, and goes on in that screen. */
    private void follow(int id) {
        tap(id);
        // The view's context is the hosting activity. Its next started intent is the one the link
        // fired, and building a CommonFragmentActivity from that intent lets the activity create
        // the fragment named in its extras.
        Intent next = shadowOf((Activity) screen.getContext()).getNextStartedActivity();
        CommonFragmentActivity activity = Robolectric.buildActivity(CommonFragmentActivity.class, next).setup().get();
        // The new fragment's view replaces screen, so the previous screen can no longer be reached
        // through the helpers.
        screen = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    private void assertWentToMain() {
        Activity activity = (Activity) screen.getContext();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void passwordLoginGoesToMainLoggedIn() {
        screen = open(NewLoginFragment.class, null).getView();
        // The screen starts in code-login mode (the code test types straight into
        // et_veriPhoneNum), so tv_change must switch to the password fields first.
        tap(R.id.tv_change);
        type(R.id.et_loginPhoneNum, "13800138000");
        type(R.id.et_loginPassword, "123456");
        tap(R.id.btn_login);
        assertWentToMain();
        assertEquals("13800138000", UserManager.getInstance().getUser().getPhone());
    }

    @Test
    public void codeLoginWithTheSmsCodeAndTheCountdown() {
        screen = open(NewLoginFragment.class, null).getView();
        type(R.id.et_veriPhoneNum, "13800138000");
        tap(R.id.tv_gainVerificationCode);
        TextView getCode = (TextView) screen.findViewById(R.id.tv_gainVerificationCode);
        // Right after a code request the button shows the 60-second countdown text and is
        // disabled.
        assertEquals("60秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // Advancing the main looper by 61 seconds runs the countdown past its 60 seconds, after
        // which the button must be enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        // The code typed is whatever Backend.lastCode returns for this number, so the login uses
        // the code that was just requested.
        type(R.id.et_verificationCode, Backend.lastCode("13800138000"));
        tap(R.id.btn_login);
        assertWentToMain();
    }

    @Test
    public void registerThenLoggedIn() {
        screen = open(NewLoginFragment.class, null).getView();
        // follow moves screen to the registration screen, and ids such as et_registPhoneNum are
        // looked up in that view only.
        follow(R.id.tv_newUserRegiest);
        type(R.id.et_registPhoneNum, "13900139000");
        tap(R.id.tv_gainVerificationCode);
        type(R.id.et_verificationCode, Backend.lastCode("13900139000"));
        type(R.id.et_registPassword, "abc123");
        type(R.id.et_registConfirmPassword, "abc123");
        tap(R.id.btn_regist);
        assertWentToMain();
        assertEquals("13900139000", UserManager.getInstance().getUser().getPhone());
    }

    @Test
    public void phoneQuickLoginOpensTheCodeLogin() {
        screen = open(NewLoginFragment.class, null).getView();
        follow(R.id.tv_phoneQuickLogin);
        type(R.id.et_loginPhoneNum, "13800138000");
        tap(R.id.btn_login);
        // Only the phone number is filled in, so this attempt is refused. The second child of the
        // root must stay GONE after a refusal, the same check that is made after each refusal
        // below.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((ViewGroup) screen).getChildAt(1).getVisibility());
        tap(R.id.tv_gainVerificationCode);
        type(R.id.et_loginVerificationCode, Backend.lastCode("13800138000"));
        tap(R.id.btn_login);
        assertWentToMain();
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        screen = open(NewLoginFragment.class, null).getView();
        type(R.id.et_veriPhoneNum, "13800138000");
        tap(R.id.btn_login);
        // Code mode is the starting mode, so its empty-field message comes first. The password
        // mode and the quick-login screen show a different message.
        assertEquals("用户名或验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((ViewGroup) screen).getChildAt(1).getVisibility());
        tap(R.id.tv_change);
        type(R.id.et_loginPhoneNum, "13800138000");
        type(R.id.et_loginPassword, "654321");
        tap(R.id.btn_login);
        // A wrong password gets a different message from an empty field, and it must leave the
        // user logged out.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((ViewGroup) screen).getChildAt(1).getVisibility());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void loginIsKeptForARestartUntilLogout() {
        login();
        // The login is persisted in CoinPrefs, which a restart would read back. Logout must clear
        // the stored token to an empty string.
        assertEquals("13800138000", CoinPrefs.loadUserInfo().getPhone());
        assertTrue(CoinPrefs.loadUserInfo().getToken().length() > 0);
        UserManager.getInstance().logout(null);
        assertEquals("", CoinPrefs.loadUserInfo().getToken());
        // A one-element array lets the anonymous callback pass its message out, because a local
        // variable captured by an inner class must be effectively final.
        final String[] reply = new String[1];
        new ApiRequest(ApiRequest.BASE_URL + "/currencyMarket/user/user_tips", 1).send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                reply[0] = msg;
            }
        });
        Waiter.settle();
        // With the token cleared, a user_tips request must come back with this not-logged-in
        // message, which shows the session is gone for requests too.
        assertEquals("请先登录", reply[0]);
    }
}
