/*
 * States a process passes through: Started, Process, then Camceled or Completed.
 */
package com.garrorex.perfectbooster.activities.controllers.processes;

public enum ProcessStatus {

    Undefined,
    Started,
    Process,
    Camceled,
    Completed

}
