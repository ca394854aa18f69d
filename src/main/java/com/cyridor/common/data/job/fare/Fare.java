/*
 * Fare made of a tariff id, a list of components, taxes and a currency, with helpers that total
 * the components into one "sum" component.
 */
package com.cyridor.common.data.job.fare;

import com.cyridor.common.data.payment.receipt.TransactionLegal;

import java.util.ArrayList;
import java.util.List;

public class Fare {
    public String tariff_id;
    public ArrayList<FareComponent> comps=new ArrayList<>();
    public List<TransactionLegal.Tax> taxes=new ArrayList<>();
    public String currency;

    /**
     * Each amount is multiplied by its qty before adding: tot 250 with qty 2 plus tot 100 with qty
     * 1 gives 600. A null list gives all zeros, and the result keeps qty 1 and vat_rate 0.
     */
    public static FareComponent getSum(Fare fare) {
        FareComponent sum = new FareComponent();
        sum.id = FareComponentTypes.sum.name();
        if (fare.comps != null) {
            for (FareComponent c : fare.comps) {
                sum.tot += c.tot * c.qty;
                sum.sub += c.sub * c.qty;
                sum.dis += c.dis * c.qty;
                sum.vat += c.vat * c.qty;
            }
        }
        return sum;
    }

    /**
     * Gives the same totals as the Fare overload, taken from a bare list.
     */
    public static FareComponent getSum(ArrayList<FareComponent> fares) {
        FareComponent sum = new FareComponent();
        sum.id = FareComponentTypes.sum.name();
        if (fares != null) {
            for (FareComponent c : fares) {
                sum.tot += c.tot * c.qty;
                sum.sub += c.sub * c.qty;
                sum.dis += c.dis * c.qty;
                sum.vat += c.vat * c.qty;
            }
        }
        return sum;
    }
}
