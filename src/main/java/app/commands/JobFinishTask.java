/*
 * Reports a finished job to dispatch, optionally replacing the finish location's name with a
 * reverse-geocoded address first, then records and prints a fare receipt. isReady either starts
 * geocoding or calls finish at once, and both geocode callbacks, onResult and onError, end in
 * finish. finish posts the job-finished request and then calls resolveAccount, which updates the
 * local job's destination text and dropoff time. If the job has an account id, resolveAccount
 * first looks up the account's company name; either way, publishReceipt stores the receipt in the
 * history and prints its summary.
 */
package app.commands;

import android.util.Log;

import com.cyridor.common.data.job.JobFinish;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResponse;
import com.cyridor.driver.app.geo.maps.data.MapsServiceResult;
import com.cyridor.geo.data.MapsProxyMeta;

import actions.ActionParser;
import app.callback.ResultCallback;
import app.dispatch3.Client;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.jobs.SessionManager;
import app.receipts.ReceiptRow;
import dispatch.DispatchApi;
import geocode.GeocodeCallback;
import json.JsonException;
import json.JsonObject2;

public class JobFinishTask extends LongIdTask implements GeocodeCallback {

    public final JobFinish jobFinish;
    public final FareReceipt receipt;
    /**
     * When false, or when there is no maps service, the location name already in jobFinish is sent
     * unchanged.
     */
    public final boolean needsGeocode;

    public JobFinishTask(JobFinish jobFinish, TaskContext context, boolean needsGeocode, FareReceipt receipt) {
        super(jobFinish.job_id, 6, context);
        this.jobFinish = jobFinish;
        this.receipt = receipt;
        this.needsGeocode = needsGeocode;
    }

    private void geocode() {
        GeoPoint jobLocation = jobFinish.location.coords;
        // Reads the session's record id, so this depends on the session that isReady has just
        // checked for.
        MapsProxyMeta meta = DriverApp.createMapsProxyMeta("job-finish", context.session.getSession().recordId);
        DriverApp.getMapsService().reverseGeocode(jobLocation.lat, jobLocation.lon, meta, JobFinishTask.this);
    }

    private void resolveAccount() {
        // Without a receipt, the local job is left untouched and nothing is printed; the finish
        // request has already been posted by then.
        if(receipt ==null) {
            return;
        }

        final HailedJob job = context.app.getJobManager().findJob(id);
        // If the job manager no longer knows the job, no receipt is produced.
        if(job == null) {
            return;
        }
        job.route.toText = jobFinish.location.name;
        // A dropoff time of 0 counts as unset and is replaced by the current server time; a
        // dropoff time that is already set is kept.
        job.stopTimes.dropoff = job.stopTimes.dropoff == 0 ? SessionManager.serverTimeMillis(): job.stopTimes.dropoff;

        if(job.assignment.accountId !=0) {
            DispatchApi api = new DispatchApi(context.app.getErrorToaster());
            // An error still prints the receipt without the account name. On success, the receipt
            // is published only when the response is for the account lookup method, and a JSON
            // error still publishes it without the name.
            api.getAccountById(job.assignment.accountId, new ResultCallback() {
                @Override
                public int mapError(String method, Object data, int code) {
                    publishReceipt(job);
                    return 0;
                }

                @Override
                public void onSuccess(String method, Object data, JsonObject2 response) {
                    if(method.equals(ActionParser.GET_ACCOUNT.methodName)) {
                        try {
                            JsonObject2 accountJson = response.getObject("account");
                            Client client = new Client();
                            client.readJson(accountJson);
                            job.client.accountName = client.companyName;

                        } catch (JsonException e) {
                            e.printStackTrace();
                        }
                        publishReceipt(job);

                    }
                }
            });
            return;
        } else {
            publishReceipt(job);
        }
    }

    private void publishReceipt(HailedJob job) {
        ReceiptRow row = context.app.getReceiptHistory().createReceipt(job, receipt);
        context.app.getReceiptPrinter().printReceipt(row.summary());
    }

    @Override
    public void onResult(MapsServiceResponse reverse_geocode) {
        MapsServiceResult location = null;
        // Only the first result is used; an empty result list or a null address leaves the name as
        // it was.
        if (reverse_geocode.results.size() > 0) {
            location = reverse_geocode.results.get(0);
        }

        if (location != null) {
            if (location.formatted_address != null) {
                jobFinish.location.name = location.formatted_address;
            }
        }
        finish();
    }

    @Override
    public void onError(int code, int status, String message) {
        // A null Locale makes String.format apply no localization to the message.
        Log.d("TEST", String.format((java.util.Locale) null, "Failed to geocode job finish coordinate: %d, %d, %s", code, status, message));
        finish();
    }

    @Override
    protected boolean isReady() {
        if (context.session.getSession() != null) {
            if (DriverApp.getMapsService() != null && needsGeocode) {
                geocode();
            } else {
                finish();
            }

            // Returns true as soon as geocoding has started; the finish request is posted later,
            // from the geocode callback.
            return true;
        } else {
            return false;
        }
    }

    public void finish() {
        context.rpc.postJobFinished(jobFinish, context.data.getLastTimestamp(), context.data, this);
        // Exceptions from local receipt handling are caught and logged, so they cannot escape
        // after the finish request has been posted.
        try {
            resolveAccount();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
