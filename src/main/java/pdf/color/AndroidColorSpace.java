/*
 * Wraps an android.graphics.ColorSpace as a ColorSpaceBase that reports only its component count,
 * while getName and getCOSObject always throw UnsupportedOperationException.
 */
package pdf.color;

import android.graphics.ColorSpace;
import android.os.Build;

import com.tom_roush.pdfbox.cos.COSBase;

public final class AndroidColorSpace extends ColorSpaceBase {

    private final ColorSpace colorSpace;

    public AndroidColorSpace(ColorSpace cs) {
        this.colorSpace = cs;
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getComponentCount() {
        // Above API 26 the wrapped space's count is returned, and otherwise 0, which makes
        // ColorValue.getComponents return an empty array.
        return Build.VERSION.SDK_INT> 26 ? colorSpace.getComponentCount(): 0;
    }

    @Override
    public COSBase getCOSObject() {
        throw new UnsupportedOperationException("JPX color spaces don't have COS objects");
    }
}
