/*
 * Kills the background processes of other running apps, as a job the caller polls. start creates a
 * Process that waits 500 ms on the UI thread, then runs an AsyncTask that walks the running app
 * processes and asks ActivityManager to kill each one's first package, unless it is this app's
 * own. The factory's _packageName, set by onInitialize, is shared with every task. onInitialize
 * must run first, or the own-package check compares against null and no longer excludes this app.
 * Status moves through Started, Process and Completed, or becomes Camceled at any point.
 */
package com.garrorex.perfectbooster.activities.controllers.processes;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.garrorex.perfectbooster.activities.controllers.IUIThread;
import com.velratec.Inject;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class FinishRecentlyProcess implements IProcessFactory {

    @Inject
    private IUIThread _uiThread;

    @Inject
    private Context _context;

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

    private class Process implements IProcess {

        private float _progress;

        private ProcessStatus _status;

        private Queue<IProcessAction> _actions;

        /**
         * Null until the delayed start runs, which is why cancel checks it before cancelling.
         */
        private AsyncTask<Void, Integer, Integer> _task;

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
            return _actions.poll();
        }

        @Override
        public void cancel() {
            _status = ProcessStatus.Camceled;
            if (_task != null) {
                // Passing false lets the loop finish its current step; doInBackground then stops
                // at its next isCancelled check, and AsyncTask skips onPostExecute, so status
                // stays Camceled.
                _task.cancel(false);
            }
        }

        public void start() {
            _status = ProcessStatus.Started;
            _actions = new ArrayDeque<IProcessAction>();
            // Work starts 500 ms later on the UI thread, and status stays Started until then. A
            // process cancelled before that never starts.
            _uiThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (_status.equals(ProcessStatus.Camceled)) {
                        return;
                    }
                    _status = ProcessStatus.Process;

                    _task = new KillBackgroundProcessesTask(_context.getPackageManager(),
                            (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE)).execute();

                }

            }, 500);
        }

        private class KillBackgroundProcessesTask extends AsyncTask<Void, Integer, Integer> {

            private PackageManager _packageManager;

            private ActivityManager _activityManager;

            public KillBackgroundProcessesTask(PackageManager packageManager, ActivityManager activityManager) {
                _packageManager = packageManager;
                _activityManager = activityManager;
            }

            @Override
            protected Integer doInBackground(Void... params) {
                List<ActivityManager.RunningAppProcessInfo> listOfProcesses = _activityManager.getRunningAppProcesses();
                // Counted before killing so the result is the drop in running processes, e.g. 40
                // before and 33 after returns 7.
                int startSize = listOfProcesses.size();
                for (ActivityManager.RunningAppProcessInfo info : listOfProcesses) {
                    // A cancelled task kills nothing more.
                    if (isCancelled()) {
                        break;
                    }
                    // Only a process's first package is looked up, and processes that list no
                    // package are skipped.
                    if (info.pkgList.length == 0) {
                        continue;
                    }
                    try {
                        PackageInfo packageInfo = _packageManager.getPackageInfo(info.pkgList[0], PackageManager.GET_ACTIVITIES);
                        if (!packageInfo.packageName.equals(_packageName)) {
                            _activityManager.killBackgroundProcesses(packageInfo.packageName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                listOfProcesses = _activityManager.getRunningAppProcesses();

                return startSize - listOfProcesses.size();

            }

            @Override
            protected void onPostExecute(Integer size) {
                // Progress jumps from 0 to 1 here; no intermediate value is reported.
                _progress = 1.0f;
                _status = ProcessStatus.Completed;
            }
        }
    }
}
