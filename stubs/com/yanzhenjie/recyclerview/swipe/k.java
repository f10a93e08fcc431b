package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the swipe library's menu item (not the library's code): the settings of one menu
 * button. Each setter returns the item itself (T is the subclass, so SwipeMenuItem chains keep
 * their type).
 */
public class k<T extends k<T>> {

    private final Context context;
    private String text;
    private int background;
    private int textColor;
    private int textSize;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public k(Context context) {
        this.context = context;
    }

    /** The button's label. */
    public T a(String text) {
        this.text = text;
        return self();
    }

    /** The button's background drawable resource. */
    public T a(int drawableRes) {
        background = drawableRes;
        return self();
    }

    /** The label's colour. */
    public T g(int color) {
        textColor = color;
        return self();
    }

    /** The label's size in sp. */
    public T h(int size) {
        textSize = size;
        return self();
    }

    /** The button's width in px (or a ViewGroup.LayoutParams constant). */
    public T j(int width) {
        this.width = width;
        return self();
    }

    /** The button's height in px; MATCH_PARENT (-1) is the row's height. */
    public T k(int height) {
        this.height = height;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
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
