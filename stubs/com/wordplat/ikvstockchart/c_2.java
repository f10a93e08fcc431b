package com.wordplat.ikvstockchart;

import android.view.MotionEvent;

import com.wordplat.ikvstockchart.d.a_2;

/**
 * Stand-in for the chart library's event handler (not the library's code). KLineView reports a
 * tap as a(MotionEvent, x, y), a long press (or highlight(int)) as a(entry, index, x, y), and the
 * end of that highlight as c(). It has no scrolling, so it never reports a() or b() (the edges of
 * the data) nor b(MotionEvent, x, y).
 */
public interface c_2 {

    void a();

    void b();

    void a(MotionEvent event, float x, float y);

    void b(MotionEvent event, float x, float y);

    void a(a_2 entry, int index, float x, float y);

    void c();
}
