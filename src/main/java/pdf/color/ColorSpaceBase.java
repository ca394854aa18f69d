package pdf.color;

import yh.c_2;

/**
 * A color space gives its name and how many components each color value has.
 */
public abstract class ColorSpaceBase implements c_2 {

    public abstract String getName();

    public abstract int getComponentCount();

}
