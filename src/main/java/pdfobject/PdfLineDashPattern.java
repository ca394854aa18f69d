package pdfobject;

import java.util.Arrays;

import app.pdf.cos.h_2;

public final class PdfLineDashPattern implements yh.c_2 {
    private final float[] dashArray;
    private final int phase;

    public PdfLineDashPattern(sh.a_2 array, int dashPhase) {
        float[] result;
        result = array.I0();

        dashArray = result;
        phase = dashPhase;
    }

    @Override
    public sh.b_2 d() {
        sh.a_2 eArray = new sh.a_2();
        sh.a_2 mArray = new sh.a_2();
        mArray.r0(dashArray);

        eArray.D(mArray);
        eArray.D(h_2.Y(phase));
        return eArray;
    }

    @Override
    public String toString() {
        return "PDLineDashPattern{" + "array=" + Arrays.toString(dashArray) + ", phase=" + phase + '}';
    }

}
