/*
 * Handles the reply to an account lookup started by JobInfoUpdater.update. It parses the "account"
 * object into a Client and stores it as the updater's cached account when its id matches the
 * account of the job currently shown. If that cache fits the job this callback was created for, it
 * posts an AccountRefreshTask to the updater's handler so the job is drawn again.
 */
package com.cyridor.dispatch.activity.util;

import actions.ActionParser;

import json.JsonException;
import json.JsonObject2;

import app.callback.ResultCallback;

import app.dispatch3.Client;
import app.dispatch3.HailedJob;
import app.dispatch3.VehicleInfo;

class AccountCallback implements ResultCallback
{
    final VehicleInfo vi;
    final HailedJob job;
    final JobInfoUpdater jiu;
    final boolean assigned;

    AccountCallback(JobInfoUpdater updater, HailedJob job, VehicleInfo vi, boolean assigned)
    {
        this.jiu = updater;
        this.job = job;
        this.vi = vi;
        this.assigned = assigned;
    }

    @Override
    public int mapError(String requestCode, Object userObject, int errorCode)
    {
        // Returns 0 for every request and error code.
        return 0;
    }

    @Override
    public void onSuccess(String requestCode, Object userObject, JsonObject2 response)
    {
        // Responses for any other request code are ignored.
        if (requestCode.equals(ActionParser.GET_ACCOUNT.action))
        {
            try
            {
                JsonObject2 accJson = response.getObject("account");
                Client acc = new Client();
                acc.readJson(accJson);
                // Checked against the updater's current job rather than this.job, so a reply for a
                // job no longer shown still fills the cache when the account ids match.
                if (acc.clientId==this.jiu.job.assignment.accountId)
                {
                    this.jiu.cachedAccount = acc;
                }
            }
            catch (JsonException ex)
            {
                // A parse failure leaves the cache as it was, and the refresh check below still
                // runs.
                ex.printStackTrace();
            }
            // Only a cached account for the job still shown triggers a refresh. The refreshed update
            // then takes the cache branch and sends no second request.
            if (jiu.cachedAccount!=null && this.job==jiu.job
                    && jiu.cachedAccount.clientId==jiu.job.assignment.accountId)
            {
                jiu.handler.post(new AccountRefreshTask(this));
            }
        }
    }
}
