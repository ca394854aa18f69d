/*
 * Exposes the van_computer_ic drawable id as a compile-time constant.
 */
package asn1;

public final class ResourceIdsD {

    public static final int resourceId = R.drawable.van_computer_ic;

}
