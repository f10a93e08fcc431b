/*
 * Base for bottom sheets: a subclass supplies the content in createView, and callers use show and
 * close. The PopupWindow is made on the first show, full width and as tall as its content, and
 * then kept, so later shows reopen the same view with whatever it held.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A sheet at the bottom of the screen showing the view the subclass makes. The view is made on
 * the first show, so the subclass's fields are set by then. A tap outside closes it.
 */
public abstract class BasePopup {

    protected Context context;
    private PopupWindow window;

    public BasePopup(Context context) {
        this.context = context;
    }

    protected abstract View createView(LayoutInflater inflater);

    public void show(View anchor) {
        if (window == null) {
            window = new PopupWindow(createView(LayoutInflater.from(context)),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void close() {
        // Closing before the first show finds no window and does nothing.
        if (window != null) {
            window.dismiss();
        }
    }
}
