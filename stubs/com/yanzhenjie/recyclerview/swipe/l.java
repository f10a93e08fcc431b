package com.yanzhenjie.recyclerview.swipe;

/** Stand-in for the swipe library's menu-button click listener (not the library's code). */
public interface l {

    void a(i menuBridge);
}
