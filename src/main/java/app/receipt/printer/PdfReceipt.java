/*
 * Writes lines into one open text block of a PDFBox content stream. The constructor opens the
 * block, each addLine positions text at cursorY and then moves the cursor down, and getData ends
 * the block and saves the document. Because beginText runs in the constructor and endText runs in
 * getData, getData must be called once, after all lines. getData also closes the document, so the
 * builder cannot be used afterwards. The current font's bounding-box height sets how far each line
 * steps down.
 */
package app.receipt.printer;

import android.content.Context;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.util.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Stack;

/**
 * Lays out receipt text as aligned lines on a single PDF page.
 */
public class PdfReceipt implements ReceiptBuilder {

	/**
	 * Inner rather than static because drawing uses the enclosing receipt's contentStream; width
	 * and originX define the span within which alignment shifts text.
	 */
	public class TextColumn {

		float originX; // x origin of the column's text layout
		float width;
		Stack<Alignment> alignStack = new Stack<Alignment>();

		TextColumn(float width, float originX) {
			this.alignStack.push(Alignment.LEFT);
			this.width = width;
			this.originX = originX;
		}

		public void popAlign() {
			if (alignStack.size() > 1) {
				alignStack.pop();
			}
		}

		public void pushAlign(Alignment a) {
			alignStack.push(a);
		}

		void drawAligned(String line, FontSpec f, float cy, Alignment align) throws IOException {
			float shift = 0;
			switch(align) {
				case CENTER:
					float w = f.font.getStringWidth(line)/1000f*f.size;
					shift = (width-w)/2.f;
					break;
				case RIGHT:
					float wr = f.font.getStringWidth(line)/1000f*f.size;
					shift = width - wr;
					break;
			}
			// The text matrix sets the line's start absolutely, so each line is placed
			// independently of the previous one.
			contentStream.setTextMatrix(Matrix.getTranslateInstance(originX+shift, cy));
		}

		void drawLine(String line, FontSpec f, float y) throws IOException {
			drawAligned(line, f, y, alignStack.peek());
			contentStream.showText(line);
		}
	}

	public static class FontSpec {
		final PDFont font;
		final int size;

		public FontSpec(PDFont font, int size) {
			this.font = font;
			this.size = size;
		}
	}

	private float leading = 15;
	private float pageWidth = 750;
	private float lineGap = 3;

	float lineHeight = 0;
	/**
	 * The first line is drawn at y 750, taken from pageWidth, and later lines go down the page
	 * from there.
	 */
	float cursorY = pageWidth;

	final PDDocument document = new PDDocument();
	final PDPage page = new PDPage();
	final PDPageContentStream contentStream;

	final FontSpec headerFont;
	final FontSpec subHeaderFont;
	FontSpec currentFont;
	final FontSpec bodyFont;

	final PrinterOutput output;
	final Context context;

	final TextColumn leftColumn;
	final TextColumn rightColumn;
	final TextColumn centerColumn;

	float fontMetric;

	public PdfReceipt(PrinterOutput output, Context context) throws IOException {
		this(new FontSpec(PDType1Font.HELVETICA, 10), new FontSpec(PDType1Font.HELVETICA_BOLD, 8), new FontSpec(PDType1Font.HELVETICA, 8), output, context);
	}

	public PdfReceipt(FontSpec headerFont, FontSpec subHeaderFont, FontSpec bodyFont, PrinterOutput output, Context context) throws IOException {
		document.addPage(page);
		contentStream = new PDPageContentStream(document, page);
		this.headerFont = headerFont;
		this.subHeaderFont = subHeaderFont;
		this.bodyFont = bodyFont;
		this.output = output;
		this.context = context;
		// The page's media box width drives both column sizes and origins; for a page 612 wide,
		// the center column is 204 wide and starts at 204.
		this.fontMetric = page.getMediaBox().getWidth();

		this.leftColumn = new TextColumn(fontMetric / 2f, fontMetric / 4f);
		this.leftColumn.pushAlign(Alignment.LEFT);

		this.rightColumn = new TextColumn(fontMetric / 2f, fontMetric / 4f);
		this.rightColumn.pushAlign(Alignment.RIGHT);

		this.centerColumn = new TextColumn(fontMetric / 3f, fontMetric / 3f);

		contentStream.beginText();
		// Sets currentFont and lineHeight before any line is drawn; addLine measures text through
		// currentFont, so it needs this font in place.
		setFont(subHeaderFont);
	}

	public PdfReceipt addLine(String line) {
		try {
			// Pushing CENTER and then popping returns the center column to its single LEFT entry
			// between lines.
			centerColumn.pushAlign(Alignment.CENTER);
			centerColumn.drawLine(line, currentFont, cursorY);
			centerColumn.popAlign();
			return advanceCursor();
		} catch (Exception e) {
			Log.w("LayoutHelperPdfImpl", "Failed to add line", e);
			try {
				// On failure the line is drawn again with the same centred alignment, and the
				// cursor still advances past it.
				centerColumn.drawLine(line, currentFont, cursorY);
			} catch (Exception ex) {
				Log.w("LayoutHelperPdfImpl", "Failed to add line 2", ex);
			}
			centerColumn.popAlign();
		}
			// Only the failure path reaches this return, because the try block returns on its own.
			return advanceCursor();
	}

	public PdfReceipt advanceCursor() {
		// Each line moves down by lineHeight plus the 3-unit gap; with a lineHeight of 8, cursorY
		// goes from 750 to 739.
		cursorY = cursorY - (lineHeight + lineGap);
		return this;
	}

	public PdfReceipt setFont(FontSpec fontSpec) {
		return applyFont(fontSpec.font, fontSpec.size);
	}

	private PdfReceipt applyFont(PDFont curr, int size) {
		if (currentFont != null) {
			// Fonts are compared by reference together with size; a match returns early and skips
			// a repeated setFont on the stream.
			if (currentFont.font == curr && currentFont.size == size) {
				return this;
			}
		}
		try {
			this.currentFont = new FontSpec(curr, size);
			// Bounding-box height is in thousandths per point, so a box 1000 high at size 8 gives
			// a lineHeight of 8.
			lineHeight = (curr.getBoundingBox().getHeight() / 1000f) * size;
				contentStream.setFont(curr, size);
				return this;
		} catch (Exception e) {
			Log.w("LayoutHelperPdfImpl", "Failed to set font line", e);
		}
		return this;
	}

	@Override
	public byte[] getData() throws IOException {
		// The text block opened in the constructor is ended first, and the stream is closed so its
		// content is written before the document is saved.
		contentStream.endText();
		contentStream.close();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		document.save(bos);
		bos.close();
		document.close();
		byte[] data = bos.toByteArray();
		bos.close();
		return data;
	}
}
