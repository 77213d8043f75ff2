/*
 * Kills the background processes of every installed non-system app other than this one, one
 * package at a time, as a job the caller polls. start waits 500 ms on the UI thread, then run
 * loads the installed applications into a queue, and next consumes it. Each step kills one
 * package, posts two messages and schedules the following step 50 ms later on the UI thread.
 * Status, progress and the message queue are fields of the Process that getStatus, getProgress and
 * dequeue read between steps, and cancel stops the chain at its next step.
 */
package com.garrorex.perfectbooster.activities.controllers.processes;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.garrorex.perfectbooster.activities.controllers.IUIThread;
import com.velratec.Inject;

import java.util.ArrayDeque;
import java.util.Queue;

public class MemoryProcess implements IProcessFactory {

    @Inject
    private Context _context;

    @Inject
    private IUIThread _uiThread;

    private String _packageName;

    @Override
    public void onInitialize() {
        _packageName = _context.getApplicationContext().getPackageName();
    }

    @Override
    public IProcess start() {
        Process process = new Process();
        process.start();
        return process;
    }

    class Process implements IProcess {

        private ProcessStatus _status;
        private Queue<IProcessAction> _queue;
        /**
         * Installed apps still to handle; its shrinking size drives progress.
         */
        private Queue<ApplicationInfo> _packages;

        private ActivityManager _manager;

        private float _progress;

        void start() {
            _status = ProcessStatus.Started;
            _queue = new ArrayDeque<IProcessAction>();

            _uiThread.execute(new Runnable() {
                @Override
                public void run() {
                    // A process cancelled before its start kills nothing.
                    if (_status.equals(ProcessStatus.Camceled)) {
                        return;
                    }
                    _manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
                    _status = ProcessStatus.Process;
                    Process.this.run();
                }
            }, 500);
        }

        void run() {
            _packages = new ArrayDeque<ApplicationInfo>(_context.getPackageManager().getInstalledApplications(0));
            // Fixed once so progress keeps one denominator as the queue drains.
            final int total = _packages.size();

            next(total);
        }

        void next(final int total) {
            // Cancel takes effect here, between steps, so no further package is killed or message
            // queued.
            if (_status.equals(ProcessStatus.Camceled)) {
                return;
            }

            final ApplicationInfo info = _packages.poll();
            if (info != null) {
                // Counts the polled app as done: with 200 apps, the first step gives (200 - 199) /
                // 200 = 0.005.
                _progress = (total - _packages.size()) / ((float) total);

                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                        info.packageName.equals(_packageName)) {
                    // Skipped apps advance at once, in the same call, without the 50 ms pause.
                    next(total);
                } else {
                    _queue.add(new IProcessAction() {
                        @Override
                        public String getMessage() {
                            return "Preparing:" + info.packageName;
                        }
                    });
                    _manager.killBackgroundProcesses(info.packageName);

                    // Each killed package yields two messages, Preparing then Killed, which
                    // dequeue hands out in that order.
                    _queue.add(new IProcessAction() {
                        @Override
                        public String getMessage() {
                            return "Killed: " + info.packageName;
                        }
                    });
                    _uiThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            next(total);
                        }
                    }, 50);
                }


            } else {
                // Also reached when no apps are installed, so a total of zero is never used as a
                // divisor.
                if (_packages.size() == 0) {
                    _queue.add(new IProcessAction() {
                        @Override
                        public String getMessage() {
                            return "Completed";
                        }
                    });

                    _progress = 1;

                    _uiThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Status turns Completed 10 ms after the final message is queued.
                            _status = ProcessStatus.Completed;
                        }
                    }, 10);
                }
            }
        }


        @Override
        public ProcessStatus getStatus() {
            return _status;
        }

        @Override
        public float getProgress() {
            return _progress;
        }

        @Override
        public IProcessAction dequeue() {
            return _queue.poll();
        }

        @Override
        public void cancel() {
            _status = ProcessStatus.Camceled;
        }
    }
}
