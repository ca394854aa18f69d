package app.pdf.model;

import app.pdf.cos.COSBase;

/**
 * Anything that stands for an object of the PDF document's object model.
 */
public interface CosObjectSource {
    /**
     * The object itself, as stored in arrays and dictionaries.
     */
    COSBase getDirectObject();
}
