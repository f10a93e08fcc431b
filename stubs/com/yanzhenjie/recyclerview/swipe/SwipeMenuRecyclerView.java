package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the swipe library's RecyclerView (not the library's code), written from its
 * callers. setAdapter wraps each row's item view in a Row that also holds the buttons of the
 * right menu the creator builds, off to the right; a leftward swipe on the row shows them. A tap
 * on button n of row p reports (p, n) to the click listener.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuClickListener;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** Hands the app's adapter through, wrapping each of its item views in a Row. */
    private class MenuAdapter extends Adapter<RowHolder> {

        private final Adapter<ViewHolder> rows;

        @SuppressWarnings("unchecked")
        MenuAdapter(Adapter rows) {
            this.rows = rows;
            // Only onChanged is passed on here, so notifyItemInserted, notifyItemRemoved and the
            // other range calls on the app's adapter leave the shown rows stale; the library
            // forwards every kind of change.
            rows.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.getItemViewType(position);
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder content = rows.createViewHolder(parent, viewType);
            final Row row = new Row(getContext(), content.itemView);
            SwipeMenu rightMenu = new SwipeMenu();
            if (menuCreator != null) {
                // The left menu the creator fills is thrown away, so left-side buttons never
                // appear, unlike the library, which shows them on a rightward swipe.
                menuCreator.onCreateMenu(new SwipeMenu(), rightMenu, viewType);
            }
            for (int n = 0; n < rightMenu.items.size(); n++) {
                final int index = n;
                TextView button = rightMenu.items.get(n).createView();
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a button closes the row here; in the library the menu stays
                        // open until the listener calls closeMenu() on the bridge.
                        row.scrollTo(0, 0);
                        if (menuClickListener != null) {
                            menuClickListener.onItemClick(new SwipeMenuBridge(getChildAdapterPosition(row), index, SwipeMenuBridge.RIGHT_MENU));
                        }
                    }
                });
                row.addView(button);
            }
            return new RowHolder(row, content);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            holder.itemView.scrollTo(0, 0);
            rows.bindViewHolder(holder.content, position);
        }
    }

    private static class RowHolder extends ViewHolder {

        final ViewHolder content;

        RowHolder(View row, ViewHolder content) {
            super(row);
            this.content = content;
        }
    }

    /** One row: the item view at the row's full width, then the menu buttons, scrolled into view by a swipe. */
    private static class Row extends ViewGroup {

        private final int touchSlop;
        private float downX;
        private float downY;
        private int downScroll;

        Row(Context context, View itemView) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            addView(itemView);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        private int menuWidth() {
            int width = 0;
            for (int n = 1; n < getChildCount(); n++) {
                width += getChildAt(n).getMeasuredWidth();
            }
            return width;
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            View item = getChildAt(0);
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightSpec, 0, item.getLayoutParams().height));
            int height = item.getMeasuredHeight();
            for (int n = 1; n < getChildCount(); n++) {
                View button = getChildAt(n);
                LayoutParams lp = button.getLayoutParams();
                button.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(lp.height >= 0 ? lp.height : height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int x = 0;
            for (int n = 0; n < getChildCount(); n++) {
                View child = getChildAt(n);
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            float dx = event.getX() - downX;
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                downScroll = getScrollX();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dx) > touchSlop
                    && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            return false;
        }

        /**
         * Opening one row leaves any other open row as it is, and the row snaps open or shut with
         * no animation; the library closes the row swiped before and animates the menu.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int open = menuWidth();
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                scrollTo(Math.max(0, Math.min(open, downScroll + (int) (downX - event.getX()))), 0);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                scrollTo(getScrollX() > open / 2 ? open : 0, 0);
            }
            return true;
        }
    }
}
