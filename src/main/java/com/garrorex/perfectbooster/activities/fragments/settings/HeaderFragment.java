/*
 * Reuses the Lobby header's layout and click handling, swapping in the Settings title, a Back
 * label and Lobby as the state that a tap asks for.
 */
package com.garrorex.perfectbooster.activities.fragments.settings;

import android.os.Bundle;

import com.garrorex.perfectbooster.R;
import com.garrorex.perfectbooster.activities.controllers.StateController;

/**
 * The Settings header: its title and a button back to the Lobby.
 */
public class HeaderFragment extends com.garrorex.perfectbooster.activities.fragments.lobby.HeaderFragment {

    /**
     * The values are fixed here rather than in arguments, since recreation goes through this
     * constructor.
     */
    public HeaderFragment() {
        super(R.string.settings, R.string.back, StateController.States.Lobby);
    }

    public static HeaderFragment newInstance(Bundle args)
    {
        HeaderFragment fragment = new HeaderFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
