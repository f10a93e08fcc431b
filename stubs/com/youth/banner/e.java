package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Stand-in for the banner library's slide-change effects (not the library's code). */
public class e implements ViewPager.PageTransformer {

    /** Fades one slide into the next. */
    public static final e g = new e();

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1 - Math.min(1f, Math.abs(position)));
    }
}
