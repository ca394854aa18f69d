/*
 * Decides which slots of a ZoneAvailability the given user and vehicle may take, then counts or
 * finds them. The constructor swaps null inputs for defaults, reads the vehicle's capacity from
 * its tags and parses two id sets. isEligible checks each slot against these: seats, wheelchairs,
 * company, both id sets and type. Every public method applies an exclusive maxTime cutoff to the
 * slots; countInRange and countPending go through countMatching, while hasEligible,
 * nextEligibleTime and hasMatchingPeriod scan the slots directly.
 */
package app.command;

import zone.ZoneAvailability;
import zone.ZoneAvailability.Slot;
import app.dispatch3.User;
import app.dispatch3.VehicleCapacity;
import app.dispatch3.VehicleInfo;
import app.jobs.SessionManager;
import json.JsonException;

import java.util.Collection;
import java.util.Set;

public class JobFilter
{

    User u;
    VehicleInfo vi;
    VehicleCapacity vc;
    Set<Integer> locationIds;
    Set<Integer> vehicleGroups;

    public JobFilter(User u, VehicleInfo vi)
    {
        this.u = u;
        if(this.u == null) {
            this.u = new User();
        }
        this.vi = vi;
        if(this.vi == null) {
            this.vi = new VehicleInfo();
        }
        // A JsonException is only printed, so vc keeps whatever its own constructor set and
        // filtering goes on with those values.
        vc = new VehicleCapacity();
        try {
            vc.readJson( this.vi.tags );
        }
        catch(JsonException ex) {
            ex.printStackTrace();
        }
        // The user's "ctids" option bounds each slot's store ids, and the vehicle tags' "ctids"
        // array bounds its settings ids; see isEligible.
        locationIds = ZoneAvailability.Constraints.parseCtids( this.u.options.optArray( "ctids" ) );
        vehicleGroups = ZoneAvailability.Constraints.parseCtids( this.vi.tags.optArray( "ctids" ) );
    }

    /**
     * A negative minSeats or maxSeats means no bound on that side, so -1 for both lets any seat
     * count through. With requireWheelchair true, only slots needing at least one wheelchair are
     * counted. With it false, only slots needing exactly zero are counted, so the two modes never
     * count the same slot.
     */
    private synchronized int countMatching(ZoneAvailability za, int minSeats, int maxSeats, long maxTime, boolean requireWheelchair)
    {
        int count = 0;
        Collection<Slot>slots = za.getSlots();
        if(minSeats < 0) {
            minSeats = Integer.MIN_VALUE;
        }
        if(maxSeats < 0) {
            maxSeats = Integer.MAX_VALUE;
        }
        for( Slot slot : slots ) {
            if(!isEligible( slot )) {
                continue;
            }
            if(slot.time >= maxTime) {
                continue;
            }
            int seats = slot.seats;
            if(seats < minSeats || seats > maxSeats) {
                continue;
            }
            if( !isEligible(slot)) {
                continue;
            }
            if( requireWheelchair && slot.constraints.wheelchairs<=0) {
                continue;
            }
            if ( !requireWheelchair && slot.constraints.wheelchairs!=0) {
                continue;
            }
            ++count;
        }
        return count;
    }


    /**
     * A slot passes when the vehicle holds at least its seats and wheelchairs, its company id is 0
     * or the vehicle's, its store and settings id sets are contained in locationIds and
     * vehicleGroups, and its type is 0 or the vehicle's type.
     */
    private boolean isEligible(Slot slot)
    {
        if(vc.capacity < slot.seats) return false;
        if(vc.wheelchairs < slot.constraints.wheelchairs) return false;
        if(slot.constraints.companyId>0 && slot.constraints.companyId!=vi.companyId) return false;
        if(!isSubset(slot.constraints.storeCtids, locationIds)) {
            return false;
        }
        if(!isSubset(slot.constraints.settingsCtids,vehicleGroups)) {
            return false;
        }
        if(slot.type!=0 && slot.type!=vi.vehicleType)
            return false;

        return true;
    }


    /**
     * Unlike isEligible, a company id of 0 fails here, so only slots before maxTime that are tied
     * to this vehicle's own company match.
     */
    private boolean matchesPeriod(Slot slot, long maxTime)
    {
        if(slot.time >= maxTime) {
            return false;
        }
        if(slot.constraints.companyId == 0 || slot.constraints.companyId != vi.companyId) {
            return false;
        }
        return true;
    }

    /**
     * A null or empty subset always passes; otherwise every element must be in set, so {3,5}
     * against {3} fails.
     */
    static boolean isSubset(Set<Integer>subset, Set<Integer>set)
    { 
      if(subset==null || subset.isEmpty())return true;
      if(set==null) return false;
      for(Integer e:subset) {
          if( !set.contains(e))
              return false;          
      }
      return true;
    }

    public synchronized int countInRange(ZoneAvailability za, int minSeats, int maxSeats, long maxTime)
    {
        return countMatching( za, minSeats, maxSeats, maxTime, false );
    }


    public int countPending(ZoneAvailability za, long maxTime)
    {
        return countMatching( za, -1, -1, maxTime, true );
    }

    public boolean hasMatchingPeriod(ZoneAvailability za, long maxTime)
    {
        for( Slot slot : za.getSlots() ) {
            if(matchesPeriod( slot, maxTime )) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEligible(ZoneAvailability za, long maxTime)
    {
        for( Slot slot : za.getSlots() ) {
            if(slot.time >= maxTime) {
                continue;
            }
            if(isEligible( slot )) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the earliest eligible slot's time minus the current server time in milliseconds,
     * which is negative if that slot has already passed; when no slot qualifies it returns maxTime
     * itself.
     */
    public long nextEligibleTime(ZoneAvailability za, long maxTime)
    {
        Slot result = null;
        for( Slot slot : za.getSlots() ) {
            if(slot.time >= maxTime) {
                continue;
            }

            if(isEligible( slot )) {
                if(result == null || slot.time < result.time) {
                    result = slot;
                }
            }
        }
        if(result != null) {
            return result.time - SessionManager.serverTimeMillis();
        }
        return maxTime;
    }


}
