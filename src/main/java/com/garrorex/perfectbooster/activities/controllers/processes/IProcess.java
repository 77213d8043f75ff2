/*
 * Handle to a running job, polled for status, progress, queued messages and cancellation.
 */
package com.garrorex.perfectbooster.activities.controllers.processes;

public interface IProcess {

    ProcessStatus getStatus();

    float getProgress();

    IProcessAction dequeue();

    void cancel();

}
