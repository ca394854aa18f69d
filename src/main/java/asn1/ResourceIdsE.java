/*
 * Exposes the van_computer_ic_hover_pressed drawable id as a constant.
 */
package asn1;

public final class ResourceIdsE {

    public static final int resourceId = R.drawable.van_computer_ic_hover_pressed;

}
