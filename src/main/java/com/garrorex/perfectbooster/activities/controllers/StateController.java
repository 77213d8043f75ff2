/*
 * Keeps the current screen state and runs the handlers registered for a state each time that state
 * is entered. Each entry gets a fresh lifetime defined from the controller's own. The previous
 * state's lifetime is terminated first, so whatever a handler tied to it ends at the next switch.
 */
package com.garrorex.perfectbooster.activities.controllers;

import androidx.fragment.app.FragmentManager;

import com.controllers.Controller;
import com.miraren.ILifetimeHandler;
import com.miraren.Lifetime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateController extends Controller {
    public enum States {
        Undefined,
        Lobby,
        Settings
    }

    private States _currentState = States.Undefined;
    private final Lifetime _lifetime;
    private final FragmentManager _fragmentManager;
    private Lifetime.Definition _stateDefinition;
    /**
     * Handlers per state, kept in registration order without duplicates.
     */
    private Map<States, List<ILifetimeHandler>> _map;

    public StateController(Lifetime lifetime, FragmentManager fragmentManager) {
        _lifetime = lifetime;
        _fragmentManager = fragmentManager;
        _map = new HashMap<>();
        _stateDefinition = _lifetime.define();
    }

    public States getState() {
        return _currentState;
    }

    public void setState(States state) {
        // Re-entering the current state does nothing, so its handlers do not run twice.
        if (_currentState == state)
            return;

        // The old state's lifetime ends before the new one is defined and the handlers run.
        _stateDefinition.terminate();
        _currentState = state;
        _stateDefinition = _lifetime.define();
        // A state with no handlers still switches and gets a new lifetime.
        if (!_map.containsKey(state)) return;
        List<ILifetimeHandler> handlers = _map.get(state);
        if (handlers == null) return;
        for (ILifetimeHandler handler : handlers)
            handler.execute(_stateDefinition.getLifetime());
    }

    public void register(States state, ILifetimeHandler handler) {
        if (!_map.containsKey(state)) {
            _map.put(state, new ArrayList<ILifetimeHandler>());
        }
        List<ILifetimeHandler> opts = _map.get(state);
        if (!opts.contains(handler)) opts.add(handler);
    }

    public boolean onBackPressed() {
        // Only Settings handles back, by returning to Lobby; every other state returns false.
        switch(_currentState) {
            case Settings:
                setState(States.Lobby);
                return true;
        }
        return false;
    }
}
