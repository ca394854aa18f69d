/*
 * Runnable posted to the updater's handler that reruns update with the job, vehicle and assigned
 * flag held by its AccountCallback.
 */
package com.cyridor.dispatch.activity.util;

class AccountRefreshTask implements Runnable
{
    final AccountCallback callback;

    AccountRefreshTask(AccountCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.jiu.update(callback.job, callback.vi, callback.assigned);
    }
}
