/*
 * Turns receipt text into printer jobs and reports every outcome only through toasts. emailReceipt
 * renders a receipt row's summary as a PDF and hands the bytes to sendReceiptMail. sendReceiptMail
 * base64-encodes them as an attachment and posts a relay mail request through the user API.
 * printReceipt renders text in the configured default format on a background thread. In both paths
 * the text is split on newlines and added line by line to the job's receipt builder before
 * generate is called.
 */
package app.receipt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cyridor.dispatch.R;
import com.cyridor.driver.data.relay.RelayMailRequest;

import app.callback.ErrorListener;
import app.callback.ResultCallback;
import app.jobs.JobController;
import app.jobs.SessionManager;
import app.receipt.printer.ReceiptBuilder;
import app.receipt.printer.ReceiptJob;
import app.receipt.printer.ReceiptPrinterFactory;
import app.receipts.ReceiptRow;
import dispatch.UserApi;
import json.JsonObject2;
import printer.DefaultPrinterFactory;
import printer.PrintCallback;
import printer.PrintResult;
import printer.Printer;

public class ReceiptPrinter {
    final Context context;
    final JobController sender;
    /**
     * Used only to check for a session before mailing.
     */
    final SessionManager connection;

    public ReceiptPrinter(Context context, SessionManager connection, JobController sender) {
        this.context = context;
        this.sender = sender;
        this.connection = connection;
    }

    public void emailReceipt(final ReceiptRow r, final String email) {

        try {
            DefaultPrinterFactory f = new DefaultPrinterFactory();
            ReceiptPrinterFactory pf = new app.receipt.printer.ReceiptPrinterFactory(context, f);

            // The format is fixed to PDF, independent of ReceiptSettings, to match the
            // application/pdf type that sendReceiptMail gives the attachment.
            ReceiptJob job = pf.createJob(Printer.PrinterType.PDF);

            String[] body = r.summary().split("\n");

            ReceiptBuilder b = job.getReceipt();

            for (String l : body) {
                b.addLine(l);
            }

            // Unlike printReceipt, generate runs here on the calling thread. On success the
            // rendered bytes go straight to sendReceiptMail.
            job.generate(new PrintCallback() {
                @Override
                public void onSuccess(PrintResult result) {
                    sendReceiptMail(r, email, result.getData());
                }

                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(context, context.getString(R.string.Error_sending_receipt),
                            Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            // Errors while building the job are only logged, and the user sees no toast for them.
            e.printStackTrace();
        }

    }

    public void sendReceiptMail(ReceiptRow r, final String email, byte[] data) {
        // Without a session the mail is dropped after a toast, with no retry or queue.
        if (!connection.hasSession()) {
            Toast.makeText(context, "Not connected", Toast.LENGTH_LONG).show();
            return;
        }

        // This listener ignores status and error codes, so the toasts shown for a failed request
        // come from mapError below.
        UserApi api = new UserApi(new ErrorListener() {
            @Override
            public void onStatus(int status) {

            }

            @Override
            public void onError(int nxError) {

            }
        });
        try {
            RelayMailRequest.Attachment attachment = new RelayMailRequest.Attachment();
            attachment.content_type = "application/pdf";
            // The name is the localized Receipt string, an underscore, the row id and .pdf, so id
            // 42 gives "<Receipt>_42.pdf". The subject uses " #42" instead.
            attachment.filename = context.getString(R.string.Receipt) + "_" + r.getId() + ".pdf";
            // NO_WRAP keeps the base64 text on one line, with no inserted line breaks.
            attachment.data = android.util.Base64.encodeToString(data, Base64.NO_WRAP);

            Log.i("ReceiptPrinter", "attachment length " + attachment.data.length());

            RelayMailRequest req = new RelayMailRequest();
            req.subject = context.getString(R.string.Receipt)
                    + " #" + r.getId();
            req.body = "";
            req.recipient = email;
            req.attachments.add(attachment);

            api.sendRelayMail(req, new ResultCallback() {
                @Override
                public int mapError(String description, Object data, int code) {
                    // The code is shown in hex, so code 255 appears as "code: ff".
                    Toast.makeText(context, context.getString(R.string.Error_sending_receipt) +
                            " code: " + Integer.toHexString(code), Toast.LENGTH_LONG).show();
                    return 0;
                }

                @Override
                public void onSuccess(String description, Object data, JsonObject2 response) {
                    Toast.makeText(context, context.getString(R.string.Receipt_sent),
                            Toast.LENGTH_LONG).show();
                }
            }, null);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.Error_sending_receipt),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts a finished job's receipt text out on the default receipt printer.
     */
    public void show(final String body) {
        printReceipt(body);
    }

    public void printReceipt(final String body) {
        try {
            Printer.PrinterType format = ReceiptSettings.getDefaultFormat();

            // A null default format turns printing off: the method returns before any job is
            // created.
            if (format == null) {
                return;
            }

            DefaultPrinterFactory f = new DefaultPrinterFactory();
            ReceiptPrinterFactory pf = new app.receipt.printer.ReceiptPrinterFactory(context, f);

            final ReceiptJob job = pf.createJob(format);

            String[] lines = body.split("\n");

            ReceiptBuilder b = job.getReceipt();

            for (String l : lines) {
                b.addLine(l);
            }
            // Only generate runs on the new thread. Job creation and line building happen on the
            // caller's thread, and the success result is ignored.
            new Thread() {
                @Override
                public void run() {
                    job.generate(new PrintCallback() {
                        @Override
                        public void onSuccess(PrintResult result) {

                        }

                        @Override
                        public void onFailure(Exception e) {
                            // This may run off the main thread, so the toast is posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,
                                    context.getString(R.string.Error_sending_receipt), Toast.LENGTH_LONG).show());
                        }
                    });
                }
            }.start();

        } catch (Exception e) {
            // Only setup failures land here and are only logged. Failures inside generate are
            // reported through onFailure instead.
            e.printStackTrace();
        }
    }

}
