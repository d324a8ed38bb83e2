/*
 * Takes a PIN twice from a PinSecureView that is built in code. The first entry asks for
 * confirmation. A matching second entry is saved as the PIN method in SecurityConfig. A different
 * one empties the list and restarts capture. The view reports each entry through submitPassword,
 * and instructionView tells the user which step is next.
 */
package com.norlatra.applock.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlatra.applock.R;
import com.norlatra.applock.security.listener.PasswordListener;
import com.norlatra.applock.security.model.SecurityConfig;
import com.norlatra.applock.views.PinSecureView;

import java.util.ArrayList;

/**
 * Lock-style page for the PIN method: a PIN entered twice becomes the lock's secret.
 */
public class PinFragment extends Fragment implements PasswordListener {

    private PinSecureView pinView;
    private TextView instructionView;
    /**
     * Holds at most two entries and is emptied after each comparison, so the next entry starts a
     * new pair.
     */
    private ArrayList<String> enteredPins = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        instructionView = (TextView) view.findViewById(R.id.f_pin_instruction);
        instructionView.setText("Enter a new PIN");

        // PinSecureView has no XML constructor, so it is added in code.
        pinView = new PinSecureView(getContext());
        // Entries reach submitPassword only through this listener.
        pinView.setPasswordListener(this);
        ((FrameLayout) view.findViewById(R.id.f_pin_container)).addView(pinView);
    }

    @Override
    public void submitPassword(String pin) {
        // The same two-step rule as SecuritySetupFragment: equal entries are saved, different
        // ones start over.
        enteredPins.add(pin);
        if (enteredPins.size() == 1) {
            instructionView.setText("Confirm PIN");
        } else if (enteredPins.get(0).equals(enteredPins.get(1))) {
            SecurityConfig config = SecurityConfig.load(getContext());
            config.setMethodAndValue(SecurityConfig.SecurityMethod.SECURITY_METHOD_PIN, pin);
            config.save(getContext());
            // Cleared after a save too, so a further entry begins a new pair instead of comparing
            // with old ones.
            enteredPins.clear();
            instructionView.setText("PIN saved");
        } else {
            enteredPins.clear();
            instructionView.setText("PINs differ, try again");
            // Re-arms the pad only after a mismatch.
            pinView.startCapture();
        }
    }
}
