/*
 * A FrameLayout that paints a white rounded panel with a blurred shadow, drawn first, and its
 * children over it. The shadow size is 4 dp in pixels and sets the panel's inset, its corner
 * radius, the blur and the padding that keeps the children on the panel.
 */
package com.telralor.game.ui.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A card: its children on a white rounded panel with a soft shadow around it. */
public class ShadowLayout extends FrameLayout {

    private final Paint panel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float shadow;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels: at density 2 this is 8 px.
        shadow = 4 * getResources().getDisplayMetrics().density;
        panel.setColor(0xffffffff);
        // The blur radius is the shadow size, and the shadow is shifted down by half of it, a
        // translucent black.
        panel.setShadowLayer(shadow, 0, shadow / 2, 0x33000000);
        // A software layer, because older Android versions draw a shadow layer on shapes only in
        // software rendering.
        setLayerType(LAYER_TYPE_SOFTWARE, panel);
        // Padding is twice the shadow: with 8 px the panel is inset 8 px and the children 16 px,
        // so they sit inside the panel and clear of the blur.
        int pad = Math.round(shadow * 2);
        setPadding(pad, pad, pad, pad);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw, so the children appear on top of the panel.
        bounds.set(shadow, shadow, getWidth() - shadow, getHeight() - shadow);
        canvas.drawRoundRect(bounds, shadow, shadow, panel);
        super.dispatchDraw(canvas);
    }
}
