/*
 * Shows one tutorial page, chosen by a TutorialPage value, and routes its single button to the
 * matching method of the host activity's TutorialListener. newInstance stores the page in the
 * arguments under "action.key", and onCreate reads it back. onViewCreated finds the three text
 * views, loads every page's strings and fills in those of the chosen page. A click is dispatched
 * on the same page value, so the text shown and the action taken come from the same case.
 */
package com.norlatra.applock.tutorial.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlatra.applock.R;

/**
 * Fragment showing one tutorial page with a title, a subtitle and an action button.
 */
public class TutorialFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only from the arguments in onCreate. bindPage and onClick switch on it, so a fragment
     * built without newInstance leaves it null and those switches throw NullPointerException.
     */
    private TutorialPage page;

    private TextView titleView;
    private TextView subtitleView;
    private TextView buttonView;

    private String[] titles;
    private String[] subtitles;
    private String[] buttonLabels;

    private TutorialListener listener;

    public TutorialFragment() {

    }

    /**
     * The page is kept in the arguments bundle, so it is restored with the fragment when the
     * system recreates it.
     */
    public static TutorialFragment newInstance(TutorialPage page) {
        TutorialFragment fragment = new TutorialFragment();

        Bundle args = new Bundle();
        args.putSerializable("action.key", page);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            page = (TutorialPage) getArguments().getSerializable("action.key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.f_tutorial_title_container);
        subtitleView = (TextView) view.findViewById(R.id.f_tutorial_subtitle_container);
        buttonView = (TextView) view.findViewById(R.id.f_tutorial_button_container);
        buttonView.setOnClickListener(this);

        loadTexts();
        bindPage();
    }

    /**
     * Each array is indexed by position, not by TutorialPage ordinal: 0 start, 1 accessibility, 2
     * drawing for the overlay page, 3 finish. The enum lists CONGRATULATIONS before
     * OVERLAY_PERMISSION, so bindPage maps each case to its index explicitly.
     */
    private void loadTexts() {
        titles = new String[] {
                getResources().getString(R.string.tutorial_title_start),
                getResources().getString(R.string.tutorial_title_accessibility),
                getResources().getString(R.string.tutorial_title_drawing),
                getResources().getString(R.string.tutorial_title_finish)
        };

        subtitles = new String[] {
                getResources().getString(R.string.tutorial_subtitle_start),
                getResources().getString(R.string.tutorial_subtitle_accessibility),
                getResources().getString(R.string.tutorial_subtitle_drawing),
                getResources().getString(R.string.tutorial_subtitle_finish)
        };

        buttonLabels = new String[] {
                getResources().getString(R.string.tutorial_action_start),
                getResources().getString(R.string.tutorial_action_accessibility),
                getResources().getString(R.string.tutorial_action_drawing),
                getResources().getString(R.string.tutorial_action_finish)
        };
    }

    /**
     * For example, OVERLAY_PERMISSION takes entry 2 of each array, giving the drawing title,
     * subtitle and button label.
     */
    private void bindPage() {
        switch (page) {
            case START:
                titleView.setText(titles[0]);
                subtitleView.setText(subtitles[0]);
                buttonView.setText(buttonLabels[0]);
                break;
            case ACCESSIBILITY_SERVICE:
                titleView.setText(titles[1]);
                subtitleView.setText(subtitles[1]);
                buttonView.setText(buttonLabels[1]);
                break;
            case OVERLAY_PERMISSION:
                titleView.setText(titles[2]);
                subtitleView.setText(subtitles[2]);
                buttonView.setText(buttonLabels[2]);
                break;
            case CONGRATULATIONS:
                titleView.setText(titles[3]);
                subtitleView.setText(subtitles[3]);
                buttonView.setText(buttonLabels[3]);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TutorialListener; any other host makes attaching fail
        // with a RuntimeException.
        if (context instanceof TutorialListener) {
            listener = (TutorialListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TutorialListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it leaves the fragment without a reference to the activity once detached.
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Each page calls one listener method; the activity then decides what follows, such as
        // opening settings or advancing a step.
        switch (page) {
            case START:
                listener.onStartClicked();
                break;
            case ACCESSIBILITY_SERVICE:
                listener.onAccessibilityClicked();
                break;
            case OVERLAY_PERMISSION:
                listener.onOverlayClicked();
                break;
            case CONGRATULATIONS:
                listener.onFinishClicked();
                break;
        }
    }

    /**
     * Implemented by the host activity; each method answers the button of one page.
     */
    public interface TutorialListener {
        void onStartClicked();
        void onAccessibilityClicked();
        void onOverlayClicked();
        void onFinishClicked();
    }
}
