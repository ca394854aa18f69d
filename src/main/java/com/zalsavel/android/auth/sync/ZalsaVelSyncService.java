package com.zalsavel.android.auth.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.zalsavel.android.auth.NullableServiceLocatorDelegate;
import com.zalsavel.android.auth.TorlatroAuth;
import com.zalsavel.android.core.data.result.Failure;

/**
 * Runs a sync as a scheduled job and reports completion only from the sync callback.
 */
public final class ZalsaVelSyncService extends JobService {
    @Override public boolean onStartJob(final JobParameters params) {
        TorlatroAuth auth = getAuth();
        if(auth!=null) {
            // The flag takes its default value: no forced sync
            auth.syncUserConfig(false,new Function1<Object,Unit>() {
                @Override public Unit invoke(Object result) {
                    // Called whatever the result is; only a failed sync asks the scheduler to run
                    // the job again under its backoff policy.
                    ZalsaVelSyncService.this.jobFinished(params,result instanceof Failure);
                    return Unit.INSTANCE;
                }
            });
        }
        // True tells the scheduler that work continues off the main thread until jobFinished is
        // called.
        return auth!=null;
    }
    @Override public boolean onStopJob(JobParameters params) {
        // True asks the scheduler to reschedule a job stopped before it finished.
        return true;
    }

    private final NullableServiceLocatorDelegate<TorlatroAuth> authDelegate = new NullableServiceLocatorDelegate<>(TorlatroAuth.class);
    // Property metadata handed to the delegate
    static final KProperty[] propertyDelegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ZalsaVelSyncService.class), "zalsaVelAuth","getZalsaVelAuth()Lcom/zalsavel/android/auth/ZalsaVelAuthInternal;"))};
    private final TorlatroAuth getAuth() {
        return (TorlatroAuth)authDelegate.getValue(this,propertyDelegates[0]);
    }
}
