/*
 * Runs work on the UI thread, either immediately or after a delay.
 */
package com.garrorex.perfectbooster.activities.controllers;

public interface IUIThread
{
    public void execute(Runnable runnable);
    public void execute(Runnable runnable, long delay);
}
