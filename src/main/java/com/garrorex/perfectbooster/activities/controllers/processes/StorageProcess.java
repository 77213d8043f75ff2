/*
 * Starts nothing: each start returns a process that reports Camceled at once, with zero progress
 * and no actions, so a poller sees it as ended immediately.
 */
package com.garrorex.perfectbooster.activities.controllers.processes;

public class StorageProcess implements IProcessFactory {

    @Override
    public void onInitialize() {
    }

    @Override
    public IProcess start() {
        return new IProcess() {
            @Override
            public ProcessStatus getStatus() {
                return ProcessStatus.Camceled;
            }

            @Override
            public float getProgress() {
                return 0;
            }

            @Override
            public IProcessAction dequeue() {
                return null;
            }

            // Cancelling has no effect because the status is fixed.
            @Override
            public void cancel() {
            }
        };
    }

}
