/*
 * Builds a header bar from three values fixed at construction: a title string, a button label and
 * the StateController state that a tap asks MainActivity to enter. The no-argument constructor
 * gives the Lobby values, and subclasses pass their own through the protected constructor, as the
 * Settings header does. onCreateView inflates fragment_header, sets both texts and wires the click
 * to that state.
 */
package com.garrorex.perfectbooster.activities.fragments.lobby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garrorex.perfectbooster.R;
import com.garrorex.perfectbooster.activities.MainActivity;
import com.garrorex.perfectbooster.activities.controllers.StateController;

/**
 * The Lobby header: the app's name and a button that switches to Settings.
 */
public class HeaderFragment extends Fragment {

    /**
     * Final and set only by constructors, because Android recreates a fragment through its public
     * no-argument constructor. Values placed in the arguments Bundle would not reach these fields.
     */
    private final int _title;
    private final int _buttonText;
    private final StateController.States _buttonState;

    public HeaderFragment() {
        this(R.string.app_name, R.string.settings, StateController.States.Settings);
    }

    /**
     * Lets a subclass reuse this layout and click handling with another title, label and target
     * state.
     */
    protected HeaderFragment(int title, int buttonText, StateController.States buttonState) {
        _title = title;
        _buttonText = buttonText;
        _buttonState = buttonState;
    }

    /**
     * Only attaches args, and nothing in this class reads them.
     */
    public static HeaderFragment newInstance(Bundle args)
    {
        HeaderFragment fragment = new HeaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_header, container, false);
        TextView title = view.findViewById(R.id.textViewTitle);
        title.setText(_title);

        Button button = view.findViewById(R.id.buttonHeader);
        button.setText(_buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).setState(_buttonState);
            }
        });
        return view;
    }
}
