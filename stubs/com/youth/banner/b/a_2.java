package com.youth.banner.b;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the banner library's image loader base (not the library's code): Banner calls
 * a(context, path, view) to draw one slide.
 */
public abstract class a_2 {

    public abstract void a(Context context, Object path, ImageView imageView);
}
