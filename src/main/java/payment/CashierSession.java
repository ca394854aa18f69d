/*
 * Wraps a job's CashierPaymentState and hands out ClientPayment views of its per-client statuses.
 * Each view is built fresh on request. It shares the same status, state, app and onChange as this
 * session, so edits through it change this session's state and fire the same listener.
 */
package payment;

import com.cyridor.common.quanetro.core.MeterReport;
import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.payment.data.CashierPaymentState;
import com.cyridor.driver.payment.data.ClientPaymentStatus;

public class CashierSession {
    CashierPaymentState state;
    DriverApp app;
    Runnable onChange;

    public CashierSession(CashierPaymentState state, DriverApp app, Runnable onChange) {
        this.state = state;
        this.app = app;
        this.onChange = onChange;
    }

    public boolean isAllSubmitted() {
        // An empty status list counts as all submitted.
        for (ClientPaymentStatus status : state.paymentStatuses) {
            if (!status.submittedReceipt) {
                return false;
            }
        }

        return true;
    }

    public CashierPaymentState getState() {
        return state;
    }

    public ClientPayment getPendingClient() {
        // Returns the first client in list order whose stage is not DONE, or null once every
        // client is DONE.
        for (ClientPaymentStatus status : state.paymentStatuses) {
            if (status.stage != CashierPaymentState.CashierPaymentStage.DONE) {
                return new ClientPayment(status, state, app, onChange);
            }
        }
        return null;
    }

    public long getJobId() {
        return state.jobId;
    }

    public MeterReport buildMeterReport() {
        // No core meter state means no report; otherwise the report copies state, mode, tariff and
        // units.
        if (state.coreMeterState == null) {
            return null;
        }
        MeterReport report = new MeterReport();
        report.state = state.coreMeterState;
        report.mode = state.meterMode;
        report.tariff = state.tariff_id;
        report.units = state.units;

        return report;
    }

    public ClientPayment getClientStatus(long clientId) {
        // Returns null when state is null or when no status has the given client id; if ids
        // repeat, the first match wins.
        if (state != null) {
            for (ClientPaymentStatus status : state.paymentStatuses) {
                if (status.clientId == clientId) {
                    return new ClientPayment(status, state, app, onChange);
                }
            }
        }
        return null;
    }

    public String getTariffId() {
        return state.tariff_id;
    }
}
