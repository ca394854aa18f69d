/*
 * Fare line item with amounts, quantity and tax ids, plus comparators that order items by a fixed
 * rank per type id. The static sort map feeds both comparators, and merge builds on copy so that
 * neither operand is changed.
 */
package com.cyridor.common.data.job.fare;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class FareComponent {
    public static class Description{
        public String title = "";
        public String sub_title = "";
    }

    /**
     * Ranked ids come first in rank order and unranked ids follow in plain string order, so "sum"
     * (0) precedes "extra.stop" (101), which precedes the unranked "extra.custom".
     */
    public static class TypeStringComparator implements Comparator<String>{
        @Override
        public int compare(String o1, String o2) {
            Integer a = FareComponent.sort.get(o1);
            Integer b = FareComponent.sort.get(o2);

            if(a!=null && b!=null){
                return a-b;
            }else if(a!=null){
                return -1;
            }else if(b!=null){
                return 1;
            }else{
                return o1.compareTo(o2);
            }
        }
    }

    /**
     * Orders components by id through the string comparator.
     */
    public static class TypeComparator implements Comparator<FareComponent> {
        final TypeStringComparator stringComparator =new TypeStringComparator();
        @Override
        public int compare(FareComponent o1, FareComponent o2) {
            return stringComparator.compare(o1.id,o2.id);
        }
    }

    // sort rank per component type id
    public static HashMap<String, Integer> sort = new HashMap<>();
    static {
        // Sum ranks first, trips take 1 to 3 and extras start at 101; extra_product is given no
        // rank.
        sort.put(FareComponentTypes.sum.id, 0);

        sort.put(FareComponentTypes.trip_meter.id, 1);
        sort.put(FareComponentTypes.trip_flat.id, 2);
        sort.put(FareComponentTypes.trip_flexbus.id, 3);

        sort.put(FareComponentTypes.extra_stop.id, 101);
        sort.put(FareComponentTypes.extra_wait.id, 102);
        sort.put(FareComponentTypes.extra_callout.id, 103);
        sort.put(FareComponentTypes.extra_soil.id, 104);
        sort.put(FareComponentTypes.extra_childseat.id, 105);
        sort.put(FareComponentTypes.extra_bike.id, 106);
        sort.put(FareComponentTypes.extra_toll.id, 107);
    }

    public String id = "";
    public Description desc = new Description();

    // stock identifier
    public String sku = "";

    public long qty = 1;
    public long tot = 0;
    public long sub = 0;
    public long dis = 0;
    public long vat = 0;
    public long vat_rate = 0;

    public ArrayList<String> tax = new ArrayList<>();
    /**
     * Adds the other item's four amounts to a copy of this item. Qty, vat_rate, tax and labels
     * stay this item's, the amounts are not scaled by qty, and a null other yields a plain copy.
     */
    public FareComponent merge(FareComponent other) {
        FareComponent out = copy(this);
        if(other!=null){
            out.dis += other.dis;
            out.sub += other.sub;
            out.tot += other.tot;
            out.vat += other.vat;
        }
        return out;
    }

    /**
     * Builds a new Description and a new tax list, so later edits to the copy's title or tax list
     * leave the source unchanged.
     */
    public static FareComponent copy(FareComponent copy){
        FareComponent out=new FareComponent();
        out.desc.title=copy.desc.title;
        out.desc.sub_title=copy.desc.sub_title;
        out.id=copy.id;
        out.sku=copy.sku;
        out.qty=copy.qty;
        out.dis=copy.dis;
        out.sub=copy.sub;
        out.tot=copy.tot;
        out.vat=copy.vat;
        out.vat_rate=copy.vat_rate;
        out.tax.addAll(copy.tax);
        return out;
    }
}
