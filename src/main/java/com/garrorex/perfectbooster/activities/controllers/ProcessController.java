/*
 * Runs one cleanup pass over a fixed set of process factories and reports its progress. run starts
 * each factory and keeps the processes that report Started, then update polls them every 50 ms on
 * the UI thread. Each poll averages their progress, collects accepted log messages and fires the
 * percent, log-list and change signals. The pass ends when a counted process exists and none is
 * still in Process, or when none was started. Then the completion callbacks run, the first one
 * dropping memory in MemoryStatusController, and the change signal fires. stop cancels the
 * processes and clears the log.
 */
package com.garrorex.perfectbooster.activities.controllers;

import android.util.Log;

import com.controllers.Controller;
import com.garrorex.perfectbooster.activities.controllers.processes.FinishRecentlyProcess;
import com.garrorex.perfectbooster.activities.controllers.processes.IProcess;
import com.garrorex.perfectbooster.activities.controllers.processes.IProcessAction;
import com.garrorex.perfectbooster.activities.controllers.processes.IProcessFactory;
import com.garrorex.perfectbooster.activities.controllers.processes.MemoryProcess;
import com.garrorex.perfectbooster.activities.controllers.processes.ProcessStatus;
import com.garrorex.perfectbooster.helpers.LogMessage;
import com.velratec.IInjector;
import com.velratec.Inject;
import com.miraren.Lifetime;
import com.miraren.Signal;

import java.util.ArrayList;
import java.util.List;

public class ProcessController extends Controller
{
    private final Lifetime _lifetime;
    private Signal _onChange;
    private Signal _onPercent;
    private Signal _onProcessesLogListChange;
    private Runnable[] _onComplete;

    private boolean _isActive;
    private float _percent;
    private IProcessFactory[] _factories;
    private List<IProcess> _startedProcesses;
    private List<LogMessage> _logMessagesList;
    private boolean _memoryCleared;

    @Inject
    private IInjector _injector;
    @Inject
    private IUIThread _uiThread;

    public ProcessController(Lifetime lifetime) {
        // A lifetime defined from the one passed in; the change and percent signals are bound to
        // it.
        _lifetime = lifetime.define().getLifetime();
        _onChange = new Signal(_lifetime);
        _onPercent = new Signal(_lifetime);
        // Bound to the lifetime passed in rather than the one defined above.
        _onProcessesLogListChange = new Signal(lifetime);


        _memoryCleared = false;
        _factories = new IProcessFactory[] {
                new MemoryProcess() ,
                new FinishRecentlyProcess()
        };
        // The built-in callback resolves MemoryStatusController only when a pass completes, by
        // which time _injector has been injected.
        _onComplete = new Runnable[] {
                new Runnable() {
                    @Override
                    public void run() {
                        MemoryStatusController controller = _injector.resolve(MemoryStatusController.class);
                        controller.dropMemory();
                    }
                }
        };
    }

    @Override
    protected void onPreinitialize()
    {
        // Every factory is injected before any factory's onInitialize runs; this relies on
        // _injector already being set.
        for(IProcessFactory factory : _factories)
            _injector.inject(factory);

        for(IProcessFactory factory : _factories)
            factory.onInitialize();
    }

    public void subscribeOnPercentChange(Lifetime lifetime, Runnable runnable) {
        _onPercent.subscribe(lifetime, runnable);
    }

    public void subscribeOnLogListChange(Lifetime lifetime, Runnable runnable) {
        _onProcessesLogListChange.subscribe(lifetime, runnable);
    }

    public void subscribeOnComplete(Lifetime lifetime, Runnable runnable) {
        // Grows the array by one and copies the old callbacks, so added callbacks run in order
        // after the built-in one.
        Runnable[] array = new Runnable[_onComplete.length + 1];
        for(int i = 0; i < _onComplete.length; i++)
            array[i] = _onComplete[i];
        array[_onComplete.length] = runnable;
        _onComplete = array;
    }

    public boolean isMemoryCleared() {
        return _memoryCleared;
    }

    public float getPercent() {
        return _percent;
    }
    public void setPercent(float value) {
        // Fires only on a real change, so equal averages from repeated polls send no signal.
        if(_percent != value) {
            _percent = value;
            _onPercent.fire();
        }
    }

    public List<LogMessage> getLogMessagesList() {

        return _logMessagesList;
    }

    public boolean isActive() {
        return _isActive;
    }

    public void subscribeOnChange(Lifetime lifetime, Runnable runnable) {
        _onChange.subscribe(lifetime, runnable);
    }

    public void run() {
        // A second run while a pass is active is ignored.
        if(_isActive)
            return;

        List<IProcess> list = new ArrayList<>();
        for(IProcessFactory factory : _factories) {
            IProcess process = factory.start();
            // Factories that return null or a process not in Started state are left out of the
            // pass.
            if (process!=null&&process.getStatus().equals(ProcessStatus.Started))
                list.add(process);
        }

        _startedProcesses = list;
        _logMessagesList= new ArrayList<>();
        setPercent(0);
        _isActive = true;
        _onChange.fire();

        // The first poll runs at once; update schedules the later ones itself.
        update();
    }

    public void stop() {
        if(!_isActive)
            return;

        // The next pending poll sees _isActive false and returns, ending the chain.
        if(_startedProcesses != null) {
            for (IProcess process : _startedProcesses)
                process.cancel();
            _startedProcesses = null;
        }

         _logMessagesList.clear();


        _isActive = false;
        _onChange.fire();
    }

    private void update() {
        if(!isActive())
            return;

        int activeCount = 0;
        int total = 0;
        boolean active = false;
        float percent = 0;

        // Only Process and Completed count. If none has reached them, total stays 0, the percent
        // stays 0 and polling continues, unless no process was started at all.
        for(IProcess process : _startedProcesses) {
            // Example: one Completed process at progress 1.0 and one in Process at 0.4 give total
            // 2 and percent 1.4, averaged below to 0.7 with active true, so polling continues.
            if(process.getStatus().equals(ProcessStatus.Process) || process.getStatus().equals(ProcessStatus.Completed)) {
                ++total;
                ++activeCount;
                percent += process.getProgress();
                if(process.getStatus().equals(ProcessStatus.Process))
                    active = true;


                IProcessAction action;
                // Drains every queued action each tick. Only messages accepted by
                // LogMessage.checkMessage reach the log list, with one signal per message.
                while((action =process.dequeue())!=null)
                {
                    Log.v("PROCESS", process.getClass().getName() + ":" + action.getMessage());
                    if(LogMessage.checkMessage(action.getMessage()))
                    {

                        _logMessagesList.add(new LogMessage(action.getMessage()));
                        _onProcessesLogListChange.fire();
                    }
                }

            }
        }

        if(activeCount != 0)
            percent /= activeCount;
        setPercent(percent);
        // With nothing started, this ends the pass at percent 0, and the completion callbacks
        // still run.
        if(active == false && (total != 0 || _startedProcesses.isEmpty())) {
            _isActive = false;
            // Exact equality: only an average of exactly 1, such as every counted process at 1.0,
            // marks memory as cleared.
            if (_percent==1) {
                _memoryCleared =true;
            }

            for(Runnable runnable : _onComplete)
                runnable.run();
            _onChange.fire();
        }
        else {
            // Reschedules through IUIThread, whose delayed execute posts on the bound view.
            _uiThread.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    }
                    , 50);
        }
    }
}
