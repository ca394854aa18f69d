/*
 * Creates print jobs that pair a receipt builder with a printer for the same PrinterType. A PDF
 * printer is replaced by PassthroughSender, so a PDF job hands the rendered document bytes back
 * through the callback; other types go to the supplied factory. Each job gets its own builder: ESC
 * gives tagged text, STAR a two-inch StarReceipt, PDF a PdfReceipt, and any other type null.
 */
package app.receipt.printer;

import android.content.Context;

import app.printing.StarPrinterSettings;
import app.printing.StarReceipt;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import printer.Printer;
import printer.Printer.PrinterType;
import printer.PrintCallback;
import printer.PrintResult;
import printer.PrinterFactory;

import java.io.IOException;

public class ReceiptPrinterFactory {

	final PrinterFactory factory;
	final Context context;

	public class DelegatingReceiptFactory implements PrinterFactory {

		final PrinterFactory delegate;

		public DelegatingReceiptFactory(PrinterFactory p) {
			this.delegate = p;
		}

		@Override
		public Printer createPrinter(final PrinterType type) throws Exception {
			switch (type) {
				case PDF : {
					return new PassthroughSender();
				}
				default : {
					return delegate.createPrinter(type);
				}
			}
		}
	}

	public ReceiptPrinterFactory(Context context, PrinterFactory factory) {
		this.context = context;
		this.factory = new DelegatingReceiptFactory(factory);
		// PDFBox on Android needs its resources loaded before PdfReceipt creates documents and
		// fonts.
		PDFBoxResourceLoader.init(context);
	}

	ReceiptBuilder createPrinter(final PrinterType type) throws IOException {
		PrinterOutput os = new PrinterOutput() {};
		switch (type) {
			case ESC : {
				return new EscPosReceipt(os, context);
			}
			case STAR : {
				return new StarReceipt(os, StarPrinterSettings.PaperWidth.TWO_INCH);
			}
			case PDF : {
				return new PdfReceipt(os, context);
			}
			default : {
				return null;
			}
		}
	}

	public ReceiptJob createJob(final PrinterType type) throws Exception {
		final ReceiptBuilder builder = createPrinter(type);
		final Printer printer = factory.createPrinter(type);
		return new ReceiptJob() {

			@Override
			public ReceiptBuilder getReceipt() {
				return builder;
			}

			@Override
			public void generate(final PrintCallback callback) {
				// delivered records whether a callback has already run. An exception after that
				// point is rethrown instead of reporting a second outcome, while one thrown
				// earlier, for example from getData, goes to onFailure.
				final boolean[] delivered = {false};
				try {
					printer.print(builder.getData(), new PrintCallback() {
						@Override
						public void onSuccess(PrintResult result) {
							delivered[0] = true;
							callback.onSuccess(result);
						}

						@Override
						public void onFailure(Exception e) {
							delivered[0] = true;
							callback.onFailure(e);
						}
					});
				} catch (Exception e) {
					if (delivered[0]) {
						throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
					}
					callback.onFailure(e);
				}
			}
		};
	}

}
