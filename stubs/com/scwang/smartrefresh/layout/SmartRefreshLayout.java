package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.d.b;
import com.scwang.smartrefresh.layout.d.d;

/**
 * Stand-in for the refresh library's layout (not the library's code), written from its callers.
 * It holds its content (the first child) and reports a downward drag while the content is at its
 * top as a pull-down, an upward drag while it is at its bottom as a pull-up; B and C say whether
 * the content follows the finger on those drags. pullDown() and pullUp() report as the gestures
 * do, for the launcher and tests.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    private boolean dragDown = true;
    private boolean dragUp = true;
    private boolean autoLoadMore = true;
    private d refreshListener;
    private b loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private boolean couldScrollDown;
    private boolean reported;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void B(boolean enabled) {
        dragDown = enabled;
    }

    @Override
    public void C(boolean enabled) {
        dragUp = enabled;
    }

    @Override
    public void w(boolean enabled) {
        autoLoadMore = enabled;
    }

    @Override
    public void b(d listener) {
        refreshListener = listener;
    }

    @Override
    public void b(b listener) {
        loadMoreListener = listener;
    }

    @Override
    public void l(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
            }
        }, delay);
    }

    @Override
    public void k(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        }, delay);
    }

    /** Reports a pull-down to the listener, as the gesture does. */
    public void pullDown() {
        if (refreshListener != null && !refreshing) {
            refreshing = true;
            refreshListener.a_(this);
        }
    }

    /** Reports a pull-up to the listener, as the gesture does. */
    public void pullUp() {
        if (loadMoreListener != null && !loading) {
            loading = true;
            loadMoreListener.a(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            couldScrollDown = content != null && content.canScrollVertically(1);
            reported = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (content != null) {
                content.setTranslationY(0);
            }
            if (autoLoadMore && couldScrollDown && !content.canScrollVertically(1)) {
                pullUp();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || content == null || reported) {
            return false;
        }
        float dy = event.getY() - downY;
        // A pull-down or pull-up is reported as soon as a move passes the touch slop. The library
        // instead waits for the finger to lift after the drag has passed its trigger height, and
        // it also draws a header or footer, which this stub never does.
        if (dy > touchSlop && !content.canScrollVertically(-1) && refreshListener != null) {
            reported = true;
            pullDown();
        } else if (dy < -touchSlop && !content.canScrollVertically(1) && loadMoreListener != null) {
            reported = true;
            pullUp();
        }
        return reported;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onInterceptTouchEvent(event);
        View content = getChildAt(0);
        float dy = event.getY() - downY;
        if (content != null && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (dy > 0 ? dragDown : dragUp)) {
            // The drag only shifts the content by a third of the finger's travel, and the content
            // jumps back to 0 on release with no animation.
            content.setTranslationY(dy / 3);
        }
        return true;
    }
}
