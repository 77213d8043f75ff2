/*
 * A message that a process queues for its observer to show.
 */
package com.garrorex.perfectbooster.activities.controllers.processes;

public interface IProcessAction {

    String getMessage();

}
