/*
 * Lot tagged "run" that names a run id and carries run details, which are created empty on
 * construction.
 */
package com.cyridor.common.data.auction.lot;

import com.cyridor.common.data.run.offer.RunOfferInfo;

public class VehicleRunLot extends AuctionLot {

    public String run_id;

    public RunOfferInfo.RunDetails details = new RunOfferInfo.RunDetails();
}
