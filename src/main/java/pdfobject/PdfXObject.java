package pdfobject;

import java.io.IOException;

import app.pdf.cos.d_2;
import app.pdf.cos.i_2;
import app.pdf.cos.o_2;

import xh.g_2;

import yh.h_2;

public class PdfXObject implements yh.c_2 {
    private final h_2 wrapper;

    protected PdfXObject(o_2 stream, i_2 subtype) {
        wrapper = new h_2(stream);
        stream.Y1(i_2.q9, i_2.Z9.D());
        stream.Y1(i_2.K8, subtype.D());
    }

    public static PdfXObject createFromObject(sh.b_2 base, g_2 resourceCache) throws IOException {
        xh.i_2 colorSpace = null;

        if (base == null)
            return null;

        if (!(base instanceof o_2)) {
            throw new IOException("Unexpected object type: " + base.getClass().getName());
        }

        o_2 stream = (o_2) base;

        String value = stream.z1(i_2.K8);

        if (i_2.I4.D().equals(value)) {
            return new gi.a_2(new h_2(stream), resourceCache);
        } else if (i_2.e4.D().equals(value)) {
            if (resourceCache != null) {
                colorSpace = resourceCache.f();
            }

            d_2 decodeParms = stream.g0(i_2.n4);
            if (decodeParms != null && i_2.j9.equals(decodeParms.h0(i_2.V7))) {
                return new fi.b_2(stream, colorSpace);
            }
            return new fi.a_2(stream, colorSpace);
        } else if (i_2.t7.D().equals(value)) {
            return new PdfFormXObject(stream);
        } else {
            throw new IOException("Invalid XObject Subtype: " + value);
        }
    }

    @Override
    public final o_2 d() {
        return this.wrapper.d();
    }

    protected PdfXObject(h_2 wrapper, i_2 subtype) {
        this.wrapper = wrapper;
        wrapper.d().Y1(i_2.q9, i_2.Z9.D());
        wrapper.d().Y1(i_2.K8, subtype.D());
    }
}
