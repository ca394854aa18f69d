package registry;

import com.cyridor.common.data.payment.PaymentType;
import com.cyridor.common.data.payment.cardpay.ChargeStatus;
import com.cyridor.common.data.permissions.UserOperation;
import com.cyridor.common.data.vehicle.VehicleFlag;
import com.cyridor.common.data.vehicle.state.AvailabilityStatus;
import com.cyridor.common.data.vehicle.state.VehicleStateDetail;
import com.cyridor.common.data.vehicle.state.VehicleZoneStatus;

/**
 * Loads the data types looked up by their server code at app start, so their code tables are
 * filled on the main thread before the first reply is parsed on a network thread.
 */
public final class TypeRegistry {
    private static boolean initialized = false;

    private TypeRegistry() {
    }

    public static synchronized void init() {
        if (initialized) return;
        PaymentType.values();
        ChargeStatus.values();
        UserOperation.values();
        VehicleFlag.values();
        AvailabilityStatus.values();
        VehicleStateDetail.values();
        VehicleZoneStatus.values();
        initialized = true;
    }
}
