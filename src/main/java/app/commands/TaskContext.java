/*
 * Bundles the RPC client, session manager, job controller and app that the queued tasks use to
 * check for a session and post their requests.
 */
package app.commands;

import com.cyridor.driver.app.DriverApp;

import app.jobs.JobController;
import app.jobs.SessionManager;
import dispatch.DispatchApi;

public class TaskContext {
    public final DispatchApi rpc;
    public final SessionManager session;
    /**
     * The job controller, which the tasks use as the source of the last timestamp and as the
     * response handler.
     */
    public final JobController data;
    public final DriverApp app;

    public TaskContext(DispatchApi rpc, SessionManager session, JobController data, DriverApp app) {
        this.rpc = rpc;
        this.session = session;
        this.data = data;
        this.app = app;
    }
}
