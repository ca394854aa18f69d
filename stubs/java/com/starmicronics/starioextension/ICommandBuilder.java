package com.starmicronics.starioextension;

import android.graphics.Bitmap;

/**
 * Stand-in for the Star printer extension library's command builder (not served by a registry):
 * it collects the printer commands of one document.
 */
public interface ICommandBuilder {
    void beginDocument();

    /**
     * Appends the bitmap as a monochrome raster image; diffusion is accepted and not applied.
     */
    void appendBitmap(Bitmap bitmap, boolean diffusion);

    void endDocument();

    byte[] getCommands();
}
