// Stand-in for WormDotsIndicator (com.tbuonomo:dotsindicator, not served): a dot a page, the
// current one marked in the accent colour.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;

public class WormDotsIndicator extends LinearLayout {
    private static final int CURRENT = 0xFF1DA1F2;
    private static final int OTHER = 0xFFBDBDBD;
    private ViewPager2 pager;
    private final ViewPager2.OnPageChangeCallback callback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            mark(position);
        }
    };

    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(ViewPager2 viewPager) {
        removeAllViews();
        int pages = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getItemCount();
        for (int i = 0; i < pages; i++) {
            TextView dot = new TextView(getContext());
            dot.setText("\u25CF");
            dot.setPadding(8, 0, 8, 0);
            addView(dot);
        }
        // The pager may call this from its own layout pass, which drops a layout asked for then.
        post(this::requestLayout);
        // Registered from the message queue: attaching from a page callback must not change the
        // pager's callback list while it dispatches.
        if (pager != viewPager) {
            pager = viewPager;
            viewPager.post(() -> viewPager.registerOnPageChangeCallback(callback));
        }
        mark(viewPager.getCurrentItem());
    }

    private void mark(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == current ? CURRENT : OTHER);
        }
    }
}
