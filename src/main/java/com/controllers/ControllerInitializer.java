package com.controllers;

import com.velratec.IInjector;

public class ControllerInitializer {

    /**
     * Registers every binding, then injects every impl, then preinitializes the controllers in
     * binding order, so each onPreinitialize can rely on all of the bindings.
     */
    public static void initialize(IInjector injector, Binding... bindings) {

        for (Binding binding : bindings) {
            injector.toValue(binding.api, binding.impl);
        }

        for (Binding binding : bindings) {
            injector.inject(binding.impl);
        }

        for (Binding binding : bindings) {
            if (binding.impl instanceof Controller) {
                ((Controller) binding.impl).onPreinitialize();
            }
        }
    }
}
