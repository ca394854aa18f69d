/*
 * Base type for the color spaces here, adding a name and a component count to the COSObjectable
 * contract.
 */
package pdf.color;

import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;

public abstract class ColorSpaceBase implements COSObjectable {

    public abstract String getName();

    public abstract int getComponentCount();

}
