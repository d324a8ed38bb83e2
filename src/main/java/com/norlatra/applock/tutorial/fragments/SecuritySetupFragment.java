/*
 * Asks the user to draw a lock pattern twice and reports it to the host activity once both
 * drawings match. BaseSecurityView delivers each finished drawing through submitPassword.
 * handlePattern collects the drawings in drawnPatterns and updates the instruction text. A match
 * calls onPatternConfirmed on the listener taken from the context in onAttach, and onDetach clears
 * that listener.
 */
package com.norlatra.applock.tutorial.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatra.applock.R;
import com.norlatra.applock.security.listener.PasswordListener;
import com.norlatra.applock.views.BaseSecurityView;

import java.util.ArrayList;

public class SecuritySetupFragment extends Fragment implements PasswordListener {

    private BaseSecurityView patternView;
    private TextView instructionView;
    private PatternListener listener;
    /**
     * Holds the first drawing and then its confirmation; a mismatch empties it so the user starts
     * over from the first drawing.
     */
    private ArrayList<String> drawnPatterns = new ArrayList<>();

    public SecuritySetupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setup_security, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);
    }

    private void setupViews(View view) {
        final ImageView iconView = (ImageView) view.findViewById(R.id.setup_lock_icon);

        iconView.setImageResource(R.mipmap.ic_launcher);

        instructionView = (TextView) view.findViewById(R.id.f_security_instruction_view);
        instructionView.setText("Draw security pattern");

        patternView = (BaseSecurityView) view.findViewById(R.id.f_security_secure_view);
        // The view's own icon and instruction are hidden or blanked, because instructionView
        // carries the prompt.
        patternView.setIconImageViewVisiblity(false);
        patternView.setInstructionText("");
        patternView.setVisibility(View.VISIBLE);
        patternView.setPasswordListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TutorialFragment.TutorialListener) {
            listener = (PatternListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TutorialListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void submitPassword(final String pattern) {
        handlePattern(pattern);
    }

    private void handlePattern(final String pattern) {
        drawnPatterns.add(pattern);

        // After the first drawing, the view is cleared and reset after a delay while the prompt
        // asks for confirmation.
        if (drawnPatterns.size() == 1) {
            patternView.clearInput();
            instructionView.setText("Confirm pattern");
            patternView.resetAfterDelay();

        } else if (drawnPatterns.size() == 2) {
            if (patternsMatch()) {
                patternView.showConfirmation();
                listener.onPatternConfirmed(pattern);
            } else {
                instructionView.setText("Wrong pattern, try again");
                // Emptying the list makes the next drawing count as the first one again.
                drawnPatterns.clear();
                patternView.startCapture();
            }
        }
    }

    /**
     * Uses String.equals, so the two drawings must produce identical strings to match.
     */
    private boolean patternsMatch() {
        return drawnPatterns.get(0).equals(drawnPatterns.get(1));
    }

    public interface PatternListener {
        void onPatternConfirmed(String pattern);
    }
}
