/*
 * A LinearLayoutManager whose smoothScrollToPosition uses a LinearSmoothScroller with a lower time
 * per pixel; layout itself is unchanged.
 */
package com.garrorex.perfectbooster.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls smoothly five times faster than LinearLayoutManager, so the newest row comes into view
 * while rows keep arriving.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager
{
    // LinearSmoothScroller takes 25 ms per inch.
    private static final float MillisecondsPerInch = 5f;

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        // A new scroller is built for each call, and startSmoothScroll stops any smooth scroll
        // still running.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext())
        {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
            {
                // Gives milliseconds per pixel. At 480 dpi this is 5/480, about 0.0104 ms, so a
                // 1000-pixel scroll takes about 10 ms.
                return MillisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
