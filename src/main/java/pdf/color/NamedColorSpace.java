package pdf.color;

import app.pdf.cos.b_2;
import app.pdf.cos.i_2;

public abstract class NamedColorSpace extends ColorSpaceBase {
    @Override
    public b_2 d() {
        return i_2.J(getName());
    }

    @Override
    public String toString() {
        return getName();
    }
}
