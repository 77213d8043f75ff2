package com.controllers;

/**
 * Base of every controller that ControllerInitializer wires.
 */
public class Controller {

    /**
     * Runs once every binding of the same initialize call is registered and injected.
     */
    protected void onPreinitialize() {
    }
}
