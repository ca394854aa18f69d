package pdf.color;

import app.pdf.cos.a_2;
import app.pdf.cos.b_2;
import yh.c_2;

/**
 * Wraps an existing COS array. d() returns that same array.
 */
public final class ColorSpaceAdapter implements c_2 {
    private final a_2 cosArray;

    public ColorSpaceAdapter(a_2 cosArray) {
        this.cosArray = cosArray;
    }

    public a_2 getCosArray() {
        return cosArray;
    }

    @Override
    public b_2 d() {
        return cosArray;
    }
}
