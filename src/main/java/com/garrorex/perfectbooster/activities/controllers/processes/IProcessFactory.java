/*
 * Launches a new job per start call; onInitialize prepares state the jobs read.
 */
package com.garrorex.perfectbooster.activities.controllers.processes;

public interface IProcessFactory {

    void onInitialize();

    IProcess start();

}
