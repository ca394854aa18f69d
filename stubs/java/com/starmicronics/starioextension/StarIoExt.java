package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Star printer extension library (not served by a registry): the printer
 * command languages and a command builder. The builder writes initialise (ESC @), each bitmap as
 * a raster image (GS v 0, one bit per pixel, dark pixels set) and a partial cut (GS V 1) at the
 * end, whatever the emulation.
 */
public class StarIoExt {
    public enum Emulation {
        None,
        StarPRNT,
        StarPRNTL,
        StarLine,
        StarGraphic,
        EscPos,
        EscPosMobile,
        StarDotImpact
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new RasterCommandBuilder();
    }

    static final class RasterCommandBuilder implements ICommandBuilder {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        @Override
        public void beginDocument() {
            out.write(0x1B);
            out.write(0x40);
        }

        @Override
        public void appendBitmap(Bitmap bitmap, boolean diffusion) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int bytesPerRow = (width + 7) / 8;
            out.write(0x1D);
            out.write(0x76);
            out.write(0x30);
            out.write(0);
            out.write(bytesPerRow & 0xFF);
            out.write((bytesPerRow >> 8) & 0xFF);
            out.write(height & 0xFF);
            out.write((height >> 8) & 0xFF);
            for (int y = 0; y < height; y++) {
                for (int b = 0; b < bytesPerRow; b++) {
                    int bits = 0;
                    for (int i = 0; i < 8; i++) {
                        int x = b * 8 + i;
                        if (x < width) {
                            int c = bitmap.getPixel(x, y);
                            int lum = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                            if (Color.alpha(c) > 127 && lum < 128) {
                                bits |= 0x80 >> i;
                            }
                        }
                    }
                    out.write(bits);
                }
            }
        }

        @Override
        public void endDocument() {
            out.write(0x1D);
            out.write(0x56);
            out.write(1);
        }

        @Override
        public byte[] getCommands() {
            return out.toByteArray();
        }
    }
}
