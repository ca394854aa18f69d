package com.fenvevo.base.common.extensions

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A delegate implementation for fragments that provide [ViewBinding]. This delegate ensures that
 * the reference of the view binding for a [Fragment] are freed as soon as the
 * [Fragment.getViewLifecycleOwner] goes into [DefaultLifecycleObserver.onDestroy], ensuring a
 * proper cleanup to avoid memory leaks in the view hierarchy.
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    private val viewBindingFactory: (View) -> T
) : ReadOnlyProperty<Fragment, T> {

    private var viewBinding: T? = null
    private val lifecycleObserver = BindingLifecycleObserver()

    /**
     * [ReadOnlyProperty] implementation, returns the [T] view binding instance either from the
     * cache or a new instance creating the instance from the provided [viewBindingFactory] method
     * and registering a lifecycle observer to clean up the reference.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // requireView throws if read before onCreateView or after the view is destroyed. The same
        // observer is re-added to each new view lifecycle.
        return viewBinding ?: thisRef.requireView().let { view ->
            thisRef.viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
            viewBindingFactory(view).also { viewBinding = it }
        }
    }

    inner class BindingLifecycleObserver : DefaultLifecycleObserver {

        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * The view lifecycle sends ON_DESTROY before Fragment.onDestroyView runs. Posting the
         * reset keeps the binding readable there and frees it on the next main-loop pass.
         */
        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            mainHandler.post { this@FragmentViewBindingDelegate.viewBinding = null }
        }
    }
}
