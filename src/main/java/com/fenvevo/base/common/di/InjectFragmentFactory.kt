package com.fenvevo.base.common.di

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import javax.inject.Inject
import javax.inject.Provider

/**
 * Makes the fragments the graph provides through their providers (so they come with their
 * constructor dependencies); any other fragment is made the platform's way.
 */
class InjectFragmentFactory @Inject constructor(
    private val providerMap: Map<Class<out Fragment>, @JvmSuppressWildcards Provider<Fragment>>
) : FragmentFactory() {

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
        providerMap[loadFragmentClass(classLoader, className)]?.get()
            ?: super.instantiate(classLoader, className)
}
