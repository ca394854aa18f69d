/*
 * Base activity that wires ReaderWebViewActivity into Hilt's activity component. The constructor
 * registers a listener that calls inject() once the activity's context is available. inject() asks
 * generatedComponent() for the component, which lazily creates a single ActivityComponentManager
 * under a lock, and uses it to fill the activity's injected members. The ViewModel factory is also
 * wrapped so Hilt ViewModels can be created for this activity.
 */
package com.fenvevo.merchant.reader.webview;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.base.common.ui.SumUpBaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ReaderWebViewActivity extends SumUpBaseActivity implements GeneratedComponentManagerHolder {
    /**
     * Declared volatile so a thread that skips the lock in componentManager() still sees a fully
     * constructed manager.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    public Hilt_ReaderWebViewActivity() {
        // Registering here, before any lifecycle callback, is what makes injection happen before
        // the subclass can use its injected fields.
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        // The flag is set before injecting, so a second call, including one made during injection
        // itself, does nothing.
        if (!injected) {
            injected = true;
            ((ReaderWebViewActivity_GeneratedInjector) generatedComponent()).injectReaderWebViewActivity(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the unlocked read avoids synchronizing on every call, and the
        // second check inside the lock stops two threads from both creating a manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }
}
