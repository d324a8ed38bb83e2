package com.norlatra.applock.tutorial.fragments;

/**
 * Pages shown by the tutorial.
 */
public enum TutorialPage {
    /**
     * Constant order does not set the text array index; TutorialFragment.bindPage maps each page
     * explicitly.
     */
    START, ACCESSIBILITY_SERVICE, CONGRATULATIONS, OVERLAY_PERMISSION
}
