package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the swipe library's menu item (not the library's code): the settings of one menu
 * button. Each setter returns the item itself.
 */
public class SwipeMenuItem {

    private final Context context;
    private String text;
    private int background;
    private int textColor;
    private int textSize;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** The button's label. */
    public SwipeMenuItem a(String text) {
        this.text = text;
        return this;
    }

    /** The button's background drawable resource. */
    public SwipeMenuItem a(int drawableRes) {
        background = drawableRes;
        return this;
    }

    /** The label's colour. */
    public SwipeMenuItem g(int color) {
        textColor = color;
        return this;
    }

    /** The label's size in sp. */
    public SwipeMenuItem h(int size) {
        textSize = size;
        return this;
    }

    /** The button's width in px (or a ViewGroup.LayoutParams constant). */
    public SwipeMenuItem j(int width) {
        this.width = width;
        return this;
    }

    /** The button's height in px; MATCH_PARENT (-1) is the row's height. */
    public SwipeMenuItem k(int height) {
        this.height = height;
        return this;
    }

    /** Makes the button this item describes. */
    TextView createView() {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(textSize);
        view.setGravity(Gravity.CENTER);
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }
}
