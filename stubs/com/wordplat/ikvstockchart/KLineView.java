package com.wordplat.ikvstockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wordplat.ikvstockchart.d.c;
import com.wordplat.ikvstockchart.f.b;

/**
 * Stand-in for the chart library's K-line view (not the library's code), the view
 * InteractiveKLineLayout.getKLineView() returns. It draws the entry set through its render and
 * reports taps and long presses to the handler; highlight(int) does what a long press on a bar does.
 */
public class KLineView extends View {

    private final b render = new b();
    private final GestureDetector gestures;
    private c entrySet = new c();
    private c_2 handler;
    private boolean highlighting;

    KLineView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (handler != null) {
                    handler.a(e, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int count = entrySet.entries().size();
                if (count > 0 && handler != null) {
                    float step = render.o().width() / count;
                    highlight(Math.max(0, Math.min(count - 1, (int) ((e.getX() - render.o().left) / step))));
                }
            }
        });
    }

    public void setEntrySet(c entrySet) {
        this.entrySet = entrySet;
    }

    /** Shows the entry set given last, with no bar highlighted. */
    public void a() {
        highlighting = false;
        invalidate();
    }

    /** Redraws the chart. */
    public void b() {
        invalidate();
    }

    public void setKLineHandler(c_2 handler) {
        this.handler = handler;
    }

    public b getRender() {
        return render;
    }

    /** Highlights bar index of the entry set, reporting it to the handler as a long press on it does. */
    public void highlight(int index) {
        highlighting = true;
        float step = render.o().width() / entrySet.entries().size();
        handler.a(entrySet.entries().get(index), index, render.o().left + step * (index + 0.5f), render.o().centerY());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        render.o().set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every bar of the entry set is drawn across the full width, with no scrolling or zoom,
        // whereas the library shows a window of bars that a drag or pinch moves.
        render.draw(canvas, entrySet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (highlighting && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            highlighting = false;
            handler.c();
        }
        return handled;
    }
}
