/*
 * A vehicle run whose service field is preset to the enum name "BUS_ON_DEMAND".
 */
package com.cyridor.common.data.service.busondemand;

import com.cyridor.common.data.service.ServiceName;
import com.cyridor.common.data.service.shared.VehicleRun;

public class BusOnDemandRun extends VehicleRun {
    public BusOnDemandRun() {
        service = ServiceName.BUS_ON_DEMAND.toString();
    }
}
