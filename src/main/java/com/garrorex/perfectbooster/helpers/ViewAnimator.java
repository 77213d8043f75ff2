package com.garrorex.perfectbooster.helpers;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fades and endlessly rotates a view. A ViewGroup gets a ViewAnimator for each child, and
 * startRotate and stopRotate reach them too, each with its own duration, delay and direction.
 */
public class ViewAnimator
{
    private static final long DefaultRotationDuration = 4000;
    private static final long FadeDuration = 500;

    private final View _view;
    private final List<ViewAnimator> _children = new ArrayList<>();

    private long _rotationDuration = DefaultRotationDuration;
    private long _rotationDelay;
    private boolean _rotationIsReverse;

    private ObjectAnimator _fade;
    private ObjectAnimator _rotation;

    public ViewAnimator(View view)
    {
        _view = view;
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                _children.add(new ViewAnimator(group.getChildAt(i)));
        }
    }

    public Collection<ViewAnimator> getChildren()
    {
        return _children;
    }

    public void setAlpha(float value)
    {
        _view.setAlpha(value);
    }

    public void fadeIn()
    {
        fadeTo(1);
    }

    public void fadeOut()
    {
        fadeTo(0);
    }

    public long getRotationDuration()
    {
        return _rotationDuration;
    }

    public void setRotationDuration(long value)
    {
        _rotationDuration = value;
    }

    public long getRotationDelay()
    {
        return _rotationDelay;
    }

    public void setRotationDelay(long value)
    {
        _rotationDelay = value;
    }

    public boolean getRotationIsReverse()
    {
        return _rotationIsReverse;
    }

    public void setRotationIsReverse(boolean value)
    {
        _rotationIsReverse = value;
    }

    /**
     * Restarts the rotation with the current values, from the angle the view stands at.
     */
    public void startRotate()
    {
        cancelRotation();
        _rotation = AnimatorHelper.getRotate(_view, _rotationDuration, !_rotationIsReverse, true);
        _rotation.setStartDelay(_rotationDelay);
        _rotation.start();
        for (ViewAnimator child : _children)
            child.startRotate();
    }

    public void stopRotate()
    {
        cancelRotation();
        for (ViewAnimator child : _children)
            child.stopRotate();
    }

    public void cancel()
    {
        if (_fade != null)
            _fade.cancel();
        cancelRotation();
        for (ViewAnimator child : _children)
            child.cancel();
    }

    // This view's own rotation only: callers reach the children themselves.
    private void cancelRotation()
    {
        if (_rotation != null)
            _rotation.cancel();
        _rotation = null;
    }

    private void fadeTo(float alpha)
    {
        if (_fade != null)
            _fade.cancel();
        // From the current alpha, so a fade never jumps.
        _fade = ObjectAnimator.ofFloat(_view, View.ALPHA, alpha);
        _fade.setDuration(FadeDuration);
        _fade.start();
    }
}
