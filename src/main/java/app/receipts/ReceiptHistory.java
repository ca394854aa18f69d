/*
 * Keeps an in-memory list of receipts, newest first. createReceipt builds the receipt data once
 * and wraps the job and fare in a ReceiptRow. That row fixes its timestamp and fare sum at
 * creation and is added to the front of the list. The summary text is rendered again from the
 * stored data each time it is asked for.
 */
package app.receipts;

import android.content.Context;

import com.cyridor.common.data.job.fare.Fare;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareReceipt;

import java.util.LinkedList;
import java.util.List;

import app.dispatch3.HailedJob;
import app.jobs.JobController;
import app.jobs.SessionManager;

import json.JsonObject2;

public class ReceiptHistory {
    ReceiptDataBuilder builder;

    public ReceiptHistory(SessionManager sessionManager, JobController jobController, Context context) {
        this.builder = new ReceiptDataBuilder(sessionManager, jobController, context);
    }

    LinkedList<ReceiptRow> entries = new LinkedList<>();

    public void add(ReceiptRow entry) {
        // addFirst keeps the newest entry at index 0.
        this.entries.addFirst(entry);
    }

    public ReceiptRow createReceipt(final HailedJob job, final FareReceipt receipt) {
        final JsonObject2 data = this.builder.buildReceiptData(receipt, job);

        ReceiptRow entry = new ReceiptRow() {
            // Captured once when the row is created, not when it is displayed.
            long timeMillis = SessionManager.serverTimeMillis();
            FareComponent sum = Fare.getSum(receipt.fare);

            @Override
            public String getId() {
                return Long.toString(job.jobId);
            }

            @Override
            public long timeMillis() {
                return timeMillis;
            }

            @Override
            public long subtotal() {
                return sum.sub;
            }

            @Override
            public long vat() {
                return sum.vat;
            }

            @Override
            public long total() {
                return sum.tot;
            }

            @Override
            public String summary() {
                try {
                    return ReceiptHistory.this.builder.renderTemplate(data);
                }
                catch (Exception e) {
                    // A rendering failure is returned as text instead of being thrown, so the
                    // viewer shows the message.
                    return "Error: " + e.getMessage();
                }
            }
        };

        add(entry);
        return entry;
    }

    public List<ReceiptRow> getTransactions() {
        // Returns the backing list itself, so receipts added later appear in it.
        return this.entries;
    }
}
