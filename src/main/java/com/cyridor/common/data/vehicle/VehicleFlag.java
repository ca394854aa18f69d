package com.cyridor.common.data.vehicle;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Vehicle flags stored as bit codes packed into one int. flagsFromSet ORs a set's codes together,
 * and toSet tests each constant's bit against an int. INVALID has code 0, so toSet never returns
 * it and putting it in a set leaves the packed value unchanged. For example, HIREABLE and FLEXBUS
 * pack to 17, and 17 unpacks to both again.
 */
public enum VehicleFlag {
    INVALID(0),
    HIREABLE(1),
    HAILABLE(2),
    LINEBUS(4),
    INVISIBLE(8),
    FLEXBUS(16),
    SUSPENDED(256);


    final int code;

    VehicleFlag(int code){
        this.code = code;
    }

    /**
     * Code-to-constant lookup, filled once by the static block after all constants exist.
     */
    static HashMap<Integer,VehicleFlag> flagCodes = new HashMap<Integer,VehicleFlag>();

    static {
        for(final VehicleFlag f : VehicleFlag.values()){
            flagCodes.put(f.getCode(),f);
        }
    }

    public static int flagsFromSet(HashSet<VehicleFlag> flags){
        int code=0;
        for(final VehicleFlag f : flags){
            code |= f.getCode();
        }
        return code;
    }

    public static HashSet<VehicleFlag> toSet(int flags){
        HashSet<VehicleFlag> set = new HashSet<VehicleFlag>();
        // Bits that match no constant, such as 32, are ignored.
        for(final VehicleFlag f : VehicleFlag.values()) if ( (f.getCode() & flags) != 0) set.add(f);
        return set;
    }

    public int getCode(){
        return this.code;
    }
}
