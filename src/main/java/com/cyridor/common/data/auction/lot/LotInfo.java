/*
 * Minimal lot reference that holds only a res_id string.
 */
package com.cyridor.common.data.auction.lot;

public class LotInfo {

    public String res_id;
}
