/*
 * Wraps an AlertDialog.Builder with a message and confirm/cancel buttons that forward to a
 * LoginPromptListener. The builder is set up once in the constructor, and each show builds and
 * shows a fresh dialog from it.
 */
package com.telralor.game.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A yes/no prompt (log in now? log out?) over the current screen.
 */
public class LoginPromptDialog {

    public interface LoginPromptListener {
        void onConfirm();

        void onCancel();
    }

    private final AlertDialog.Builder builder;

    public LoginPromptDialog(Activity activity, String message, final LoginPromptListener listener) {
        // Kept as a builder rather than a dialog, so show can be called more than once and each
        // call opens a new dialog.
        builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                });
    }

    /** Shows the prompt over the window that holds the anchor. */
    public void show(View anchor) {
        builder.show();
    }
}
