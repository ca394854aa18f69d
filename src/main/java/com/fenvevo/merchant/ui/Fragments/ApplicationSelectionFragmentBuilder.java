/*
 * newApplicationSelectionFragment stores the screen in a new fragment's arguments; injectArguments
 * later copies it into the fragment's mScreenData field. A fragment not made here, or whose
 * arguments lack the key, throws IllegalStateException on injection.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;

import com.fenvevo.merchant.serverdriven.model.Screen;

/**
 * Puts the screen an ApplicationSelectionFragment shows into its arguments and reads it back
 * (written by hand where no fragment-arguments processor runs).
 */
public final class ApplicationSelectionFragmentBuilder {
    /**
     * Both methods must use this same key.
     */
    private static final String ARG_SCREEN_DATA = "mScreenData";

    private ApplicationSelectionFragmentBuilder() {
    }

    public static ApplicationSelectionFragment newApplicationSelectionFragment(Screen screenData) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN_DATA, screenData);
        ApplicationSelectionFragment fragment = new ApplicationSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void injectArguments(ApplicationSelectionFragment fragment) {
        Bundle args = fragment.getArguments();
        // A null screen stored under the key passes this check and leaves mScreenData null.
        if (args == null || !args.containsKey(ARG_SCREEN_DATA)) {
            throw new IllegalStateException("required argument mScreenData is not set");
        }
        fragment.mScreenData = (Screen) args.getSerializable(ARG_SCREEN_DATA);
    }
}
