/*
 * Draws a pill-shaped on/off switch whose state only changes through setState. A tap asks the
 * listener for the opposite state, and the listener answers with setState. Without a listener a
 * tap does nothing, and until setState is called the switch is off.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap does not flip it: it asks the listener to turn it on (when off) or off
 * (when on), and the listener sets the state it accepts with setState.
 */
public class SwitchView extends View implements View.OnClickListener {

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Changed only by setState; onDraw reads it for both colour and knob position.
     */
    private boolean on;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setState(boolean on) {
        this.on = on;
        // invalidate schedules onDraw so the new state is drawn.
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (on) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // Half the height makes the track's ends full semicircles and gives the knob's radius.
        float radius = h / 2;
        track.set(0, 0, getWidth(), h);
        paint.setColor(on ? 0xff4284fe : 0xffd5d5d5);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(0xffffffff);
        // The knob sits at the right end when on and the left end when off, 3 px inside the track.
        // For a 100x40 view the centre is x 80 or 20, y 20, radius 17.
        canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius - 3, paint);
    }
}
