/*
 * Chooses which child fragment fills the container by following the tipping state of the
 * activity-scoped view model. Each state maps to one of four fragment classes, and
 * showChildFragment replaces the child only when the class changes. Moving between an entering
 * state and its invalid counterpart therefore keeps the current child, which redraws itself from
 * the same shared state.
 */
package com.torlatro.sdk.feature.tipping.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import res.LayoutRes
import res.ViewIds

internal class TippingRouterFragment : Fragment() {

    private val viewModel: TippingViewModel by activityViewModels()
    /**
     * Kept in a field so the same observer instance is registered.
     */
    private val stateObserver = Observer<TippingViewModel.TippingState> { onStateChanged(it) }

    /**
     * Null until the first replacement, and null again after the fragment is recreated, so the
     * first state after recreation always replaces the child.
     */
    private var lastChildClassName: String? = null

    private fun onStateChanged(state: TippingViewModel.TippingState) {
        // Entering and invalid states of one screen map to the same class, so switching between
        // them causes no transaction.
        when (state) {
            is TippingViewModel.TippingState.OfferTippingState ->
                showChildFragment(TipAmountFragment::class.java) { TipAmountFragment.create() }
            is TippingViewModel.TippingState.ChooseTippingState ->
                showChildFragment(TipPercentageFragment::class.java) { TipPercentageFragment.create() }
            is TippingViewModel.TippingState.EnteringTipAmountState -> showChildFragment(TippingAmountFragment::class.java) { TippingAmountFragment.newInstance() }
            is TippingViewModel.TippingState.NotValidTipAmountState -> showChildFragment(TippingAmountFragment::class.java) { TippingAmountFragment.newInstance() }
            is TippingViewModel.TippingState.EnteringCustomPercentState -> showChildFragment(TippingFragment::class.java) { TippingFragment.newInstance() }
            is TippingViewModel.TippingState.NotValidCustomPercentState -> showChildFragment(TippingFragment::class.java) { TippingFragment.newInstance() }
            is TippingViewModel.TippingState.EnteringCustomAmountState -> showChildFragment(TippingFragment::class.java) { TippingFragment.newInstance() }
            is TippingViewModel.TippingState.NotValidCustomAmountState -> showChildFragment(TippingFragment::class.java) { TippingFragment.newInstance() }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with the fragment as owner, so it is added once per fragment
        // instance rather than once per view.
        viewModel.state.observe(this, stateObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(LayoutRes.fragmentTippingRouter, container, false)

    // Replaces the child fragment only when a different fragment class is requested.
    private fun <T : Fragment> showChildFragment(clazz: Class<out T>, factory: () -> T) {
        // The class name is both the key for skipping and the transaction tag of the new child.
        val className = clazz.name
        if (lastChildClassName == className) return
        // The factory runs only when a replacement is really made, and commit schedules the
        // transaction rather than running it at once.
        childFragmentManager.beginTransaction()
            .replace(ViewIds.fragmentContainer, factory(), className)
            .commit()
        lastChildClassName = className
    }

}
