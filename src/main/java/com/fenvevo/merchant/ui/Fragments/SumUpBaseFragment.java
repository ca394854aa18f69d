package com.fenvevo.merchant.ui.Fragments;

import androidx.fragment.app.Fragment;

/**
 * The base of the SDK's screen fragments.
 */
public abstract class SumUpBaseFragment extends Fragment {
}
