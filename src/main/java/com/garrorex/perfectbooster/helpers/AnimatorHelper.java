/*
 * Creates ObjectAnimators on a View's ALPHA or ROTATION property with the given duration, and
 * leaves starting, delays and cancelling to the caller. All three public builders go through
 * getAnimator, and getRotate adds a linear interpolator and an optional endless repeat.
 */
package com.garrorex.perfectbooster.helpers;

import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Builds animators that are not started yet.
 */
public class AnimatorHelper
{
    public static ObjectAnimator getFadeIn(View view, long duration)
    {
        // Starts at 0 whatever the current alpha is, so a view that is already visible first snaps
        // to transparent.
        return getAnimator(view, View.ALPHA, duration, 0, 1);
    }

    public static ObjectAnimator getFadeOut(View view, long duration)
    {
        return getAnimator(view, View.ALPHA, duration, 1, 0);
    }

    /**
     * One full turn from the view's current rotation at a steady speed, clockwise or not, once or
     * endlessly.
     */
    public static ObjectAnimator getRotate(View view, long duration, boolean clockwise, boolean repeat)
    {
        float from = view.getRotation();
        // The turn starts from the view's current angle: a view at 90 degrees turns to 450
        // clockwise, or to -270 otherwise.
        ObjectAnimator animator = getAnimator(view, View.ROTATION, duration, from, from + (clockwise ? 360 : -360));
        // Steady speed, so each repeat joins the next without slowing at the seam.
        animator.setInterpolator(new LinearInterpolator());
        if (repeat)
            animator.setRepeatCount(ObjectAnimator.INFINITE);
        return animator;
    }

    private static ObjectAnimator getAnimator(View view, Property<View, Float> property,
                                              long duration, float from, float to)
    {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        return animator;
    }
}
