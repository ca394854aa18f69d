package pdfobject;

import app.pdf.cos.i_2;
import app.pdf.cos.o_2;

public class PdfFormXObject extends PdfXObject {
    public PdfFormXObject(o_2 stream) {
        super(stream, i_2.t7);
    }
}
