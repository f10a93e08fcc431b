/*
 * Adjusts the hosting activity's action bar and title. Action bar calls do nothing when the
 * activity is not an AppCompatActivity or has no bar. The right button works only inside
 * CommonFragmentActivity.
 */
package com.telralor.game.framework;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The title bar of the hosting activity: its action bar.
 */
public class TitleBar {

    private final Activity activity;

    public TitleBar(Activity activity) {
        this.activity = activity;
    }

    private ActionBar bar() {
        // Looked up on each call, not stored, so it reflects the activity's current bar.
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public void setTitle(String title) {
        // The title goes to the activity even when there is no action bar.
        activity.setTitle(title);
    }

    public void show() {
        if (bar() != null) {
            bar().show();
        }
    }

    public void hideTitleBar() {
        if (bar() != null) {
            bar().hide();
        }
    }

    public void showBackButton() {
        setBackVisible(true);
    }

    public void setBackVisible(boolean visible) {
        if (bar() != null) {
            // This shows the up arrow, which CommonFragmentActivity handles as back.
            bar().setDisplayHomeAsUpEnabled(visible);
        }
    }

    public void setRightButton(int drawableRes, View.OnClickListener listener) {
        if (activity instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) activity).setRightButton(drawableRes, listener);
        }
    }

    public void setRightButtonVisible(boolean visible) {
        if (!visible) {
            // A null listener makes CommonFragmentActivity hide the button. Passing true leaves it
            // as it is.
            setRightButton(0, null);
        }
    }
}
