// Stand-in for SwipeMenuListView: a ListView whose rows, swiped left, show their menu items.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private OnSwipeListener swipeListener;
    private final int slop;
    private int x0, y0, position;
    private boolean swiping;
    private Row row, open;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        menuListener = l;
    }

    public void setOnSwipeListener(OnSwipeListener l) {
        swipeListener = l;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            public int getCount() {
                return adapter.getCount();
            }

            public Object getItem(int i) {
                return adapter.getItem(i);
            }

            public long getItemId(int i) {
                return adapter.getItemId(i);
            }

            public int getItemViewType(int i) {
                return adapter.getItemViewType(i);
            }

            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            public View getView(int i, View convert, ViewGroup parent) {
                Row r = convert instanceof Row ? (Row) convert : new Row(getContext());
                View v = adapter.getView(i, r.content, parent);
                if (v != r.content) {
                    if (r.content != null) r.removeView(r.content);
                    r.addView(r.content = v);
                }
                if (r == open) open = null;
                r.slide(0);
                return r;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return swipe(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return swipe(e) || super.onTouchEvent(e);
    }

    private boolean swipe(MotionEvent e) {
        int x = (int) e.getX(), y = (int) e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                x0 = x;
                y0 = y;
                swiping = false;
                position = pointToPosition(x, y);
                View v = getChildAt(position - getFirstVisiblePosition());
                row = position != INVALID_POSITION && v instanceof Row ? (Row) v : null;
                if (open != null && open != row) {
                    open.slide(0);
                    open = null;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && row != null && row.width > 0 && Math.abs(x - x0) > slop && Math.abs(x - x0) > Math.abs(y - y0)) {
                    swiping = true;
                    if (swipeListener != null) swipeListener.onSwipeStart(position);
                    MotionEvent c = MotionEvent.obtain(e);
                    c.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(c);
                    c.recycle();
                }
                if (swiping) row.slide(x - x0 - (row == open ? row.width : 0));
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) return false;
                swiping = false;
                open = row.content.getTranslationX() < -row.width / 2f ? row : null;
                row.slide(open == row ? -row.width : 0);
                if (swipeListener != null) swipeListener.onSwipeEnd(position);
                return true;
        }
        return false;
    }

    /** A row: the adapter's view over its menu, which shows when the view slides left. */
    private class Row extends FrameLayout {
        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout items;
        View content;
        int width;

        Row(Context c) {
            super(c);
            // The creator runs once for each new row view and is given no view type, unlike the
            // library, whose SwipeMenu carries the row's view type so menus can differ by type.
            if (creator != null) creator.create(menu);
            items = new LinearLayout(c);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem m = menu.items.get(i);
                ImageView b = new ImageView(c);
                b.setBackground(m.background);
                if (m.icon != 0) b.setImageResource(m.icon);
                b.setScaleType(ImageView.ScaleType.CENTER);
                b.setFocusable(false);
                final int index = i;
                b.setOnClickListener(v -> {
                    int p = getPositionForView(this);
                    slide(0);
                    open = null;
                    if (menuListener != null && p != INVALID_POSITION) menuListener.onMenuItemClick(p, menu, index);
                });
                items.addView(b, new LinearLayout.LayoutParams(m.width, LayoutParams.MATCH_PARENT));
                width += m.width;
            }
            addView(items, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        /**
         * The row jumps straight to the clamped offset, whereas the library animates opening and
         * closing with a scroller.
         */
        void slide(float dx) {
            dx = Math.max(-width, Math.min(0, dx));
            content.setTranslationX(dx);
            items.setVisibility(dx < 0 ? VISIBLE : INVISIBLE);
        }
    }
}
