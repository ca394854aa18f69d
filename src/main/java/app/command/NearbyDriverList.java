/*
 * Keeps a distance from the driver to every zone the ZoneTracker reports and uses it to order
 * zones for ZoneSummaryAdapter. update recomputes only when the position moves past moveThreshold
 * or the current zone id changes. A recompute refreshes distances, rebuilds nearbyIds from zones
 * within radius, sorts entries so a parent zone precedes its children, and stores each zone's
 * position in ranks. compare and label read ranks and byId, so they reflect only the last
 * recompute.
 */
package app.command;

import app.adapter.ZoneSummaryAdapter;
import app.assignment.GeoZone;
import app.dispatch3.GeoPoint;
import app.geo.TripMath;
import app.jobs.ZoneTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NearbyDriverList implements ZoneSummaryAdapter.ZoneOrder
{

    /**
     * Holds the same Entry objects as entries, keyed by zone id; the sort comparator and label
     * look zones up here.
     */
    HashMap<Integer, Entry> byId = new HashMap<Integer, Entry>();
    final ZoneTracker source;
    List<Entry> entries = new ArrayList<Entry>();

    /**
     * Position of each zone id after the last sort; compare treats a zone with no rank as 0.
     */
    HashMap<Integer, Integer>ranks = new HashMap<Integer, Integer>();
    
    Set<Integer>nearbyIds = new HashSet<Integer>();

    final double radius;

    GeoPoint lastLocation = null;
    /**
     * Compared with the haversine distance between the stored and new positions, in the same unit
     * that distance uses.
     */
    double moveThreshold = 50;

    int lastZoneId = 0;

    /**
     * distance is estimated downward between full recomputes, while shownDistance keeps the last
     * measured value; fresh marks entries measured on the latest recompute.
     */
    public static class Entry
    {
        public double distance;
        public double shownDistance;
        public GeoZone point;
        public boolean nearby = false;
        public boolean fresh = false;

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append( point.id ).append( " " );
            if(point.parentId != 0) {
                sb.append( "(" ).append( point.parentId ).append( ") " );
            }
            // An unmeasured child zone 7 of parent 3 with distance 420 and shownDistance 500
            // prints "7 (3) +420m (500m)".
            if(!fresh) {
                sb.append( "+" );
            }
            sb.append( (int)distance ).append( "m " );
            if(distance != shownDistance) {
                sb.append( "(" ).append( (int)shownDistance ).append( "m)" );
            }
            if(nearby) {
                sb.append(" nearby");
            }
            return sb.toString();
        }
    }


    public NearbyDriverList(ZoneTracker source, double radius)
    {
        this.source = source;
        this.radius = radius;
        // entries is always empty at this point, so each zone the tracker collects gets one entry
        // at distance 0.
        if( entries.isEmpty())
        {
            List<GeoZone> list=new ArrayList<GeoZone>();
            source.collectZones( list );
            for( GeoZone gz : list ) {
                Entry e=new Entry();
                e.point = gz;
                e.distance=0.0;
                entries.add( e );
                byId.put( e.point.id, e);
            }
        }
    }
    

    @Override
    public String label(int zoneId)
    {
        Entry e = byId.get( zoneId );
        if(e != null) {
            return e.toString();
        }
        return "missing";
    }


    @Override
    public int compare(ZoneSummaryAdapter.ZoneEntry lhs, ZoneSummaryAdapter.ZoneEntry rhs)
    {
        // Zones missing from ranks count as 0, so they sort alongside the first ranked zone.
        Integer lhsRank=ranks.get( lhs.zone.id );
        if(lhsRank==null)lhsRank=0;
        Integer rhsRank=ranks.get( rhs.zone.id );
        if(rhsRank==null)rhsRank=0;
        return lhsRank-rhsRank;
    }
    
    
    public Set<Integer> getNearbyIds()
    {
        return nearbyIds;
    }


    public void update(GeoPoint loc)
    {
        boolean changed = false;
        // On the first call lastLocation becomes loc, so moved is 0 and only the forced change
        // triggers the recompute.
        if(lastLocation == null) {
            changed = true;
            lastLocation = loc;
        }
        
        double moved=TripMath.haversineDistance( lastLocation, loc );
        if(moved>moveThreshold)changed=true;
        
        int locationId = source.getCurrentZoneId();
        changed |= lastZoneId != locationId;
        if(changed) {
            GeoZone gz = source.getZoneById( locationId );
            int parentId = -1;
            if(gz!=null)parentId = gz.parentId;
            
            app.assignment.GeoPoint sp = new app.assignment.GeoPoint( loc.lon, loc.lat );
            
            nearbyIds.clear();

            for( Entry e : entries ) {
                // Each entry is first estimated by subtracting 1.03 times the movement. An entry
                // still beyond radius is skipped unless the movement is 1000 or more, and it keeps
                // its old nearby flag and shownDistance. Example: with radius 500, distance 800
                // and moved 200 the estimate is 594, so the entry is skipped.
                e.distance -= moved * 1.03;
                e.fresh = false;
                if(e.distance > radius && (moved<1000))
                    continue;
                
                // the current zone and its parent are always at distance zero
                if(e.point.id == locationId || e.point.id == parentId) {
                    e.shownDistance = e.distance = 0;
                }
                else {
                    e.shownDistance = e.distance = source.distanceToZone( e.point, sp );
                    e.fresh = true;
                }
                
                if(e.distance <= radius) {
                    nearbyIds.add( e.point.id );
                    e.nearby = true;
                }
                else e.nearby=false;
            }

            lastLocation = loc;
            lastZoneId = locationId;

            // A zone sorts before its direct child; otherwise each side is replaced by its parent
            // when it has one, grouping children with their parent. If either compared entry is
            // within radius the nearer comes first, else the lower id does; a zone missing from
            // byId compares equal.
            Collections.sort( entries, new Comparator<Entry>() {
                @Override
                public int compare(Entry lhs, Entry rhs)
                {
                    int lrp = lhs.point.id;
                    int rrp = rhs.point.id;
                    int lp = lhs.point.parentId;
                    int rp = rhs.point.parentId;
                    if( lp!=rp) {
                        if( lrp==rp) return -1;
                        else if ( rrp==lp) return 1;
                        else {
                            if( lp!=0) lrp=lp;
                            if( rp!=0) rrp=rp;
                        }
                    }
                    Entry ll = byId.get( lrp );
                    Entry rr = byId.get( rrp );
                    if( ll==null || rr==null)
                        return 0;

                    double ld=ll.distance;
                    double rd=rr.distance;
                    if(ld<=radius || rd<=radius) {
                        return Double.compare( ld, rd  );                        
                    }
                    return ll.point.id-rr.point.id;
                }
            } );

            // Ranks are rewritten after every recompute so compare follows the new sorted order.
            int seq = 0;
            for( Entry e : entries ) {
                ranks.put( e.point.id, seq++ );
            }
        }
    }

}
