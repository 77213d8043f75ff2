/*
 * Checks that StateController calls a state's registered handler once for each real change of
 * state, and gives it a lifetime that ends when another state is set.
 */
package com.garrorex.perfectbooster.activities.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miraren.Lifetime;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StateControllerTest {

    @Test
    public void switchEndsThePreviousStateLifetimeAndRepeatsRunNothing() {
        StateController controller = new StateController(Lifetime.Eternal.define().getLifetime(), null);
        List<Lifetime> lobbies = new ArrayList<>();
        controller.register(StateController.States.Lobby, lobbies::add);

        controller.setState(StateController.States.Lobby);
        // Setting the same state a second time must not call the handler again, so the list still
        // holds one lifetime.
        controller.setState(StateController.States.Lobby);
        assertEquals(1, lobbies.size());
        assertFalse(lobbies.get(0).isTerminated());

        // Moving to Settings ends the Lobby lifetime, even though Settings has no handler
        // registered here.
        controller.setState(StateController.States.Settings);
        assertTrue(lobbies.get(0).isTerminated());
    }
}
